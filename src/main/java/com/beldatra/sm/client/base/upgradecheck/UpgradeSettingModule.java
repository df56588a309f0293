/*
 * Provides the client settings tab where the user picks how often the client checks for upgrades,
 * from four choices in a combo box. getSettingsPanel builds the panel and combo box from resource
 * strings. postSystemLoadingFinished then reads the stored choice through an UpgradeIntevalParser
 * built on the authentication plugin's parser, selects it and starts listening for edits, so it
 * has to run after the panel exists. Edits set a dirty flag and notify the preference manager;
 * apply stores the selected index and hands it to the security module's timer, while exit restores
 * the last stored selection.
 */
package com.beldatra.sm.client.base.upgradecheck;

import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.pluginmanagement.CommStyleParser;
import com.beldatra.iview.framework.pluginmanagement.Plugin;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.framework.systemsettingsmanagement.BaseClientSettings;
import com.beldatra.iview.framework.systemsettingsmanagement.treetype.PreferenceManager;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.helpmanagement.HelpManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.config.UpgradeIntevalParser;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.omg.CORBA.ORB;

/**                         
 * 客户端Upgrade设置页
 */
public class UpgradeSettingModule  extends BaseClientSettings 
{    
    private IviewLogger log = SMTraceProxy.getLogger(UpgradeSettingModule.class);
    
    /**
     * Labels of the four combo entries, in index order 0 to 3. They are static, so initRes
     * overwrites them for every instance each time a panel is built.
     */
    private static String NEXT_LOGIN;
    private static String ONE_HOUR;
    private static String FOUR_HOURS;
    private static String TWENTYFOUR_HOURS;

	private final Dimension MIDDLE_GAP = new Dimension(10, 1);

    private JPanel panel;        
    private JComboBox box;

    /**
     * Set by the combo's item listener and cleared by apply or exit; both of those do nothing
     * while it is false.
     */
    private boolean isChanged=false;
    /**
     * Last stored combo index, shared by all instances and read by getUpgradeInterval. It is -1
     * until postSystemLoadingFinished runs, and it can also hold a stored 1000 taken as is.
     */
    private static int lastSelectedIndex = -1;

    private UpgradeIntevalParser upgradeIntevalParser;
    private ResCenter resCenter;
    private Plugin plugin;
    private PreferenceManager preferenceManager;
        
	public UpgradeSettingModule(ModuleManager moduleMgr, ORB orbRef,String terminalIdValue, String instanceIdValue)throws ModuleManagementException {
		super(moduleMgr);
	}

	public UpgradeSettingModule(ModuleManager moduleManager)throws ModuleManagementException {
		super(moduleManager);
	}
	
	
	public void setResCenter(ResCenter res){
		resCenter=res;
	}
	
	public void setPlugin(Plugin plg){
		plugin=plg;
	}
	
	
	/**
	 * Falls back to the shared ResCenter instance when none was injected through setResCenter.
	 */
	private ResCenter getResCenter(){
		if(resCenter == null){
			resCenter = ResCenter.getInstance();
		}
		return resCenter;
	}
	
	
	/**
	 * Looks up the plugin named authentication only when setPlugin has not supplied one;
	 * postSystemLoadingFinished takes its CommStyleParser from it.
	 */
	private Plugin getPlugin(){
		if(plugin==null){
			plugin=PluginManager.getInstance().getPlugin( "authentication" );
		}
		return plugin;
	}
	
	private void initRes(){
		NEXT_LOGIN = getResCenter().getString("upgrade_nextLogin");
	    ONE_HOUR = getResCenter().getString("upgrade_oneHour"); 
	    FOUR_HOURS = getResCenter().getString("upgrade_fourHours"); 
	    TWENTYFOUR_HOURS = getResCenter().getString("upgrade_twentyfourHours");	    

	}
	@Override
	public Icon getTabIcon() {
		return null;
	}

	@Override
	public String getTabLabel() {

		return getResCenter().getString("upgradeTabTitle");
	}
	@Override
	public boolean isChanged() {
		return isChanged;
	}
	
    /**
     * initRes must run before init, because init copies the four static labels into the combo.
     * Each call builds a new panel and combo box, replacing the fields that apply, exit and
     * postSystemLoadingFinished use.
     */
    public JPanel getSettingsPanel() {  
    	initRes();
        init();                
        return panel;
    }
    
    public boolean exit() {
    	 if (isChanged) {
	            // A stored 1000 maps back to the first entry, as on load. isChanged is cleared
	            // only after setSelectedIndex, because changing the selection fires the item
	            // listener, which sets the flag again.
	            box.setSelectedIndex((lastSelectedIndex == 1000) ? 0 : lastSelectedIndex);
	            isChanged = false;
    	 }          
        return true;
    }

    public boolean apply() {
        if (isChanged) {
         // The combo index itself, not hours, goes to the timer and to storage. For example,
         // choosing the third entry passes 2, which getUpgradeInterval later reads as 4 hours.
         int interval = box.getSelectedIndex();           
         SecurityBaseModule.getSecuityModuleRef().getModuleImpl().setUpgradeTimerInterval(interval);
        	log.info("UpgradeSettingModule | apply | begin to invoke timer to check version.");
            // upgradeIntevalParser is only created in postSystemLoadingFinished, so apply relies
            // on that having run first.
            upgradeIntevalParser.saveUpgradeInterval(interval);
            lastSelectedIndex = interval;
            isChanged = false;
        }
        return true;
    }

    
    /**
     * Maps the last stored index to hours: 0 stays 0, 1 gives 1, 2 gives 4 and 3 gives 24. Any
     * other value, such as -1 before loading or a stored 1000, gives -1.
     */
    public static int getUpgradeInterval(){
    	int tmpInterval = -1;			
    	if(lastSelectedIndex == 0){
    		tmpInterval = 0;				
    	}else if( lastSelectedIndex == 1){
    		tmpInterval = 1;
    	}else if( lastSelectedIndex == 2){
    		tmpInterval = 4;
    	}else if( lastSelectedIndex == 3) {
    		tmpInterval = 24;	
    	}    		
    	return tmpInterval;
    }

    public String getModuleName() {
        return "UpgradeSettingModule";
    }
    
    /**
     * Puts a message label on row 0 and, on row 1, a titled etched-border panel holding the
     * interval label, a 10-pixel gap and the combo box. The entry order must match the
     * index-to-hours mapping in getUpgradeInterval.
     */
    private void init() {    	
        panel = new JPanel();
        panel.setName("SM_UPGRADEPANEL");
        Vector<String> items = new Vector<String>();
        items.add(NEXT_LOGIN);
        items.add(ONE_HOUR);
        items.add(FOUR_HOURS);
        items.add(TWENTYFOUR_HOURS);

        box = new JComboBox(items);
        box.setName("SM_UpgradeSettingPanel_JComboBox_box");
        box.setPreferredSize(new Dimension(120,21));

        Border border = BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140));
        TitledBorder titledBorder =new TitledBorder(border,
       		 getResCenter().getString("autoUpgradeDetect"));      
      
        panel.setLayout(new GridBagLayout());
        panel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
      
        JPanel upgradePanel = new JPanel();
        upgradePanel.setLayout(new GridBagLayout());
        panel.add(new JLabel(getResCenter().getString("Auto_Check_Upgrade_Msg")),
  			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, 
  					GridBagConstraints.NONE, new Insets(0,5, 10, 0), 0, 0));
     
        panel.add(upgradePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,GridBagConstraints.NORTH, 
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        JLabel label = new JLabel(getResCenter().getString("upgradeIntervalLabel"));
        label.setName("SM_UpgradeSettingPanel_JLabel_label");
       
        JPanel settingPanel = new JPanel();   
        settingPanel.setLayout(new BoxLayout(settingPanel,BoxLayout.X_AXIS));
        settingPanel.add(label);
        settingPanel.add(Box.createRigidArea(MIDDLE_GAP));      
        settingPanel.add(box);
        upgradePanel.add(settingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
         		GridBagConstraints.WEST, 
 				GridBagConstraints.BOTH, new Insets(5,10,10,10), 0, 0));
        upgradePanel.setBorder(titledBorder);

        HelpManager.getInstance().enableHelpKey(panel,
                "iVIEW.Security.Upgrade_Setting");            
    }

    
    /**
     * Fetches the framework's preference manager on first use unless setPreferenceManager has
     * supplied one.
     */
    private PreferenceManager getPreferenceManager() {
    	
 	    if (preferenceManager == null) {
 	        preferenceManager = FrameworkUtilities.getPreferenceManager( );
 	      }
 	    return preferenceManager;
 	  }
    
    
    public void setPreferenceManager(PreferenceManager mgr) {
    	  preferenceManager = mgr;
   }
    
    /**
     * Tells the preference framework that this tab has unsaved edits; the listener sets isChanged
     * just before calling this.
     */
    private void notifyChange() {
        getPreferenceManager().notifyChanged();
    }
    
	public int getTitleDescription() {		
		return 1;
	}
	
    /**
     * Needs box to exist already, so getSettingsPanel must have been called before this.
     */
    protected void postSystemLoadingFinished() {    	
          Plugin plugin = getPlugin();
          CommStyleParser commStyleParser = plugin.getCommStyleParser();
          upgradeIntevalParser = new UpgradeIntevalParser(commStyleParser);
          int interval = upgradeIntevalParser.getUpgradeInterval();
         
          // a stored interval of 1000 is shown as the first entry
          box.setSelectedIndex((interval==1000)?0:interval);
          // The raw stored value, including 1000, is kept so that exit maps it the same way when
          // it reverts the selection.
          lastSelectedIndex = interval;

          // The listener is attached only after the initial selection, so loading the stored value
          // does not mark the tab as changed. Any later selection change fires it, including one
          // made by exit.
          box.addItemListener(new ItemListener(){

              public void itemStateChanged(ItemEvent e) {
                  isChanged=true;
                  notifyChange();                 
              }
          });
      }  
}
