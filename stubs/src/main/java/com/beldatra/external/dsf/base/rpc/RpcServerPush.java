// Stand-in for the RPC library's server-push registry, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handlers registered by event type. Pushed events are queued and handed, in arrival order, to the
 * handlers of their type on one dispatcher thread (never the socket reader thread).
 */
public class RpcServerPush {
	private static final Logger LOG = Logger.getLogger(RpcServerPush.class.getName());
	private static final Map<String, CopyOnWriteArrayList<RpcServerPushHandler>> HANDLERS =
			new ConcurrentHashMap<String, CopyOnWriteArrayList<RpcServerPushHandler>>();
	private static final LinkedBlockingQueue<RpcEvent> QUEUE = new LinkedBlockingQueue<RpcEvent>();

	static {
		Thread t = new Thread(RpcServerPush::dispatchLoop, "rpc-push-dispatcher");
		t.setDaemon(true);
		t.start();
	}

	private RpcServerPush() {
	}

	public static void addHandler(String type, RpcServerPushHandler handler) {
		HANDLERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<RpcServerPushHandler>()).addIfAbsent(handler);
	}

	/** Removes the handler from every type it was added for. */
	public static void removeHandler(RpcServerPushHandler handler) {
		for (List<RpcServerPushHandler> list : HANDLERS.values()) {
			list.remove(handler);
		}
	}

	/** Library internal: the socket client queues each event the server pushed. */
	public static void deliver(RpcEvent event) {
		QUEUE.add(event);
	}

	private static void dispatchLoop() {
		while (true) {
			RpcEvent event;
			try {
				event = QUEUE.take();
			} catch (InterruptedException e) {
				return;
			}
			List<RpcServerPushHandler> list = HANDLERS.get(event.getType());
			if (list == null) {
				continue;
			}
			for (RpcServerPushHandler h : list) {
				try {
					h.handleServerPush(event);
				} catch (Throwable t) {
					LOG.log(Level.WARNING, "push handler failed for " + event.getType(), t);
				}
			}
		}
	}
}
