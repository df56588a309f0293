/*
 * Supplies the help viewer with the current user name and a session key. A single shared instance
 * registers itself with HelpManager and gets the name through setUserName. Just before help opens,
 * it fetches a key over RPC and hands both values to HelpManager as the "u" and "k" parameters.
 * setUserName should run before that callback, because the name is read at that moment.
 */
package com.beldatra.sm.client.base.hedexhelp;

import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.dsf.base.rpc.RpcResponse;
import com.beldatra.iview.util.helpmanagement.HelpManager;
import com.beldatra.iview.util.helpmanagement.IHedexHelpInterface;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcNamingProxy;
import com.beldatra.sm.client.loginui.common.proxy.rpc.RpcRequestProxy;

public class HedexHelpImpl implements IHedexHelpInterface{
    private IviewLogger log = SMTraceProxy.getLogger(HedexHelpImpl.class);
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static HedexHelpImpl instance = new HedexHelpImpl();
    public static HedexHelpImpl getInstance()
    {
        return instance;
    }
    private HedexHelpImpl(){}
    
    public void addHedexHelpListeners()
    {
        HelpManager.addHedexHelpListeners(this);
    }
    
    public void removeSelectionListener()
    {
        HelpManager.getInstance().removeSelectionListener(this);
    }

    private String userName = null;
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    private String key = null;

    public void hedexHelpLaunched()
    {

    }

    public void hedexHelpWillLaunch()
    {
        try
        {
            RpcRequestProxy req = RpcNamingProxy.getInstance().createRequest("sm.ds.base.sessionmgr.getKey");

            RpcResponse rsp = RpcInvoker.invokeRpcRequest(req);

            RpcMessage msg = rsp.getMessage();
            // The name goes through encodeHedexStr twice, so the stored value is the encoding of
            // its own encoded form.
            String username = HelpManager.encodeHedexStr(HelpManager.encodeHedexStr(userName));
            
            HelpManager.getInstance().setHedexParam("u", username);
            
            key = msg.getString("key");
            HelpManager.getInstance().setHedexParam("k", key);
        
            log.trace("u=" + userName);

        }
        catch (Exception e)
        {
            // Any failure is only logged. If it happens after "u" was set, no new "k" is set for
            // this launch.
            log.error("",e);
        }
    }

}
