/*
 * Wraps an RpcError and forwards its error code, messages, cause, stack trace and string form to
 * it. A null argument becomes a new RpcError with an empty message, so forwarding never hits null.
 * Each printStackTrace variant reports the wrapped error through InternalErrorUtil under
 * "Security" before printing it.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.base.rpc.InternalErrorUtil;
import com.beldatra.external.dsf.base.rpc.RpcError;

public class SmRpcError extends RpcError {
	
    private static final long serialVersionUID = -8530138401798260521L;

	/**
	 * The delegate for every override; the constructor sets it and it is non-null afterwards.
	 */
	private RpcError rpcError = null;
    
    public SmRpcError(RpcError rpcError)
    {
    	super( rpcError);
    	if( rpcError == null )
    	{
    		this.rpcError = new RpcError("");
    	}
    	else
    	{
        	this.rpcError = rpcError;
    	}
    }


	public int getErrorCode() {
		return rpcError.getErrorCode();
	}


	@Override
	public Throwable getCause() {
		return rpcError.getCause();
	}


	@Override
	public String getLocalizedMessage() {
		return rpcError.getLocalizedMessage();
	}

	@Override
	public String getMessage() {
		return rpcError.getMessage();
	}


	@Override
	public java.lang.StackTraceElement[] getStackTrace() {
		// Unlike the other wrapper, this returns the wrapped error's own trace and does not look
		// at its cause.
		return rpcError.getStackTrace();
	}


	@Override
	public void printStackTrace() {
		InternalErrorUtil.printInternalError("Security", rpcError );
		rpcError.printStackTrace();

	}


	@Override
	public void printStackTrace(java.io.PrintStream s) {
		
		InternalErrorUtil.printInternalError("Security",  rpcError);
		rpcError.printStackTrace(s);

	}


	@Override
	public void printStackTrace(java.io.PrintWriter s) {
		
		InternalErrorUtil.printInternalError("Security",  rpcError);
		rpcError.printStackTrace(s);
	}


	@Override
	public String toString() {
		

		return rpcError.toString();
	}

}
