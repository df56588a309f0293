/*
 * A modal dialog over the main frame that asks how many minutes to wait before a system mode
 * change. The input field is set up with an IntegerDocument and a tooltip, both given the bounds 0
 * and 10, and starts at "1". OK with non-empty text stores the minutes, sets bSetting and
 * disposes; OK with empty text shows a hint and keeps the dialog open. Cancel or the window close
 * button leaves bSetting false. After the modal call returns, the caller reads isBSetting and then
 * getWaitTime, which converts minutes to seconds.
 */
package com.beldatra.sm.client.base.systemmode;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.templates.textfield.IntegerDocument;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.component.ToolTipsTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel user to input wait time when set system mode.
 */
public class InputWaitTimeDlg extends JDialog {
    /**
     * <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = 1L;

    /**
     * logger.
     */
    private IviewLogger log = SMTraceProxy.getLogger(InputWaitTimeDlg.class);

    private JPanel btnPanel = new JPanel();
    /**
     * Minutes, defaulting to 1, so getWaitTime returns 60 unless OK stores another value.
     */
    private int waitTime = 1;
    private JPanel timePanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JButton cancelBtn = new JButton();
    private JButton okBtn = new JButton();
    private JLabel label1 = new JLabel();
    private ToolTipsTextField modelSwitchTimeTextField = new ToolTipsTextField();
    private JLabel label2 = new JLabel();
    private BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Defaults to false and becomes true only through OK with non-empty input.
     */
    private boolean bSetting;
    /**
     * Source for the title, OK text and labels; the Cancel text and the empty-input message come
     * from the static ResCenter.RES instead.
     */
    private ResCenter res;

    public InputWaitTimeDlg(ResCenter res) {
        // Modal over the main frame, so the caller's setVisible(true) returns only after OK,
        // Cancel or close disposes the dialog.
        super(FrameworkUtilities.getMainFrame(), res.getString("SwitchSystemModuleTimeDlg"), true);

        this.res = res;

        try {
            jbInit();
        } catch (Exception e) {
            log.error("InputWaitTimeDlg | init with error.", e);
        }
    }

    private void jbInit() throws Exception {
        // set the component name
        timePanel.setName("JPanel_timePanel");
        cancelBtn.setName("JButton_cancelBtn");
        okBtn.setName("JButton_okBtn");
        label1.setName("JLabel_label1");
        modelSwitchTimeTextField.setName("JTextField_modelSwitchTimeTextField");
        label2.setName("JLabel_label2");
        getContentPane().setLayout(borderLayout1);
        btnPanel.setLayout(flowLayout1);
        timePanel.setLayout(gridBagLayout1);

        cancelBtn.setText(ResCenter.RES.getString("CancelButton"));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelBtn_actionPerformed(e);
            }
        });

        okBtn.setText(res.getString("OkButton"));
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okBtn_actionPerformed(e);
            }
        });

        label1.setText(res.getString("InputModeSwitchWaitTime"));

        // Document and tooltip both use 0 and 10, the same bounds quoted by the empty-input
        // message.
        modelSwitchTimeTextField.setDocument(new IntegerDocument(0, 10));
        modelSwitchTimeTextField.setSize(new Dimension(30, 21));
        // The initial text matches the waitTime default of 1.
        modelSwitchTimeTextField.setText("1");
        modelSwitchTimeTextField.setToolTipText(0, 10);

        label2.setText(res.getString("minute"));

        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        getContentPane().add(timePanel, BorderLayout.CENTER);
        btnPanel.add(okBtn, null);
        btnPanel.add(cancelBtn, null);

        timePanel.add(label1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(20, 20, 0, 0), 0, 0));
        timePanel.add(modelSwitchTimeTextField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 20, 20, 0), 0, 0));
        timePanel.add(label2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(10, 5, 20, 20), 1, 0));

        cancelBtn.setPreferredSize(BaseConstants.Component.ComponentSize.BUTTON_SIZE);
        okBtn.setPreferredSize(BaseConstants.Component.ComponentSize.BUTTON_SIZE);

        this.setSize(new Dimension(310, 150));
        this.setResizable(false);

        ScreenToolKit.setDefaultButtons(okBtn, cancelBtn);

        // The window close button disposes without going through either handler, so bSetting stays
        // false.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * check the user whether to set the mode.
     * 
     * @return boolean true to set, false to cancel
     */
    public boolean isBSetting() {
        return bSetting;
    }

    /**
     * get the set wait time in second.
     * 
     * @return int wait time in seconds
     */
    public int getWaitTime() {
        // Converts minutes to seconds, e.g. 5 gives 300 and 0 gives 0.
        return waitTime * 60;
    }

    public void okBtn_actionPerformed(ActionEvent e) {
        // an empty input is rejected with a hint
        if ("".equals(modelSwitchTimeTextField.getText())) {
            // The hint quotes 0 and 10 as the allowed range.
            String errMessage = GuiUtilForBase.bundleString(
                    ResCenter.RES.getString("Param_Value_NullPoint"), Integer.toString(0), Integer
                            .toString(10));

            OptionPaneProxy4SmBase.showInformationDlg(this, errMessage);

            // Focus returns to the field and the dialog stays open so the user can retry.
            modelSwitchTimeTextField.requestFocus(true);

            return;
        } else {
            bSetting = true;
            // The text is parsed as decimal, e.g. "7" gives 7 minutes, which getWaitTime reports
            // as 420 seconds.
            waitTime = Integer.valueOf(modelSwitchTimeTextField.getText()).intValue();
            dispose();
        }
    }

    public void cancelBtn_actionPerformed(ActionEvent e) {
        // Set explicitly so an earlier value cannot survive a cancel.
        bSetting = false;
        dispose();
    }
}
