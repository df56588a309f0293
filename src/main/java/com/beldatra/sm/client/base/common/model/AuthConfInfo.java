/*
 * Holds authentication settings, converting int flags to booleans on the way in: a login mode,
 * where 0 means local login, a user-manager switch and a remote user-group sync switch. Equality
 * and hashing use only the login mode and the user-manager switch, so objects differing only in
 * the sync switch compare equal.
 */
package com.beldatra.sm.client.base.common.model;

public class AuthConfInfo
{
    private int loginMode;
    
    private boolean enableUserManager;

    private boolean sycnRemoteUserGroup;
    
    public AuthConfInfo()
    {
        loginMode = 0;
        enableUserManager = true;
        sycnRemoteUserGroup = false;
    }

    /**
     * Calls this() first so the sync switch still starts false; any nonzero flag enables user
     * management, so 2 gives true.
     */
    public AuthConfInfo(int logMode, int userManagerFlag)
    {
        this();
        loginMode = logMode;
        enableUserManager = (userManagerFlag != 0);
    }
    
    public boolean getSycnRemoteUserGroup()
    {
        return sycnRemoteUserGroup;
    }

    /**
     * Only exactly 1 sets the switch; 0, 2 or -1 all clear it.
     */
    public void setSycnRemoteUserGroup(int isSycnRemoteUserGroup)
    {
        this.sycnRemoteUserGroup = (isSycnRemoteUserGroup == 1);
    }
    
    public boolean isLocalLoginMode()
    {
        return loginMode == 0;
    }

    public boolean enableUserManager()
    {
        return enableUserManager;
    }

    public int getLoginMode()
    {
        return loginMode;
    }

    public int hashCode()
    {
        int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; true with mode 0
        // gives 31*(31+1231)+0 = 39122.
        result = prime * result + (enableUserManager ? 1231 : 1237);
        result = prime * result + loginMode;
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AuthConfInfo other = (AuthConfInfo)obj;
        if (enableUserManager != other.enableUserManager)
        {
            return false;
        }
        if (loginMode != other.loginMode)
        {
            return false;
        }
        return true;
    }
}
