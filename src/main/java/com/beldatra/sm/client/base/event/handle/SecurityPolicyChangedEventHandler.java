/*
 * Logs the description carried by a security policy change event and does nothing else with it.
 * Returns true once the description has been read and logged, and false if reading it throws, for
 * example when getMessage() returns null.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.event.EventConstants;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class SecurityPolicyChangedEventHandler implements IEventHandler {
    private IviewLogger log;

    public SecurityPolicyChangedEventHandler() {
        this.log = SMTraceProxy.getLogger(SecurityPolicyChangedEventHandler.class);
    }

    @Override
    public boolean handle(final RpcEvent event) {
        try {
            final String description = event.getMessage().getString(EventConstants.RpcEventFields.DESCRIPTION);
            this.log.info("SecurityEvent | smInfoPolicyChanged() | Recieve a security Event==>" + description);
            return true;
        }
        catch (Exception e) {
            // Any failure ends here, so the caller sees false instead of an exception.
            this.log.error("SecurityEvent | smInfoPolicyChanged with error.", e);
            return false;
        }
    }
}
