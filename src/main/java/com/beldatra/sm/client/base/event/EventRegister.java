/*
 * Keeps a map from event key to the list of handlers registered under it, in registration order.
 * SMEventExecutor and LogEventDispatch read these lists directly through getHandlers().
 */
package com.beldatra.sm.client.base.event;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EventRegister implements IEventRegister {
	private Map<String, Vector<IEventHandler>> handlers = new ConcurrentHashMap<String, Vector<IEventHandler>>();

	@Override
	public Map<String, Vector<IEventHandler>> getHandlers() {
		return this.handlers;
	}

	/**
	 * Synchronized so two first registrations for one key cannot each create a list and lose a
	 * handler.
	 */
	@Override
	public synchronized void register(String key, IEventHandler handler) {
		Vector<IEventHandler> handlerList = handlers.get(key);
		if (handlerList == null) {
			handlerList = new Vector<IEventHandler>(2);
		}

		handlerList.add(handler);
		handlers.put(key, handlerList);
	}

	@Override
	public void unRegister(String key) {
		// Drops every handler under the key at once.
		handlers.remove(key);
	}

	@Override
	public void unRegisterHandler(String key, IEventHandler handle) {
		Vector<IEventHandler> handlerList = handlers.get(key);
		if (handlerList == null || handlerList.size() == 0) {
			return;
		}

		// Removes only the first equal handler; the break avoids continuing a for-each over a
		// Vector just modified.
		for (IEventHandler h : handlerList) {
			if (h.equals(handle)) {
				handlerList.remove(h);
				break;
			}
		}
	}

	@Override
	public void unRegisterAll() {
		handlers.clear();
	}
}
