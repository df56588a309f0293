/*
 * Applies an inactivity logout time from an event to the current user when the event's first Param
 * row is named set logoutPolicy. A nonzero time marks the user for auto logout and starts the
 * AutoLogoutManager timer, while zero clears the mark and stops the timer. Events for other users
 * change nothing, but they are still logged. Returns true unless reading the tables throws, in
 * which case it logs and returns false.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.autologout.AutoLogoutManager;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class UserInactivePolicyChangedEventHandler implements IEventHandler {
    private IviewLogger log;
    private UserInfo curUser;
    private AutoLogoutManager autoLogoutMgr;

    public UserInactivePolicyChangedEventHandler(final AutoLogoutManager autoLogoutMgr, final UserInfo curUser) {
        this.log = SMTraceProxy.getLogger(UserInactivePolicyChangedEventHandler.class);
        this.autoLogoutMgr = autoLogoutMgr;
        this.curUser = curUser;
    }

    @Override
    public boolean handle(final RpcEvent event) {
        try {
            if (this.needHandle(event)) {
                String userName = null;
                int autoLogoutTime = 0;
                final DataTable userTable = event.getMessage().getTable("User");
                // Each row overwrites userName, so the last row of the User table decides. An
                // empty table leaves userName null, which matches no current user name.
                for (final DataRecord record : userTable) {
                    userName = record.get("username");
                }
                final DataTable paramTable = event.getMessage().getTable("Param");
                // The last Param row supplies the time. needHandle has already seen at least one
                // row, so this loop runs at least once.
                for (final DataRecord paramRecord : paramTable) {
                    autoLogoutTime = paramRecord.getInt("paramvalue");
                }
                if (this.curUser.getName().equals(userName)) {
                    this.curUser.inactiveTime = autoLogoutTime;
                    // Any nonzero value, negative ones included, turns auto logout on.
                    if (autoLogoutTime != 0) {
                        this.curUser.isAutoLogout = true;
                        this.autoLogoutMgr.startTimer();
                    }
                    else {
                    	this.curUser.isAutoLogout = false;
                    	this.autoLogoutMgr.stopTimer();
                    }
                }
                this.log.info("SecurityEvent | sessionInfoUserLocked() | Recieve a security Event==>user " + userName + " was logout ...");
            }
            return true;
        }
        catch (Exception e) {
            this.log.error("SecurityEvent | UserInactivePolicyChangedEventHandler with error.", e);
            return false;
        }
    }

    // Only the first Param record decides whether the event is handled
    private boolean needHandle(final RpcEvent event) {
        for (final DataRecord record : event.getMessage().getTable("Param")) {
            this.log.info(record.get("paramname"));
            return "set logoutPolicy".equals(record.get("paramname"));
        }
        return false;
    }
}
