/*
 * Shows detail-message dialogs over the given parent frame, in a confirmation variant and an error
 * variant. Both log the description, turn it into display text through
 * GuiUtilForBase.getMsgString, take the title from ResourceProxy4Base by resource key, and return
 * whatever confirmShow reports.
 */
package com.beldatra.sm.client.base.common;

import com.beldatra.iview.templates.dialog.DetailMessageDlg;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Frame;

public class DetailMessageDialog {
    private final static IviewLogger log = SMTraceProxy.getLogger(DetailMessageDialog.class);

    public static int showQuestionDlg(Frame frame, String description, String[][] details)
    {
        log.info("showQuestionDlg===" + description);
        String msg = GuiUtilForBase.getMsgString(description);
        // The two builders differ only in the title key and the two numeric options passed after
        // the message; details is handed over as given.
        DetailMessageDlg detailMessageDlg = new DetailMessageDlg(frame,
                                                       ResourceProxy4Base.getInstance().getResource("pleaseconfirm"),
                                                       msg, 3, 
                                                       1, details, false);
        return detailMessageDlg.confirmShow();

    }

    public static int showErrorDlg(Frame frame, String description, String[][] details)
    {
        log.info("showErrorDlg===" + description);
        String msg = GuiUtilForBase.getMsgString(description);
        DetailMessageDlg detailMessageDlg = new DetailMessageDlg(frame,                           
                                                       ResourceProxy4Base.getInstance().getResource("Error"),
                                                       msg, 0, 
                                                       0, details, false);
        return detailMessageDlg.confirmShow();
    }
}
