package com.beldatra.sm.client.base.event;

import java.util.Map;
import java.util.Vector;

/**
 * Handlers are grouped by key, either the log push type or a "mainType:subType" security key. In
 * EventRegister, getHandlers returns the live map, so changes made through it affect dispatch.
 */
public interface IEventRegister {

	/**
	 * register the key handler to the map.
	 * 
	 * @param key
	 *            the event key.
	 * @param handler
	 *            the IEventHandler.
	 */
	void register(String key, IEventHandler handler);

	/**
	 * unregister the key and vector. remove the handler for the key.
	 * 
	 * @param key
	 *            the event key.
	 */
	void unRegister(String key);

	/**
	 * unregister the key handler for the handlers map.
	 * 
	 * @param key
	 *            the event key.
	 * @param handler
	 *            the IEventHandler.
	 */
	void unRegisterHandler(String key, IEventHandler handler);

	/**
	 * get the map containing the information of key to the Vector<IEventHandler>.
	 * 
	 * @return map the map of key-->Vector<IEventHandler>.
	 */
	Map<String, Vector<IEventHandler>> getHandlers();

	/**
	 * unregist all the key-->handlerList.
	 */
	void unRegisterAll();
}
