/*
 * Reads and writes the upgrade check interval in the user's upgradeinterval section. The interval
 * is read once at construction; getUpgradeInterval parses it and limits it to allowed values, and
 * saveUpgradeInterval sets and writes a new one, logging failures instead of throwing.
 */
package com.beldatra.sm.client.base.config;

import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.pluginmanagement.CommStyleParser;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * 升级间隔参数读取类
 */
public class UpgradeIntevalParser
{
    private IviewLogger log = SMTraceProxy.getLogger(UpgradeIntevalParser.class);

    private CommStyleInfo upgradeStyleInfo;

    private CommStyleParser commStyleParser;

    public UpgradeIntevalParser(CommStyleParser commStyleParser)
    {
        this.commStyleParser = commStyleParser;
        // Read once here; later reads use this object, and saves go to it as well.
        upgradeStyleInfo = commStyleParser
            .getUserCommStyleInfo("authentication/upgradeinterval");
    }

    /**
     * Keeps 0 to 3 and 1000 as they are and maps everything else to 0: "2" gives 2, "7" gives 0,
     * "1000" gives 1000. A read error leaves the "0" default, and a null or non-numeric value
     * gives 0.
     */
    public int getUpgradeInterval()
    {
        int result = -1;
        int value = -1;
        String interval = "0";//the default value
        try
        {
            interval = upgradeStyleInfo.getParasItemValue("UpgradeSettings",
                "TimeInterval");
        }
        catch (Exception e)
        {
            log.error("UpgradeIntevalParser | getUpgradeInteval | error.", e);
        }
        log.info("UpgradeIntevalParser | getUpgradeInteval | TimeInterval = "
            + interval);

        try
        {
            value = Integer.parseInt(interval);
        }
        catch (NumberFormatException e)//fall back to the default value
        {
            log
                .info("UpgradeIntevalParser | getUpgradeInterval | the value is not number...");
            return 0;
        }

        if (value < 0 || value > 3)
        {
            result = 0;
        }
        else
        {
            result = value;
        }
        if (value == 1000)
        {
            result = value;
        }

        return result;
    }
    
    /**
     * Any value is stored without range checks, but getUpgradeInterval maps values it does not
     * allow to 0 when reading.
     */
    public void saveUpgradeInterval(int interval)
    {
        try
        {
            upgradeStyleInfo.setParasItemValue("UpgradeSettings",
                "TimeInterval", String.valueOf(interval));
            commStyleParser.writeToUser(upgradeStyleInfo);
        }
        catch (Exception e)
        {
            log.error("UpgradeIntevalParser | saveUpgradeInterval | error.", e);
        }
    }

}
