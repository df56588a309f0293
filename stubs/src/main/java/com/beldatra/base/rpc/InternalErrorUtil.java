// Stand-in for the RPC library's internal-error reporter, which cannot be had.
package com.beldatra.base.rpc;

import java.util.logging.Logger;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.RpcError;

/** Writes an internal error (module, code, description) to the log. */
public class InternalErrorUtil {
	private static final Logger LOG = Logger.getLogger(InternalErrorUtil.class.getName());

	private InternalErrorUtil() {
	}

	public static void printInternalError(String module, Throwable e) {
		if (e instanceof AppError) {
			AppError a = (AppError) e;
			printInternalError(module, a.getInternalErrorCode(), a.getName() + ": " + a.getInternalErrorDesc());
		} else if (e instanceof RpcError) {
			printInternalError(module, ((RpcError) e).getErrorCode(), e.getClass().getName() + ": " + e.getMessage());
		} else {
			printInternalError(module, 0, String.valueOf(e));
		}
	}

	public static void printInternalError(String module, int code, String desc) {
		LOG.warning("[" + module + "] internal error " + code + ": " + desc);
	}
}
