/*
 * A thread that sleeps for the interval first, then repeatedly calls the subclass's process and
 * sleeps again until stopTimer clears the running flag. The flag is checked only between cycles,
 * so a stop takes effect after the current sleep ends. The interval is read when run starts, so
 * setInterval must come before start.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * 定时器，用的是一个线程 <br>
 */
public abstract class SecurityTimer extends Thread {

	private IviewLogger log = SMTraceProxy.getLogger(SecurityTimer.class);

	/**
	 * Read and written only through synchronized accessors, so a stopTimer call from another
	 * thread is seen by the loop.
	 */
	private boolean running = true;

	private long interval;

	public SecurityTimer() {
	}

	public SecurityTimer(long interval) {
		this.interval = interval;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(interval);
			// With an interval of zero, the first sleep returns at once and process is never
			// called.
			if (interval > 0) {
				while (isRunning()) {
					process();
					Thread.sleep(interval);
				}
				log.info("SecurityTimer | timer stops...");
			} else {
				log.info("SecurityTimer | interval <= 0, Timer will not run.");
			}
		} catch (Exception e) {
			// An exception from process or from sleep ends the loop for good; it is logged and not
			// rethrown.
			log.error("SecurityTimer with error.", e);
		}
	}

	/**
	 * 设置定时器执行的间隔。
	 * 
	 * @param interval
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	private synchronized boolean isRunning() {
		return running;
	}

	private synchronized void setRunning(boolean flag) {
		this.running = flag;
	}

	public void stopTimer() {
		setRunning(false);
	}

	/**
	 * 定时器执行的主方法。
	 * 
	 */
	protected abstract void process();
}
