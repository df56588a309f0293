/*
 * Checks whether a user-group membership change event concerns the current user and, if it does,
 * starts the account change timer on the shared AccChangeHandler. Events with any other
 * description are ignored, and the method returns true on every path that does not throw.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class UserBelongGroupChangedEventHandler implements IEventHandler {
    private IviewLogger log;
    private UserInfo curUser;

    public UserBelongGroupChangedEventHandler(final UserInfo curUser) {
        this.log = SMTraceProxy.getLogger(UserBelongGroupChangedEventHandler.class);
        this.curUser = curUser;
    }

    @Override
    public boolean handle(final RpcEvent event) {
        final RpcMessage message = event.getMessage();
        final String description = message.getString("Description");
        // Only the exact description "user changed" is examined; the affected user IDs come from
        // the ADDITIONAL table.
        if (description.equals("user changed")) {
            final DataTable userInfoTable = message.getTable("ADDITIONAL");
            for (final DataRecord userInfo : userInfoTable) {
                // Matching stops at the first row whose userid equals the current user's id, so
                // the timer is started at most once per event.
                if (userInfo.getInt("userid") == this.curUser.id) {
                    this.log.info("SecurityEvent | accInfoGroupChanged() | Recieve a security Event==>the relation between current user and usergroup changed | Need handle this event...");
                    AccChangeHandler.getInstance().startAccChangeTimer();
                    break;
                }
            }
            this.log.info("SecurityEvent | accInfoGroupChanged() | Recieve a security Event==>the relation between current user and usergroup changed | Do not handle this event...");
            return true;
        }
        return true;
    }
}
