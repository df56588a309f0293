/*
 * Carries an update type code, 0 by default, and an optional message, null by default, in public
 * mutable fields.
 */
package com.beldatra.sm.client.base.common.model;

public class VersionCheckInfo
{
    public int updateType = 0;
    
    public String message = null;
    
    public VersionCheckInfo() {
        
    }
}
