/*
 * Creates one EventRegister on the first call and returns it afterwards.
 */
package com.beldatra.sm.client.base.event;

public class EventRegisterFactory {
	private static IEventRegister register;

	public static IEventRegister create() {
		if (register == null) {
			register = new EventRegister();
		}
		return register;
	}
}
