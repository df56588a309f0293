package com.beldatra.sm.client.base.autologout;

import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * Links the idle monitor to the countdown dialog. Settings are read live from the UserInfo passed
 * in: isAutoLogout, and inactiveTime in minutes.
 */
public class AutoLogoutManager {

    /**
     * <p>
     * Instance of the class AutoLogoutMonitor.
     * To monitor the key or mouse event.
     * </p>.
     */
    private AutoLogoutMonitor theEventMonitor = null;

    /**
     * <p>
     * Instance of the class AutoLogoutDialog.
     * </p>.
     */
    private AutoLogoutDialog m_terminalDialog = null;

    /**
     * <p>
     * IviewLogger.
     * </p>.
     */
    private IviewLogger log = SMTraceProxy.getLogger(AutoLogoutManager.class);
    private UserInfo info;

    /**
     * <p>
     * Create a new <code>AutoLogoutManager</code> object.
     * </p>.
     */
    public AutoLogoutManager(UserInfo info) {
    	this.info=info;
        // monitor the key or mouse event, when keyboard or mouse has a event
        // restart the timer
    	
        theEventMonitor = new AutoLogoutMonitor(this);
        // Built eagerly but used only for the first showing. showTerminalDialog builds a new one
        // afterwards.
        m_terminalDialog = new AutoLogoutDialog(this);
    }

    /**
     * <p>
     * Start Common Timer.
     * </p>.
     */
    public void startTimer() {
        // Nothing starts when auto logout is disabled.
        if (!enableAutoLogout()) {
            return;
        }

        int idleTime = getIdleTime();

        if (theEventMonitor != null) {
            // A non-positive threshold is logged but still passed on, and newAndBeginTimer then
            // starts no timer.
            if (idleTime <= 0) {
                log
                        .trace("Auto_logout Checking Operation Thread is started, But current threshold is " + "-1 minutes.");
            } else {
                log
                        .trace("Auto_logout Checking Operation Thread is started, "
                                + "threshold is " + idleTime + " minutes.");
            }
            // Stopped here, then rebuilt later on the event thread with the current threshold.
            theEventMonitor.stopTimer();
            theEventMonitor.doStartTimer();
        }
    }

    /**
     * <p>
     * Stop Auto Lock timer.
     * </p>.
     */
    public void stopTimer() {
        if (theEventMonitor != null) {
            log.trace("AutoLogoutManager | Stop key and mouse "
                    + "EventMonitor Timer ...");
            theEventMonitor.stopTimer();
        }
    }

    /**
     * <p>
     * Stop Auto Lock Manager.
     * </p>.
     */
    public void stopAutoLogout() {
        if (m_terminalDialog != null) {
            m_terminalDialog.dispose();
        }
        stopTimer();
    }

    /**
     * <p>
     * Get AutoLogout.
     * </p>.
     * 
     * @return boolean.
     */
    public boolean enableAutoLogout() {

    	// Read on every check, so changes made through setEnableAutoLogout take effect on the next
    	// user event or restart.
    	return info.isAutoLogout;
    }

    /**
     * <p>
     * Set AutoLogout.
     * </p>.
     * 
     * @param isAutoLogout
     *            boolean Enable Auto Logout.
     */
    public void setEnableAutoLogout(boolean isAutoLogout) {
    	info.isAutoLogout = isAutoLogout;
    }

    /**
     * <p>
     * Get IdleTime.
     * </p>.
     * 
     * @return int.
     */
    public int getIdleTime() {
    	// Minutes. The monitor converts this to milliseconds.
    	return info.inactiveTime;
    }

    /**
     * <p>
     * Show Terminal Dialog.
     * </p>.
     */
    public void showTerminalDialog() {
        if (null == m_terminalDialog) {
            m_terminalDialog = new AutoLogoutDialog(this);
        }
        // Blocks while the modal dialog is open.
        m_terminalDialog.setVisible(true);
        // Dropped so the next call builds a fresh dialog whose countdown starts again at 30.
        m_terminalDialog = null;
    }

    /**
     * <p>
     * Restart AUTO timer.
     * </p>
     * .
     * */
    public void restart() {
        if (theEventMonitor == null) {
            log.trace("theEventMonitor is null.");
            return;
        }
        theEventMonitor.restartTimer();
    }

    /**
     * <p>
     * Enable/Disable auto lock idle timer.
     * </p>.
     * 
     * @param enable
     *            will enable idle timer,
     */
    public void enableIdleTimer(boolean enable) {
        if (theEventMonitor != null) {
            if (enable) {
                // Resumes the existing timer with its current delay. Does nothing before the first
                // start.
                theEventMonitor.startTimer();
            } else {
                theEventMonitor.stopTimer();
            }
        }
    }

    /**
     * <p>
     * Remove all listeners.
     * </p>.
     */
    public void clear() {
        // Removes the global event listener. Afterwards restart only logs and returns.
        if (theEventMonitor != null) {
            theEventMonitor.clear();
            theEventMonitor = null;
        }
        if (m_terminalDialog != null) {
            m_terminalDialog.dispose();
            m_terminalDialog = null;
        }
    }
}
