// Stand-in for the host client framework's menu item; the "absolute" flag caps its enabled state.
package com.beldatra.iview.commstyle.commini;

import javax.swing.JMenuItem;

public class MenuItem extends JMenuItem {
	private static final long serialVersionUID = 1L;
	/** Inverted so that its default (false) holds while the super constructor runs. */
	private boolean absolutelyDisabled;

	public MenuItem(String text) {
		super(text);
	}

	/** false keeps the item disabled whatever setEnabled asks; true lets setEnabled decide. */
	public void setAbsoluteEnabled(boolean b) {
		absolutelyDisabled = !b;
		if (!b) {
			super.setEnabled(false);
		}
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b && !absolutelyDisabled);
	}
}
