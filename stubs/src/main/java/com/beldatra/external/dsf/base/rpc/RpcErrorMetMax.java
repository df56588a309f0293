// Stand-in for the RPC library's "server at its connection limit" error, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** The server refused the connection because it is at its limit; it names its other addresses. */
public class RpcErrorMetMax extends RpcError {
	private static final long serialVersionUID = 1L;
	private final ArrayList<URI> validIps;

	public RpcErrorMetMax(String message, List<URI> validIps) {
		super(message);
		this.validIps = validIps == null ? new ArrayList<URI>() : new ArrayList<URI>(validIps);
	}

	public ArrayList<URI> getValidIps() {
		return validIps;
	}
}
