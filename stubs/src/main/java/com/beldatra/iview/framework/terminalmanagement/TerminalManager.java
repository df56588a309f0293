// Stand-in for the host client framework's terminal lock: the unlock dialog and the idle auto-lock.
package com.beldatra.iview.framework.terminalmanagement;

import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class TerminalManager {
	private static final IviewLogger log = IviewLogger.getLogger(TerminalManager.class);
	private static final int CHECK_MILLIS = 5000;

	private volatile boolean usernameEnabled = true;
	private volatile int userNameLength;
	private volatile String unlockMessage = "";
	private volatile boolean capsLockTipEnabled;
	private volatile double relativeCapsTipPosition;

	private volatile UnlockDialog dialog;
	private volatile boolean paused;
	private volatile int autoLockMins;
	private volatile boolean autoLockEnabled;
	private volatile long lastActivity = System.currentTimeMillis();
	private Timer idleTimer;

	/** Locks the terminal: the modal unlock dialog until the password is verified. */
	public void lock() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					lock();
				}
			});
			return;
		}
		if (paused || dialog != null || !FrameworkCommandProcessor.getInstance().isLogin()) {
			return;
		}
		log.info("terminal locked");
		dialog = new UnlockDialog(FrameworkUtilities.getMainFrame(), this);
		try {
			dialog.setVisible(true);
		} finally {
			dialog = null;
			lastActivity = System.currentTimeMillis();
		}
	}

	/** The user name typed in the unlock dialog; null when the terminal is not locked. */
	public String getUnlockUsername() {
		UnlockDialog d = dialog;
		return d == null ? null : d.getUserName();
	}

	/** Closes the unlock dialog and locks no more until resumeLockWindow (the next login). */
	public void pauseLockWindow() {
		paused = true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				UnlockDialog d = dialog;
				if (d != null) {
					d.dispose();
				}
			}
		});
	}

	public void resumeLockWindow() {
		paused = false;
		lastActivity = System.currentTimeMillis();
	}

	/** Locks the terminal after mins idle minutes while enabled (mins <= 0: never). */
	public synchronized void setGlobalAutoLock(int mins, boolean enabled) {
		autoLockMins = mins;
		autoLockEnabled = enabled;
		lastActivity = System.currentTimeMillis();
		if (idleTimer == null) {
			Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
				public void eventDispatched(AWTEvent e) {
					lastActivity = System.currentTimeMillis();
				}
			}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
					| AWTEvent.MOUSE_WHEEL_EVENT_MASK);
			idleTimer = new Timer(CHECK_MILLIS, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (autoLockEnabled && autoLockMins > 0
							&& System.currentTimeMillis() - lastActivity >= autoLockMins * 60000L) {
						lock();
					}
				}
			});
			idleTimer.start();
		}
		log.info("auto lock " + (enabled ? "after " + mins + " idle minutes" : "off"));
	}

	public boolean isUsernameEnabled() {
		return usernameEnabled;
	}

	public void setUsernameEnabled(boolean b) {
		usernameEnabled = b;
	}

	public int getUserNameLength() {
		return userNameLength;
	}

	/** 0: no limit. */
	public void setUserNameLength(int n) {
		userNameLength = n;
	}

	public String getUnlockMessage() {
		return unlockMessage;
	}

	public void setUnlockMessage(String msg) {
		unlockMessage = msg == null ? "" : msg;
	}

	public boolean isCapsLockTipEnabled() {
		return capsLockTipEnabled;
	}

	public void setCapsLockTipEnabled(boolean b) {
		capsLockTipEnabled = b;
	}

	public double getRelativeCapsTipPosition() {
		return relativeCapsTipPosition;
	}

	/** Where the caps-lock tip starts, as a fraction (0..1) of the password field's width. */
	public void setRelativeCapsTipPosition(double pos) {
		relativeCapsTipPosition = pos;
	}
}
