package com.beldatra.sm.client.base.autologout;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Watches application-wide key and mouse input. Its timer fires 30 seconds before the idle limit
 * to show the countdown, so logout happens after inactiveTime minutes in total. With 5 minutes the
 * timer waits 5 * 60000 - 30000 = 270000 ms, then the dialog counts down 30 s.
 */
public class AutoLogoutMonitor {
    /**
     * <p>
     * The timer for monitor the key and mouser event.
     * </p>.
     */
    private Timer m_autoLogtoutTimer = null;

    /**
     * <p>
     * AutoLogoutManager.
     * </p>.
     */
    private AutoLogoutManager m_autoLogoutManager = null;

    /**
     * <p>
     * Instance of IviewLogger.
     * </p>.
     */
    private IviewLogger log = SMTraceProxy.getLogger(AutoLogoutMonitor.class);

    /**
     * <p>
     * Interval of time for two continuous timer events-1 minute.
     * </p>.
     */
    private static final int INTERVAL_TIME = 1 * 60 * 1000;

    /**
     * <p>
     * The time count down dialog showed before timeout.
     * </p>.
     */
    private static final int WAIT_TIME = 30 * 1000;

    /**
     * <p>
     * Create a new <code>AutoLogoutMonitor</code> object.
     * </p>
     * .
     * 
     * @param terminalManager
     *            AutoLogoutManager.
     */
    public AutoLogoutMonitor(AutoLogoutManager terminalManager) {
        m_autoLogoutManager = terminalManager;
    }

    /**
     * <p>
     * The timer's action listener.
     * </p>.
     */
    ActionListener actionListener = new ActionListener() {
        // The timer repeats, but showing the dialog stops it through AutoLogoutManager.stopTimer.
        public void actionPerformed(ActionEvent e) {
            // Deferred so this timer event completes before the modal dialog blocks the event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FrameworkUtilities.getMainFrame().toFront();
                    log.trace("AutoLogoutMonitor | Count down dialog is shown...");
                    m_autoLogoutManager.showTerminalDialog();
                }
            });
        }
    };

    /**
     * <p>
     * Do Start Timer.
     * </p>.
     */
    public void doStartTimer() {
        Runnable doStartTimer = new Runnable() {
            public void run() {
                newAndBeginTimer();
            }
        };
        SwingUtilities.invokeLater(doStartTimer);
    }

    /**
     * <p>
     * New Timer and begin.
     * </p>.
     */
    private void newAndBeginTimer() {
        // Only acts on the event thread. doStartTimer ensures this; a call from any other thread
        // does nothing.
        if (SwingUtilities.isEventDispatchThread()) {
            if (m_autoLogtoutTimer != null) {
                // Stopped first so that a threshold changed to zero or less leaves no timer
                // running.
                m_autoLogtoutTimer.stop();
            }

            int currentInterval = m_autoLogoutManager.getIdleTime();
            if (0 >= currentInterval) {
                return;
            }

            if (m_autoLogtoutTimer != null) {
                // The delay is int milliseconds: a threshold of 1 gives 30000 ms, and thresholds
                // must stay below 35792 minutes for the product to fit.
                m_autoLogtoutTimer.setDelay(currentInterval * INTERVAL_TIME
                        - WAIT_TIME);
                m_autoLogtoutTimer
                        .setInitialDelay(currentInterval * INTERVAL_TIME
                                - WAIT_TIME);
            } else {
                m_autoLogtoutTimer = new Timer(currentInterval * INTERVAL_TIME
                        - WAIT_TIME, actionListener);
            }
            m_autoLogtoutTimer.start();
            // The listener is added only after a timer exists and is running.
            hookUserEvent();
        }
    }

    /**
     * <p>
     * Start Timer.
     * </p>.
     */
    public void startTimer() {
        if (null != m_autoLogtoutTimer) {
            // Resumes without rereading the threshold. Does nothing before newAndBeginTimer.
            m_autoLogtoutTimer.start();
        }
    }

    /***************************************************************************
     * <p>
     * Restart timer.
     * </p>.
     */
    public void restartTimer() {
        log.info("restartTimer() is executing");
        // Flag and threshold are reread on each call, so setting changes apply on the next input
        // event.
        boolean enableAutoLogout = m_autoLogoutManager.enableAutoLogout();
        int currentInterval = m_autoLogoutManager.getIdleTime();
        if(enableAutoLogout && currentInterval > 0){
			if (null != m_autoLogtoutTimer) {
            m_autoLogtoutTimer.setDelay(currentInterval * INTERVAL_TIME
                    - WAIT_TIME);
            m_autoLogtoutTimer.setInitialDelay(currentInterval * INTERVAL_TIME
                    - WAIT_TIME);
	        } else {
	            m_autoLogtoutTimer = new Timer(currentInterval * INTERVAL_TIME
	                    - WAIT_TIME, actionListener);
	        }
	        // restart waits the full initial delay again.
	        m_autoLogtoutTimer.restart();
        }else{
        	m_autoLogtoutTimer.stop();
        }
        
    }

    /**
     * <p>
     * Stop timer.
     * </p>.
     */
    public void stopTimer() {
        if (null != m_autoLogtoutTimer) {
            m_autoLogtoutTimer.stop();
        }
    }

    /**
     * <p>
     * AWTEventListener to reset the idle time to 0.
     * </p>.
     */
    private AWTEventListener awtListener = new AWTEventListener() {
        /**
         * <p>
         * Events dispatched.
         * </p>
         * .
         * 
         * @param e
         *            AWTEvent.
         */
        public void eventDispatched(AWTEvent e) {
        	Window window = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        	log.trace("eventDispatched is executing");
            // Input resets the idle time only while the timer runs, so input during the countdown,
            // when the timer is stopped, does not restart it. It also counts only while a window
            // of this application is active.
            if (m_autoLogtoutTimer != null
                    && m_autoLogtoutTimer.isRunning() 
                    && window != null) {

                restartTimer();
            }
        }
    };

    /**
     * <p>
     * Listen for user key, mouse and mouse motion events.
     * </p>.
     */
    private void hookUserEvent() {
        // Key presses, clicks and mouse moves all count as activity.
        long mask = AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK;
        if (SwingUtilities.isEventDispatchThread()) {
            Toolkit.getDefaultToolkit().addAWTEventListener(awtListener, mask);
        }
    }

    /**
     * <p>
     * Clear all listeners.
     * </p>.
     */
    public void clear() {

        if (null != m_autoLogtoutTimer) {
            m_autoLogtoutTimer.stop();
        }
        // The listener is global to the toolkit, so it must be removed here or it keeps receiving
        // events.
        Toolkit.getDefaultToolkit().removeAWTEventListener(awtListener);
    }
}
