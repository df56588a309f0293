/*
 * Handles a transfer-data change event by offering the logged-in user a confirm dialog that can
 * log out at once. A single shared instance and a static flag keep at most one such dialog pending
 * or open. The flag is set before the task is scheduled on the Swing event thread and is cleared
 * by that task. handle returns false in every case.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.ResourceProxy4Base;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import javax.swing.SwingUtilities;

public class TransferDataChangedEventHandler implements IEventHandler {
    private static final IviewLogger log = SMTraceProxy.getLogger(TransferDataChangedEventHandler.class);
    private static TransferDataChangedEventHandler instance = new TransferDataChangedEventHandler();
    /**
     * True from the moment a dialog is scheduled until its task finishes; while it is true,
     * further events are only logged.
     */
    private static boolean hasWindowExist = false;

    private TransferDataChangedEventHandler() {
    }

    public static TransferDataChangedEventHandler getInstance() {
        return instance;
    }

    @Override
    public boolean handle(RpcEvent event) {
        log.info("receive transfer data changed event.");
        if (FrameworkCommandProcessor.getInstance().isLogin() && !hasWindowExist) {
            hasWindowExist = true;
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    int result = OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), ResourceProxy4Base.getInstance().getResource("Transfer_Data_Changed"));
                    if (0 == result) {
                        log.info("click ok button then logout");
                        LogoutProxy.getInstance().logoutImmediately();
                    }
                    // Cleared after the dialog call and any logout have returned, so the next
                    // event can prompt again.
                    hasWindowExist = false;
                }
            });
        }
        return false;
    }

}
