/*
 * Wraps an existing AppError and sends every overridden call to it, so the message, name, detail
 * items, internal error code and cause all come from the wrapped error. A null argument is
 * replaced by a new AppError with an empty name, so delegating calls never meet a null target.
 * Each printStackTrace variant first reports the wrapped error through InternalErrorUtil under the
 * "Security" category and only then prints its trace.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.base.rpc.InternalErrorUtil;
import com.beldatra.external.dsf.base.framework.AppError;

public class SmAppError extends AppError {
	
    private static final long serialVersionUID = 6153885261062391819L;
	
	/**
	 * The delegate that all overridden methods forward to; the constructor sets it and it is never
	 * null afterwards.
	 */
	AppError appError = null;
    
    public SmAppError(AppError appError)
    {
    	// The superclass gets only the wrapped error's name, or an empty name when null;
    	// everything else is read from the delegate.
    	super(appError == null ? "" : appError.getName());
    	if( appError == null )
    	{
    		this.appError = new AppError("");
    	}
    	else
    	{
        	this.appError = appError;
    	}
    }

	public void printStackTrace()
	{
		InternalErrorUtil.printInternalError("Security", appError );
    	appError.printStackTrace();
	}

	public void printStackTrace(java.io.PrintStream s)
	{
		InternalErrorUtil.printInternalError("Security",  appError);
		appError.printStackTrace(s);
	}

	public void printStackTrace(java.io.PrintWriter s)
	{
		InternalErrorUtil.printInternalError("Security",  appError);
		appError.printStackTrace(s);
	}


	public String toString()
	{
		return appError.toString();
	}

	public void setInternalErrorCode(int internalCode)
	{
		appError.setInternalErrorCode(internalCode);
	}
    
  
	public void setInternalErrorDesc(String internalDesc)
	{
		appError.setInternalErrorDesc(internalDesc);
	}
    
   
	public String getLocalizedMessage()
	{
		return appError.getLocalizedMessage();
	}

	public String getMessage()
	{
		return appError.getMessage();
	}
 
	
	public void addDetail(String id, String itemValue)
	{
		appError.addDetail( id, itemValue );
	}
	

	public void addDetail(String id, String[] itemValue)
	{
		appError.addDetail( id, itemValue );
	}
	

	public java.util.Collection<Info> getDetail()
	{
		return appError.getDetail();
	}
	

	public String getDetail(String id)
	{
		return appError.getDetail(id);
	}

	public String[] getDetailAsArray(String id)
	{
		return appError.getDetailAsArray(id);
	}
	

	public int getDetailCount()
	{
		return appError.getDetailCount();
	}

	public int getInternalErrorCode()
	{
		return appError.getInternalErrorCode();
	}
    
	public String getInternalErrorDesc()
	{
		return appError.getInternalErrorDesc();
	}

	public String getName()
	{
		return appError.getName();
	}

	public boolean hasDetail()
	{
		return appError.hasDetail();
	}

	public boolean hasDetail(String id)
	{
		return appError.hasDetail(id);
	}


	public boolean is(String name)
	{
		return appError.is(name);
	}
	
	public java.lang.StackTraceElement[] getStackTrace()
	{
		// The cause's trace wins when one exists, so callers see where the underlying failure
		// began rather than where the wrapper was built.
		Throwable cause = getCause();
		return cause == null ? appError.getStackTrace() : cause.getStackTrace();
	}
	

	public Throwable getCause()
	{
		return appError.getCause();
	}
	

}
