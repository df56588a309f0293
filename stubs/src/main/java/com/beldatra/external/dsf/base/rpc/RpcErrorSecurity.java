// Stand-in for the RPC library's security error (invalid session), which cannot be had.
package com.beldatra.external.dsf.base.rpc;

/** A security failure; the message is "errorCode:InvalidTokenType", e.g. "9:3". */
public class RpcErrorSecurity extends RpcError {
	private static final long serialVersionUID = 1L;

	public RpcErrorSecurity(String message) {
		super(message);
	}
}
