// Stand-in for the RPC library's server-side command handler interface (used by the SM server replacement).
package com.beldatra.base.rpc.server;

import com.beldatra.external.dsf.base.rpc.RpcMessage;

/**
 * Answers one request. It may throw AppError, RpcErrorSecurity or RpcError, which the client's invoke()
 * rethrows; any other exception reaches the client as an RpcError naming it.
 */
public interface RpcCommandHandler {
	RpcMessage handle(RpcServerConnection conn, String command, RpcMessage request) throws Exception;
}
