/*
 * Shows a non-modal dialog listing the user's recent logins in a sortable five-column table, which
 * closes with an OK button or the Enter key. The constructor stores the resource and session
 * helpers, then jbInit builds the layout. getTablePanel calls initTableData, which calls
 * getTableData to read records from the session manager and turn each into user name, terminal IP,
 * login time, logout time and a detail text. The table field is assigned only inside
 * initTableData, so that call must come before anything else uses the table.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.templates.extendedtable.ExtendedTable;
import com.beldatra.iview.templates.extendedtable.SortableTableModel;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.format.TimeDateFormatUtil;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.model.LoginRecInfo;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class HistoryLoginInfoDlg extends JDialog {

	/*****  SERIAL VERSION UID:  ******/
	private static final long serialVersionUID = 4112196877721360881L;

	private IviewLogger log = SMTraceProxy.getLogger(HistoryLoginInfoDlg.class);

	private ExtendedTable table;

	private JButton okButton = new JButton();
	
	/**
	 * Upper bound on rows shown: record 0 plus the newest INIT_VALUE - 1 records taken from the
	 * end of the history array.
	 */
	private static final int INIT_VALUE = 20;

	/**
	 * Index of the history record that is shown first, whatever the history length.
	 */
	private static final int ONLINE = 0;
	
	private ResCenter resCenter;
	private SessionManager sessionMgr;

	/**
	 * Both helpers must be set before jbInit runs, because the title, column names and cell texts
	 * come through resCenter and the rows through sessionMgr; passing false makes the dialog
	 * non-modal.
	 */
	public HistoryLoginInfoDlg(ResCenter _resCenter, SessionManager _sessionMgr) {
		super(FrameworkUtilities.getMainFrame(), false);
		this.resCenter = _resCenter;
		this.sessionMgr = _sessionMgr;
		setTitle(resCenter.getString("HistoryLoginHint"));
		jbInit();
	}
	
	/**
	 * Record 0 (ONLINE) is always the first row. If the history is empty or cannot be read or
	 * formatted, the exception is logged and no rows are returned.
	 */
	private String[][] getTableData(){
		String lastLoginTime = "";
		String lastLogoutTime = "";
		String lastLoginIP = "";
		String lastUserName = "";
		String lastLoginDetail = "";
		int beginValue = 0;
		String[][] tableData = null;
		try{
			LoginRecInfo[] loginRecs = sessionMgr.getLoginHistory();
			
			int loginCount = loginRecs.length;
			List<LoginRecInfo> showLoginRecs = new ArrayList<LoginRecInfo>();			
			showLoginRecs.add(loginRecs[ONLINE]);
			// Example: 25 records give beginValue 25 - 20 + 1 = 6, so records 6..24 (19 rows)
			// follow record 0, 20 rows in all; with 5 records beginValue becomes 1 and records
			// 1..4 follow record 0; a history of exactly 20 takes the else branch and also yields
			// 20 rows.
			if (loginCount > INIT_VALUE){//登录数大于需要显示的数
				beginValue = loginRecs.length - INIT_VALUE + 1;
			} else {
				beginValue++;
			}
			
			for (int i = beginValue; i < loginCount; i++) {
				showLoginRecs.add(loginRecs[i]);
			}
			
			int len = showLoginRecs.size();
			
			tableData = new String[len][5];
			for (int i = 0; i < len; i++) {
				LoginRecInfo loginRecInfo = showLoginRecs.get(i);
				
				// Record times are in seconds; the 1000L factor converts them to milliseconds for
				// convertFromUTC and keeps the product in long arithmetic.
				long startTime = loginRecInfo.getStartTime() * 1000L;
				long endTime = loginRecInfo.getEndTime() * 1000L;
				
				// All five cell values are reassigned on every pass, so nothing carries over from
				// the previous record.
				lastUserName = loginRecInfo.getUserName();
				lastLoginIP = loginRecInfo.getTerminalIP();
				lastLoginTime = TimeDateFormatUtil.convertFromUTC(startTime);
				lastLogoutTime = TimeDateFormatUtil.convertFromUTC(endTime);
				lastLoginDetail = loginRecInfo.getStatus();

				// A failed login has no logout, so the detail fills the bundle pattern with the
				// result description and status through MessageFormat ({0} and {1}), and the
				// logout cell gets a not-applicable text.
				if(false == loginRecInfo.isResult()){//not result==true,it means failed.
					
					//登录失败的情况下，没有退出的详细信息,所以这边做如下处理
					//（getStatus登录详细信息，getResultDescription登录退出原因）
					lastLoginDetail = ResCenter.getInstance().getMergeString("HistoryLoginInfoTableResultData", new String[]{loginRecInfo.getResultDescription(),loginRecInfo.getStatus()});
					lastLogoutTime = resCenter.getString("LogoutTimeDesNA");
					
				}else{						
					//登录成功的情况下，显示出登出的原因和时间
					lastLoginDetail = loginRecInfo.getResultDescription() + ResCenter.getInstance().getString("HistoryLoginInfoTableResultData2");
					// An end time of 0 marks a session that is still open, so a placeholder text
					// is shown instead of a formatted epoch time.
					if(0 == loginRecInfo.getEndTime()){//the user did not logout
						lastLogoutTime = resCenter.getString("LogoutTimeDes_");					
					}
				}
				
				tableData[i][0] = lastUserName;
				tableData[i][1] = lastLoginIP;
					        
				tableData[i][2] = lastLoginTime;
				tableData[i][3] = lastLogoutTime;
				tableData[i][4] = lastLoginDetail;
			}
		}catch (Exception ex){

			log.error("HistoryLoginInfoDlg | initLoginInfo with error.", ex); //$NON-NLS-1$
			// Replacing any partly filled array with an empty one keeps half-built rows out of the
			// table.
			tableData = new String[0][5];
		}
		return tableData;
	}
	
	
	/**
	 * Builds the localized headers and a table model from getTableData's rows, then marks every
	 * column sortable with a sort click count of 1.
	 */
	private void initTableData(){
		
		final String[] columnNames = new String[5];
		columnNames[0] = resCenter.getString("HistoryLoginInfoTableColUserName");
		columnNames[1] = resCenter.getString("HistoryLoginInfoTableColClient");
		columnNames[2] = resCenter.getString("HistoryLoginInfoTableColLoginTime");
		columnNames[3] = resCenter.getString("HistoryLoginInfoTableColLogoutTime");
		columnNames[4] = resCenter.getString("HistoryLoginInfoTableColDetail");
		final String[][] tableData = getTableData();
		
		// With no rows the table is still created, empty, so the dialog can open.
		if (null != tableData) {
			final SortableTableModel tableModel = new SortableTableModel(
					tableData, columnNames);

			table = new ExtendedTable(tableModel);

			table.setSortableClickCount(1);
			table.setColumnSortable(new int[] { 0, 1, 2, 3, 4 }, true);
			table.setName("JTable_table"); //$NON-NLS-1$
		} 
	}
	
	private void jbInit() {
		// The table cell has weights of 1.0 so it takes all extra space on resize, while the
		// button row keeps its preferred height; getTablePanel runs first and therefore creates
		// the table.
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(getTablePanel(),
				new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(getButtonPanel(),
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		setSize(new Dimension(630, 262));
        // Closing through the window frame disposes the dialog, just like OK.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        ScreenToolKit.setDefaultButtons(okButton, okButton);
	}
	
	private JScrollPane getTablePanel() {
		final JScrollPane jScrollPane = new JScrollPane();
        jScrollPane.setName("JScrollPane_jScrollPane1"); //$NON-NLS-1$
        final String enter = "ENTER"; //$NON-NLS-1$

        // Must come before the key bindings below, because table is null until initTableData
        // assigns it.
        initTableData();

        // Binding Enter in the table's own input and action maps lets Enter close the dialog
        // through okActionPerformed even while the table has focus.
        table.getInputMap().put(KeyStroke.getKeyStroke(enter), enter);
        table.getActionMap().put(enter, new AbstractAction() {
            /***Enter Action:

			 * @param evt
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent evt) {
				okActionPerformed(evt);
            }
        });
        jScrollPane.getViewport().add(table, null);


		return jScrollPane;
	}

	private JPanel getButtonPanel() {
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setName("JPanel_buttonPanel"); //$NON-NLS-1$

		okButton.setName("JButton_okButton"); //$NON-NLS-1$
		okButton.setText(resCenter.getString("OkButton")); //$NON-NLS-1$
		okButton.setPreferredSize(BaseConstants.Component.ComponentSize.BUTTON_SIZE);

		buttonPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			/**Click button's Action:

			 * @param e
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent e) {
				okActionPerformed(e);
			}
		});
		return buttonPanel;
	}

	/**Exit Dialog:

	 * @param e
	 *            ActionEvent
	 */
	private void okActionPerformed(ActionEvent e) {
		// The dialog keeps no result, so closing it only releases its window resources.
		this.dispose();
	}
		
}
