// Stand-in for the host client framework's message dialog with a foldable details table.
package com.beldatra.iview.templates.dialog;

import com.beldatra.iview.util.ScreenToolKit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * messageType is a JOptionPane message type (0 error, 1 information, 2 warning, 3 question).
 * optionType: 0 an OK button, 1 Yes and No, anything else OK and Cancel. details[0] holds the
 * column names, the other rows the details; showDetail unfolds them at once. confirmShow returns
 * 0 for Yes/OK, 1 for No/Cancel, -1 when the dialog is closed.
 */
public class DetailMessageDlg extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final String[] ICONS = { "OptionPane.errorIcon", "OptionPane.informationIcon",
			"OptionPane.warningIcon", "OptionPane.questionIcon" };

	private int result = -1;
	private final JScrollPane detailPane;

	public DetailMessageDlg(Frame owner, String title, String msg, int messageType, int optionType,
			String[][] details, boolean showDetail) {
		super(owner, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel top = new JPanel(new BorderLayout(12, 0));
		top.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		Icon icon = messageType >= 0 && messageType < ICONS.length ? UIManager.getIcon(ICONS[messageType]) : null;
		if (icon != null) {
			top.add(new JLabel(icon), BorderLayout.WEST);
		}
		JTextArea text = new JTextArea(msg);
		text.setEditable(false);
		text.setOpaque(false);
		text.setFont(UIManager.getFont("Label.font"));
		top.add(text, BorderLayout.CENTER);

		JTable table = new JTable();
		if (details != null && details.length > 0) {
			table.setModel(new DefaultTableModel(Arrays.copyOfRange(details, 1, details.length), details[0]) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			});
		}
		detailPane = new JScrollPane(table);
		detailPane.setPreferredSize(new Dimension(480, 140));
		detailPane.setVisible(showDetail);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton detailButton = new JButton(showDetail ? "Details <<" : "Details >>");
		detailButton.setEnabled(details != null && details.length > 1);
		detailButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detailPane.setVisible(!detailPane.isVisible());
				detailButton.setText(detailPane.isVisible() ? "Details <<" : "Details >>");
				pack();
			}
		});
		buttons.add(detailButton);
		String[] labels = optionType == 0 ? new String[] { UIManager.getString("OptionPane.okButtonText") }
				: optionType == 1 ? new String[] { UIManager.getString("OptionPane.yesButtonText"),
						UIManager.getString("OptionPane.noButtonText") }
						: new String[] { UIManager.getString("OptionPane.okButtonText"),
								UIManager.getString("OptionPane.cancelButtonText") };
		JButton first = null;
		JButton last = null;
		for (int i = 0; i < labels.length; i++) {
			final int answer = i;
			JButton b = new JButton(labels[i]);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = answer;
					dispose();
				}
			});
			buttons.add(b);
			first = first == null ? b : first;
			last = b;
		}
		JPanel south = new JPanel(new BorderLayout());
		south.add(detailPane, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(top, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(first);
		ScreenToolKit.setDefaultButtons(first, last);
		pack();
	}

	/** Shows the dialog modally and returns the answer. */
	public int confirmShow() {
		result = -1;
		ScreenToolKit.centerLocateToScreen(this);
		setVisible(true);
		return result;
	}
}
