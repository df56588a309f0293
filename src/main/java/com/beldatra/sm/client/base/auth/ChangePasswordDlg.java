/*
 * Modal Swing dialog that lets the current user change or reset a password. The constructor builds
 * the form through jbInit and records whether that succeeded. OK runs checkValid, which compares
 * the entries and consults the product hooks. okActionPerformed then converts the typed characters
 * to bytes and passes them to SessionManager.changePassword inside a SyncCommand. The status value
 * decides the layout, help topic and closing rules. Character and byte copies of the passwords are
 * wiped with SecurityRedLineUtil.clearArray after use.
 */
package com.beldatra.sm.client.base.auth;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.external.sm.client.base.product.interfaces.IOperation;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.SyncCommand;
import com.beldatra.iview.util.helpmanagement.HelpManager;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.base.common.BaseConstants;
import com.beldatra.sm.client.base.common.CryptUtil;
import com.beldatra.sm.client.base.common.GuiUtilForBase;
import com.beldatra.sm.client.base.common.OptionPaneProxy4SmBase;
import com.beldatra.sm.client.base.common.UserPasswordField;
import com.beldatra.sm.client.base.policy.IDoSomethingWhenShowPwdPolicyErrorInfo;
import com.beldatra.sm.client.base.policy.ShowPwdErrorInfo;
import com.beldatra.sm.client.base.policy.service.PolicyService;
import com.beldatra.sm.client.base.product.factory.SetLoginInfoToProduct;
import com.beldatra.sm.client.base.product.interfaces.ILogin;
import com.beldatra.sm.client.listener.SMActionListener;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;
import com.beldatra.sm.client.loginui.common.SecurityRedLineUtil;
import com.beldatra.sm.client.loginui.common.model.SMPasswordFieldEx;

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
 * Change Password Dialog
 */
public class ChangePasswordDlg extends JDialog implements
		IDoSomethingWhenShowPwdPolicyErrorInfo {
	private static final long serialVersionUID = 7492554470482186349L;

	private IviewLogger log = SMTraceProxy.getLogger(ChangePasswordDlg.class);

	private UserInfo userInfo;

	private JPanel imtInfoPanel = new JPanel();

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private FlowLayout flowLayout1 = new FlowLayout();

	private JPanel buttonPanel = new JPanel();

	private JButton cancelButton = new JButton();

	private JButton okButton = new JButton();

	private JLabel nameLabel = new JLabel();

	private JTextField nameField = new JTextField();

	private JLabel oldPasswordLabel = new JLabel();

	private SMPasswordFieldEx oldImtInfoField;

	private SMPasswordFieldEx confirmImtInfoField;

	private JLabel confirmPasswordLabel = new JLabel();

	private JLabel newPasswordLabel = new JLabel();

	private SMPasswordFieldEx newImtInfoField;

	/**
	 * Holds the boolean returned by sessionManager.changePassword and is reported by
	 * isBPasswordChanged. It is reset to false when the user declines or confirms logging out.
	 */
	private boolean isImtInfoChanged = false;

	private GridBagLayout gridBagLayout2 = new GridBagLayout();

	/**
	 * True only if jbInit completed without throwing; exposed through getInitResult.
	 */
	private boolean initFinished = false;

	/**
	 * Drives which rows are shown, the help key, the close behaviour and the confirmation prompts.
	 * It is compared with BaseConstants.UserPassword values and with the literal 10002.
	 */
	private int status = -1;

	private GuiUtilForBase guiUtil;

	private ResCenter resCenter;

	private SessionManager sessionManager;

	/**
	 * Optional product hook. checkValid asks it to vet the new password through
	 * doPreviousOperation, and after login also through doPostOperation.
	 */
	private IOperation operation;

	/**
	 * Login product hook; checkValid uses it only while the session has not finished logging in.
	 */
	private ILogin intf;

	public ChangePasswordDlg(boolean isLogin, int status, UserInfo _userInfo,
			GuiUtilForBase guiUtil, ResCenter resCenter,
			SessionManager sessionManager, IOperation operation, ILogin login) {
		// Modal over the main frame, so the call that shows the dialog blocks until the dialog is
		// disposed.
		super(FrameworkUtilities.getMainFrame(), true);

		this.status = status;
		this.userInfo = _userInfo;
		this.guiUtil = guiUtil;
		this.resCenter = resCenter;
		this.sessionManager = sessionManager;
		this.operation = operation;
		this.intf = login;
		// Exceptions from building the form are not rethrown. initFinished stays false so a
		// half-built dialog can be detected through getInitResult.
		try {
			jbInit(isLogin);
			this.initFinished = true;
		} catch (Exception e) {
			// Logged here only when GuiUtilForBase.handleException returns false.
			if (!GuiUtilForBase.handleException(e)) {
				this.log.error("ChangePasswordDlg | init with error.", e);
			}
			this.initFinished = false;
		}
	}

	/**
	 * Stores in a static GuiUtilForBase flag whether this change happens during login;
	 * okActionPerformed clears the flag after a successful change.
	 */
	private void jbInit(boolean isLogin) {
		if (isLogin) {
			GuiUtilForBase.setChangePxxWhenLogin(true);
		} else {
			GuiUtilForBase.setChangePxxWhenLogin(false);
		}

		this.oldImtInfoField = new SMPasswordFieldEx();
		this.confirmImtInfoField = new SMPasswordFieldEx();
		// Only the new-password field is a UserPasswordField, and only that field gets the admin
		// flag below.
		this.newImtInfoField = new UserPasswordField(
				UserPasswordField.DisplayMoreDetail.NO);

		this.setName("SM_ChangePasswordDlg");
		imtInfoPanel.setName("SM_ChangePasswordDlg_passwordPanel");
		buttonPanel.setName("SM_ChangePasswordDlg_buttonPanel");
		cancelButton.setName("SM_ChangePasswordDlg_cancelButton");
		okButton.setName("SM_ChangePasswordDlg_okButton");
		nameLabel.setName("SM_ChangePasswordDlg_nameLabel");
		nameField.setName("SM_ChangePasswordDlg_nameField");
		oldPasswordLabel.setName("SM_ChangePasswordDlg_oldPasswordLabel");
		oldImtInfoField.setName("SM_ChangePasswordDlg_oldPasswordField");
		confirmImtInfoField
				.setName("SM_ChangePasswordDlg_confirmPasswordField");
		confirmPasswordLabel
				.setName("SM_ChangePasswordDlg_confirmPasswordLabel");
		newPasswordLabel.setName("SM_ChangePasswordDlg_newPasswordLabel");
		newImtInfoField.setName("SM_ChangePasswordDlg_newPasswordField");

		if (this.newImtInfoField instanceof UserPasswordField) {
			((UserPasswordField) this.newImtInfoField)
					.setIsAdmin(SessionManager.getInstance().isAdminUser());
		}
		
		// Reset and change use different help topics. A plain change during login registers no
		// help key.
		if (status == BaseConstants.UserPassword.USERPASSWORD_RESET) {
			HelpManager.getInstance().enableHelpKey(this.getRootPane(),
					"iVIEW.Security.ResetPasswordDlg");
		} else {
			if(!isLogin)
			HelpManager.getInstance().enableHelpKey(this.getRootPane(),
					"iVIEW.Security.ChangePasswordDlg");
		}

		getContentPane().setLayout(this.gridBagLayout2);
		this.imtInfoPanel.setLayout(this.gridBagLayout1);

		// Grid row counter. It advances past the old-password row only when that row is added.
		// With a reset, the new and confirm rows land on rows 1 and 2 instead of 2 and 3.
		int index = 0;

		imtInfoPanel.add(this.nameLabel, new GridBagConstraints(0, index, 1, 1,
				0.1, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		imtInfoPanel.add(this.nameField, new GridBagConstraints(1, index, 1, 1,
				1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		++index;

		if (status != BaseConstants.UserPassword.USERPASSWORD_RESET) {
			imtInfoPanel.add(this.oldPasswordLabel, new GridBagConstraints(0,
					index, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(12, 0, 0, 0), 0, 0));

			imtInfoPanel.add(this.oldImtInfoField, new GridBagConstraints(1,
					index, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0,
					0));
			++index;
		}

		imtInfoPanel.add(this.newPasswordLabel, new GridBagConstraints(0, index,
				1, 1, 0.1, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));

		imtInfoPanel.add(this.newImtInfoField, new GridBagConstraints(1, index,
				1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));
		++index;

		imtInfoPanel.add(this.confirmPasswordLabel, new GridBagConstraints(0,
				index, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));

		imtInfoPanel.add(this.confirmImtInfoField, new GridBagConstraints(1,
				index, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(12, 0, 0, 0), 0, 0));

		this.nameLabel.setText(resCenter.getString("usernamefield"));
		this.nameField.setText(this.userInfo.getUserName());
		// Enabled but not editable, so the name stays readable while edits are blocked. The panel
		// background makes the field blend with the form.
		this.nameField.setEnabled(true);
		this.nameField.setEditable(false);
		this.nameField.setBackground(imtInfoPanel.getBackground());
		this.oldPasswordLabel.setText(resCenter.getString("oldpwdfield"));
		this.newPasswordLabel.setText(resCenter.getString("newpwdfield"));
		this.confirmPasswordLabel.setText(resCenter.getString("confirmfield"));

		// The maximum length comes from the password policy. The new and confirm fields are given
		// that value plus one, e.g. a policy of 32 gives 33. The old-password field gets a fixed
		// 16.
		int imtInfoMaxLength = PolicyService.getInstance().getPolicyValue(
				"MaxPwdLength");

		GuiUtilForBase.initValidTextField(oldImtInfoField,
				16, "");
		GuiUtilForBase.initInValidTextField(newImtInfoField,
				imtInfoMaxLength + 1);
		GuiUtilForBase.initInValidTextField(confirmImtInfoField,
				imtInfoMaxLength + 1);

		// Alignment 2 is FlowLayout.RIGHT, so the buttons sit at the right edge.
		flowLayout1.setAlignment(2);
		buttonPanel.setLayout(flowLayout1);
		cancelButton
				.setText(resCenter.getString("CancelButton"));
		cancelButton.setPreferredSize(BaseConstants.Component.ComponentSize.BUTTON_SIZE);
		ActionListener cancelListener = new SMActionListener(this) {
			public void actionProcess(ActionEvent e) {
				cancelActionPerformed();
			}
		};
		cancelButton.addActionListener(cancelListener);
		okButton.setText(resCenter.getString("OkButton"));
		okButton.setPreferredSize(BaseConstants.Component.ComponentSize.BUTTON_SIZE);
		ActionListener okListener = new SMActionListener(this) {
			public void actionProcess(ActionEvent e) {
				okActionPerformed();
			}
		};
		okButton.addActionListener(okListener);
		// Closing the window takes the same path as Cancel, including the logout confirmation for
		// expired or must-change passwords.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				cancelActionPerformed();
			}
		});
		this.setTitle(resCenter.getString("chpwddlgtitle"));
		this.setSize(BaseConstants.Component.ComponentSize.CHANGE_PASSWORD_DLG);
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);

		getContentPane().add(this.imtInfoPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(6, 12, 0, 12), 0, 0));
		getContentPane().add(this.buttonPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(6, 12, 0, 12), 0, 0));
		// In these two states the close box does nothing by itself. windowClosing still calls
		// cancelActionPerformed, which disposes only after the user confirms.
		if (status == BaseConstants.UserPassword.USERPASSWORD_EXPIRIED
				|| status == BaseConstants.UserPassword.USERPASSWORD_MUSTBECHANGED) {
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		}
		
		// Focus starts in the old-password field with its contents selected when the window opens.
		this.addWindowListener(new WindowAdapter() {
			 public void windowOpened(WindowEvent windowEvent) {
				 oldImtInfoField.requestFocus();
				 oldImtInfoField.selectAll();
			 }
			} );

		// Set the Ok, Cancel button to be defaults.
		ScreenToolKit.setDefaultButtons(okButton, cancelButton);
		this.setResizable(false);
	}

	/**
	 * Steps in order: validate, convert both passwords to bytes, optionally confirm, change
	 * synchronously on the server, then report success or map the error. Every path that leaves
	 * the try block goes through the finally that wipes all four buffers.
	 */
	private void okActionPerformed() {
		if (checkValid()) {
			char[] newInfo = newImtInfoField.getPassword();
			char[] oldInfo = oldImtInfoField.getPassword();
			byte[] newImtInfoTemp = new byte[0];
			byte[] oldImtInfoTemp = new byte[0];
			// Internal, super and remote users send passwords transformed by
			// CryptUtil.transferPassword. Any other user type sends the plain byte form of the
			// characters.
			if (this.userInfo.userType == BaseConstants.UserType.INTERNAL
					|| this.userInfo.userType == BaseConstants.UserType.SUPER
					|| this.userInfo.userType == BaseConstants.UserType.REMOTE) {
				newImtInfoTemp = CryptUtil.transferPassword(newInfo);
				oldImtInfoTemp = CryptUtil.transferPassword(oldInfo);

				// A null from either transfer stops before any server call. All four buffers are
				// wiped and the encryption-failure message is shown.
				if (null == newImtInfoTemp || null == oldImtInfoTemp) {
					SecurityRedLineUtil.clearArray(newImtInfoTemp);
					SecurityRedLineUtil.clearArray(oldImtInfoTemp);
					SecurityRedLineUtil.clearArray(newInfo);
					SecurityRedLineUtil.clearArray(oldInfo);

					this.log.info("ChangePasswordDlg | transferPwd with error.");
					this.guiUtil
							.showMessageEx(resCenter
									.getString("EncyptFailed_ChangePass"));
					return;
				}
			} else {
				newImtInfoTemp = SecurityRedLineUtil
						.charArray2ByteArray(newInfo);
				oldImtInfoTemp = SecurityRedLineUtil
						.charArray2ByteArray(oldInfo);
			}
			// The old password characters are not needed after conversion. newInfo is kept because
			// SetLoginInfoToProduct receives it on success.
			SecurityRedLineUtil.clearArray(oldInfo);
			try {
				// In plain change mode, any answer other than 0 (the first option) cancels and
				// leaves the dialog open. The finally block still wipes the byte copies.
				if (this.status == BaseConstants.UserPassword.USERPASSWORD_CHANGE
						&& 0 != OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(
								this, ResCenter.getInstance().getString(
										"ChangePassword_Confirm"))) {
					SecurityRedLineUtil.clearArray(newInfo);
					return;
				}
				// Status 10002 shows the same confirmation, but declining here closes the dialog
				// with no change recorded.
				if (this.status == 10002
						&& 0 != OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(
								this, ResCenter.getInstance().getString(
										"ChangePassword_Confirm"))) {
					SecurityRedLineUtil.clearArray(newInfo);
					this.isImtInfoChanged = false;
					this.clearPwdText();
					dispose();
					return;
				}
				// Final copies let the anonymous SyncCommand capture the byte arrays.
				final byte[] tempNewPassword = newImtInfoTemp;
				final byte[] tempOldPassword = oldImtInfoTemp;
				SyncCommand syn = new SyncCommand() {

					public Object call() throws Exception {
						isImtInfoChanged = sessionManager.changePassword(
								userInfo.getUserName(), tempOldPassword,
								tempNewPassword);
						// Fields are emptied as soon as changePassword returns normally, whether
						// or not it reported success.
						clearPwdText();
						return null;
					}
				};
				// When startCall returns false, the exception from getException is rethrown so the
				// catch blocks below handle it.
				if (!syn.startCall()) {
					throw syn.getException();
				}
				// If the server returns false without an error, no message appears and the dialog
				// stays open with empty fields.
				if (this.isImtInfoChanged) {
					// Clears the login-time flag set in jbInit now that the change succeeded.
					GuiUtilForBase.setChangePxxWhenLogin(false);

					// pass the new password on to the product components
					SetLoginInfoToProduct.getInstance().set(
							nameField.getText(),
							newInfo, true);

					SessionManager.getInstance().setModifyImtInfo(tempNewPassword);

					OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter
							.getString("pwdmodifysuccesstxt"));
					dispose();
				}
			} catch (AppError ex) {
				SecurityRedLineUtil.clearArray(newInfo);
				SecurityRedLineUtil.clearArray(oldInfo);
				// The errorCode detail is parsed as an integer and stays 0 when it is missing or
				// blank. Numeric codes are checked first; named errors go through AppError.is.
				String errorCode = ex
						.getDetail("errorCode");
				int errorID = 0;
				if (null != errorCode && !errorCode.trim().isEmpty()) {
					errorID = Integer.parseInt(errorCode);
				}
				this.log.info("ChangePasswordDlg | error code is : " + errorCode);
				if (BaseConstants.SMException.SM_WRONG_PASSWORD == errorID) {
					OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter
							.getString("Wrong_Password_Input"));
				} else if (ex.is("SM_DB_ERROR")) {
					OptionPaneProxy4SmBase.showInformationDlg(this, ResCenter.RES
							.getString("errdberrtxt0"));
					dispose();
					return;
				} else if (BaseConstants.SMException.SM_FORBIT_CHANGE == errorID) {
					OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter.getString("Change_Self_Password"));
				} else if (BaseConstants.SMException.SM_EXCEED_RIGHT == errorID) {
					OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter.getString("errexcrigtxt0"));
				} else if (BaseConstants.SMException.SM_MIT_ERROR == errorID) {
					OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter.getString("errmiterrtxt0"));
				} else if (ex.is("SM_PWD_POLICY_CHECK_ERR")) {
					ShowPwdErrorInfo showPwdErrorInfo = new ShowPwdErrorInfo(
							this);
					showPwdErrorInfo.setIsAdmin(SessionManager.getInstance()
							.isAdminUser());
					showPwdErrorInfo.show(ex);

				} else {
					if (!GuiUtilForBase.handleException(ex)) {
						OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter
								.getString("TSRESULT_FAILED_txt"));
					}
				}
				resetFieldUI();
				return;
			} catch (Exception e) {
				SecurityRedLineUtil.clearArray(newInfo);
				SecurityRedLineUtil.clearArray(oldInfo);
				if (!GuiUtilForBase.handleException(e)) {
					OptionPaneProxy4SmBase.showInformationDlg(this, this.resCenter
							.getString("TSRESULT_FAILED_txt"));
					this.log
							.error(
									"ChangePasswordDlg | changePassword with error.",
									e);
				}
				resetFieldUI();
				return;
			} finally {
				SecurityRedLineUtil.clearArray(newInfo);
				SecurityRedLineUtil.clearArray(oldInfo);
				SecurityRedLineUtil.clearArray(oldImtInfoTemp);
				SecurityRedLineUtil.clearArray(newImtInfoTemp);
			}
		} else {
			resetFieldUI();
		}
	}

	private void clearPwdText() {
		this.oldImtInfoField.setText("");
		this.newImtInfoField.setText("");
		this.confirmImtInfoField.setText("");
	}

	/**
	 * Policy error callback: after the policy error is shown, the fields are cleared for a new
	 * attempt.
	 */
	public void doSomethingAfterShowInfo(String policyName) {
		resetFieldUI();
	}

	public void doSomethingBeforeShowInfo(String policyName) {
		// for this dialog, do nothing
	}

	/**
	 * Unlike clearPwdText, also returns focus to the old-password field so the user can retype
	 * after a failed attempt.
	 */
	private void resetFieldUI() {
		this.oldImtInfoField.setText("");
		this.newImtInfoField.setText("");
		this.confirmImtInfoField.setText("");
		this.oldImtInfoField.requestFocus();
		this.oldImtInfoField.selectAll();
	}

	/**
	 * Expired and must-change states ask before closing, each with its own message, and dispose
	 * only on answer 0, leaving isImtInfoChanged false. Any other status clears the fields and
	 * closes at once.
	 */
	private void cancelActionPerformed() {
		String message = null;
		if (status == BaseConstants.UserPassword.USERPASSWORD_EXPIRIED) {
			message = ResCenter.RES.getString("BSureLogoutSys");
		}
		if(status == BaseConstants.UserPassword.USERPASSWORD_MUSTBECHANGED) {
			message = ResCenter.RES.getString("BSureLogoutSys_2");
		}
		if (null != message) {
			if (0 == OptionPaneProxy4SmBase.showConfirmDlgFocOnNo(
					FrameworkUtilities.getMainFrame(), message)) {
				this.isImtInfoChanged = false;
				clearPwdText();
				dispose();
			}
		} else {
			clearPwdText();
			dispose();
		}
	}

	/**
	 * Checks run in order. First new must equal confirm; then the product's doPreviousOperation
	 * runs. After that, checkPassword is used before login has finished, or doPostOperation after.
	 * The first false resets the fields and returns false. An exception from a hook is only logged
	 * and leaves bDoNext unchanged, so a throwing hook does not block the change.
	 */
	private boolean checkValid() {
		char[] newImtInfoTmp = newImtInfoField.getPassword();
		char[] confirmImtInfoTmp = confirmImtInfoField.getPassword();

		// This byte form is what the product hooks receive. It is wiped before each return.
		byte[] newTmp = SecurityRedLineUtil.charArray2ByteArray(newImtInfoTmp);

		if (SecurityRedLineUtil.notEqual(newImtInfoTmp, confirmImtInfoTmp)) {
			SecurityRedLineUtil.clearArray(newImtInfoTmp);
			SecurityRedLineUtil.clearArray(confirmImtInfoTmp);
			SecurityRedLineUtil.clearArray(newTmp);
			this.guiUtil.showMessageEx(this.resCenter
					.getString("pwdnomatchtxt"));
			resetFieldUI();
			return false;
		}

		SecurityRedLineUtil.clearArray(newImtInfoTmp);
		SecurityRedLineUtil.clearArray(confirmImtInfoTmp);

		boolean bDoNext = true;
		if (this.operation != null) {// do the previous operation
			try {
				this.log.info("ChangePassword | begin to invoke doPreviousOperation...");
				long t1 = System.currentTimeMillis();
				bDoNext = operation.doPreviousOperation(
						BaseConstants.OperationType.VALIDPASSWORD, null, newTmp);
				long t2 = System.currentTimeMillis();
				this.log
						.info("ChangePasswordDlg | finished doPreviousOperation = "
								+ (t2 - t1));
			} catch (Exception pe) {
				this.log.error("ChangePasswordDlg | checkValid | doPreviousOperation product with error .", pe);
			}
		}

		// A veto from doPreviousOperation ends the check before the login or post-login hook is
		// asked.
		if (!bDoNext) {
			SecurityRedLineUtil.clearArray(newTmp);
			resetFieldUI();
			return bDoNext;
		}

		if (!sessionManager.isLoginFinished()) {
			if (this.intf != null) {
				try {
					this.log.info("ChangePasswordDlg | begin to invoke checkPassword...");
					long t1 = System.currentTimeMillis();
					bDoNext = intf.checkPassword(newTmp);
					long t2 = System.currentTimeMillis();
					this.log
							.info("ChangePasswordDlg | finished checkPassword = "
									+ (t2 - t1));
				} catch (Exception pe) {
					this.log
							.error(
									"ChangePasswordDlg | checkPassword product with error.",
									pe);
				}
			}
		} else {
			if (this.operation != null) {// user has logined
				try {
					this.log.info("ChangePasswordDlg | begin to invoke doPostOperation...");
					long t1 = System.currentTimeMillis();
					bDoNext = operation
							.doPostOperation(BaseConstants.OperationType.VALIDPASSWORD, null,
									newTmp);
					long t2 = System.currentTimeMillis();
					this.log
							.info("ChangePasswordDlg | finished doPostOperation = "
									+ (t2 - t1));
				} catch (Exception pe) {
					this.log
							.error(
									"ChangePasswordDlg | doPostOperation product with error.",
									pe);
				}
			}
		}

		SecurityRedLineUtil.clearArray(newTmp);

		if (!bDoNext) {
			resetFieldUI();
			return bDoNext;
		} else {
			return true;
		}
	}

	/**
	 * Stays false when the dialog was cancelled, declined or the server rejected the change.
	 */
	public boolean isBPasswordChanged() {
		return this.isImtInfoChanged;
	}

	public boolean getInitResult() {
		return this.initFinished;
	}
}
