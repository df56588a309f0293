// Stand-in for the host client framework's status bar: named items along the bottom of the main window.
package com.beldatra.iview.framework.statusbarmanagement;

import com.beldatra.iview.templates.statusbar.BubbleStatusBarItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusBarManager extends JPanel {
	private static final long serialVersionUID = 1L;
	/** The name modules look the status bar up by. */
	public static final String REFERENCE_NAME = "mainstatusbarmanager";
	public static final String[] TEXT_ITEMS = { "IPMessageItem", "UserInfo", "loginTime", "SystemModelMessageItem" };
	public static final String BUBBLE = "Bubble";

	private final Map<String, Component> items = new LinkedHashMap<String, Component>();

	public StatusBarManager() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		JPanel texts = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		for (String name : TEXT_ITEMS) {
			JLabel l = new JLabel();
			l.setName(name);
			l.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			texts.add(l);
			items.put(name, l);
		}
		add(texts, BorderLayout.CENTER);
		// on the right, at its whole width: a row too narrow clips the text items instead
		BubbleStatusBarItem bubble = new BubbleStatusBarItem();
		add(bubble, BorderLayout.EAST);
		items.put(BUBBLE, bubble);
	}

	/** The item component, or null for an unknown name. */
	public Object getStatusBarItem(String name) {
		return items.get(name);
	}

	/** Sets a text item's text and tool tip; false for an unknown or non-text item. */
	public boolean refreshItem(String name, final String value) {
		Component c = items.get(name);
		if (!(c instanceof JLabel) || c instanceof BubbleStatusBarItem) {
			return false;
		}
		final JLabel l = (JLabel) c;
		Runnable r = new Runnable() {
			public void run() {
				l.setText(value);
				l.setToolTipText(value == null || value.isEmpty() ? null : value);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
		return true;
	}

	/** Empties every item (after a logout). */
	public void clearItems() {
		for (String name : TEXT_ITEMS) {
			refreshItem(name, "");
		}
		final BubbleStatusBarItem b = (BubbleStatusBarItem) items.get(BUBBLE);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.setMessage("");
			}
		});
	}
}
