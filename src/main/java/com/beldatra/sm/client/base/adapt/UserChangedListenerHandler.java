/*
 * Lazily created, process-wide holder for a single user-deletion listener. Registering a listener
 * replaces any earlier one. notifyUserDeleted forwards a non-empty id list to whichever listener
 * is currently set.
 */
package com.beldatra.sm.client.base.adapt;

import java.util.List;

/**
 * <pre>
 * This class aims to register a listener to notify user delete
 * </pre>
 */
public class UserChangedListenerHandler {
	private static UserChangedListenerHandler instance = null;
	
	private static Object lock = new Object();
	private IUserChangedListener userChangedListener;
	
	/**
	 * <pre>
	 * Get notify instance 
	 * </pre>
	 * 
	 * @return UserChangedListenerHandler
	 */
	public static UserChangedListenerHandler getInstance() {
		// The second null check inside the lock stops two threads that both saw null from each
		// creating an instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UserChangedListenerHandler();
				}
			}
		}
		return instance;
	}
	
	public void addUserChangedListener(IUserChangedListener listener) {
		this.userChangedListener = listener;
	}
	
	public void removeUserChangedListener() {
		this.userChangedListener = null;
	}
	
	public boolean isUserChangedListener() {
		// Returns true when no listener is currently registered.
		return this.userChangedListener == null;
	}
	
	public void notifyUserDeleted(List<Integer> userGuids) {
		// A null or empty list is dropped, so the listener is only called with at least one id.
		if (userChangedListener != null && ( userGuids != null &&  userGuids.size() > 0) ) {
			userChangedListener.notifyDeleteUsers(userGuids);
		}
	}
	
	public void clear() {
		this.userChangedListener = null;
	}
}
