/*
 * Holds the logged-in user's session state: the UserInfo, the role flags, user-name case
 * sensitivity, the operation-set flags, the static right definitions and the dynamic right maps,
 * each exposed through a plain getter and setter. These fields mirror the ones AppRightAuthService
 * fills for checkRight, but nothing here loads or checks rights. Equality and hashing depend only
 * on the current user.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.external.sm.client.base.common.model.Right;
import com.beldatra.external.sm.client.base.common.model.StaticRight;
import com.beldatra.external.sm.client.base.common.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录容器类
 */
public class LoginUserInfo {
	/**
	 * Read and filled by getInstance and replaceable through setInstance; as a non-static field,
	 * each LoginUserInfo keeps its own.
	 */
	private LoginUserInfo instance = null;
	/**
	 * 登录用户
	 */
    private UserInfo curUser = null;
	private boolean isAdmin;
	private boolean isAdminGroup;
	private boolean isSMGroup;
	private boolean isSSAUser;
	// 用户名是否为大小写敏感
	private boolean isUserNameSensitive;
	private boolean hasAllAppOperationSet;
	private boolean hasSmAppOperationSetRight;
    /**
     * 用户静态权限MAP
     */
    private Map<String, StaticRight> staticRightMap = new HashMap<String, StaticRight>();
    /**
     * 动态权限MAP
     */
    private List<Map<String, Right>> userAppRightMap = new ArrayList<Map<String, Right>>();
    
    /**
     * Returns the object in this holder's instance field, creating a fresh, empty LoginUserInfo on
     * the first call.
     */
    public LoginUserInfo getInstance(){
    	if(instance == null){
    		instance = new LoginUserInfo();
    	}
    	return instance;
    }
    
    
	
	public UserInfo getCurUser() {
		return curUser;
	}
	public void setCurUser(UserInfo curUser) {
		this.curUser = curUser;
	}
	public boolean hasSmAppOperationSetRight() {
		return hasSmAppOperationSetRight;
	}
	public void setHasSmAppOperationSetRight(boolean hasSmAppOperationSetRight) {
		this.hasSmAppOperationSetRight = hasSmAppOperationSetRight;
	}
	public boolean isHasAllAppOperationSet() {
		return hasAllAppOperationSet;
	}
	public void setHasAllAppOperationSet(boolean hasAllAppOperationSet) {
		this.hasAllAppOperationSet = hasAllAppOperationSet;
	}
	public boolean isAdmin() {
		return isAdmin;
	}
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	public boolean isAdminGroup() {
		return isAdminGroup;
	}
	public void setAdminGroup(boolean isAdminGroup) {
		this.isAdminGroup = isAdminGroup;
	}
	public boolean isSMGroup() {
		return isSMGroup;
	}
	public void setSMGroup(boolean isSMGroup) {
		this.isSMGroup = isSMGroup;
	}
	public boolean isSSAUser() {
		return isSSAUser;
	}
	public void setSSAUser(boolean isSSAUser) {
		this.isSSAUser = isSSAUser;
	}
	public void setIsUserNameSensitive(boolean _isUserNameSensitive) {
        this.isUserNameSensitive = _isUserNameSensitive;
    }

    public boolean isUserNameSensitive() {
        return isUserNameSensitive;
    }
	public Map<String, StaticRight> getStaticRightMap() {
		return staticRightMap;
	}
	/**
	 * Stores the caller's map by reference, so later changes the caller makes to it show up here;
	 * passing null replaces the empty default.
	 */
	public void setStaticRightMap(Map<String, StaticRight> staticRightMap) {
		this.staticRightMap = staticRightMap;
	}
	public List<Map<String, Right>> getUserAppRightMap() {
		return userAppRightMap;
	}
	/**
	 * Stores the list reference as given, in the same way as setStaticRightMap.
	 */
	public void setUserAppRightMap(List<Map<String, Right>> userAppRightMap) {
		this.userAppRightMap = userAppRightMap;
	}
	public void setInstance(LoginUserInfo instance) {
		this.instance = instance;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only curUser, matching equals: 31 * 1 + the user's hash, or 31 when no
		// user is set.
		result = prime * result + ((curUser == null) ? 0 : curUser.hashCode());
		return result;
	}
	/**
	 * Two holders are equal when both have no user or their users are equal; flags and maps are
	 * ignored, so holders that differ only in rights compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares with getClass rather than instanceof, so a subclass instance never equals a
		// plain LoginUserInfo.
		if (getClass() != obj.getClass())
			return false;
		LoginUserInfo other = (LoginUserInfo) obj;
		if (curUser == null) {
			if (other.curUser != null)
				return false;
		} else if (!curUser.equals(other.curUser))
			return false;
		return true;
	}
}
