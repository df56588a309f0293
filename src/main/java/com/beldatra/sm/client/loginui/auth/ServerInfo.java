package com.beldatra.sm.client.loginui.auth;

/**
 * Server address helpers of the login UI.
 */
public final class ServerInfo
{
	private ServerInfo()
	{
	}

	/**
	 * Splits a server address at "/": "ip1/ip2" (a double host) gives [ip1, ip2], "ip" gives
	 * [ip]. Blanks around each address are dropped; null gives no address.
	 */
	public static String[] getIPArray(String serverIP)
	{
		if (serverIP == null)
		{
			return new String[0];
		}
		String[] ips = serverIP.split("/");
		for (int i = 0; i < ips.length; i++)
		{
			ips[i] = ips[i].trim();
		}
		return ips;
	}
}
