// Stand-in for the RPC library's server-push event, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.io.Serializable;

/** An event the server pushes: a type string (the handlers' registration key) and a message. */
public class RpcEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String type;
	private final RpcMessage message;

	public RpcEvent(String type, RpcMessage message) {
		this.type = type;
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public RpcMessage getMessage() {
		return message;
	}
}
