/*
 * Delays and merges the "binding relation changed" prompt. Callers start a one-shot daemon timer,
 * and when it fires the user is asked on the Swing event thread whether to log out now. A flag
 * stays false while the prompt is on screen, so start requests made then are skipped. A request
 * made while idle cancels any pending timer, so a burst of events ends in one prompt. The handler
 * is shared through a lazily created singleton that can be cleared.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AccChangeHandler {

	private IviewLogger log = SMTraceProxy.getLogger(AccChangeHandler.class);
	
	private static AccChangeHandler instance;//static member
	
	private Timer accChangeTimer;
	private AccChangeTimerTask accChangeTimerTask;
	
	/**
	 * True while no prompt is showing; startAccChangeTimer replaces the timer only while this is
	 * true.
	 */
	private boolean accChangePopActive = true;
	
	/**
	 * Synchronized on the class, so concurrent first calls create only one instance; after
	 * clearInstance the next call builds a fresh one with its own timer state.
	 */
	public static synchronized AccChangeHandler getInstance(){
		if(null == instance)
			instance = new AccChangeHandler();
		return instance;
	}
	
	public static synchronized void clearInstance(){
		instance = null;
	}
	
  	private class AccChangeTimerTask extends TimerTask{

		@Override
		public void run() {
			handleAccChangePrompt();
		}
		
	}
	
  	/**
  	 * Runs on the timer thread, so the usual path hands the dialog to the event thread with
  	 * invokeAndWait, which keeps the flag false until the user has answered. The prompt appears
  	 * only while logged in; YES logs out immediately and any other answer is only logged.
  	 */
  	private void handleAccChangePrompt(){
		setAccChangePopActive(false);
		
 		try {		
			//确定用户请求操作
			if(SwingUtilities.isEventDispatchThread()){
				if(FrameworkCommandProcessor.getInstance().isLogin()) {
					int iResult = OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("Binding_Relation_Changed"));
					if (JOptionPane.YES_OPTION ==  iResult){		
						log.info("user click yes!");
						LogoutProxy.getInstance().logoutImmediately();	
					}else{
						log.info("user click no! ");
					}
				}
			}else{
				SwingUtilities.invokeAndWait(new Runnable(){

					@Override
					public void run() {
						if(FrameworkCommandProcessor.getInstance().isLogin()) {
							int iResult = OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("Binding_Relation_Changed"));
							if (JOptionPane.YES_OPTION ==  iResult){		
								log.info("user click yes!");
								LogoutProxy.getInstance().logoutImmediately();	
							}else{
								log.info("user click no! ");
							}
						}
					}
					
				});
			}
		} catch (Exception e) {
			log.error("AccChangeHandler Exception! ", e);
		} finally {
			// Reset in finally so a failed or interrupted prompt does not block every later
			// prompt.
			setAccChangePopActive(true);
		}	
  	}
	
	public synchronized void startAccChangeTimer(){
		if (this.isAccChangePopActive()){			
			// Cancelling first restarts the delay on each call. With a configured delay of 5000
			// ms, calls at 0 s and 1 s give one prompt at about 6 s.
			DelAccChangeTimer();
			
			createAccChangeTimer();
		}else {
			log.info("no need to create access change timer! ");
		}
	}
	
	public void DelAccChangeTimer(){
		if(null != accChangeTimer){
			accChangeTimer.cancel();
			accChangeTimer = null;		
		}else {
			log.info("the accchangetimer is null");
		}
	}
	
	private void createAccChangeTimer() {
		// The timer runs on a daemon thread, so a pending timer does not keep the JVM alive.
		accChangeTimer = new Timer(true);
		accChangeTimerTask = new AccChangeTimerTask();
		accChangeTimer.schedule(accChangeTimerTask, SecurityConfig.getInstance().getAccChangePromptDelaySetting());

	}
	
	private boolean isAccChangePopActive() {
		return accChangePopActive;
	}

	private synchronized void setAccChangePopActive(boolean accChangePopActive) {
		log.info("old accChangePopActive: " + this.accChangePopActive);
		this.accChangePopActive = accChangePopActive;
		log.info("new accChangePopActive: " + this.accChangePopActive);
	}
	
}
