package com.beldatra.sm.client.base.common.model;

/**
 * One row of the LoginRec table returned by sm.ds.base.sessionmgr.getLoginRec. Times are in
 * seconds; an end time of 0 means the session has not ended.
 */
public class LoginRecInfo
{
    private int duration;

    private int endTime;

    private String opType;

    /**
     * true when the login succeeded.
     */
    private boolean result;

    /**
     * Why the session ended, or why the login failed.
     */
    private String resultDescription;

    private int startTime;

    /**
     * Login detail.
     */
    private String status;

    private String terminalIP;

    private String userName;

    public LoginRecInfo()
    {
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getEndTime()
    {
        return endTime;
    }

    public void setEndTime(int endTime)
    {
        this.endTime = endTime;
    }

    public void setOpType(String opType)
    {
        this.opType = opType;
    }

    public boolean isResult()
    {
        return result;
    }

    public void setResult(boolean result)
    {
        this.result = result;
    }

    public String getResultDescription()
    {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription)
    {
        this.resultDescription = resultDescription;
    }

    public int getStartTime()
    {
        return startTime;
    }

    public void setStartTime(int startTime)
    {
        this.startTime = startTime;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getTerminalIP()
    {
        return terminalIP;
    }

    public void setTerminalIP(String terminalIP)
    {
        this.terminalIP = terminalIP;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
