package com.beldatra.sm.client.loginui.common.proxy.rpc;

import com.beldatra.external.dsf.base.rpc.RpcNaming;

/**
 * Creates RPC requests on the current naming, i.e. the connection opened last by
 * ClientUtilModule.initConnectionParam.
 */
public class RpcNamingProxy
{

	private static final RpcNamingProxy instance = new RpcNamingProxy();

	private RpcNamingProxy()
	{
	}

	public static RpcNamingProxy getInstance()
	{
		return instance;
	}

	/**
	 * The request fails on invoke with "socket not connected." when nothing is connected.
	 */
	public RpcRequestProxy createRequest(String command) throws Exception
	{
		return new RpcRequestProxy(RpcNaming.createRequest(command));
	}
}
