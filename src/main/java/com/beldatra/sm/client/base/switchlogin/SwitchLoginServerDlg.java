/*
 * Shows a modal list of configured servers, leaving out the one the client is connected to, and
 * opens the user login dialog for the server chosen. The constructor first reads the loginui
 * plugin's server settings into tableDataVct, then builds the sortable table on that data along
 * with the OK and Cancel buttons. OK checks that a row is selected, maps the selected view row
 * back to its data row and turns it into a LoginInfo for SwitchUserLoginDlg; Cancel disposes the
 * dialog.
 */
package com.beldatra.sm.client.base.switchlogin;

import com.beldatra.external.sm.client.base.SessionService;
import com.beldatra.iview.commstyle.commini.AreaDescContainer;
import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.commstyle.commini.DescContainer;
import com.beldatra.iview.framework.pluginmanagement.Plugin;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.templates.extendedtable.ExtendedTable;
import com.beldatra.iview.templates.extendedtable.SortableTableModel;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.helpmanagement.HelpManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.loginui.bglogin.LoginInfo;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class SwitchLoginServerDlg extends JDialog
{
    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3228445119849215949L;
	private IviewLogger log = SMTraceProxy.getLogger(SwitchLoginServerDlg.class);
    
    private ExtendedTable serverTable;
    private SortableTableModel model;
    /**
     * One row per listed server, in column order name, address string, port text and localized
     * security mode; both the table model and getLoginInfo index into it.
     */
    private Vector<Vector<String>> tableDataVct = new Vector<Vector<String>>();
    
    private JButton	cancelButton = new JButton();
    private JButton okButton = new JButton();

    
    public SwitchLoginServerDlg()
   	{
   		super(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("SWITCH_LOGIN_SERVER_TITLE"), true);
   		try 
   		{
   		    // initData must run before jbInit, because building the table reads tableDataVct. Any
   		    // exception is only logged, which leaves the dialog with whatever was set up before
   		    // it.
   		    initData();
   			jbInit();
   			
			setSize(500, 280);
			setResizable(false);
			
   			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   			
   			initButtonListener();
   			
   			HelpManager.getInstance().enableHelpKey(this.getRootPane(), "iVIEW.Security.SwitchServer");
   		}catch (Exception e) 
   		{
   		    log.error(e);
   		}
   	}
    
    private void initData(){
        // 读取服务器配置信息
        Plugin plugin = PluginManager.getInstance().getPlugin("loginui");
        
        CommStyleInfo commStyleInfo = plugin.getCommStyleParser().getCommStyleInfo("loginui/loginserverinfo");
        try
        {
            AreaDescContainer areaDesc = commStyleInfo.getAreaDescContainer("ServerInfo");
            if(!tableDataVct.isEmpty()){
                tableDataVct.clear();
            }
            
            String curTerminalIP = SessionService.getInstance().getCurServerIP();
            
            
            int descCount = 0; 
            // A missing ServerInfo area leaves descCount at 0, so the loop is skipped and the
            // table stays empty.
            if (null != areaDesc)
            {
                descCount = areaDesc.getDescCount();
            }
            DescContainer descContainer = null;
  
            String descName = null;
            Vector<String> rowData = null;
            for (int i = 0; i < descCount; i++)
            {
                descContainer = areaDesc.getDescContainer(i);
                descName = descContainer.getDescName();
                
                rowData = new Vector<String>();
                
                String serverIP = commStyleInfo.getParasItemValue("ServerInfo", descName,
                        "serverName");
                
                // Entries without a serverName are dropped, and the fresh rowData is simply
                // discarded.
                if(null != serverIP){
                    // The value holds one address or two separated by '/', and the entry is
                    // skipped when the current address equals either part; with "A/B", a current
                    // address of A or B skips it. The whole string, slash included, goes into the
                    // row.
                    String serverIPs[] = serverIP.split("/");
                    // 跳过当前连接的服务器
                    if (curTerminalIP.equals(serverIPs[0]) 
                            || (serverIPs.length == 2 && curTerminalIP.equals(serverIPs[1])))
                    {
                        continue;
                    }
                    
                    rowData.add(commStyleInfo.getParasItemValue("ServerInfo", descName,
                            "customServerName"));
                    rowData.add(serverIP);
                    rowData.add(commStyleInfo.getParasItemValue("ServerInfo", descName,
                            "portData"));
                    // The mode is stored as localized text; getSecurityModeKey maps it back when
                    // the row is read.
                    rowData.add(ResCenter.getInstance().getString(commStyleInfo.getParasItemValue("ServerInfo", descName,
                            "securityMode")));
                    tableDataVct.add(rowData);
                }
            }
        }
        catch (Exception ex)
        {
            // An exception part way through keeps the rows already added.
            log.error("LoginPaneXMLParser | loadServerInfoVect | read loginserverinfo.xml with error." , ex);
        }
    }

    private void jbInit() throws Exception
	{
		Container contentPane = getContentPane();
		contentPane.setBounds(0, 0, 0, 0);
		
		contentPane.setLayout(new GridBagLayout());
		
		// The table area takes all the extra space (weights 2.0), while the button row has weight
		// 0 and keeps its preferred height.
		contentPane.add(getServerInfoPanel(), 
				new GridBagConstraints(0, 0, 1, 1, 2.0d, 2.0d
						,GridBagConstraints.NORTH
						, GridBagConstraints.BOTH
						, new Insets(12, 12, 6, 12)
						, 0, 0));
		contentPane.add(getButtonPanel(), 
				new GridBagConstraints(0, 1, 1, 1, 0, 0
						,GridBagConstraints.SOUTH
						, GridBagConstraints.BOTH
						, new Insets(0, 12, 0, 12)
						, 0, 0));
	}
    
    private JScrollPane getServerInfoPanel()
	{
		JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.getViewport().add(getServerInfoTable());
        
		return tableScrollPane;
	}
    
    private JPanel getButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		Dimension size = new Dimension(80, 21);
		
		okButton.setPreferredSize(size);
		cancelButton.setPreferredSize(size);
		
		okButton.setText(ResCenter.RES.getString("OK"));
		cancelButton.setText(ResCenter.RES.getString("Cancel"));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		ScreenToolKit.setDefaultButtons(okButton, cancelButton);
		
		return buttonPanel;
	}
    
    public void initButtonListener()
	{
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				okButton_actionPerformed();
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
                dispose();
			}
		});
	}
    
    /**
     * Builds a new model and table over tableDataVct on each call and stores them in the model and
     * serverTable fields, which getLoginInfo and hasSelectedServerInfo read.
     */
    public JTable getServerInfoTable()
    {
		Vector<String> columnName = new Vector<String>(4);
		columnName.add(ResCenter.RES.getString("Name"));
		columnName.add(ResCenter.RES.getString("ServerName"));
		columnName.add(ResCenter.RES.getString("ServerPort"));
		columnName.add(ResCenter.RES.getString("servermode"));

		model = new SortableTableModel();
		model.setDataVector(tableDataVct, columnName);
		serverTable = new ExtendedTable(model);

		serverTable.setUneditableForeground(Color.BLACK);
		serverTable.setEditableForeground(Color.BLACK);
		serverTable.setInvalidedForeground(Color.BLACK);
		serverTable.setForeground(Color.BLACK);
		
		serverTable.setSortableClickCount(1); //设置排序点击次数。
		
		// The column is looked up by header text, so this string must equal the ServerPort header
		// added above, or getColumn throws.
		TableColumn portColumn = serverTable.getColumn(ResCenter.getInstance().getString(
				"ServerPort"));
		portColumn.setCellRenderer(new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column)
			{
				setHorizontalAlignment(JLabel.RIGHT);
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			}
		});

	
		// All four columns can be sorted, which is why getLoginInfo has to translate view rows
		// through the model's indexes.
		for (int i = 0; i < serverTable.getColumnCount(); i++)
		{
			serverTable.setColumnSortable(i, true);
		}

		
		serverTable.setName("SM_ServerInfoDlg_ServerInfoTable");
		serverTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Dragging columns into a new order does not affect getLoginInfo, which reads row data by
		// fixed position in tableDataVct.
		serverTable.getTableHeader().setReorderingAllowed(true);
		// Preselects the first row, when there is one, so OK works without a click.
		if (!tableDataVct.isEmpty())
		{
			serverTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		serverTable.setRowHeight(21);
		
		return serverTable;
    }

	private void okButton_actionPerformed()
	{
		if(hasSelectedServerInfo())
		{
			SwitchUserLoginDlg dlg = new SwitchUserLoginDlg(
					getLoginInfo(), this);
			
			ScreenToolKit.centerLocateToScreen(dlg);
			dlg.setVisible(true);
		}
	}
	
    /**
     * Requires a selected row: with none, getSelectedRow gives -1 and the array lookup throws, so
     * okButton_actionPerformed checks first. indexes maps view rows to data rows; after sorting,
     * if indexes[0] is 2, view row 0 reads tableDataVct row 2.
     */
    public LoginInfo getLoginInfo()
	{
		int selectionRow = serverTable.getSelectedRow();
		int[] indexes = model.getIndexes();
		Vector<String> rowData = tableDataVct.get(indexes[selectionRow]);

		SessionService sessionService = SessionService.getInstance();
		
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.userName = sessionService.getCurUserName();
		loginInfo.imtInfo = null;
		loginInfo.customServerName = rowData.get(0);
		loginInfo.serverIP = rowData.get(1);
		// The configured port text must be a decimal integer, or parseInt throws
		// NumberFormatException.
		loginInfo.port = Integer.parseInt(rowData.get(2));
		loginInfo.securityModel = getSecurityModeKey(rowData.get(3));
		
		return loginInfo;
	}

    /**
     * Only text equal to the localized commonservermode string maps back to commonservermode;
     * anything else, including null, gives sslservermode.
     */
    private String getSecurityModeKey(String modeName)
    {
        if(ResCenter.RES.getString("commonservermode")
                .equals(modeName))
        {
            return "commonservermode";
        }else
        {
            return "sslservermode";
        }
    }
    
    /**
     * Shows the NO_SELECT_SERVER_ITEM error and returns false when no row is selected.
     */
    private boolean hasSelectedServerInfo()
    {
        int selectionRow = serverTable.getSelectedRow();
        if (selectionRow < 0)
        {
            GuiUtilForBase.showErrorInfo(ResCenter.getInstance()
                    .getString("NO_SELECT_SERVER_ITEM"));
            return false;
        }
        return true;
    }
}
