/*
 * Migrates security settings from an older working directory into a new one. upgrade first turns
 * the relative paths in NEED_UPGRADE_FILES into absolute ones and has Merger copy values from the
 * old security config into three new config files. It then moves each user's upgradeinterval.xml
 * from the old security folder to the new authentication folder.
 */
package com.beldatra.sm.client.base.upgrade;

import com.beldatra.iview.commstyle.utils.UpdateTool;

import java.io.File;

public class SecurityUpgrade
{
    /**
     * Rows are {old file, new file} pairs relative to the old and new working directories;
     * convertToAbsPath rewrites them in place.
     */
    private static final String[][] NEED_UPGRADE_FILES = 
                                  { 
                                    {"style/defaultstyle/conf/security/securityconfig.xml",
                                    "plugins/securitymanager/style/conf/securityconfig.xml"},
                                    {"style/defaultstyle/conf/security/securityconfig.xml",
                                    "plugins/authentication/style/conf/authentication/securityconfig.xml"},
                                    {"style/defaultstyle/conf/security/securityconfig.xml",
                                    "plugins/loginui/style/conf/loginui/loginuiconfig.xml"}
                                  };
    public SecurityUpgrade()
    {
    }
    
    public void upgrade()
    {
        upgradeConfig();  
        upgradeProfile();
    }
    
    private void upgradeProfile()
    {
    	String newWorkPath = UpdateTool.getNewWorkingDir() + "style/users/";
    	String oldWorkPath = UpdateTool.getOldWorkingDir() + "style/users/";
    	// Users are listed from the new working directory; File.list returns null when that path
    	// is absent or is not a directory.
    	String[] users = new File(newWorkPath).list();
    	if (users == null)
    	{
    		return;
    	}
    	for (String user : users)
    	{
    		Merger.move(oldWorkPath + user + "/conf/security/", newWorkPath + user + "/conf/authentication/authentication/",
                        "upgradeinterval.xml");
    	}
    }  
    
    private void upgradeConfig()
    {
        convertToAbsPath();
        Merger.merge(NEED_UPGRADE_FILES);
    }
    
    private void convertToAbsPath()
    {
        String oldWorkPath = UpdateTool.getOldWorkingDir();
        String newWorkPath = UpdateTool.getNewWorkingDir();
        // The static array is rewritten in place and keeps the absolute paths for the rest of the
        // process.
        for (String[] file : NEED_UPGRADE_FILES)
        {
            file[0] = oldWorkPath + file[0];
            file[1] = newWorkPath + file[1];
        }
    }
}
