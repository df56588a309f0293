/*
 * Carries a username, three char-array values and an int result code for a login exchange; each
 * is* predicate tests the result against one of four constants.
 */
package com.beldatra.external.sm.client.base.common.model;

public class LMTLoginInfo {
	private String username;
	private char[] authCode;
	private char[] digest;
	private char[] sRan;
	/**
	 * Defaults to 0, which equals SUCCESS, so isSuccess is true until setResult stores another
	 * code; a code outside 0..3 makes every predicate false.
	 */
	private int result;

	public static final int SUCCESS = 0;
	public static final int BUSINESS_FAILED = 1;
	public static final int OTHER_FAILED = 2;
	public static final int TOKEN_ERROR= 3;
	public String getUsername() {
		return username;
	}
	public char[] getAuthCode() {
		return authCode;
	}
	public char[] getDigest() {
		return digest;
	}
	public char[] getsRan() {
		return sRan;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setAuthCode(char[] authCode) {
		this.authCode = authCode;
	}
	public void setDigest(char[] digest) {
		this.digest = digest;
	}
	public void setsRan(char[] sRan) {
		this.sRan = sRan;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public boolean isSuccess() {
		return result == SUCCESS;
	}
	public boolean isBusinessFailed() {
		return result == BUSINESS_FAILED;
	}
	public boolean isTokenError(){
		return result == TOKEN_ERROR;
	}
	public boolean isOtherFailed() {
		return result == OTHER_FAILED;
	}
}
