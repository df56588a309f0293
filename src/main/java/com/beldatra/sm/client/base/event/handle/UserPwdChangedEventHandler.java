/*
 * Forces a logout when another session resets or modifies the current user's password. handle
 * filters in this order: the first Param row must name one of the two password actions, no prompt
 * may already be showing, the event must come from a different session, and the User table must
 * list the current user's ID. The prompt and the logout then run on the Swing event thread. A
 * single shared instance holds the volatile flag that keeps a second prompt from opening while one
 * is in progress.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.ResourceProxy4Base;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public class UserPwdChangedEventHandler implements IEventHandler {
    private static final IviewLogger log = SMTraceProxy.getLogger(UserPwdChangedEventHandler.class);
    private static final String RESET_PASSWORD = "reset password";
    private static final String MODIFY_PASSWORD = "modify password";
    private static UserPwdChangedEventHandler instance = new UserPwdChangedEventHandler();
    /**
     * Set only on the event thread while the information dialog and logout run, and read by handle
     * on the calling thread.
     */
    private volatile boolean hasShowMsgFlag = false;

    private UserPwdChangedEventHandler() {
    }

    public static UserPwdChangedEventHandler getInstance() {
        return instance;
    }

    @Override
    public boolean handle(final RpcEvent event) {
        // Both checks read the first Param row, so its paramname can be logged twice for one
        // event.
        if (this.isResetPassword(event) || this.isModifyPassword(event)) {
            if (this.hasShowMsgFlag) {
                return true;
            }
            int sessionID = event.getMessage().getInt("SessionID");
            // An event whose SessionID equals this client's current session ID is ignored.
            if (SessionManager.getInstance().getCurSessionID() == sessionID) {
                return true;
            }
            int userID = 0;
            ArrayList<Integer> userList = new ArrayList<Integer>();
            RpcMessage msg = event.getMessage();
            // userID keeps the last row's ID, while userList collects every row. For example, rows
            // with IDs 5 and 9 give userID 9 and the list [5, 9].
            for (DataRecord record : msg.getTable("User")) {
                userID = record.getInt("userid");
                userList.add(userID);
            }
            // A userID of 0, which comes from an empty table or from a last row with ID 0, is
            // logged as bad data and returns false.
            if (userID == 0 || null == userList) {
                log.error("Data is null from DS event of PWD changed.");
                return false;
            }
            int curUserID = SessionManager.getInstance().getCurUser().id;
            boolean isCurUserID = userList.contains(curUserID);
            // If the current user ID is 0 or is missing from the list, handling ends with true and
            // no prompt.
            if (0 == curUserID || !isCurUserID) {
                return true;
            }
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    // Skips when an exit is already in progress or the dialog is already showing,
                    // so the user is not prompted twice.
                    if (GuiUtilForBase.isbExit() || UserPwdChangedEventHandler.this.hasShowMsgFlag) {
                        return;
                    }
                    UserPwdChangedEventHandler.this.hasShowMsgFlag = true;
                    // preLogout runs before the information dialog. setToBeingExit marks the exit
                    // before logout, so tasks queued later return at the first check.
                    LogoutProxy.getInstance().preLogout();
                    OptionPaneProxy4SmBase.showInformationDlg(FrameworkUtilities.getMainFrame(), ResourceProxy4Base.getInstance().getResource("sent_pwdChangedToExit"));
                    GuiUtilForBase.setToBeingExit();
                    LogoutProxy.getInstance().logout();
                    // Cleared only after logout returns, which lets a future event prompt again.
                    UserPwdChangedEventHandler.this.hasShowMsgFlag = false;
                }
            });
        }
        return true;
    }

    private boolean isModifyPassword(RpcEvent event) {
        DataRecord record;
        RpcMessage msg = event.getMessage();
        Iterator iterator = msg.getTable("Param").iterator();
        if (iterator.hasNext()) {
            record = (DataRecord)iterator.next();
            log.info(record.get("paramname"));
            return MODIFY_PASSWORD.equals(record.get("paramname"));
        }
        return false;
    }

    private boolean isResetPassword(RpcEvent event) {
        DataRecord record;
        RpcMessage msg = event.getMessage();
        Iterator iterator = msg.getTable("Param").iterator();
        if (iterator.hasNext()) {
            record = (DataRecord)iterator.next();
            log.info(record.get("paramname"));
            return RESET_PASSWORD.equals(record.get("paramname"));
        }
        return false;
    }
}
