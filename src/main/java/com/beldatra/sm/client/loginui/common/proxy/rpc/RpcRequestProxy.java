package com.beldatra.sm.client.loginui.common.proxy.rpc;

import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.external.dsf.base.rpc.RpcResponse;

/**
 * Wraps one RpcRequest. The overloads keep the argument types (int stays an Integer, boolean a
 * Boolean) on the wire.
 */
public class RpcRequestProxy
{

	private final RpcRequest request;

	public RpcRequestProxy(RpcRequest request)
	{
		this.request = request;
	}

	public void addArgument(String name, String value)
	{
		request.addArgument(name, value);
	}

	public void addArgument(String name, byte[] value)
	{
		request.addArgument(name, value);
	}

	public void addArgument(String name, int value)
	{
		request.addArgument(name, value);
	}

	public void addArgument(String name, boolean value)
	{
		request.addArgument(name, value);
	}

	public void addArgument(String name, String[] value)
	{
		request.addArgument(name, value);
	}

	public void addArgument(String name, int[] value)
	{
		request.addArgument(name, value);
	}

	public void addTable(DataTable table)
	{
		request.addTable(table);
	}

	/**
	 * Reply timeout in milliseconds for this request only.
	 */
	public void setTimeout(int ms)
	{
		request.setTimeout(ms);
	}

	/**
	 * Throws the AppError or RpcError the server answered with, or Exception("socket not connected.").
	 */
	public RpcResponse invoke() throws Exception
	{
		return request.invoke();
	}
}
