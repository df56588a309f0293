/*
 * The server combo lists the login manager's server rows, and comboRows keeps the row behind each
 * entry at the same index. Choosing an entry writes its host and port to LoginMgr.setCurIPPort,
 * and reloadloadServersData reads them back to pick the entry after a refill. Login collects the
 * trimmed user name, the selected row and the password, clears the password field and passes all
 * three to LoginMgr.loginFromDialog, which brackets the background login with setBusy. Cancel and
 * the window's close button both end the client through LoginMgr.exit.
 */
package com.beldatra.sm.client.loginui.auth;

import com.beldatra.iview.util.OptionPane;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.model.SMPasswordFieldEx;
import com.beldatra.sm.client.loginui.config.LoginUIConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The login dialog: server, user name, password, Login and Cancel. Not modal and without owner,
 * so the module's modal dialogs shown during the login stay above it.
 */
public class UserLoginDlg extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final LoginMgr loginMgr;

	/** The server rows behind the combo entries, in the same order. */
	private final Vector<Vector<String>> comboRows = new Vector<Vector<String>>();

	private final JComboBox<String> serverCombo = new JComboBox<String>();

	private final JTextField userNameField = new JTextField(18);

	private final SMPasswordFieldEx imtInfoField = new SMPasswordFieldEx();

	private final JButton loginButton = new JButton(GuiUtilForLoginui.getString("LoginDlg_Login"));

	private final JButton cancelButton = new JButton(GuiUtilForLoginui.getString("LoginDlg_Cancel"));

	private final JLabel statusLabel = new JLabel(" ");

	/** Set while the combo is refilled, so the selection listener ignores it. */
	private boolean reloading = false;

	UserLoginDlg(LoginMgr loginMgr)
	{
		super((Frame) null, GuiUtilForLoginui.getString("LoginDlg_Title"), false);
		this.loginMgr = loginMgr;
		setName("LoginUI_UserLoginDlg");
		jbInit();
	}

	private void jbInit()
	{
		serverCombo.setName("LoginUI_ServerCombo");
		userNameField.setName("LoginUI_UserNameField");
		imtInfoField.setName("LoginUI_PasswordField");
		loginButton.setName("LoginUI_LoginButton");
		cancelButton.setName("LoginUI_CancelButton");
		statusLabel.setName("LoginUI_StatusLabel");
		GuiUtilForLoginui.initValidNameTextField(userNameField, 32, LoginUIConfig.getInstance().bLoginUserCharVerified());
		GuiUtilForLoginui.initValidTextField(imtInfoField, 100, "");
		imtInfoField.setColumns(18);
		// The prototype sets the combo's width from this text instead of from the entries, so a
		// long server name does not widen the dialog.
		serverCombo.setPrototypeDisplayValue("Local SM server (127.0.0.1/127.0.0.2:31037)");

		JPanel inputPanel = new JPanel(new GridBagLayout());
		addRow(inputPanel, 0, "LoginDlg_Server", serverCombo);
		addRow(inputPanel, 1, "LoginDlg_UserName", userNameField);
		addRow(inputPanel, 2, "LoginDlg_Password", imtInfoField);
		inputPanel.add(statusLabel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		Dimension size = new Dimension(90, 25);
		loginButton.setPreferredSize(size);
		cancelButton.setPreferredSize(size);
		buttonPanel.add(loginButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = new JPanel(new BorderLayout(0, 6));
		contentPane.setBorder(BorderFactory.createEmptyBorder(14, 14, 8, 14));
		contentPane.add(inputPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);
		// Enter in any field presses Login, unless the button is disabled by setBusy.
		getRootPane().setDefaultButton(loginButton);

		// Fires on every selection change, including the ones caused by removeAllItems and addItem
		// during a refill, which serverSelected skips by means of reloading.
		serverCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				serverSelected();
			}
		});
		loginButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loginPerformed();
			}
		});
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loginMgr.exit();
			}
		});
		// Closing does nothing by itself; the listener sends it through exit(), the same path as
		// Cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				loginMgr.exit();
			}
		});
		setResizable(false);
		pack();
		// Packed once and not resizable, so the dialog keeps this size and place until moved.
		setLocationRelativeTo(null);
	}

	private static void addRow(JPanel panel, int row, String labelKey, java.awt.Component field)
	{
		panel.add(new JLabel(GuiUtilForLoginui.getString(labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 6, 10), 0, 0));
		panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
	}

	/**
	 * Refills the server choice from the login manager's server list and selects the current
	 * server (LoginMgr.setCurIPPort), else keeps the selection.
	 */
	public void reloadloadServersData()
	{
		// Read before the refill, because the combo's own selection events are ignored until
		// reloading is cleared.
		String curIP = loginMgr.getCurIP();
		String curPort = loginMgr.getCurPort();
		// The old index is the fallback when no row matches the current host and port, with 0 when
		// nothing was selected. For example, index 2 with no match and only 2 rows left gives
		// min(2, 1) = 1.
		int selected = Math.max(serverCombo.getSelectedIndex(), 0);
		reloading = true;
		try
		{
			serverCombo.removeAllItems();
			comboRows.clear();
			Vector<Vector<String>> rows = loginMgr.getServerInfoVect();
			for (int i = 0; i < rows.size(); i++)
			{
				Vector<String> row = rows.get(i);
				comboRows.add(row);
				serverCombo.addItem(row.get(0) + " (" + row.get(1) + ":" + row.get(2) + ")");
				// If several rows match, the last one wins.
				if (row.get(1).equals(curIP) && row.get(2).equals(curPort))
				{
					selected = i;
				}
			}
			if (!comboRows.isEmpty())
			{
				serverCombo.setSelectedIndex(Math.min(selected, comboRows.size() - 1));
			}
		}
		finally
		{
			reloading = false;
		}
		// Runs after reloading is cleared, so LoginMgr's current server always equals the entry
		// shown, even when the fallback index was used.
		serverSelected();
	}

	private void serverSelected()
	{
		int index = serverCombo.getSelectedIndex();
		// Skipped during a refill and when nothing is selected, for example an empty combo that
		// reports -1.
		if (!reloading && index >= 0 && index < comboRows.size())
		{
			loginMgr.setCurIPPort(comboRows.get(index).get(1), comboRows.get(index).get(2));
		}
	}

	/**
	 * Readies the dialog for showing: the user name to offer (null keeps the field) and a message.
	 */
	void prepare(String userName, String message)
	{
		// Fills only an empty field, so a name the user typed is kept; the password is cleared on
		// every prepare.
		if (userName != null && userNameField.getText().trim().isEmpty())
		{
			userNameField.setText(userName);
		}
		imtInfoField.setText("");
		setStatus(message);
		// Focus goes to the first input that still needs text.
		if (userNameField.getText().isEmpty())
		{
			userNameField.requestFocusInWindow();
		}
		else
		{
			imtInfoField.requestFocusInWindow();
		}
	}

	void setUserName(String userName)
	{
		userNameField.setText(userName == null ? "" : userName);
	}

	void setStatus(String message)
	{
		// An empty JLabel has no text height, so a single space keeps its row and the dialog's
		// size unchanged.
		statusLabel.setText(message == null || message.isEmpty() ? " " : message);
	}

	/**
	 * While a login runs, the inputs and the Login button are disabled (also for the failure delay).
	 */
	void setBusy(boolean busy)
	{
		// Cancel is left enabled, so the client can still be ended while a login runs.
		serverCombo.setEnabled(!busy);
		userNameField.setEnabled(!busy);
		imtInfoField.setEnabled(!busy);
		loginButton.setEnabled(!busy);
		setStatus(busy ? GuiUtilForLoginui.getString("LoginDlg_Logging") : null);
		if (!busy)
		{
			// The password is cleared on every end of a login, failed or not; after a success
			// loginSucceeded then hides the dialog.
			imtInfoField.setText("");
			imtInfoField.requestFocusInWindow();
		}
	}

	private void loginPerformed()
	{
		// Guards against starting a second login while LoginMgr still has one running.
		if (loginMgr.isLoggingIn())
		{
			return;
		}
		String userName = userNameField.getText().trim();
		if (userName.isEmpty())
		{
			OptionPane.showWarningDialog(this, GuiUtilForLoginui.getString("LoginDlg_InputUserName"));
			userNameField.requestFocusInWindow();
			return;
		}
		int index = serverCombo.getSelectedIndex();
		if (index < 0 || index >= comboRows.size())
		{
			OptionPane.showWarningDialog(this, GuiUtilForLoginui.getString("LoginDlg_NoServer"));
			return;
		}
		// The array is handed to LoginMgr, which clears it after the login or when the attempt is
		// dropped; the field is emptied at once.
		char[] secret = imtInfoField.getPassword();
		imtInfoField.setText("");
		loginMgr.loginFromDialog(userName, secret, comboRows.get(index));
	}
}
