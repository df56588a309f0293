// Stand-in for the host client framework's output panel in the main window.
package com.beldatra.iview.framework.outputmanagement;

import com.beldatra.iview.util.format.TimeDateFormatUtil;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class OutputManager {
	private final JTextArea text = new JTextArea(6, 60);
	private final JScrollPane pane = new JScrollPane(text);

	public OutputManager() {
		text.setEditable(false);
		text.setName("Framework_OutputArea");
		pane.setBorder(BorderFactory.createTitledBorder("Output"));
	}

	public JComponent getComponent() {
		return pane;
	}

	/** Appends a time-stamped line. */
	public void addMessage(String msg) {
		final String line = TimeDateFormatUtil.convertFromUTC(System.currentTimeMillis()) + "  " + msg + "\n";
		run(new Runnable() {
			public void run() {
				text.append(line);
				text.setCaretPosition(text.getDocument().getLength());
			}
		});
	}

	public void clear() {
		run(new Runnable() {
			public void run() {
				text.setText("");
			}
		});
	}

	private static void run(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
