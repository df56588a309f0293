// Stand-in for the RPC library's handshake answer of the server, which cannot be had.
package com.beldatra.base.rpc.handshake;

import java.io.Serializable;

import com.beldatra.external.dsf.base.rpc.RpcError;

/** The server's answer to the client's hello: if it refuses, the reason. */
public class ServerHello implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Where the client upgrade server is (carried by RpcErrorVerUnMatch). */
	public static class RpcUpgradeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String[] natIPs;
		private final String cauIP;
		private final String cauSSLPort;
		private final String cauCommonPort;

		public RpcUpgradeInfo(String[] natIPs, String cauIP, String cauSSLPort, String cauCommonPort) {
			this.natIPs = natIPs;
			this.cauIP = cauIP;
			this.cauSSLPort = cauSSLPort;
			this.cauCommonPort = cauCommonPort;
		}

		public String[] getNatIPs() {
			return natIPs;
		}

		public String getCauIP() {
			return cauIP;
		}

		public String getCauSSLPort() {
			return cauSSLPort;
		}

		public String getCauCommonPort() {
			return cauCommonPort;
		}
	}

	private final RpcError refusal;

	public ServerHello(RpcError refusal) {
		this.refusal = refusal;
	}

	/** Null when the connection is accepted. */
	public RpcError getRefusal() {
		return refusal;
	}
}
