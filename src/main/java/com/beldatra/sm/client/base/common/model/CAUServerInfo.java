/*
 * Holds a server address and its plain and SSL ports as strings, set and read through plain
 * accessors with no parsing or checks.
 */
package com.beldatra.sm.client.base.common.model;

/**
 * ClientAutoUpgrade服务的地址和端口信息。
 */
public class CAUServerInfo
{
    private String serverIP;

    /**
     * Ports are kept as strings, so nothing here confirms they are numeric.
     */
    private String commonPort;

    private String sslPort;

    public String getServerIP()
    {
        return serverIP;
    }

    public void setServerIP(String serverIP)
    {
        this.serverIP = serverIP;
    }

    public String getCommonPort()
    {
        return commonPort;
    }

    public void setCommonPort(String commonPort)
    {
        this.commonPort = commonPort;
    }

    public String getSslPort()
    {
        return sslPort;
    }

    public void setSslPort(String sslPort)
    {
        this.sslPort = sslPort;
    }
}
