/*
 * Reacts to a static-right update by asking the logged-in user, on the Swing event thread, whether
 * to log out now. A description equal to the license-at-login text is recognised first and only
 * logged. handle always returns true, because the prompt runs later on the event thread and its
 * outcome is not reported back.
 */
package com.beldatra.sm.client.base.event.handle;

import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import javax.swing.SwingUtilities;

public class StaticRightUpdateEventHandle implements IEventHandler {
    private IviewLogger log;

    public StaticRightUpdateEventHandle() {
        this.log = SMTraceProxy.getLogger(StaticRightUpdateEventHandle.class);
    }

    @Override
    public boolean handle(RpcEvent event) {
        this.log.info("receive static right update event ,clear static right cache now.");
        String description = event.getMessage().getString("Description");
        // The match is on exact text, so any other wording, including a null description, takes
        // the dialog path.
        if (this.isUpdateLicWhenLogin(description)) {
            this.log.info("update license when login ,no need to handle...");
        } else {
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    // Login state is checked when the task runs, not when the event arrives, so a
                    // session that ended in between sees no dialog.
                    if (FrameworkCommandProcessor.getInstance().isLogin()) {
                        int result = OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("Static_Right_Update"));
                        // A result of 0 is the confirming choice and logs out at once; any other
                        // value, including closing the dialog, is only logged.
                        if (0 == result) {
                            StaticRightUpdateEventHandle.this.log.info("click ok button then logout");
                            LogoutProxy.getInstance().logoutImmediately();
                        } else {
                            StaticRightUpdateEventHandle.this.log.info("click cancel button or close");
                        }
                    }
                }
            });
        }
        return true;
    }

    public boolean isUpdateLicWhenLogin(String description) {
        if ("Update to valid License.".equals(description)) {
            return true;
        }
        return false;
    }

}
