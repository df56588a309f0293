/*
 * A modal warning dialog over the main frame that counts down the seconds before a system mode
 * change and lets the user cancel it. The constructor builds the layout, starts a background
 * countdown thread and sets GuiUtilForBase.isSetSingleUserModeDelayed. About once a second the
 * thread decrements its counter and posts a label update to the event thread. At zero it calls
 * sysModeManager.resetSystemMode, waits one more second, updates the status bar and clears the
 * delayed flag if the mode is now maintenance mode, then disposes. The Cancel button and the
 * window close button both clear the shared volatile run flag, ask the server to cancel the mode
 * and dispose. The thread also stops on its own once GuiUtilForBase.bUserKickouted is set.
 */
package com.beldatra.sm.client.base.systemmode;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Panel of wait system mode change timer.
 */
public class CountDownDlg extends JDialog {
    /**
     * <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = 1L;

    /**
     * logger.
     */
    private IviewLogger log = SMTraceProxy.getLogger(CountDownDlg.class);

    private JPanel btnPanel = new JPanel();
    private JButton cancelBtn = new JButton();

    private JPanel hintPanel = new JPanel();
    private JTextArea hintText1 = new JTextArea();
    /**
     * Initial countdown value, used for the first label text and as the thread's starting count.
     */
    private int waitSeconds;
    /**
     * Volatile because it is written on the event thread by cancel and read in the countdown
     * thread's loop.
     */
    private volatile boolean run = true;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private FlowLayout flowLayout1 = new FlowLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JTextArea hintText2 = new JTextArea();

    /**
     * Is in mode setting.
     */
    private boolean bSettingMode = true;

    // sleep 1 seconds.
    private static final int ONE_SECOND = 1000;

    /**
     * Used only by the countdown thread, to reset the mode and read it back.
     */
    private SysModeManager sysModeManager;

    /**
     * Closing the window cancels the mode setting.
     * 
     * @param waitSeconds
     *            the delay time
     * @param sysModeManager
     *            the system mode manager
     */
    public CountDownDlg(int waitSeconds, SysModeManager sysModeManager) {
        // The countdown thread is started in this constructor, so the count runs from construction
        // and not from when the dialog is shown.
        super(FrameworkUtilities.getMainFrame(), ResCenter.RES.getString("Warning"), true);
        this.waitSeconds = waitSeconds;
        this.sysModeManager = sysModeManager;

        try {
            jbInit();
            startRefreshWaitSecondsThread();
            // Set only if layout and thread start did not throw; the countdown thread clears it
            // later only when maintenance mode is reached.
            GuiUtilForBase.isSetSingleUserModeDelayed = true;
        } catch (Exception e) {
            log.error("CountDownDlg | init dialog with error.", e);
        }
    }

    /**
     * Initialize internal components.
     * 
     * @throws Exception
     *             if initializing fails.
     */
    private void jbInit() throws Exception {
        JPanel upPanel = new JPanel();

        // set the component name
        upPanel.setName("JPanel_upPanel");
        btnPanel.setName("JPanel_btnPanel");
        cancelBtn.setName("JButton_cancelBtn");
        hintPanel.setName("JPanel_hintPanel");
        hintText1.setName("JTextArea_hintText1");
        hintText2.setName("JTextArea_hintText2");
        hintText1.setLineWrap(true);
        hintText1.setWrapStyleWord(true);
        hintText1.setEditable(false);
        hintText2.setLineWrap(true);
        hintText2.setWrapStyleWord(true);
        hintText2.setEditable(false);
        hintText1.setFocusable(false);
        hintText2.setFocusable(false);
        btnPanel.setLayout(flowLayout1);
        getContentPane().setLayout(gridBagLayout1);

        cancelBtn.setSelected(true);
        cancelBtn.setText(ResCenter.RES.getString("CancelButton"));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelBtn_actionPerformed();
            }
        });
        // Closing is routed through cancelBtn_actionPerformed so that the window close button also
        // sends the cancel RPC.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                cancelBtn_actionPerformed();
            }
        });

        hintPanel.setLayout(gridBagLayout2);
        getContentPane().add(btnPanel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        btnPanel.add(cancelBtn, null);
        getContentPane().add(upPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // If the lookup fails the icon stays null and the label shows no image.
        Icon icon = null;
        try {
            icon = (Icon) UIManager.get("OptionPane.warningIcon");
        } catch (Exception e) {
            log.error("CountDownDlg | get warning Icon with error.", e);
        }

        JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BorderLayout());
        JLabel iconLabel = new JLabel(icon);

        // change the font and back color.
        Font font = iconLabel.getFont();

        hintText1.setFont(font);
        hintText2.setFont(font);

        // The text areas take the panel background so the read-only hints blend into the dialog.
        hintText1.setBackground(iconPanel.getBackground());
        hintText2.setBackground(iconPanel.getBackground());

        iconPanel.add(iconLabel, BorderLayout.NORTH);
        upPanel.setLayout(new GridBagLayout());
        upPanel.add(iconPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(10, 15, 20, 15), 0, 0));
        upPanel.add(hintPanel,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 10), 0, 0));
        hintPanel.add(hintText1,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        hintPanel.add(hintText2,
                new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        // For example, waitSeconds 60 shows the System_Mode_Change2 text with "60" filled in.
        hintText1.setText(getShowWaitSecondsInfo(waitSeconds));
        hintText2.setText(ResCenter.RES.getString("System_Mode_Change4"));

        cancelBtn.setPreferredSize(BaseConstants.Component.ComponentSize.BUTTON_SIZE);
        // Cancel is passed as both default buttons because it is the only button.
        ScreenToolKit.setDefaultButtons(cancelBtn, cancelBtn);

        this.setResizable(false);
        this.setSize(new java.awt.Dimension(410, 150));
    }

    /**
     * get the show text.
     * 
     * @param seconds
     *            the wait seconds before change system mode.
     * @return String the info which will be show to user
     */
    private String getShowWaitSecondsInfo(int seconds) {
        // bundleString fills the seconds value into the resource template.
        String waitMessage = GuiUtilForBase.bundleString(ResCenter.RES.getString("System_Mode_Change2"),
                Integer.toString(seconds));

        return waitMessage;

    }

    /**
     * Start refresh wait seconds thread.
     */
    private void startRefreshWaitSecondsThread() {
        // The thread gets its own copy of the count; waitSeconds itself is never decremented.
        RefreshWaitSecondsThread thread = new RefreshWaitSecondsThread(waitSeconds);

        thread.start();
    }

    private class RefreshWaitSecondsThread extends Thread {
        /**
         * Written only by this thread; the queued label updates read it on the event thread.
         */
        int remainingSeconds;

        RefreshWaitSecondsThread(int remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }

        public void run() {
            try {
                // The run flag is checked once per pass, so a cancel during a sleep still allows
                // one more decrement and label update before the loop exits.
                while (run) {
                    // A kicked-out user stops the countdown without resetting the mode or
                    // disposing the dialog.
                    if (GuiUtilForBase.bUserKickouted) {
                        run = false;

                        return;
                    }

                    // With waitSeconds 3, three one-second passes bring the count to 0 and the
                    // fourth pass resets the mode; a start value of 0 or less resets on the first
                    // pass.
                    if (remainingSeconds <= 0) {
                        sysModeManager.resetSystemMode();

                        Thread.sleep(ONE_SECOND);

                        // The mode is read back one second after the reset call. If it is not
                        // maintenance mode, the status bar is left alone and the delayed flag
                        // stays true.
                        if (sysModeManager.getSystemMode() == BaseConstants.SystemMode.MAINTENANCE_MODE) {
                            setSystemModeStatusBar();

                            GuiUtilForBase.isSetSingleUserModeDelayed = false;
                        }
                        // The dialog is disposed from this background thread after the reset path.
                        dispose();

                        return;
                    } else {
                        Thread.sleep(ONE_SECOND);
                    }

                    // The decrement comes after the sleep, so each shown value appears roughly one
                    // second after the previous one.
                    remainingSeconds--;

                    // The label update runs on the event thread. It reads remainingSeconds when it
                    // runs, not when it is queued.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            hintText1.setText(getShowWaitSecondsInfo(remainingSeconds));
                        }
                    });
                }
            } catch (InterruptedException ex) {
                // An interrupt is logged and ends the thread without a reset or dispose.
                log.error("CountDownDlg | refresh thread run with error.", ex);
            }
        }

        /**
         * A status bar failure is logged only at debug level and does not stop the dispose that
         * follows.
         */
        private void setSystemModeStatusBar() {
            try {
                SecurityBaseModule.getSecuityModuleRef().getStatusBarSettingProxy()
                        .setSystemModelMessageItemTooltip(ResCenter.RES.getString("maintenencemode"));
            } catch (Exception e) {
                log.debug("CountDownDlg | setSystemModeStatusBar | setStatusBar with error.", e);
            }
        }
    }

    /**
     * cancel the set mode.
     */
    private void cancelBtn_actionPerformed() {
        // bSettingMode false tells the caller, through isBSettingMode, that the change was
        // cancelled; run false stops the thread at its next check.
        bSettingMode = false;
        run = false;

        try {
            // An RPC failure is passed to GuiUtilForBase.handleException and logged only if that
            // returns false; the dispose runs either way.
            RpcInvoker.getInstance().cancelSystemMode();
        } catch (Exception ex) {
            if (!GuiUtilForBase.handleException(ex)) {
                log.error("CountDownDlg | cancelBtn_actionPerformed | cancelSystemMode with error.", ex);
            }
        }

        dispose();
    }

    /**
     * check the user whether to set the mode.
     * 
     * @return boolean true to set, false to cancel
     */
    public boolean isBSettingMode() {
        // Stays true when the countdown finishes or the user is kicked out; only cancel or closing
        // the window makes it false.
        return bSettingMode;
    }
}
