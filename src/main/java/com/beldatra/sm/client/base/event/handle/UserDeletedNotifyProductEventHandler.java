/*
 * Turns a user-deletion event into a list of user IDs and passes it to the
 * UserChangedListenerHandler singleton. Deleted user names come from the ADDITIONAL table and are
 * mapped to IDs through a full name-to-ID map fetched over RPC. Returns true after notifying or
 * skipping, and false after logging if any step throws.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.adapt.UserChangedListenerHandler;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserDeletedNotifyProductEventHandler implements IEventHandler {
    private IviewLogger log;

    public UserDeletedNotifyProductEventHandler() {
        this.log = SMTraceProxy.getLogger(UserDeletedNotifyProductEventHandler.class);
    }

    @Override
    public boolean handle(final RpcEvent event) {
        final RpcMessage message = event.getMessage();
        try {
            this.log.info("UserDeletedEventHandler start.");
            // When isUserChangedListener() reports true, no lookup or notification takes place.
            if (UserChangedListenerHandler.getInstance().isUserChangedListener()) {
                this.log.info("UserDeletedEventHandler | isUserChangedListener is Null.");
                return true;
            }
            final DataTable table = message.getTable("ADDITIONAL");
            // Names with no entry in this map are skipped, so the list can be shorter than the
            // table or even empty; an empty list is still passed on.
            final Map<String, Integer> allUsers = RpcInvoker.getInstance().getAllUserNameIDs(false);
            final List<Integer> userIDs = new ArrayList<Integer>();
            for (final DataRecord record : table) {
                final String userName = record.get("user");
                final Integer id = allUsers.get(userName);
                if (id != null) {
                    userIDs.add(id);
                }
            }
            UserChangedListenerHandler.getInstance().notifyUserDeleted(userIDs);
            return true;
        }
        catch (Exception e) {
            this.log.error("SecurityEvent | smInfoUserDeleted with error.", e);
            return false;
        }
    }
}
