/*
 * Serves integer policy values from a local cache held in PolicyFactory's IPolicy objects.
 * getPolicyValue refreshes that cache from PolicyRpc.getPolicy on each call unless lockCache has
 * been called. setPolicy writes through to the server, getPolicyValues reads the server without
 * touching the cache, and setPolicyValue changes only the local copy. Server errors are logged and
 * passed to GuiUtilForBase instead of being thrown to callers.
 */
package com.beldatra.sm.client.base.policy.service;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.sm.client.base.IPolicyService;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.policy.IPolicy;
import com.beldatra.sm.client.base.policy.PolicyConstant.PolicyValue;
import com.beldatra.sm.client.base.policy.PolicyFactory;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * System Policy Define
 */
public class PolicyService implements IPolicyService
{
    private static IviewLogger log = SMTraceProxy.getLogger(PolicyService.class);
    /**
     * Indexes into the arrays PolicyRpc.getPolicy returns: name at 0, value at 1.
     */
    public final static int POLICY_NAME = 0;
    public final static int POLICY_VALUE = 1;
    
    private static PolicyService instance = new PolicyService();
    
    public static PolicyService getInstance()
    {
        return instance;
    }
    
    /**
     * While true, getPolicyValue reads cached values without an RPC; a value set through
     * setPolicyValue survives only while the cache is locked, since the next unlocked read
     * overwrites it with the server's value.
     */
    private boolean cacheLock;

    public void lockCache()
    {
        cacheLock = true;
    }
    
    public void unLockCache()
    {
        cacheLock = false;
    }
    
    private boolean isCacheLock()
    {
        return cacheLock;
    }
    private void updateAllPolicys()
    {
        try
        {
            // On any failure the cache keeps its previous values, so readers still get a result.
            updatePolicy(PolicyRpc.getInstance().getPolicy());
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }
  //更新RDS 本地缓存值
    private void updatePolicy(List<Object[]> policys)
    {
        for (Object[] policy : policys)
        {
            // Names with no registered policy are logged and skipped; values go through
            // Integer.valueOf, so a non-numeric value throws and stops the loop, leaving earlier
            // rows updated and later rows stale.
            IPolicy p = PolicyFactory.getInstance().getPolicy(policy[POLICY_NAME].toString());
            if (null != p)
            {
                p.setPolicyValue(Integer.valueOf(policy[POLICY_VALUE].toString()));
            }
            else
            {
                log.error("No find the policy." + Arrays.toString(policy));
            }
        }
    }
    
    public boolean setPolicy(List<Object[]> policys)
    {
        try
        {
            PolicyRpc.getInstance().setPolicy(policys);
            return true;
        }
        catch (AppError err)
        {
            // An AppError goes to dealWithAppError and any other exception to handleException;
            // both paths return false instead of throwing.
            log.error("", err);
            GuiUtilForBase.dealWithAppError(err);
            return false;
        }
        catch (Exception e)
        {
        	log.error("", e);
            handleException(e);
            return false;
        }
    }
    
    private void handleException(Exception e)
    {
        // Logs only when GuiUtilForBase.handleException reports that it did not handle the
        // exception.
        if (!GuiUtilForBase.handleException(e))
        {
        	log.error("", e);
        }
    }
    
    @Override
    public int getPolicyValue(String policyName)
    {
        // Each unlocked read costs one full policy fetch from the server.
        if (!isCacheLock())
        {
            updateAllPolicys();
        }
        //读取RDS 本地的缓存值
        return PolicyFactory.getInstance().getPolicy(policyName).getPolicyValue();
    }
    
    public Map<String, Integer> getPolicyValues(Set<String> set)
    {
        Map<String, Integer> result = new HashMap<String, Integer>();
        try
        {
            // One fetch, keeping only names in the set; names absent from the response are missing
            // from the map, and on failure the entries collected so far are returned.
            List<Object[]> policys = PolicyRpc.getInstance().getPolicy();
            for (Object[] policy : policys)
            {
                if (set.contains(policy[POLICY_NAME].toString()))
                {
                    result.put(policy[POLICY_NAME].toString(),
                            Integer.valueOf(policy[POLICY_VALUE].toString()));
                }
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
        
        return result;
    }
    
    
    public int getPolicyValueForCompare(String policyName)
    {
        int value = getPolicyValue(policyName);
        // Negative values such as -1 are clamped to 0.
        return value < 0 ? 0 : value;
    }
    //修改RDS的本地缓存值
    public void setPolicyValue(String policyName, int value)
    {
        PolicyFactory.getInstance().getPolicy(policyName).setPolicyValue(value);
    }
    /**
     * 将自动锁屏的状态信息保存到本地，单位为分钟，-1 表示关闭
     */
    public static void saveGlobalAutoLockTimeToLocal(int autoLockMins)
    {
        // The disable constant maps to idle time 0 with auto-lock off; any other count is passed
        // on with auto-lock on.
        if (PolicyValue.USER_POLICY_GLOBAL_AUTOLOCK_DISABLE == autoLockMins)
        {
            // 关闭锁屏功能的总开关
            FrameworkUtilities.getTerminalManager().setGlobalAutoLock(0, false);

            log.info("transfer the lock status to iviewglobalIdleTime=0,globalTimeSettingEnable=false");
        }
        else
        {
            FrameworkUtilities.getTerminalManager().setGlobalAutoLock(autoLockMins, true);
            log.info(new StringBuilder().append("transfer the lock status to ").append("iviewglobalIdleTime=")
                .append(autoLockMins).append(",").append("globalTimeSettingEnable=").append(true).toString());
        }
    }
}
