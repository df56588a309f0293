/*
 * Process-wide facade over an ISessionService: getInstance creates the single instance on first
 * use, setSessionServiceImpl installs the implementation, and each other method forwards to it,
 * returning its result or exception as is. Every forwarded call made before setSessionServiceImpl
 * throws NullPointerException, and a later setSessionServiceImpl call replaces the implementation
 * for all callers. isCurUser is the one method that computes its answer here instead of delegating
 * to the matching interface method.
 */
package com.beldatra.external.sm.client.base;

import com.beldatra.external.sm.client.base.common.model.LMTLoginInfo;
import com.beldatra.external.sm.client.base.common.model.UserInfo;

import java.util.Map;

public class SessionService {
	/**
	 * Shared by every caller of getInstance; null until setSessionServiceImpl runs.
	 */
	private ISessionService impl = null;
	private static SessionService instance = null;

	private SessionService() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SessionService getInstance() {
		if (null == instance) {
			instance = new SessionService();
		}
		return instance;
	}

	/**
	 * Accepts null, which puts the facade back into the state where every forwarded call fails.
	 */
	public void setSessionServiceImpl(ISessionService impl) {
		this.impl = impl;
	}

	public int getCurSessionID() {
		return impl.getCurSessionID();
	}

	public UserInfo getCurUser() {
		return impl.getCurUser();
	}

	public boolean isSystemRestricted() {
		return impl.isSystemRestricted();
	}

	public byte[] getSecurityToken() {
		return impl.getSecurityToken();
	}

	public String getCurTerminalID() {
		return impl.getCurTerminalID();
	}

	public String getCurUserName() {
		return impl.getCurUserName();
	}

	public boolean isAdminUser() {
		return impl.isAdminUser();
	}

	public boolean isAdminUser(String username) {
		return impl.isAdminUser(username);
	}

	public boolean[] isAdminUsers(String[] userNameArray) {
		return impl.isAdminUsers(userNameArray);
	}

	public boolean isAdminGroupUser(String username) {
		return impl.isAdminGroupUser(username);
	}

	public boolean isAdminUserGroup() {
		return impl.isAdminUserGroup();
	}

	public boolean isUserNameSensitive() {
		return impl.isUserNameSensitive();
	}

	public boolean isAdminGroup(String usergroupname) {
		return impl.isAdminGroup(usergroupname);
	}

	public boolean hasAllAppOperationSetByUserID(int userID) {
		return impl.hasAllAppOperationSetByUserID(userID);
	}

	public String getCurServerIP() {
		return impl.getCurServerIP();
	}

	public String getUserSelectedServerIP() {
		return impl.getUserSelectedServerIP();
	}

	public String getCurServerPort() {
		return impl.getCurServerPort();
	}

	public String getAdminUserName() {
		return impl.getAdminUserName();
	}

	public String getAdminGroupName() {
		return impl.getAdminGroupName();
	}

	public boolean isSecurityMgrGroup(String username) {
		return impl.isSecurityMgrGroup(username);
	}

	public boolean isSecurityMgrGroupUser() {
		return impl.isSecurityMgrGroupUser();
	}

	public boolean hasSMRight() {
		return impl.hasSMRight();
	}

	public boolean isSecurityMgrGroup(int userid) {
		return impl.isSecurityMgrGroup(userid);
	}

	public int[] isSecurityMgrGroupUsers(int[] userids) {
		// The batch result comes back as int[] exactly as the implementation built it.
		return impl.isSecurityMgrGroupUsers(userids);
	}

	/**
	 * 获取当前密码策略中对用户密码长度的要求值
	 */
	public int getCurPwdPolicyMaxLength() {
		return impl.getCurPwdPolicyMaxLength();
	}

	/**
	 * Token鉴权异常处理
	 * 
	 * @param tokenValidError
	 */
	public void handleInvalidTokenException(String tokenValidError) {
		// The three overloads route a token failure by message text, numeric type or the exception
		// itself; each goes to the overload on the implementation with the same parameter type.
		impl.handleInvalidTokenException(tokenValidError);
	}

	/**
	 * 按类型处理Token失效异常
	 * 
	 * @param type
	 */
	public void handleInvalidTokenException(int type) {
		impl.handleInvalidTokenException(type);
	}

	/**
	 * 处理登录冲突
	 * 
	 * @param kickUser
	 */
	public void handleKickoutCondition(String kickUser) {
		impl.handleKickoutCondition(kickUser);
	}

	/**
	 * 处理模式切换
	 */
	public void handleModeSwitch(int waitSeconds) {
		impl.handleModeSwitch(waitSeconds);
	}

	/**
	 * 注销当前会话
	 * 
	 * @throws Exception
	 */
	public void logout() throws Exception {
		// Any exception from the implementation's logout reaches the caller unchanged.
		impl.logout();
	}

	/**
	 * 返回客户端当前是否为SSL模式
	 */
	public boolean isSSLCommMode() {
		return impl.isSSLCommMode();
	}

	/**
	 * 获取当前安全管理员组名称
	 */
	public String getSMGroupName() {
		return impl.getSMGroupName();
	}

	/**
	 * 获取认证模式信息
	 */
	public Map<String, Object> getAuthModeInfo() {
		return impl.getAuthModeInfo();
	}

	/**
	 * 获取当前用户所在域名称字符串.
	 * 
	 * @return domain名称字符串
	 */
	public String getCurDomainNameStr() {
		return impl.getCurDomainNameStr();
	}

	/**
	 * 判断一个用户是否是管理员用户
	 * 
	 * @param userid
	 */
	public boolean isAdminUser(int userid) throws Exception {
		// Declares Exception because the implementation's isAdminUser(int) does; callers of this
		// overload must handle it, while the String form needs nothing.
		return impl.isAdminUser(userid);
	}

	public boolean isSSAUser(int userid) {
		return impl.isSSAUser(userid);
	}

	public int[] isSSAUsers(int[] userids) {
		return impl.isSSAUsers(userids);
	}

	public boolean isSSAUser() {
		return impl.isSSAUser();
	}

	/**
	 * Uses String.equals on the implementation's current name, so matching is case-sensitive and a
	 * null argument gives false; if getCurUserName returns null this throws NullPointerException.
	 */
	public boolean isCurUser(String name) {
		return impl.getCurUserName().equals(name);
	}

	public String getCommTerminalIP() {
		return impl.getCommTerminalIP();
	}

	public boolean isLogout() {
		return impl.isLogout();
	}

	public boolean isBeingLogOut() {
		return impl.isBeingLogOut();
	}

	/**
	 * 用户session失效异常处理
	 * 
	 * @param ex
	 */
	public void handleInvalidTokenException(Throwable ex) {
		impl.handleInvalidTokenException(ex);
	}

	public LMTLoginInfo getLMTLoginInfo() {
		return impl.getLMTLoginInfo();
	}

}
