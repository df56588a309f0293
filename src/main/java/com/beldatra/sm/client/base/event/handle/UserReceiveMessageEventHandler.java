/*
 * Shows a received text message in a ReceiveMessageDialog when the current session is among its
 * recipients. Only the first row of the ADDITIONAL table is read, and handle returns true on every
 * path that does not throw.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.iview.util.format.TimeDateFormatUtil;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.GlobalUtil;

public class UserReceiveMessageEventHandler implements IEventHandler {
    private int curSessionID;

    public UserReceiveMessageEventHandler(final int curSessionID) {
        this.curSessionID = curSessionID;
    }

    @Override
    public boolean handle(final RpcEvent event) {
        final RpcMessage message = event.getMessage();
        final DataTable table = message.getTable("ADDITIONAL");
        if (table.size() > 0) {
            final String msg = table.get(0).get("strMsg");
            // Keeps the text before the first colon of the sender address, so a host:port value
            // yields just the host.
            final String senderIP = GlobalUtil.dealSplitToGlobal(table.get(0).get("strSenderIP"), ":")[0];
            final String senderName = table.get(0).get("strSenderUserName");
            final int[] sessionIDs = table.get(0).getIntArray("lstRevcSessionID");
            // A dialog is built for each matching entry, so a session ID listed twice opens two
            // dialogs. The time shown is the local time of receipt.
            for (final int sessionID : sessionIDs) {
                if (sessionID == this.curSessionID) {
                    new ReceiveMessageDialog(new String[] { senderName, senderIP, TimeDateFormatUtil.convertFromUTC(System.currentTimeMillis()), msg });
                }
            }
        }
        return true;
    }
}
