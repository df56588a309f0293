/*
 * Holds one user account record: identity, type, login-window calendars and weekday array, account
 * and password flags, and online-session data, all in public fields that callers read and write
 * directly. The long constructors fill the account part through BaseInfo with the USER node type,
 * and the longest adds session fields on top. The two-argument forms set fixed starting values
 * instead. clone builds a new record from another one, and equality and hashing combine BaseInfo's
 * with the numeric id.
 */
package com.beldatra.external.sm.client.base.common.model;

import com.beldatra.external.sm.client.base.common.Constants;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UserInfo extends BaseInfo {

    public int id;

    public String fullName;

    public int userType;

    public byte[] imtInfo;

    public Calendar startloginDurationDate;

    public Calendar endloginDurationDate;

    public Calendar startloginDurationTime;

    public Calendar endloginDurationTime;

	public SimpleDateTime loginStartDate;
	public SimpleDateTime loginStartTime;
	public SimpleDateTime loginEndDate;
	public SimpleDateTime loginEndTime;

	/**
	 * Starts as seven zeros, but every constructor except the no-argument one replaces it: either
	 * with the caller's array, which is assigned by reference, or with an empty array in the
	 * two-argument form.
	 */
	public int[] durationWeekDays = new int[7];

    public boolean accountValidity;

    public boolean ignoreDurationFlag;

    public boolean lockFlag;

    //max password valid days
    public int pwdValidDays;

    public boolean bONLine;

    public long loginTime;

    public long logoutTime;

    public String terminalID;

    //last password change date
    public long pwdChangeDate;

    public short pwdStatus;

	// whether the autologout parameter is supported
	public boolean isAutoLogout;

	// indicate the time interval to autologout
	public int inactiveTime;
	
	public boolean isStartInactivePolicy;
	
	public int inactivePolicyAction;
	
	public int inactivePolicyDay;

    /**
     * Starts at -1, and none of the constructors changes it.
     */
    public int maxOnlineCount = -1;

	public int privateGroupId;
    
    public UserInfo(int _id, String _name, String _des, int _type, byte[] _imtInfo, Calendar _startloginDurationDat,
            Calendar _endloginDurationDat, Calendar _startloginDurationTim, Calendar _endloginDurationTim,
            int[] _durationWeekDays_, boolean _valid, boolean _ignoreDurationFlag, boolean _lockFlag,
            int _maxPwdValidDays, short _pwdStatus) {
        super(Constants.NodeType.USER, _name, _des);
        id = _id;
        name = _name;
        description = _des;
        userType = _type;
        imtInfo = _imtInfo;
        startloginDurationDate = _startloginDurationDat;
        endloginDurationDate = _endloginDurationDat;
        startloginDurationTime = _startloginDurationTim;
        endloginDurationTime = _endloginDurationTim;
        durationWeekDays = _durationWeekDays_;
        accountValidity = _valid;
        ignoreDurationFlag = _ignoreDurationFlag;
        lockFlag = _lockFlag;
        this.pwdValidDays = _maxPwdValidDays;
        this.pwdStatus = _pwdStatus;
        
        // Auto logout starts off, with the default interval; callers that need other values set
        // these fields after construction.
        this.isAutoLogout = false;
		this.inactiveTime = Constants.UserAccount.AUTOLOGOUT_DEFAULT_TIME;
    }

    public UserInfo(int _id, String _name, String _des, int _type, byte[] _imtInfo, Calendar _startloginDurationDat,
            Calendar _endloginDurationDat, Calendar _startloginDurationTim, Calendar _endloginDurationTim,
            int[] _durationWeekDays_, boolean _valid, boolean _ignoreDurationFlag, boolean _lockFlag,
            int _maxPwdValidDays, boolean _bONLine, long _loginTime, long _logoutTime, String _terminalID,
            long _changePwdDate, short _pwdStatus) {
        this(_id, _name, _des, _type, _imtInfo, _startloginDurationDat, _endloginDurationDat, _startloginDurationTim,
                _endloginDurationTim, _durationWeekDays_, _valid, _ignoreDurationFlag, _lockFlag, _maxPwdValidDays,
                _pwdStatus);

        bONLine = _bONLine;
        loginTime = _loginTime;
        logoutTime = _logoutTime;
        terminalID = _terminalID;
        pwdChangeDate = _changePwdDate;
    }

    public UserInfo() {

    }

    /**
     * Does not go through the long constructors, so BaseInfo gets its no-argument constructor, the
     * node type is 0, userType stays 0 and bONLine starts true. The four calendars are null, so
     * clone throws NullPointerException on an object built here.
     */
    public UserInfo(int _id, String _name) {
        this.id = _id;
        this.name = _name;

        this.fullName = "";
        this.description = "";

        this.type = 0;
        this.imtInfo = new byte[0];
        this.startloginDurationDate = null;
        this.endloginDurationDate = null;
        this.startloginDurationTime = null;
        this.endloginDurationTime = null;

        this.durationWeekDays = new int[0];
        this.accountValidity = false;
        this.ignoreDurationFlag = false;
        this.lockFlag = false;

        this.pwdValidDays = 0;
        this.pwdStatus = 0;

        this.bONLine = true;
        this.loginTime = 0;
        this.logoutTime = 0;
        this.terminalID = "";
        this.pwdChangeDate = 0;
    }

    /**
     * Sets BaseInfo's node type after the two-argument constructor has put 0 there; userType is
     * left at 0.
     */
    public UserInfo(int _id, int nodeType, String _name) {
        this(_id, _name);
        this.type = nodeType;
    }

    /**
     * Reads only from the argument, never from this. Each login calendar must be non-null and a
     * GregorianCalendar, because it is cast and cloned. The calendars are copied, while imtInfo
     * and durationWeekDays are shared with the source. Fields the constructor does not take, such
     * as fullName, privateGroupId and the auto-logout settings, get the constructor's defaults
     * rather than the source's values.
     */
    public UserInfo clone(UserInfo info) {
        UserInfo userInfo = new UserInfo(info.id, info.name, info.description, info.userType, info.imtInfo,
                (GregorianCalendar) info.startloginDurationDate.clone(),
                (GregorianCalendar) info.endloginDurationDate.clone(),
                (GregorianCalendar) info.startloginDurationTime.clone(),
                (GregorianCalendar) info.endloginDurationTime.clone(), info.durationWeekDays, info.accountValidity,
                info.ignoreDurationFlag, info.lockFlag, info.pwdValidDays, info.pwdStatus);
        userInfo.logoutTime = info.logoutTime;
        userInfo.loginTime = info.loginTime;
        userInfo.terminalID = info.terminalID;
        userInfo.pwdChangeDate = info.pwdChangeDate;
        userInfo.bONLine = info.bONLine;
        return userInfo;
    }

    public Integer getKey() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return name;
    }

    public String getFullUserName() {
        return fullName;
    }

    public int getUserType() {
        return userType;
    }

	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	/**
	 * is super user
	 * @return
	 */
	public boolean isSuperUser()
	{
		// Reads userType, which only the long constructors and setUserType set; BaseInfo's type
		// field plays no part.
		return userType == Constants.UserType.SUPER;
	}
    
	public boolean isRemoteUser()
	{
		return userType == Constants.UserType.REMOTE;
	}

    public String toString() {
        return name;
    }

    public void setFullName(String fullname) {
        this.fullName = fullname;
    }

    /**
     * Folds BaseInfo's hash with id. For example, a base hash of 7 and id 5 gives 31*7+5 = 222.
     * This agrees with equals, which also needs both the base state and the id to match.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        result = PRIME * result + id;
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Runs after super.equals and needs the exact same class, so a subclass instance never
        // equals a plain UserInfo, even with the same id.
        if (getClass() != obj.getClass())
            return false;
        final UserInfo other = (UserInfo) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
