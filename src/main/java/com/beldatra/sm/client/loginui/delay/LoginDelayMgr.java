package com.beldatra.sm.client.loginui.delay;

import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.common.LoginUIConstants;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The wait after a failed login or unlock. Its length, in seconds, comes from the authentication
 * module (ILoginDelayTime); 0 means no wait.
 */
public class LoginDelayMgr
{
	private static final IviewLogger log = SMTraceProxy.getLogger(LoginDelayMgr.class);

	/** Seconds read when the failure happened; -1 when none is pending. */
	private int pendingSeconds = -1;

	private Timer timer = null;

	private Component blocked = null;

	/**
	 * Records a failed login or unlock: reads the wait now, while the connection is still there;
	 * the next doDelayAction applies it.
	 */
	public void dealWithLoginOrUnlockException()
	{
		int seconds = readDelayTime();
		synchronized (this)
		{
			pendingSeconds = seconds;
		}
	}

	/**
	 * Applies the wait after a failure. Off the event thread it sleeps for the wait; on the event
	 * thread it disables the component for the wait instead.
	 */
	public void doDelayAction(final Component owner)
	{
		int seconds;
		synchronized (this)
		{
			seconds = pendingSeconds;
			pendingSeconds = -1;
		}
		if (seconds < 0)
		{
			seconds = readDelayTime();
		}
		if (seconds <= 0)
		{
			return;
		}
		log.info("LoginDelayMgr | delay " + seconds + " s after a failure.");
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				Thread.sleep(seconds * 1000L);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return;
		}
		if (owner == null)
		{
			return;
		}
		release();
		blocked = owner;
		owner.setEnabled(false);
		timer = new Timer(seconds * 1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				release();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Drops a pending wait and gives back a component blocked by the wait.
	 */
	public void clear()
	{
		synchronized (this)
		{
			pendingSeconds = -1;
		}
		if (SwingUtilities.isEventDispatchThread())
		{
			release();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					release();
				}
			});
		}
	}

	private void release()
	{
		if (timer != null)
		{
			timer.stop();
			timer = null;
		}
		if (blocked != null)
		{
			blocked.setEnabled(true);
			blocked = null;
		}
	}

	private int readDelayTime()
	{
		try
		{
			Object module = LoginUIBaseModule.getLoginUIBaseModuleRef().getModuleManager()
					.getLocalModule(LoginUIConstants.AUTH_MODULE_NAME);
			if (module instanceof ILoginDelayTime)
			{
				return ((ILoginDelayTime) module).getLoginOrUnlockFailedDelayTime();
			}
			log.error("LoginDelayMgr | no ILoginDelayTime module.");
		}
		catch (Exception e)
		{
			log.error("LoginDelayMgr | read the delay time with error.", e);
		}
		return 0;
	}
}
