// Stand-in for the host client's communication handle, which cannot be had.
package com.beldatra.iview.communicate;

import com.beldatra.external.dsf.base.rpc.RpcRequest;

/** The host framework's communication path; in this stand-in it is the same RPC library. */
public class CommHandle {
	private CommHandle() {
	}

	/** Makes the token the session every later request of the process carries. */
	public static void setCurrentSession(byte[] token) {
		RpcRequest.setCurrentSession(token);
	}
}
