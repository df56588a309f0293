/*
 * Runs one background thread that sleeps sleepTime milliseconds (one minute by default) and then
 * sends a heartbeat through RpcInvoker while isRunning is true. start creates the thread only when
 * none exists; later calls just re-enable sending. stop pauses sending, but the thread keeps
 * looping. A failed send is logged and the loop continues.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * 
 * The manager is used to manage the heart beat thread.
 * 
 */
public class HeartBeatManager {

	private IviewLogger log = SMTraceProxy
			.getLogger(HeartBeatManager.class);
	/**
	 * volatile so the looping thread sees start and stop calls made from other threads.
	 */
	private volatile boolean isRunning = true;

	private int sleepTime = 1000 * 60;
	
	private HeartBeatThread heartBeatThread = null;
	private static HeartBeatManager instance = null;

	/*
	 * singleton pattern
	 */
	public static HeartBeatManager getInstance() {
		if (null == HeartBeatManager.instance) {
			HeartBeatManager.instance = new HeartBeatManager();
		}

		return HeartBeatManager.instance;
	}

	private HeartBeatManager() {
	}

	/**
	 * Milliseconds, as passed to Thread.sleep; the new value takes effect at the next sleep.
	 */
	public void setSendFrequency(int time) {
		this.sleepTime = time;		
	}

	public void start() {
		this.isRunning = true;

		if (null == this.heartBeatThread) {
			heartBeatThread = new HeartBeatThread();
			log.info("HeartBeatManager | begin to invoke heartbeat...");
			heartBeatThread.start();
		}
	}

	public void stop() {
		this.isRunning = false;
	}

	class HeartBeatThread extends Thread {
		public void run() {
			while (true) {
				try {
					sleep(HeartBeatManager.this.sleepTime);

					if (HeartBeatManager.this.isRunning) {
						log.info("HeartBeatManager | sendHeartBeat.");
						RpcInvoker.getInstance().sendHeartBeat();
					} else {
						log.info("HeartBeatManager | no send.");
					}
				} catch (Exception ex) {
					log.error(
							"HeartBeatManager | sendHeartBeat with error.",
							ex);
				}
			}
		}
	}
}
