// Stand-in for the host client framework's unlock dialog; it asks the authentication module to verify the password.
package com.beldatra.iview.framework.terminalmanagement;

import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.ScreenToolKit;
import com.beldatra.iview.util.log.IviewLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class UnlockDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final IviewLogger log = IviewLogger.getLogger(UnlockDialog.class);
	private static volatile int passwordLength;

	private final JTextField userField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JLabel capsTip = new JLabel("Caps Lock is on");
	private final TerminalManager manager;

	/** The longest password the dialog accepts (0: no limit). */
	public static void setPasswordLength(int n) {
		passwordLength = n;
	}

	UnlockDialog(Frame owner, TerminalManager manager) {
		super(owner, "Terminal Locked", true);
		this.manager = manager;
		setName("Framework_UnlockDialog");
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		userField.setName("Framework_UnlockDialog_UserName");
		passwordField.setName("Framework_UnlockDialog_Password");
		userField.setDocument(new LimitDocument(manager.getUserNameLength()));
		passwordField.setDocument(new LimitDocument(passwordLength));
		userField.setText(currentUser());
		userField.setEnabled(manager.isUsernameEnabled());
		capsTip.setForeground(Color.RED);
		capsTip.setVisible(false);

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		GridBagConstraints c = new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0);
		form.add(new JLabel(manager.getUnlockMessage()), c);
		c.gridwidth = 1;
		c.gridy = 1;
		c.weightx = 0;
		c.insets = new Insets(2, 0, 2, 8);
		form.add(new JLabel("User name:"), c);
		c.gridx = 1;
		c.weightx = 1;
		form.add(userField, c);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		form.add(new JLabel("Password:"), c);
		c.gridx = 1;
		c.weightx = 1;
		form.add(passwordField, c);
		c.gridy = 3;
		form.add(capsTip, c);

		JButton unlock = new JButton("Unlock");
		unlock.setName("Framework_UnlockDialog_Unlock");
		unlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unlock();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(unlock);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(unlock);

		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCapsTip();
			}
		});
		passwordField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				updateCapsTip();
			}
		});
		pack();
		ScreenToolKit.centerLocateToScreen(this);
	}

	String getUserName() {
		return userField.getText();
	}

	private static String currentUser() {
		try {
			Object name = Main.instance().getModuleManager().invoke(FrameworkUtilities.AUTHENTICATION_MODULE,
					"getUsername", null);
			return name == null ? "" : name.toString();
		} catch (ModuleManagementException e) {
			log.error("cannot read the current user name", e);
			return "";
		}
	}

	private void updateCapsTip() {
		boolean on = false;
		if (manager.isCapsLockTipEnabled()) {
			try {
				on = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			} catch (UnsupportedOperationException e) {
				on = false;
			}
		}
		int left = (int) (passwordField.getWidth() * Math.max(0, Math.min(1, manager.getRelativeCapsTipPosition())));
		capsTip.setBorder(BorderFactory.createEmptyBorder(0, left, 0, 0));
		capsTip.setVisible(on);
	}

	/** verifyPassword(char[]) of the authentication module; the dialog closes when it answers true. */
	private void unlock() {
		char[] pw = passwordField.getPassword();
		boolean ok = false;
		try {
			Object r = Main.instance().getModuleManager().invoke(FrameworkUtilities.AUTHENTICATION_MODULE,
					"verifyPassword", new Class<?>[] { char[].class }, (Object) pw);
			ok = Boolean.TRUE.equals(r);
		} catch (ModuleManagementException e) {
			log.error("verifyPassword failed", e);
		} finally {
			Arrays.fill(pw, '\0');
		}
		passwordField.setText("");
		if (ok) {
			log.info("terminal unlocked");
			dispose();
		} else {
			passwordField.requestFocusInWindow();
		}
	}

	/** A plain document of at most max characters (0: no limit). */
	private static final class LimitDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;
		private final int max;

		LimitDocument(int max) {
			this.max = max;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str != null && (max <= 0 || getLength() + str.length() <= max)) {
				super.insertString(offs, str, a);
			}
		}
	}
}
