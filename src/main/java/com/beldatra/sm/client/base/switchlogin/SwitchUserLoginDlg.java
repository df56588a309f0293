/*
 * A modal dialog, owned by a parent dialog, that collects a user name and password for switching
 * to another login. The constructor builds the layout, wires the OK and Cancel buttons, pre-fills
 * the name with the current session user, and moves focus to the password field when the window
 * opens. On OK, a non-blank name and the password are written into the caller's LoginInfo. That
 * info and the switch-login flag are then handed to GuiUtilForLoginui, the password field is
 * cleared and an immediate logout is requested. Cancel only clears the password and disposes, and
 * isConfirm reports whether OK was ever pressed.
 */
package com.beldatra.sm.client.base.switchlogin;

import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.SessionService;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.loginui.bglogin.LoginInfo;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.model.SMPasswordFieldEx;
import com.beldatra.sm.client.loginui.config.LoginUIConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Login dialog when switch user login.
 */
public class SwitchUserLoginDlg extends JDialog {
    /**
     * <code>serialVersionUID</code>.
     */
    private static final long serialVersionUID = 1511420623485630001L;

    /**
     * logger.
     */
    private IviewLogger log = SMTraceProxy.getLogger(SwitchUserLoginDlg.class);

    /**
     * user name and password JTextField.
     */
    private JTextField userNameField = new JTextField();
    /**
     * Password input; its contents are read as a char array on OK and then cleared on both OK and
     * Cancel.
     */
    private SMPasswordFieldEx imtInfoField = new SMPasswordFieldEx();

    /**
     * JLabel.
     */
    private JLabel userNameLabel = new JLabel(ResCenter.RES.getString("usernamelabel"));
    private JLabel passwordLabel = new JLabel(ResCenter.RES.getString("passwordlabel"));

    /**
     * button for input.
     */
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();

    /**
     * the loginInformation.
     */
    private LoginInfo loginInfo;
    /**
     * Set on every OK press, including one rejected for a blank name, and never reset, so
     * isConfirm stays true afterwards.
     */
    private boolean isOkClick = false;

    /**
     * Creates the dialog; the given login info is filled in when the user confirms.
     */
    public SwitchUserLoginDlg(LoginInfo _LoginInfo, JDialog parent) {
        // Modal, so a caller's setVisible(true) blocks until the dialog is disposed.
        super(parent, ResCenter.RES.getString("SWITCH_LOGIN_SERVER_TITLE"), true);

        // A failure while building the layout or wiring listeners is only logged, and the dialog
        // is still constructed.
        try {
            loginInfo = _LoginInfo;
            setSize(350, 150);
            setResizable(false);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            initButtonListener();
        } catch (Exception e) {
            log.error(e, e);
        }
        // Runs outside the try, so the name is pre-filled even if layout setup threw.
        setLoginUserNameToNameField();

        addFrameListener();
    }

    /**
     * Add window listener.
     */
    private void addFrameListener() {
        addWindowListener(new WindowAdapter() {
            /**
             * Overriding method "windowOpened".
             * 
             * @param windowevent
             *            WindowEvent
             * @return void
             */
            public void windowOpened(WindowEvent windowevent) {
                // The name is already pre-filled, so the password field gets the initial focus.
                imtInfoField.requestFocus();
            }
        });
    }

    /**
     * Fill the current user name into the name field.
     */
    private void setLoginUserNameToNameField() {
        userNameField.setText(SessionService.getInstance().getCurUserName());
        // The password field is still empty at this point, so position 0 is its only caret
        // position.
        imtInfoField.setCaretPosition(0);
    }

    /**
     * Initialize component.
     * 
     * @exception Exception
     *                if initializing fails.
     */
    private void jbInit() throws Exception {
        Container contentPane = getContentPane();
        contentPane.setBounds(0, 0, 0, 0);

        contentPane.setLayout(new GridBagLayout());

        // The input row gets weight 2.0 while the button row has 0.0, so any extra height goes to
        // the input panel.
        contentPane.add(getInputPanel(), new GridBagConstraints(0, 0, 1, 1, 2.0, 2.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 20, 0, 20), 0, 0));
        contentPane.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(10, 20, 10, 20), 0, 0));
    }

    /**
     * Create input panel.
     * 
     * @return <code>Component</code>
     */
    private Component getInputPanel() {
        JPanel inputPanel = new JPanel(new GridBagLayout());

        userNameField.setPreferredSize(new Dimension(130, 20));
        userNameField.setMaximumSize(new Dimension(130, 20));

        imtInfoField.setPreferredSize(new Dimension(130, 20));
        imtInfoField.setMaximumSize(new Dimension(130, 20));

        // The name is limited to 32 characters, with character checking switched by configuration;
        // the password allows up to 100.
        GuiUtilForLoginui.initValidNameTextField(userNameField, 32, bLoginUserCharVerified());
        GuiUtilForLoginui.initValidTextField(imtInfoField, 100, "");

        inputPanel.add(userNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        inputPanel.add(userNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 20, 5, 0), 0, 0));
        inputPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        inputPanel.add(imtInfoField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));

        return inputPanel;
    }

    /**
     * Create buttons panel.
     * 
     * @return <code>JPanel</code>
     */
    private JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        Dimension size = new Dimension(80, 21);
        okButton.setPreferredSize(size);
        cancelButton.setPreferredSize(size);
        okButton.setText(ResCenter.RES.getString("OK"));
        cancelButton.setText(ResCenter.RES.getString("Cancel"));

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // OK and Cancel are registered with ScreenToolKit as this dialog's default buttons.
        ScreenToolKit.setDefaultButtons(okButton, cancelButton);
        return buttonPanel;
    }

    /**
     * Setting listener for button.
     */
    public void initButtonListener() {
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btn_ConfirmBtnPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel clears the typed password before closing and leaves loginInfo untouched.
                clearPwdText();
                dispose();
            }
        });
    }

    /**
     * Listening press ok button event.
     */
    protected void btn_ConfirmBtnPerformed() {
        isOkClick = true;
        String userName = userNameField.getText();

        // A null, empty or all-space name such as "   " shows a hint and returns, leaving the
        // dialog open.
        if (userName == null || "".equals(userName.trim())) {
            OptionPaneProxy4SmBase.showInformationDlg(this, ResCenter.getInstance().getString(
                    "PLEASEINPUTUSERNAME"));
            return;
        }

        char[] imtInfo = imtInfoField.getPassword();

        // Guards against a null array so loginInfo.imtInfo is never null; it is an empty array
        // instead.
        if (imtInfo == null) {
            imtInfo = new char[0];
        }

        // Only the name is trimmed, e.g. " admin " becomes "admin"; the password characters are
        // stored as typed.
        loginInfo.userName = userName.trim();
        loginInfo.imtInfo = imtInfo;

        // The flag and login info are stored on GuiUtilForLoginui before the logout call, so code
        // run during logout can read them.
        GuiUtilForLoginui.bSwitchLogin = true;
        GuiUtilForLoginui.setLoginInfo(loginInfo);

        // Clears the field text only; the array already taken by getPassword stays in loginInfo.
        clearPwdText();

        // The dialog is not disposed on this path; OK ends in the logout request.
        LogoutProxy.getInstance().logoutImmediately();
    }

    /**
     * Clear password text.
     */
    private void clearPwdText() {
        imtInfoField.setText("");
    }

    /**
     * Check if user press ok button.
     * 
     * @return <code>boolean</code>
     */
    public boolean isConfirm() {
        return isOkClick;
    }

    /**
     * Check whether the characters of the login user name are verified.
     * 
     * @return true - need check.
     */
    private boolean bLoginUserCharVerified() {
        // Read from LoginUIConfig on each call.
        return LoginUIConfig.getInstance().bLoginUserCharVerified();
    }
}
