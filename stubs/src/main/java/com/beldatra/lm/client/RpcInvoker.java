// Stand-in for the licence client's RPC invoker: the licence check never reports a valid licence.
package com.beldatra.lm.client;

public final class RpcInvoker {

	/** Result code of checkLicenseEx: the licence is not valid and needs an update. */
	private static final String LICENSE_NEEDS_UPDATE = "0";

	private static final RpcInvoker INSTANCE = new RpcInvoker();

	private RpcInvoker() {
	}

	public static RpcInvoker getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns {code, detail}. Code "1" would mean a valid licence; this stand-in has none, so it
	 * always answers "0" (not valid, needs an update) with an empty detail.
	 */
	public String[] checkLicenseEx() throws Exception {
		return new String[] { LICENSE_NEEDS_UPDATE, "" };
	}
}
