/*
 * Shows a modal Agree/Disagree dialog and returns the answer as an int. The public method always
 * builds the dialog on the event thread: directly when already there, otherwise through
 * invokeAndWait, waiting for the answer. showOnEdt blocks in setVisible until the dialog is
 * disposed, then reads a one-element array that only the Agree button sets to AGREE.
 */
package com.beldatra.sm.client.loginui.common;

import com.beldatra.iview.util.log.IviewLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Option dialogs of the login UI.
 */
public final class OptionDlg
{
	private static final IviewLogger log = SMTraceProxy.getLogger(OptionDlg.class);

	/** Answer when the user agrees. */
	public static final int AGREE = 6;

	/** Answer when the user disagrees or closes the dialog. */
	public static final int DISAGREE = 7;

	private OptionDlg()
	{
	}

	/**
	 * Shows the content in a modal dialog with a scrollable text and the buttons Agree and
	 * Disagree. Callable from any thread.
	 * 
	 * @return AGREE (6) when the user agrees, DISAGREE (7) otherwise
	 */
	public static int showAgreeDisAgreeDialog(final Frame owner, final String content, final String title)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			return showOnEdt(owner, content, title);
		}
		// An array because the anonymous Runnable can only capture final locals; it starts at
		// DISAGREE, so a failed or interrupted invokeAndWait answers DISAGREE.
		final int[] result = { DISAGREE };
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					result[0] = showOnEdt(owner, content, title);
				}
			});
		}
		catch (Exception e)
		{
			log.error("OptionDlg | showAgreeDisAgreeDialog with error.", e);
		}
		return result[0];
	}

	private static int showOnEdt(Frame owner, String content, String title)
	{
		// Starts at DISAGREE, which covers both the Disagree button and closing the window.
		final int[] result = { DISAGREE };
		// Modal, so setVisible(true) below returns only after dispose, when result[0] is final.
		final JDialog dialog = new JDialog(owner, title, true);
		dialog.setName("LoginUI_AgreeDisAgreeDialog");
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JTextArea text = new JTextArea(content == null ? "" : content);
		text.setName("LoginUI_AgreeDisAgreeDialog_Text");
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		// Puts the caret at the start so long content opens scrolled to the top.
		text.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(460, 260));

		JButton agree = new JButton(GuiUtilForLoginui.getString("OptionDlg_Agree"));
		agree.setName("LoginUI_AgreeButton");
		agree.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				result[0] = AGREE;
				dialog.dispose();
			}
		});
		JButton disagree = new JButton(GuiUtilForLoginui.getString("OptionDlg_DisAgree"));
		disagree.setName("LoginUI_DisAgreeButton");
		disagree.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(agree);
		buttons.add(disagree);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(panel);
		// Enter presses Disagree, so a stray Enter never agrees.
		dialog.getRootPane().setDefaultButton(disagree);
		dialog.pack();
		// Centres over the owner only when it is on screen; with null the dialog is centred on the
		// screen.
		dialog.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
		// Blocks here until a button or the close box disposes the dialog.
		dialog.setVisible(true);
		return result[0];
	}
}
