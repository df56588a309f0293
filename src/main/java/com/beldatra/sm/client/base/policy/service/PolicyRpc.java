/*
 * Wraps the server calls that read and write system policies and fetch the password encryption
 * algorithm, each sent as a named RpcRequestProxy. Every call goes through invokeRpcRequest, which
 * rethrows security errors as they are and wraps other framework errors in SmRpcError or
 * SmAppError. getPolicy returns each row as a two-element String array of name then value, the
 * order PolicyService reads with POLICY_NAME and POLICY_VALUE. The class keeps no state besides
 * the shared instance and the logger.
 */
package com.beldatra.sm.client.base.policy.service;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.dsf.base.rpc.RpcResponse;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.SmAppError;
import com.beldatra.sm.client.base.common.SmRpcError;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcNamingProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcRequestProxy;

import java.util.ArrayList;
import java.util.List;

public class PolicyRpc
{
    private static IviewLogger log = SMTraceProxy.getLogger(PolicyRpc.class);

    private static PolicyRpc instance = new PolicyRpc();
    
    public static PolicyRpc getInstance()
    {
        return instance;
    }
    
    
    
    /**
     * Issues the getPolicy request and copies the response table "policytable" into a list, one
     * name/value pair per record, in table order.
     */
    public List<Object[]> getPolicy() throws Exception
    {
        RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest(
                "sm.ds.base.sysparammgr.getPolicy");
        RpcResponse rsp = invokeRpcRequest(req);
        
        List<Object[]> list = new ArrayList<Object[]>();
        DataTable table = rsp.getMessage().getTable("policytable");

        String policyname = "";
        String policyvalue = "";
        
        for (DataRecord record : table)
        {
        	policyname = record.get("policyname");
        	policyvalue = record.get("policyvalue");
        	
        	// MaxPwdLength is capped at 16
        	if (policyname.equals("MaxPwdLength")) {
        		// Example: a stored value "20" is returned as "16", while "12" passes through; a
        		// non-numeric value makes parseInt throw, which ends the whole read with no list
        		// returned.
        		if (Integer.parseInt(policyvalue) > 16) {
        			list.add(new String[] {policyname, "16"});
        		} else {
        			list.add(new String[] {policyname, policyvalue});
        		}
        	} else {
        		list.add(new String[] {policyname, policyvalue});
        	}
            
        }
        return list;
    }
    
    
    /**
     * Invokes the request and sorts its failures into the error types callers expect; a successful
     * response is returned untouched.
     */
    public static RpcResponse invokeRpcRequest(RpcRequestProxy req) throws Exception
    {
        try
        {
            return req.invoke();
        }
        catch (RpcErrorSecurity res)
        {
            // Security errors pass through unwrapped.
            throw res;
        }
        catch (RpcError e)
        {
            throw new SmRpcError(e);
        }
        catch (AppError e)
        {
            // An invalid-token AppError becomes RpcErrorSecurity whose message joins the errorCode
            // and InvalidTokenType details with a colon, e.g. details 5 and 1 give "5:1"; a
            // missing detail appears as "null".
            if (e.is("SM_INVALID_TOKEN"))
            {
                log.info("DS return invalid token. errorCode= "
                        + e.getDetail("errorCode")
                        + "  InvalidTokenType = "
                        + e.getDetail("InvalidTokenType"));
                throw new RpcErrorSecurity(e.getDetail("errorCode")
                        + ":" + e.getDetail("InvalidTokenType"));
            }
            else
            {
                // 9999 时按返回的错误码换算内部错误号
                int internalError =  e.getInternalErrorCode();                
                if(internalError == 9999){
                	String errorCode = e.getDetail("errorCode");
                	// The pattern accepts only nonzero integers with no leading zero or plus sign:
                	// errorCode "-3" turns internal code 9999 into 201392375, while "0" or "abc"
                	// leaves 9999. A digit string outside int range makes Integer.valueOf throw
                	// NumberFormatException out of this catch block instead of SmAppError.
                	if(errorCode !=null && errorCode.matches("^-?[1-9]\\d*$")){
                		e.setInternalErrorCode(201392378 + Integer.valueOf(errorCode));
                	}                	
                }
                //错误描述为空时，把应用错误名称作为错误描述
                String errorName = e.getName();
                String internalDes = e.getInternalErrorDesc();
                if(errorName != null && (internalDes == null || "".equals(internalDes))){
                	e.setInternalErrorDesc(errorName);
                }
                // Both adjustments are made on e itself before it is wrapped.
                throw new SmAppError(e);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * Sends each given array as one row of a three-column policytable (name, value, type), so each
     * array is expected to hold those entries in that order; the response is discarded, and
     * failures arrive only as exceptions from invokeRpcRequest.
     */
    public void setPolicy(List<Object[]> policys) throws Exception
    {
        RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest(
                "sm.ds.base.sysparammgr.setPolicy");
        DataTable table = new DataTable("policytable");
        table.setColumns(new String[] {"policyname", "policyvalue", "policytype"});
        for (Object[] policy : policys)
        {
            table.add(policy);
        }
        req.addTable(table);
        invokeRpcRequest(req);
    }
    
    
    /**
     * Reads the PasswordEncrypAlg string from the response message and logs it before returning
     * it.
     */
    public String getPasswordEncrypAlg() throws Exception
    {
        log.info("RpcInvoker | getPasswordEncrypAlg |start");
        RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest(
                "sm.ds.sysparammgr.getPasswordEncrypAlg");

        RpcResponse rsp = invokeRpcRequest(req);
        RpcMessage msg = rsp.getMessage();
        
        String encryAlg = msg.getString("PasswordEncrypAlg");
        log.info("RpcInvoker | getPasswordEncrypAlg |end. The result is: " + encryAlg);
        
        return encryAlg;
    }
}
