// Stand-in for the host client framework's "run a call off the UI thread and wait for it" helper.
package com.beldatra.iview.util;

import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

public abstract class SyncCommand {
	private volatile Object result;
	private volatile Exception exception;

	public abstract Object call() throws Exception;

	/** Runs call() on a worker thread and waits; on the event thread the UI keeps painting. */
	public boolean startCall() {
		result = null;
		exception = null;
		final SecondaryLoop loop = SwingUtilities.isEventDispatchThread() ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					result = call();
				} catch (Exception e) {
					exception = e;
				} catch (Throwable t) {
					exception = new Exception(t);
				} finally {
					if (loop != null) {
						// posted, so it runs inside the loop that the event thread has entered
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								loop.exit();
							}
						});
					}
				}
			}
		}, "SyncCommand");
		worker.setDaemon(true);
		worker.start();
		if (loop != null) {
			loop.enter();
		}
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			exception = e;
		}
		return exception == null;
	}

	/** The parent and flag ask for nothing more than waiting, as startCall(). */
	public boolean startCall(Component parent, boolean b) {
		return startCall();
	}

	public Object getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}

}
