// Stand-in for the RPC library's transport/framework error, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

/** An error of the RPC layer itself (connection, timeout, refused handshake, server-side failure). */
public class RpcError extends Exception {
	private static final long serialVersionUID = 1L;

	public RpcError(String message) {
		super(message);
	}

	public RpcError(Throwable cause) {
		super(cause);
	}

	public RpcError(String message, Throwable cause) {
		super(message, cause);
	}

	/** No error of the stand-in carries a code: always 0. */
	public int getErrorCode() {
		return 0;
	}
}
