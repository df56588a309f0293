// Stand-in for the RPC library's server-push handler interface, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

public interface RpcServerPushHandler {
	void handleServerPush(RpcEvent event);
}
