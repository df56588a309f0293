/*
 * Hands a user name and encrypted login information to an ISetLoginInfo implementation that is
 * loaded by reflection on first use and kept in the shared instance. The hasChangedImtInfo flag,
 * cleared by initSetStatus, turns later non-changing calls into no-ops once a changing call has
 * been made.
 */
package com.beldatra.sm.client.base.product.factory;

import com.beldatra.external.cbb.baseutil.AESCipher;
import com.beldatra.external.sm.client.base.product.interfaces.ISetLoginInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;

public class SetLoginInfoToProduct 
{
    private static final IviewLogger log = SMTraceProxy.getLogger(SetLoginInfoToProduct.class);
    private boolean hasChangedImtInfo = false;
    private SetLoginInfoToProduct()
    {
        
    }
    private ISetLoginInfo info;
    private static SetLoginInfoToProduct instance = new SetLoginInfoToProduct();

    public static SetLoginInfoToProduct getInstance()
    {
        return instance;
    }

    private ISetLoginInfo get() throws Exception
    {
    	if (null == info)
        {
    		//通过反射加载 OMC 的实现
       		info = (ISetLoginInfo)Class.forName("com.beldatra.omc.common.logininfo.SetLoginInfo").newInstance();
    		
    	}
        return info;
    }
    
    public void initSetStatus()
    {
        hasChangedImtInfo = false;
    }
    public void set(String userName,char[] imtInfo,boolean isChangeImtInfo)
    {  
        // Example: set(u, a, true) sends and sets the flag; a following set(u, b, false) is
        // skipped until initSetStatus clears it.
        if( hasChangedImtInfo && !isChangeImtInfo )
            return ;        
        // The flag is updated before the send, so it stays set even when the send fails.
        hasChangedImtInfo = isChangeImtInfo;
        
        char[] tmp = null;
        try
        {
            ISetLoginInfo setLoginInfo = get();
            long t = System.currentTimeMillis();
            log.info("setLoginInfo begin:");
            tmp = AESCipher.encrypt(imtInfo, AESCipher.defaultKey()); 
            setLoginInfo.setLoginInfo(userName,tmp);
            log.info("setLoginInfo end, cost:" + (System.currentTimeMillis() - t));
        }
        catch (Exception e)
        {
            // Failures are logged without the exception and are not rethrown.
            log.error("failure.");
        }
        finally
        {
            // Only the encrypted copy is cleared here; imtInfo stays with the caller.
            SecurityRedLineUtil.clearArray(tmp);
    
        }
    }
}
