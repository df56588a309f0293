/*
 * Reads login, upgrade and security settings from the authentication plugin's securityconfig
 * section through one shared instance. Most getters look up a section and item by name and return
 * the raw string; the others turn it into a boolean or int with their own fallbacks and allowed
 * values. The account-change prompt delay is parsed from seconds, converted to milliseconds,
 * clamped and cached on first use.
 */
package com.beldatra.sm.client.base.config;

import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.pluginmanagement.CommStyleParser;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.util.jni.Os;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.loginui.common.GlobalUtil;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * 安全配置读取类。
 */

public class SecurityConfig
{
    private IviewLogger log = SMTraceProxy.getLogger(SecurityConfig.class);
   
    private CommStyleInfo info;
    
    /**
     * -1 marks the delay as not yet computed; getAccChangePromptDelaySetting replaces it on first
     * call.
     */
    private long  accChangePromptDelayTime = -1;
    
    private static SecurityConfig instance = null;
    
    /**
     * Builds the instance on the first call from the authentication plugin's parser; later calls
     * return that same object, so the section is read once.
     */
    public static SecurityConfig getInstance()
    {
        if( instance == null)
        {
            CommStyleParser parser = PluginManager.getInstance().getPlugin("authentication").getCommStyleParser();
            instance = new SecurityConfig(parser);
        }    
            
        return instance;
    }
    
    private SecurityConfig(CommStyleParser commStyleParser)
    {
        CommStyleInfo info = commStyleParser.getCommStyleInfo("authentication/securityconfig");     
        this.info = info;
    }
    
    public String getParasItemValue(String pattern, String item)
    {
        return info.getParasItemValue(pattern, item);
    }
    
    /**
     * Boolean.valueOf is true only for "true" in any letter case; null, "yes" or "1" all give
     * false.
     */
    private boolean getParasItemBooleanValue(String pattern, String item)
    {
        return Boolean.valueOf(info.getParasItemValue(pattern, item));
    }

    /**
     * 判断登录框是否显示登录信息
     */
    public boolean isBShowLoginInfo()
    {
        return getParasItemBooleanValue("login", "ShowLoginInfo");
    }

    /**
     * 获取支持组件升级标志，true为支持，false为不支持。
     */
    public boolean isSupportComponent()
    {
        return getParasItemBooleanValue("upgrade", "supportComponent");
    }
    
    public String getVersionCompareClassName()
    {
        return getParasItemValue("ProductVersionCheckClassPath",
            "ClientVersionCompareClassName");
    }
    
    public String getComponentVersionCompareClassName()
    {
        return getParasItemValue("ProductVersionCheckClassPath",
            "ClientComponentVersionCompareClassName");
    }
    
    public String getClientUpgradeClassName()
    {
        return getParasItemValue("clientupgrade_mutex_paras",
            "ClientUpgradeClassName");
    }

    public String getClientUpgradeTitle()
    {
        return getParasItemValue("clientupgrade_mutex_paras",
            "ClientUpgradeTitle");
    }
    
    public String getClientMainClassName()
    {
        return getParasItemValue("clientupgrade_mutex_paras",
            "ClientMainFrameClassName");

    }

    public String getEncryptClassName()
    {
        return getParasItemValue("ProductPasswordClassPath",
            "PasswordClassName");
    }
    
    public String getProductLoginClassPath()
    {
        return getParasItemValue("ProductILoginClassPath", "classpath");
    }
    
    /**
     * 获取退出前处理类类名
     * 
     * @return 退出前处理类类名
     */
    public String getProductPreExitActionClassPath()
    {
        return getParasItemValue("ProductPreExitActionClassPath", "classpath");
    }
    
    /**
     * A missing or non-numeric value falls back to 3 through toInt.
     */
    public int getAllowLoginFailedSetting()
    {
        String v = getParasItemValue("ALLOW_LOGIN_FAILED_SETTING", "ALLOW_LOGIN_FAILED_TIMES");
        return toInt(v);
    }
    
    public int getAllowUnlockFailedSetting()
    {
        String v = getParasItemValue("ALLOW_UNLOCK_FAILED_SETTING", "ALLOW_UNLOCK_FAILED_TIMES");
        return toInt(v);
    }
    
    /**
     * Computed once: for "10" the result is 10 * 1000 = 10000 ms, then clamped into the MIN/MAX
     * range from BaseConstants. A missing or bad value is logged and replaced by 5000 before
     * clamping, so a result is always returned.
     */
    public long  getAccChangePromptDelaySetting()
    {
        if(accChangePromptDelayTime<0)
        {
            try
            {
                String paramValue = getParasItemValue("ACC_CHANGE_PROMPT_DELAY_TIME", "ACC_CHANGE_PROMPT_DELAY_TIME");
                accChangePromptDelayTime  = Long.valueOf(paramValue) * 1000;
            }
            catch(Exception ex)
            {
                log.error("Fail to get accChangePromptDelayTime...", ex);
                accChangePromptDelayTime  = 5000; 
            }
            
            if(accChangePromptDelayTime  <BaseConstants.SecurityTime.MIN_ACC_CHANGE_DELAY_TIME)
            {
                accChangePromptDelayTime  =BaseConstants.SecurityTime.MIN_ACC_CHANGE_DELAY_TIME;
            }
            else if(accChangePromptDelayTime  >BaseConstants.SecurityTime.MAX_ACC_CHANGE_DELAY_TIME)
            {
                accChangePromptDelayTime  = BaseConstants.SecurityTime.MAX_ACC_CHANGE_DELAY_TIME;
            }
           
       }
                  
       return accChangePromptDelayTime;
    }
    
    /**
     * Returns 3 whenever the string is null or not an integer, after logging the error.
     */
    private int toInt(String v)
    {
        try
        {
            return Integer.valueOf(v);
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        return 3;
    }
    /**
     * 获取退出处理类类名
     * @return 退出处理类类名
     */
    public String getProductExitClassPath()
    {
        return getParasItemValue("ProductExitClassPath", "ProductExitClassName");
    }
    
    /**
     * 获取升级程序在线窗口数。
     */
    public int getUpgradeCount(Os os)
    {
        // Both names come from the clientupgrade_mutex_paras section and are passed to the OS
        // helper, which counts open windows matching them.
        String upgradeClassName = getClientUpgradeClassName();
        String upgradeTitle = getClientUpgradeTitle();
        log.info("The ClientUpgradeClassName = " + upgradeClassName + " , "
            + "Upgrade Tool Title = " + upgradeTitle);
        int count = 0;
        count = os.getOnlineWindowNumber(upgradeClassName, upgradeTitle);
        return count;     
    }
    
    /**
     * 获取解锁界面是否显示系统时间
     * @return true 显示，false 不显示
     */
    public boolean isShowOSTime()
    {
        boolean result = false;
        String showTime = getParasItemValue("ShowTime", "ShowOSTime");
        // Trims and lowercases before comparing, so " TRUE " counts as true; null or any other
        // text gives false.
        if(showTime != null && "true".equals(GlobalUtil.globalDealWithToLowerCase(showTime.trim())))
        {
            result = true;
        }
        return result;
    }

    /**
     * 获取客户端IP或服务器名的显示状态。
     * 有效值为0、10、11，其他值采用默认值1
     *
     * @return 显示状态
     */
    public int getShowIPOrServerNameParam()
    {
        // 1 is the fallback: "10" gives 10, "5" becomes 1, and a missing or non-numeric value
        // leaves 1 after logging.
        int result = 1;
        
        String state = getParasItemValue("ShowIpServernameParam", "ShowState");
        try
        {
            int temp = Integer.parseInt(state);
            if(temp != 0 && temp != 10 && temp != 11)
            {
                temp = 1;
            }
            result = temp;
        }
        catch(Exception e)
        {
            log.info("SecurityConfig   getShowIPOrServerNameParam", e);
        }
        
        return result;
    }
    
    /**
     * 获取客户端是否显示IP的位置
     * 
     * 1前缀 2后缀
     *
     * @return 显示位置
     */
    public int getShowIpParam()
    {
        // "1" gives prefix 1; "3" becomes 2; a missing or non-numeric value leaves 2 after
        // logging.
        int result = 2;//默认IP地址在后缀
        
        String position = getParasItemValue("ShowIpParam", "PrefixOrPostfix");
        try
        {
            int temp = Integer.parseInt(position);
            if(temp != 1)
            {
                temp = 2;
            }
            result = temp;
        }
        catch(Exception e)
        {
            log.info("SecurityConfig   getShowIpParam", e);
        }
        
        return result;
    }

}
