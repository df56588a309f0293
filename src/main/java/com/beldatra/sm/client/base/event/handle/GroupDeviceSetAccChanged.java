/*
 * Accepts its events and does nothing with them; handle always returns true, so callers treat them
 * as handled.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class GroupDeviceSetAccChanged implements IEventHandler {

    private IviewLogger log = SMTraceProxy.getLogger(GroupDeviceSetAccChanged.class);

    @Override
    public boolean handle(RpcEvent event) {
        return true;
    }
}
