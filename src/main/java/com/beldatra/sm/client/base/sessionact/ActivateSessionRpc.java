/*
 * Sends the activateSession request for the session token given at construction and reports
 * whether the server activated it. An invalid-token failure, recognised by a code of "9", becomes
 * a false result. Every other failure is rethrown for ActivateSessionHandler to retry.
 */
package com.beldatra.sm.client.base.sessionact;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.external.dsf.base.rpc.RpcResponse;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcNamingProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcRequestProxy;

/**
 * 
 * Activate Session Rpc.<br>
 */
public class ActivateSessionRpc
{
    /**
     * log
     */
    private final static IviewLogger log = IviewLogger.getLogger(ActivateSessionRpc.class);

    /**
     * token
     */
    public byte[] token = null;
    

    /**
     * 
     * Constructor of ActivateSessionRpc class.<br>
     */
    public ActivateSessionRpc(byte[] token)
    {	
    	// The token is set as the current RpcRequest session before any invoke, since the request
    	// built in invoke adds no token of its own.
    	RpcRequest.setCurrentSession(token);
        this.token = token;
        
    }
    
    /**
     * 
     * invoke.<br>
     * 
     * @return false if the token is invalid
     */
    public boolean invoke() throws Exception
    {
    	try
	   {
		   long t= System.currentTimeMillis();
	   	   log.info("begin");
		   RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sessionmgr.activateSession");
		   // Calls req.invoke directly instead of PolicyRpc.invokeRpcRequest, so AppError arrives
		   // unwrapped and its details can be read below.
		   RpcResponse rsp = req.invoke();
		   log.info("end, cost:" + (System.currentTimeMillis() - t));
		   return rsp.getMessage().getBoolean("bActivate");
	   }
	   catch (Exception e)
	   {
		   log.error("",e);
		   if (e instanceof RpcErrorSecurity)
		   {
			   String exceptionInfo=e.getMessage();
			   log.info("exception info:" + exceptionInfo);			   
			   // Matches any message starting with "9": "9:1" gives false, while "19:1" is
			   // rethrown.
			   if (exceptionInfo.indexOf("9")==0)
			   {
				   log.info("invalid token, return false");
				   return false;
			   }
		   }
		   else if (e instanceof AppError)
		   {
			   AppError appError = (AppError)e;
			   String errorCode = appError.getDetail("errorCode");
			   String invalidTokenType = appError.getDetail("InvalidTokenType");
			   log.info("errorCode:" + errorCode + " InvalidTokenType:" + invalidTokenType);
			   // Here the errorCode detail must equal "9" exactly; "09" or "99" are rethrown.
			   if ("9".equals(errorCode))
			   {
				   log.info("invalid token, return false");
				   return false;
			   }
		   }
		   throw e;
	   }
    }
    
    /**
     * 
     * get token
     */
    public byte[] getToken()
    {
        return token;
    }
}
