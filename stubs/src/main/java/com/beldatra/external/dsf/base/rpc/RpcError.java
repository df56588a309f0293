// Stand-in for the RPC library's transport/framework error, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

/** An error of the RPC layer itself (connection, timeout, refused handshake, server-side failure). */
public class RpcError extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public RpcError(String message) {
		super(message);
	}

	public RpcError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public RpcError(Throwable cause) {
		super(cause);
	}

	public RpcError(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
