/*
 * Fills items of the main status bar with session details: the system mode tooltip, the server
 * name and address, the current user and a login clock refreshed once per second. Each write looks
 * up the status bar manager from the security base module by name and skips the update if that
 * lookup fails. The clock runs on one background thread started by showLoginTime and stopped by
 * cancelTimer. That thread shows either the OS time or the time elapsed since it was created,
 * depending on the security configuration read in showLoginTime.
 */
package com.beldatra.sm.client.base;

import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.statusbarmanagement.StatusBarManager;
import com.beldatra.iview.util.format.TimeDateFormatUtil;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class StatusBarSettingProxy {
	private IviewLogger log = SMTraceProxy.getLogger(StatusBarSettingProxy.class);
	/**
	 * Set by callers through setRestrictedMode. When true, the restricted text replaces whatever
	 * mode the session reports.
	 */
	private boolean isRestrictedMode = false;
	private int systemMode = 0;
	private ResCenter resCenter ;
	private GuiUtilForBase  guiUtil;
	
	/**
	 * Non-null only while a clock thread exists. startTimer checks it so that only one thread is
	 * started, and stopping the thread sets it back to null.
	 */
	private IMapTimer timer = null;
	
	private boolean isShowOSTime = false;
	
	private static StatusBarSettingProxy instance = new StatusBarSettingProxy(ResCenter.getInstance(),GuiUtilForBase.getInstance());
	
	private StatusBarSettingProxy(ResCenter resCenter,GuiUtilForBase guiUtil){
		this.resCenter = resCenter;
		this.guiUtil   = guiUtil;
	}
	public static StatusBarSettingProxy getInstance(){
		return instance;
		
	}
	public boolean isRestrictedMode() {
		return isRestrictedMode;
	}
	
	public void setRestrictedMode(boolean _isRestrictedMode) {
		this.isRestrictedMode = _isRestrictedMode;
	}
	public void setSystemModeStatus(){
			
		try {
			// If this read fails, systemMode keeps its previous value, so with no earlier
			// successful read it stays 0 and maintenance mode is shown.
			systemMode = SecurityBaseModule.getSecuityModuleRef().getSessionManager().getSystemMode();
		} catch (Exception e) {
			if(!guiUtil.handleExceptionEx(e)){
				log.error(e,e);
			}
		}
		
		if(isRestrictedMode()){
			setSystemModelMessageItemTooltip(resCenter.getString("RESTRICTED_MODE"));
		}else {
			try {
				// 0 maps to the maintenance mode text, 1 to runtime mode, and any other value to
				// unknown mode.
				switch (systemMode) {
				case 0:
					setSystemModelMessageItemTooltip(resCenter.getString("maintenencemode"));
					break;
				case 1:
					setSystemModelMessageItemTooltip(resCenter.getString("runtimemode"));
					break;
				default:
					setSystemModelMessageItemTooltip(resCenter.getString("unknownMode"));
					break;
				}
			} catch (Exception e) {
				log.info(e,e);
			}
		}
		
	}
	
	/**
	 * 设置运行模式的 状态框信息 (运行模式:xxx)
	 * @param tooltip
	 * @return
	 */
	public boolean setSystemModelMessageItemTooltip(String tooltip) {
		setStatusBarValue("SystemModelMessageItem", tooltip);
		// Returns true even when no status bar item was updated.
		return true;
    }
	
	
	/**
	 * 显示IP信息
	 * @return
	 */
	public  boolean showIPInfo(){
		String ipData = SecurityBaseModule.getSecuityModuleRef().getSessionManager().getShowServerIP();
		
		String serverName = SecurityBaseModule.getSecuityModuleRef().getSessionManager().getServerName();
		
		// The "theServer" resource is merged with the server name first and the displayed IP
		// second.
		String message = resCenter.getMergeString("theServer", new String[] { serverName,ipData });
		
		return setStatusBarValue("IPMessageItem",message);
	}
	/**
	 * 显示当前用户的信息在状态框
	 * @return
	 */
	public boolean showCurUserInfo(){
		String message = resCenter.getMergeString("thecuruser", new String[] { SecurityBaseModule.getSecuityModuleRef().getSessionManager().getCurUser().getUserName() });
		return setStatusBarValue("UserInfo",message);
	}
	
	public void showLoginTime(){
        isShowOSTime    = SecurityBaseModule.getSecuityModuleRef().getSecurityConfig().isShowOSTime();
        startTimer();
	}
	
	public boolean setStatusBarValue(String itemName, String value) {
		StatusBarManager statusBarMgr = getStatusBarMgr();
		// False when no manager could be obtained or when refreshItem reports failure.
		return statusBarMgr != null && statusBarMgr.refreshItem(itemName, value);
	}
	
	public StatusBarManager getStatusBarMgr(){
        StatusBarManager statusBarMgr = null;
		try {
			statusBarMgr = (StatusBarManager) SecurityBaseModule
			    .getSecuityModuleRef().getReference("mainstatusbarmanager", "");
		} catch (ModuleManagementException e) {
			// A failed lookup is logged only at debug level and yields null, which callers treat
			// as no status bar.
			log.debug(e, e);
		}
		return statusBarMgr;
	}
	
	private void startTimer(){
		// A repeated showLoginTime keeps the existing thread. It still updates isShowOSTime, which
		// the running thread reads on its next pass.
		if(timer==null){
			timer = new IMapTimer();
			timer.start();
			log.info("Start imap timer.");
		}
	}
	
	private String format(long seconds){
		long hour = seconds/3600;
		// For 3725 seconds, hour is 1, minut is (3725-3600)/60 = 2 and second is 5, giving
		// "1:2:5". Fields are not zero-padded.
		long minut = (seconds-hour*60*60)/60;
		long second = seconds-hour*60*60-minut*60;
		return hour+":"+minut+":"+second;
	}
	
	public void cancelTimer(){
		if(timer!=null){
			timer.stopIMapTimer();
		}
	}
	
	
	private class IMapTimer extends Thread {
		private volatile boolean running = true;
		/**
		 * Captured when the thread object is created in startTimer, so the elapsed time counts
		 * from then.
		 */
		private long beginLoginTime = System.currentTimeMillis();
		
		public IMapTimer() {
			
		}
		@Override
		public void run() {
			while (running) {
				long curTime = System.currentTimeMillis();
				String message = "";
				if(isShowOSTime){
				    message = TimeDateFormatUtil.convertFromUTC(curTime);
				}else{
					long lastingTime = curTime - beginLoginTime;
					message = format(lastingTime / 1000);
				}
				setStatusBarValue("loginTime", message);
				try {
					// An interrupt is only logged and the loop goes on; only the running flag ends
					// it.
					sleep(1000);
				} catch (InterruptedException e) {
					log.error("", e);
				}
			}
		}

		public synchronized void stopIMapTimer() {
			// Clearing running lets the loop end after its current pass. Clearing the outer timer
			// field lets a later startTimer create a new thread.
			this.running = false;
			timer = null;
			setStatusBarValue("loginTime", "");
			log.info("Stop imap timer.");
		}
	}
	
	
	
	
}
