// Stand-in for the host client framework's window placement and button helpers.
package com.beldatra.iview.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class ScreenToolKit {
	private static final Map<String, Point> savedLocations = new HashMap<String, Point>();

	private ScreenToolKit() {
	}

	public static void centerLocateToScreen(Component c) {
		if (c instanceof Window) {
			((Window) c).setLocationRelativeTo(null);
			return;
		}
		Rectangle screen = c.getGraphicsConfiguration() != null ? c.getGraphicsConfiguration().getBounds()
				: new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
		c.setLocation(screen.x + (screen.width - c.getWidth()) / 2, screen.y + (screen.height - c.getHeight()) / 2);
	}

	/** Enter presses dflt (may be null), Escape presses cancel (may be null). */
	public static void setDefaultButtons(final JButton dflt, final JButton cancel) {
		if (dflt != null) {
			JRootPane root = SwingUtilities.getRootPane(dflt);
			if (root != null) {
				root.setDefaultButton(dflt);
			} else {
				dflt.addHierarchyListener(new HierarchyListener() {
					public void hierarchyChanged(HierarchyEvent e) {
						JRootPane r = SwingUtilities.getRootPane(dflt);
						if (r != null) {
							r.setDefaultButton(dflt);
							dflt.removeHierarchyListener(this);
						}
					}
				});
			}
		}
		if (cancel != null) {
			cancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
					"iview.cancel");
			cancel.getActionMap().put("iview.cancel", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					cancel.doClick();
				}
			});
		}
	}

	/** Gives every button the widest preferred width among them and the given height. */
	public static void setPreferredSizeofButtons(JButton[] buttons, int height) {
		int width = 0;
		for (JButton b : buttons) {
			width = Math.max(width, b.getPreferredSize().width);
		}
		for (JButton b : buttons) {
			b.setPreferredSize(new Dimension(width, height));
		}
	}

	/** Remembers where a window of this class was, for restoreOldLocation. */
	public static synchronized void saveDialogLocation(Component c) {
		if (c != null) {
			savedLocations.put(c.getClass().getName(), c.getLocation());
		}
	}

	/** Puts the window where the last one of its class was closed, or centres it. */
	public static synchronized void restoreOldLocation(Window w) {
		Point p = savedLocations.get(w.getClass().getName());
		if (p != null) {
			w.setLocation(p);
		} else {
			centerLocateToScreen(w);
		}
	}
}
