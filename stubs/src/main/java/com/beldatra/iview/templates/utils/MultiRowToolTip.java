// Stand-in for the host client framework's tool tip that keeps line breaks.
package com.beldatra.iview.templates.utils;

import javax.swing.JToolTip;

public class MultiRowToolTip extends JToolTip {
	private static final long serialVersionUID = 1L;

	@Override
	public void setTipText(String text) {
		if (text != null && text.indexOf('\n') >= 0 && !text.startsWith("<html>")) {
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\n", "<br>") + "</html>";
		}
		super.setTipText(text);
	}
}
