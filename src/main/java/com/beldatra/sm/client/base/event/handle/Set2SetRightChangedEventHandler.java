/*
 * Handles a right-change event whose Additional field holds a comma-separated list of group IDs,
 * and looks up the current user's groups through the RPC invoker. Each of the user's group IDs is
 * compared against the listed IDs, and the comparison stops at the first match. Returns true
 * whenever the lookup and parsing complete, and false after logging when any step throws.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.GlobalUtil;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

public class Set2SetRightChangedEventHandler implements IEventHandler {
    private IviewLogger log;
    private GuiUtilForBase guiUtil;
    private UserInfo curUser;
    private RpcInvoker rpcInvoker;
    
    

    public Set2SetRightChangedEventHandler(final GuiUtilForBase guiUtil, final UserInfo curUser,
			final RpcInvoker rpcInvoker) {
		this.log = SMTraceProxy.getLogger(Set2SetRightChangedEventHandler.class);
		this.guiUtil = guiUtil;
		this.curUser = curUser;
		this.rpcInvoker = rpcInvoker;
	}

	@Override
    public boolean handle(final RpcEvent event) {
        final RpcMessage message = event.getMessage();
        try {
            final String additional = message.getString("Additional");
            // Splits on commas, so "3,7" yields the two strings "3" and "7".
            final String[] groupIDs = GlobalUtil.dealSplitToGlobal(additional, ",");
            // Issues a remote call with the current user's ID; a null result skips the comparison
            // entirely.
            final int[] groups = this.rpcInvoker.getGroupsByUser(this.curUser.id);
            boolean isMatch = false;
            if (groups != null) {
                for (int i = 0; i < groups.length; ++i) {
                    for (int j = 0; j < groupIDs.length; ++j) {
                        final int userOwedGroupID = groups[i];
                        // Each entry is parsed with Integer.valueOf, so a non-numeric entry throws
                        // NumberFormatException and the method returns false through the catch
                        // block.
                        final int accChgedGroupID = Integer.valueOf(groupIDs[j]);
                        if (userOwedGroupID == accChgedGroupID) {
                            isMatch = true;
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            this.log.error("SecurityEvent | accInfoDevAccChanged with error.", e);
            return false;
        }
    }
}
