/*
 * Shows a modal countdown warning before the user is logged out for inactivity, and drives the
 * logout when the countdown runs out. Showing the dialog stops the owning manager's idle timer and
 * queues two Swing timers on the event thread: a one-shot 30 s timer that disposes the dialog,
 * sets the auto-logout flag and logs out, and a 1 s repeating timer that rewrites the message with
 * the seconds left. Hiding it, by the cancel button or the window close, stops both timers and
 * asks the manager to restart idle tracking. Disposing detaches the listeners and drops the
 * timers.
 */
package com.beldatra.sm.client.base.autologout;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.loginui.LoginUIBaseModule;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class AutoLogoutDialog extends JDialog {

    private IviewLogger log = SMTraceProxy.getLogger(AutoLogoutDialog.class);

    /**
     * <p>
     * Label.
     * </p>.
     */
    private JTextArea textArea;

    /**
     * <p>
     * Instance of MT Manager.
     * </p>.
     */
    private AutoLogoutManager m_autoLogoutmanager;

    /**
     * <p>
     * Timer.
     * </p>.
     */
    private Timer logoutTimer = null;

    /**
     * <p>
     * 负责记录当前的倒数秒传的Timer.
     * </p>.
     */
    private Timer labelTimer = null;

    /**
     * Delay in milliseconds before logout fires: 30000 ms is the 30 seconds also shown as the
     * starting count.
     */
    private static final int INTERVAL_TIME = 30000;

    /**
     * Label refresh period in milliseconds, so the count drops by one each second.
     */
    private static final int REFRESH_LABEL_TIME = 1000;

    /**
     * <p>
     * 维系刷新的秒数.
     * </p>.
     */
    private int logoutTime;

    /**
     * <p>
     * Listener fired when the countdown ends; logs the user out.
     * </p>.
     */
    private ActionListener logoutActionListener;

    /**
     * 此监听器负责每秒刷新倒计时秒数.
     */
    private ActionListener refreshLabelActionListener;

    /**
     * <p>
     * Cancel button click event listener.
     * If we click the button, this dialog will be close.
     * </p>.
     */
    private ActionListener cancelActionListener;

    /**
     * <p>
     * Information image icon.
     * </p>.
     */
    private Icon informImageIcon = null;

    /**
     * <p>
     * Information icon label.
     * </p>.
     */
    private JLabel iconlabel = null;

    /**
     * <p>
     * Cancel button.
     * </p>.
     */
    private JButton cancelButton = null;

    /** msg. */
    private String msg;

    /**
     * <p>
     * Create a new <code>AutoLogoutDialog</code> object.
     * </p>.
     * 
     * @param autoLogoutmanager
     *            AutoLogoutManager.
     */
    public AutoLogoutDialog(AutoLogoutManager autoLogoutmanager) {
        // The dialog is owned by the application's main frame.
        super(FrameworkUtilities.getMainFrame());
        m_autoLogoutmanager = autoLogoutmanager;
        // Order matters: components must exist before the listeners are attached to the cancel
        // button and before the panel is built from them.
        initComponentes();
        initListener();
        addListener();
        getContentPane().add(buildPanel());
        doSetName();
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ScreenToolKit.centerLocateToScreen(this);
    }

    /**
     * <p>
     * Init all listeners.
     * </p>.
     */
    private void initListener() {
        // Dispose runs first, and through removeListener it stops both timers, so the label stops
        // ticking before logout starts; the logout call itself is queued to run after this timer
        // event finishes.
        logoutActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // when the dialog count to zero, clear the timer
                dispose();
                // change autologoutflag to true.
                LoginUIBaseModule.getLoginUIBaseModuleRef().setAutoLogoutFlag();
                GuiUtilForLoginui.isLogout = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        log.info("AutoLogoutDialog | Call logoutDirectly() ...");
                        LogoutProxy.getInstance().logoutImmediately();
                    }
                });
            }
        };

        refreshLabelActionListener = new ActionListener() {
            // Starts at 29 because the text already reads 30 before the first tick; ticks one to
            // 29 show 29 down to 1, after which the listener does nothing. The count lives here,
            // not in logoutTime.
            private int counter = 29;

            public void actionPerformed(ActionEvent e) {
                if (counter > 0) {
                    refreshLabel(counter--);
                }
            }
        };

        // Cancelling only hides the dialog; the setVisible override then stops the countdown and
        // restarts the idle timer.
        cancelActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AutoLogoutDialog.this.setVisible(false);
            }
        };

        addWindowListener(new WindowAdapter() {
            // With DISPOSE_ON_CLOSE, JDialog also disposes the window after this listener runs, so
            // closing both hides and tears down the dialog.
            public void windowClosing(WindowEvent we) {
                AutoLogoutDialog.this.setVisible(false);
            }
        });
    }

    /**
     * <p>
     * Add all listeners.
     * </p>.
     */
    private void addListener() {
        cancelButton.addActionListener(cancelActionListener);
    }

    /**
     * <p>
     * Remove all listeners.
     * </p>.
     */
    private void removeListener() {
        // Each listener is nulled after removal so a second call skips it.
        if (null != cancelActionListener) {
            cancelButton.removeActionListener(cancelActionListener);
            cancelActionListener = null;
        }

        // Timers are stopped before their references are dropped so neither can fire afterwards.
        this.stopCountDownTimer();

        // Both must be set; if the dialog was never shown the timer is still null and the listener
        // is kept.
        if (null != logoutActionListener && null != logoutTimer) {
            logoutTimer.removeActionListener(logoutActionListener);
            logoutActionListener = null;
            logoutTimer = null;
        }

        if (null != refreshLabelActionListener && null != labelTimer) {
            labelTimer.removeActionListener(refreshLabelActionListener);
            refreshLabelActionListener = null;
            labelTimer = null;
        }
    }

    @Override
    public void dispose() {
        // Listeners and timers are released before the window resources are freed.
        removeListener();
        super.dispose();
    }

    /**
     * <p>
     * 刷新Label.
     * </p>.
     * 
     * @param seconds
     *            s.
     */
    private void refreshLabel(final int seconds) {
    	// The bundle text is filled with the seconds value, e.g. refreshLabel(30) puts 30 into the
    	// message.
    	msg = GuiUtilForLoginui.bundleString(ResCenter.getInstance().getString("SecurityTerminalAutoLogoutDialog_Msg"),
                Integer.toString(seconds));
        textArea.setText(msg);

    }

    /**
     * <p>
     * Initialize all components.
     * </p>.
     */
    private void initComponentes() {
        // Matches INTERVAL_TIME in seconds.
        logoutTime = 30;
        iconlabel = new JLabel();
        informImageIcon = UIManager.getIcon("OptionPane.informationIcon");
        iconlabel.setIcon(informImageIcon);
        iconlabel.setBounds(10, 20, 32, 32);
        iconlabel.setMaximumSize(new Dimension(32, 32));
        iconlabel.setMinimumSize(new Dimension(32, 32));
        iconlabel.setPreferredSize(new Dimension(32, 32));

        textArea = new JTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setRequestFocusEnabled(false);
        Border border = BorderFactory.createEmptyBorder();
        textArea.setBorder(border);
        textArea.setEditable(false);
        // Using the label background makes the read-only text area look like a label.
        textArea.setBackground(UIManager.getColor("Label.background"));
        Font font = iconlabel.getFont();
        textArea.setFont(font);
        // Sets the first text, showing 30, before any timer tick.
        refreshLabel(logoutTime);
        textArea.setFocusable(false);

        cancelButton = new JButton();
        cancelButton.setText(ResCenter.getInstance().getString("CancelButton"));
        cancelButton.setBounds(210, 70, 80, 21);
        Dimension dim = new Dimension(80, 21);
        cancelButton.setPreferredSize(dim);
        cancelButton.setMaximumSize(dim);
        cancelButton.setMinimumSize(dim);
        ScreenToolKit.setDefaultButtons(cancelButton, cancelButton);

        setTitle(ResCenter.getInstance().getString("NoteTitle"));
        // Being modal, super.setVisible(true) blocks its caller until the dialog is hidden.
        setModal(true);

        Locale locale = Locale.getDefault();
        final String lang = locale.getLanguage();
        // Chinese locale uses a lower dialog; other languages get more height
        if ("zh".equalsIgnoreCase(lang)) {
            setSize(500, 120);
        } else {
            setSize(500, 150);
        }
        setResizable(false);

    }

    /**
     * <p>
     * Build AutoLogoutDialog panel.
     * </p>.
     * 
     * @return Panel.
     */
    private JPanel buildPanel() {
        // The icon sits in column 0 and the text in column 1 of row 0, with only the text taking
        // extra space; the button spans both columns in row 1 at its own size.
        JPanel pane = new JPanel();
        pane.setLayout(new GridBagLayout());
        pane.add(iconlabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, new Insets(10, 12, 0, 12), 0, 0));
        pane.add(textArea, new GridBagConstraints(1, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 12, 0, 12), 0, 0));
        pane.add(cancelButton, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 12, 12, 12), 0, 0));
        return pane;
    }

    /**
     * <p>
     * Showing the dialog stops the idle timer and starts the countdown;
     * hiding it stops the countdown and restarts the idle timer.
     * </p>.
     * 
     * @param bVisible
     *            whether the dialog is shown.
     */
    public void setVisible(boolean bVisible) {
        // The idle timer is stopped so it cannot fire again while the countdown is up; hiding
        // reverses this.
        if (bVisible) {
            m_autoLogoutmanager.stopTimer();
            startCountDownTimer();
        } else {
            stopCountDownTimer();
            m_autoLogoutmanager.restart();
        }
        // The countdown was only queued, so on show the queued task runs inside the modal event
        // loop that this call enters.
        super.setVisible(bVisible);
    }

    /**
     * <p>
     * Stop count down timer.
     * </p>
     * .
     */
    private void stopCountDownTimer() {
        // Timers are created lazily on the first show, so either may still be null.
        if (null != logoutTimer) {
            logoutTimer.stop();
        }
        if (null != labelTimer) {
            labelTimer.stop();
        }
    }

    /**
     * <p>
     * Start count down timer.
     * </p>.
     */
    private void startCountDownTimer() {
        // Creating and starting the timers is deferred to the event dispatch thread.
        Runnable doStartTimer = new Runnable() {
            public void run() {
                initCountDownTimers();
            }
        };
        SwingUtilities.invokeLater(doStartTimer);
    }

    /**
     * <p>
     * Init count down timers.
     * </p>.
     */
    private void initCountDownTimers() {

        // An existing timer is reused with both delays reset, so a later show waits the full 30 s
        // again.
        if (null == logoutTimer) {
            logoutTimer = new Timer(INTERVAL_TIME, logoutActionListener);
        } else {
            logoutTimer.setDelay(INTERVAL_TIME);
            logoutTimer.setInitialDelay(INTERVAL_TIME);
        }

        // init
        logoutTime = 30;
        if (null == labelTimer) {
            labelTimer = new Timer(REFRESH_LABEL_TIME,
                    refreshLabelActionListener);
        } else {
            labelTimer.setDelay(REFRESH_LABEL_TIME);
            labelTimer.setInitialDelay(REFRESH_LABEL_TIME);
        }
        // One-shot, so logout fires once per show; start on a stopped timer waits the initial
        // delay.
        logoutTimer.setRepeats(false);
        logoutTimer.start();
        labelTimer.start();

    }

    /**
     * <p>
     * Set names for components.
     * </p>.
     */
    private void doSetName() {
        // Fixed component names let code look the components up by name.
        textArea.setName("JTextArea_textArea");
        iconlabel.setName("JLabel_iconlabel");
        cancelButton.setName("JButon_cancelButton");
    }
}
