/*
 * Carries one login session's data: user name, numeric session id and state, start time, terminal
 * id, user groups and an auth type code. It is a plain holder filled by constructor or setters,
 * and no method checks or converts any value.
 */
package com.beldatra.sm.client.base.common.model;

public class SessionInfo
{
    
    private String userName;
    
    private int sessionID;
    
    private int state;
    
    private long startDateTime;
    
    private String terminalID;
    
    /**
     * All groups travel in one string; this class neither splits nor validates it.
     */
    private String userGroups;
    
    /**
     * Neither constructor sets this, so it stays 0 until setUserAuthType is called.
     */
    private int userAuthType;
    
    /**
     * Leaves every field at its Java default: null strings and zero numbers.
     */
    public SessionInfo()
    {
    }
    
    /**
     * Takes every field except userAuthType, so a session built here reports auth type 0.
     */
    public SessionInfo(String userName, int sessionID, int state, long startDateTime, String terminalID, String userGroups)
    {
        this.userName = userName;
        this.sessionID = sessionID;
        this.state = state;
        this.startDateTime = startDateTime;
        this.terminalID = terminalID;
        this.userGroups = userGroups;
    }
    
    /**
     * @return sessionID
     */
    public int getSessionID()
    {
        return sessionID;
    }

    /**
     * @param sessionID sessionID
     */
    public void setSessionID(int sessionID)
    {
        this.sessionID = sessionID;
    }

    /**
     * @return startDateTime
     */
    public long getStartDateTime()
    {
        return startDateTime;
    }

    /**
     * @param startDateTime startDateTime
     */
    public void setStartDateTime(long startDateTime)
    {
        this.startDateTime = startDateTime;
    }

    /**
     * @return state
     */
    public int getState()
    {
        return state;
    }

    /**
     * @param state state
     */
    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * @return terminalID
     */
    public String getTerminalID()
    {
        return terminalID;
    }

    public int getUserAuthType() {
		return userAuthType;
	}

	/**
     * @param terminalID terminalID
     */
    public void setTerminalID(String terminalID)
    {
        this.terminalID = terminalID;
    }

    /**
     * @return userGroups
     */
    public String getUserGroups()
    {
        return userGroups;
    }

    /**
     * @param userGroups userGroups
     */
    public void setUserGroups(String userGroups)
    {
        this.userGroups = userGroups;
    }

    /**
     * @return userName
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @param userName userName
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

	public void setUserAuthType(int userAuthType) {
		this.userAuthType = userAuthType;
	}
}
