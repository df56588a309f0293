// Stand-in for the RPC library's request, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.net.URI;

import com.beldatra.base.rpc.nio.SocketClient;

/**
 * A command with named arguments and tables, sent to one server address together with the
 * process-wide current session token. invoke() returns the reply or throws the error the server sent
 * (AppError, RpcError kinds), an RpcError on timeout, or Exception("socket not connected.").
 */
public class RpcRequest {
	/** Default reply timeout in ms. */
	public static final int DEFAULT_TIMEOUT = 60000;

	private static volatile byte[] currentSession;

	private final URI uri;
	private final String command;
	private final RpcMessage arguments = new RpcMessage();
	private int timeout = DEFAULT_TIMEOUT;

	public RpcRequest(URI uri, String command) {
		this.uri = uri;
		this.command = command;
	}

	/** Sets the session token every later request of this process carries. */
	public static void setCurrentSession(byte[] token) {
		currentSession = token;
	}

	public static SocketClient getSocketClient() {
		return SocketClient.getInstance();
	}

	public void addArgument(String name, String value) {
		arguments.put(name, value);
	}

	public void addArgument(String name, byte[] value) {
		arguments.put(name, value);
	}

	public void addArgument(String name, int value) {
		arguments.put(name, value);
	}

	public void addArgument(String name, boolean value) {
		arguments.put(name, value);
	}

	public void addArgument(String name, String[] value) {
		arguments.put(name, value);
	}

	public void addArgument(String name, int[] value) {
		arguments.put(name, value);
	}

	public void addTable(DataTable table) {
		arguments.put(table.getName(), table);
	}

	/** Reply timeout of this request in ms (0 or less: wait without limit). */
	public void setTimeout(int ms) {
		timeout = ms;
	}

	public RpcResponse invoke() throws Exception {
		if (uri == null) {
			throw new Exception("socket not connected.");
		}
		return new RpcResponse(SocketClient.getInstance().call(uri, command, arguments, currentSession, timeout));
	}
}
