package com.beldatra.sm.client.loginui.config;

import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.pluginmanagement.Plugin;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

/**
 * The login UI's settings, read once from the commstyle "loginui/loginuiconfig" of the plugin
 * "loginui". A missing or unreadable item keeps the default given below.
 */
public final class LoginUIConfig
{
	private static final IviewLogger log = SMTraceProxy.getLogger(LoginUIConfig.class);

	public static final String PLUGIN_NAME = "loginui";

	private static final String CONFIG_NAME = "loginui/loginuiconfig";

	private static LoginUIConfig instance = null;

	/** login/ClientType: the client type sent with the login. */
	private int clientType = 0;

	/** login/LoginType: 2 disables the switch-server command. */
	private int loginType = 0;

	/** login/LoginUserCharVerified: user names take letters, digits and "_-.@" only. */
	private boolean loginUserCharVerified = true;

	/** login/ShowLoginUserName: the login dialog fills in the last user name; the server may turn it off. */
	private boolean showLoginUserName = true;

	/** connection/ReconnectWaitTime: minutes to wait for a lost connection; negative waits forever. */
	private int reconnectWaitTime = 5;

	/** connection/SupportSecondaryServer: a server given as "ip1/ip2" is a double host. */
	private boolean supportSecondaryServer = true;

	/** connection/ConnectSequence: 1 tries the second address of a double host first. */
	private int connectSequence = 0;

	public static synchronized LoginUIConfig getInstance()
	{
		if (instance == null)
		{
			instance = new LoginUIConfig();
		}
		return instance;
	}

	private LoginUIConfig()
	{
		CommStyleInfo info = getCommStyleInfo(CONFIG_NAME);
		if (info == null)
		{
			return;
		}
		clientType = readInt(info, "login", "ClientType", clientType);
		loginType = readInt(info, "login", "LoginType", loginType);
		loginUserCharVerified = readBoolean(info, "login", "LoginUserCharVerified", loginUserCharVerified);
		showLoginUserName = readBoolean(info, "login", "ShowLoginUserName", showLoginUserName);
		reconnectWaitTime = readInt(info, "connection", "ReconnectWaitTime", reconnectWaitTime);
		supportSecondaryServer = readBoolean(info, "connection", "SupportSecondaryServer", supportSecondaryServer);
		connectSequence = readInt(info, "connection", "ConnectSequence", connectSequence);
		log.info("LoginUIConfig | clientType=" + clientType + " loginType=" + loginType + " reconnectWaitTime="
				+ reconnectWaitTime + " secondaryServer=" + supportSecondaryServer + " connectSequence="
				+ connectSequence);
	}

	/**
	 * A commstyle of the plugin "loginui"; null (and logged) when it cannot be read.
	 */
	public static CommStyleInfo getCommStyleInfo(String name)
	{
		try
		{
			Plugin plugin = PluginManager.getInstance().getPlugin(PLUGIN_NAME);
			if (plugin == null)
			{
				log.error("LoginUIConfig | plugin " + PLUGIN_NAME + " not found.");
				return null;
			}
			return plugin.getCommStyleParser().getCommStyleInfo(name);
		}
		catch (Exception e)
		{
			log.error("LoginUIConfig | read " + name + " with error.", e);
			return null;
		}
	}

	private static int readInt(CommStyleInfo info, String pattern, String item, int def)
	{
		String value = info.getParasItemValue(pattern, item);
		try
		{
			return value == null ? def : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			log.error("LoginUIConfig | " + pattern + "/" + item + " is not a number: " + value);
			return def;
		}
	}

	private static boolean readBoolean(CommStyleInfo info, String pattern, String item, boolean def)
	{
		String value = info.getParasItemValue(pattern, item);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	/**
	 * True when the reconnect wait (minutes) means waiting for ever.
	 */
	public static boolean isWaitForever(int minutes)
	{
		return minutes < 0;
	}

	public int getClientType()
	{
		return clientType;
	}

	public int getLoginType()
	{
		return loginType;
	}

	public int getReconnectWaitTime()
	{
		return reconnectWaitTime;
	}

	public boolean isMSupportSecondaryServer()
	{
		return supportSecondaryServer;
	}

	public int getConnectSequence()
	{
		return connectSequence;
	}

	public boolean bLoginUserCharVerified()
	{
		return loginUserCharVerified;
	}

	public boolean isShowLoginUserName()
	{
		return showLoginUserName;
	}

	public void setIsShowLoginUserName(boolean isShow)
	{
		showLoginUserName = isShow;
	}
}
