// Stand-in for the RPC library's naming (the current server address and request factory), which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.net.URI;

import com.beldatra.base.rpc.nio.SocketClient;

/**
 * The process's current server address ("rpc://ip:port", or "rpcs://ip:port" in SSL mode) and the
 * factory for requests sent to it. The connection itself belongs to the SocketClient.
 */
public class RpcNaming {
	private static volatile URI current;

	private RpcNaming() {
	}

	/** Connects (or reuses the live connection) to ip:port and makes it the current address. */
	public static URI connect(String ip, String port, boolean ssl) throws Exception {
		URI uri = new URI(ssl ? "rpcs" : "rpc", null, ip, Integer.parseInt(port.trim()), null, null, null);
		SocketClient.getInstance().connect(uri);
		current = uri;
		return uri;
	}

	/** A request for the command on the current address (it fails on invoke when nothing is connected). */
	public static RpcRequest createRequest(String command) {
		return new RpcRequest(current, command);
	}

	public static URI getURL() {
		return current;
	}

	public static String getCurrentIp() {
		URI uri = current;
		return uri == null ? null : uri.getHost();
	}

	public static String getCurrentPort() {
		URI uri = current;
		return uri == null ? null : String.valueOf(uri.getPort());
	}

	/** Closes the current connection (no status events, no reconnect) and forgets the address. */
	public static void close() {
		URI uri = current;
		current = null;
		if (uri != null) {
			SocketClient.getInstance().close(uri);
		}
	}
}
