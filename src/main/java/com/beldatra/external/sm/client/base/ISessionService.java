/*
 * Contract for the session and user queries that SessionService forwards to: identity, server
 * address, admin and security-manager group checks, token-failure and logout handling, and login
 * info. Several checks come in a single form and a batch form, taking one name or id or an array
 * of them.
 */
package com.beldatra.external.sm.client.base;

import com.beldatra.external.sm.client.base.common.model.LMTLoginInfo;
import com.beldatra.external.sm.client.base.common.model.Right;
import com.beldatra.external.sm.client.base.common.model.StaticRight;
import com.beldatra.external.sm.client.base.common.model.UserInfo;

import java.util.List;
import java.util.Map;

public interface ISessionService {
	int getCurSessionID();

	UserInfo getCurUser();

	boolean isSystemRestricted();

	byte[] getSecurityToken();

	String getCurTerminalID();

	String getCurUserName();

	boolean isAdminUser();

	/**
	 * Unlike isAdminUser(int userid), this name-based overload declares no checked exception.
	 */
	boolean isAdminUser(String username);

	boolean[] isAdminUsers(String[] userNameArray);

	boolean isAdminGroupUser(String username);

	boolean isAdminUserGroup();

	boolean isUserNameSensitive();

	boolean isAdminGroup(String usergroupname);

	List<Map<String, Right>> getAllAppRightByUserID(int userID);

	boolean hasAllAppOperationSetByUserID(int userID);

	Map<String, StaticRight> getStaticRight();

	String getCurServerIP();

	String getUserSelectedServerIP();

	String getCurServerPort();

	String getAdminUserName();

	String getAdminGroupName();

	boolean isSecurityMgrGroup(String username);

	boolean isSecurityMgrGroupUser();

	boolean hasSMRight();

	boolean isSecurityMgrGroup(int userid);

	/**
	 * Returns int[] rather than boolean[], unlike isAdminUsers; the meaning of each int is set by
	 * the implementation.
	 */
	int[] isSecurityMgrGroupUsers(int[] userids);

	int getCurPwdPolicyMaxLength();

	/**
	 * 鉴权异常处理
	 * 
	 * @param tokenValidError
	 */
	public void handleInvalidTokenException(String tokenValidError);

	/**
	 * 按类型处理Token失效异常
	 * 
	 * @param type
	 */
	public void handleInvalidTokenException(int type);

	/**
	 * 处理登录冲突
	 * 
	 * @param kickUser
	 */
	public void handleKickoutCondition(String kickUser);

	/**
	 * 处理模式切换
	 */
	public void handleModeSwitch(int waitSeconds);

	/**
	 * 注销当前会话
	 * 
	 * @throws Exception
	 */
	public void logout() throws Exception;

	/**
	 * 返回客户端当前是否为SSL模式
	 */
	public boolean isSSLCommMode();

	/**
	 * 获取当前安全管理员组名称
	 */
	public String getSMGroupName();

	/**
	 * 获取认证模式信息
	 */
	public Map<String, Object> getAuthModeInfo();

	/**
	 * 获取当前用户所在域名称字符串.
	 * 
	 * @return domain名称字符串
	 */
	public String getCurDomainNameStr();

	/**
	 * 判断一个用户是否是管理员用户
	 * 
	 * @param userid
	 */
	public boolean isAdminUser(int userid) throws Exception;
	
	public boolean isSSAUser(int userid);//是否为单点用户
	
	public int[] isSSAUsers(int[] userids);
	
	public boolean isSSAUser();//当前用户是否为单点用户

	/**
	 * SessionService does not call this; it compares getCurUserName with the name itself.
	 */
	public boolean isCurUser(String name);
	
	public String getCommTerminalIP();

	public boolean isLogout();

	public boolean isBeingLogOut();

	/**
	 * 用户session失效异常处理
	 * 
	 * @param ex
	 */
	public void handleInvalidTokenException(Throwable ex);

	/**
	 * SessionService returns this object unchanged; its result code is read through the
	 * isSuccess-style predicates.
	 */
	public LMTLoginInfo getLMTLoginInfo();
}
