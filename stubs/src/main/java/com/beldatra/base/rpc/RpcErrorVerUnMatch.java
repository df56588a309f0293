// Stand-in for the RPC library's protocol-version mismatch error, which cannot be had.
package com.beldatra.base.rpc;

import com.beldatra.base.rpc.handshake.ServerHello;
import com.beldatra.external.dsf.base.rpc.RpcError;

/** The server speaks another RPC protocol version; it tells where the client upgrade server is. */
public class RpcErrorVerUnMatch extends RpcError {
	private static final long serialVersionUID = 1L;
	private final ServerHello.RpcUpgradeInfo upgradeInfo;

	public RpcErrorVerUnMatch(String message, ServerHello.RpcUpgradeInfo upgradeInfo) {
		super(message);
		this.upgradeInfo = upgradeInfo;
	}

	public ServerHello.RpcUpgradeInfo getRpcUpgradeInfo() {
		return upgradeInfo;
	}
}
