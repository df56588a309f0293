// Stand-in for the RPC library's NAT address mapping helper, which cannot be had.
package com.beldatra.external.dsf.base.rpc;

import java.util.List;

/** Maps an address through NAT lines of the form "innerIp outerIp" (blank, comma or '=' separated). */
public class NATUtility {
	private NATUtility() {
	}

	/** Returns the address the first matching line maps ip to, or ip itself when no line matches. */
	public static String getValidIp(String ip, List<String> lines) {
		if (ip == null || lines == null) {
			return ip;
		}
		for (String line : lines) {
			String[] parts = line == null ? new String[0] : line.trim().split("[\\s,=]+");
			if (parts.length >= 2 && parts[0].equals(ip.trim())) {
				return parts[1];
			}
		}
		return ip;
	}
}
