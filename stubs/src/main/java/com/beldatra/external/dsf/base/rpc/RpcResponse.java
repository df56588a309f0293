// Stand-in for the RPC library's response, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

/** The server's answer to a request. */
public class RpcResponse {
	private final RpcMessage message;

	public RpcResponse(RpcMessage message) {
		this.message = message;
	}

	public RpcMessage getMessage() {
		return message;
	}
}
