package com.beldatra.sm.client.base.auth;

/**
 * Holds the versions and the result of a version check.
 */
public class CheckVersionInfo {
	/**
	 * Starts as an empty array rather than null, but any caller can reassign the public field.
	 */
	public String[] versions = new String[0];
	public int result;
}
