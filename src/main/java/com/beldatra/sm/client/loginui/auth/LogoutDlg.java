/*
 * Keeps at most one non-modal dialog, held in static fields, built on the first show and discarded
 * on close. show and close only post their work to the event thread, so the fields are read and
 * written there alone, and a later show replaces the text of the dialog already up. The Logout
 * button first posts a close and then asks LogoutProxy to log out at once.
 */
package com.beldatra.sm.client.loginui.auth;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.log.IviewLogger;
import com.beldatra.sm.client.loginui.common.GuiUtilForLoginui;
import com.beldatra.sm.client.loginui.common.LogoutProxy;
import com.beldatra.sm.client.loginui.common.SMTraceProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The non-modal message about the connection to the server (reconnecting, reconnect time over,
 * connection invalid), with a Logout button. One at a time; show and close may be called from
 * any thread.
 */
public final class LogoutDlg
{
	private static final IviewLogger log = SMTraceProxy.getLogger(LogoutDlg.class);

	/**
	 * Touched only inside runnables on the event thread; both are null when no dialog exists.
	 */
	private static JDialog dialog = null;

	private static JTextArea text = null;

	private LogoutDlg()
	{
	}

	/**
	 * Shows the text of the login UI's resource key (Test_Reconnet_Server,
	 * Reach_Reconnect_Wait_Time, Connection_Invalid), replacing the message shown before.
	 */
	public static void show(final String key)
	{
		log.info("LogoutDlg | show " + key);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (dialog == null)
				{
					create();
				}
				text.setText(GuiUtilForLoginui.getString(key));
				// Re-packed on every show because the text changes. It is centered on the main
				// frame only while that frame is showing; otherwise it is centered on the screen.
				dialog.pack();
				dialog.setLocationRelativeTo(FrameworkUtilities.getMainFrame().isShowing()
						? FrameworkUtilities.getMainFrame() : null);
				dialog.setVisible(true);
			}
		});
	}

	public static void close()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (dialog != null)
				{
					// Both references are dropped, so the next show builds a fresh dialog.
					dialog.dispose();
					dialog = null;
					text = null;
				}
			}
		});
	}

	private static void create()
	{
		dialog = new JDialog(FrameworkUtilities.getMainFrame(), GuiUtilForLoginui.getString("LogoutDlg_Title"), false);
		dialog.setName("LoginUI_LogoutDlg");
		// Hiding keeps the dialog and its fields, so a later show reuses them; only close()
		// disposes it.
		dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		text = new JTextArea();
		text.setName("LoginUI_LogoutDlg_Text");
		text.setEditable(false);
		text.setFocusable(false);
		text.setOpaque(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setFont(UIManager.getFont("Label.font"));
		// A fixed preferred size makes pack give the same dialog size for every message, and
		// longer text wraps inside it.
		text.setPreferredSize(new Dimension(340, 60));

		JButton logout = new JButton(GuiUtilForLoginui.getString("LogoutDlg_Logout"));
		logout.setName("LoginUI_LogoutDlg_LogoutButton");
		logout.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// close only posts its work, so the logout request runs before the dialog is
				// actually disposed.
				close();
				LogoutProxy.getInstance().logoutImmediately();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(logout);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
		panel.add(text, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(panel);
	}
}
