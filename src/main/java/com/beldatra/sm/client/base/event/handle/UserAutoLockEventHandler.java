/*
 * Reads the account auto-lock minutes from an event's ADDITIONAL table and stores them locally
 * through PolicyService. Returns true when a value was stored, and false when the table is missing
 * or holds no matching row.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.base.policy.service.PolicyService;

import java.util.Iterator;

public class UserAutoLockEventHandler implements IEventHandler {
    private IviewLogger log;

    public UserAutoLockEventHandler() {
        this.log = IviewLogger.getLogger(UserAutoLockEventHandler.class);
    }

    @Override
    public boolean handle(RpcEvent event) {
        DataRecord policy;
        // -10000 means no AutoLockMins policy was found in the event
        int autoLockMins = -10000;
        DataTable policyTable = event.getMessage().getTable("ADDITIONAL");
        if (null == policyTable) {
            this.log.info("the policyTable(name=ADDITIONAL) is null,there is no policy in the RpcEvent");
            return false;
        }
        Iterator<DataRecord> iterator = policyTable.iterator();
        while (iterator.hasNext()) {
            policy = iterator.next();
            // Only rows with type ACCOUNT_POLICY and policyName AutoLockMins count, and the first
            // such row wins.
            if (!"ACCOUNT_POLICY".equals(policy.get("type")) || !"AutoLockMins".equals(policy.get("policyName"))) continue;
            autoLockMins = policy.getInt("Value");
            // Values from -9999 to -2 are remapped to their absolute value plus 30000, so -5
            // becomes 30005. The values -1, zero, positive numbers and anything at or below -10000
            // pass through unchanged. A row holding exactly -10000 is then treated as if no policy
            // were found.
            if (autoLockMins < -1 && autoLockMins > -10000) {
                autoLockMins = Math.abs(autoLockMins) + 30000;
            }
            break;
        }
        if (-10000 == autoLockMins) {
            return false;
        }
        PolicyService.saveGlobalAutoLockTimeToLocal(autoLockMins);
        this.log.info(" in RpcEvent,globalAutoLockMins = " + autoLockMins);
        return true;
    }
}
