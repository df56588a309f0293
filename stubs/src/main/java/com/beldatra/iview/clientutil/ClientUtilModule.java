// Stand-in for the host client's connection set-up utility, which cannot be had.
package com.beldatra.iview.clientutil;

import java.net.InetSocketAddress;
import java.net.Socket;

import com.beldatra.external.dsf.base.rpc.RpcNaming;

/** Opens the RPC connection to the security server and probes addresses. */
public class ClientUtilModule {
	private static final int DEFAULT_PROBE_TIMEOUT = 3000;

	private ClientUtilModule() {
	}

	/**
	 * Connects to ip:port (TCP, handshake) and makes it the current RPC naming. Returns the naming
	 * address, e.g. "rpc://127.0.0.1:31037" ("rpcs://..." in SSL mode, which uses the same plain
	 * socket in this stand-in). Throws RpcErrorMetMax when the server refuses, or an RpcError caused
	 * by the socket exception when it cannot connect.
	 */
	public static String initConnectionParam(String ip, String port, boolean ssl) throws Exception {
		return RpcNaming.connect(ip, port, ssl).toString();
	}

	/** Nothing more to set up after login: requests of every thread already use the current naming. */
	public static void postInitConnectionParam() {
	}

	/**
	 * Returns ip when a TCP connection to it on the current naming's port succeeds within timeout ms
	 * (timeout <= 0: 3 s), otherwise null (also when nothing is connected).
	 */
	public static String getValidIP(String ip, int timeout) {
		String port = RpcNaming.getCurrentPort();
		if (ip == null || port == null) {
			return null;
		}
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, Integer.parseInt(port)), timeout > 0 ? timeout : DEFAULT_PROBE_TIMEOUT);
			return ip;
		} catch (Exception e) {
			return null;
		}
	}
}
