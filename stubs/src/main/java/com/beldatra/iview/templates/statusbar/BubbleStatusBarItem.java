// Stand-in for the host client framework's status-bar notice ("bubble") that can hide itself after a delay.
package com.beldatra.iview.templates.statusbar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class BubbleStatusBarItem extends JLabel {
	private static final long serialVersionUID = 1L;
	private boolean autoHide;
	private final Timer hideTimer = new Timer(5000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setMessage("");
		}
	});

	public BubbleStatusBarItem() {
		hideTimer.setRepeats(false);
		setOpaque(true);
		setBackground(new Color(255, 255, 225));
		setVisible(false);
	}

	/** Shows the message; an empty or null one hides the bubble. */
	public void setMessage(String msg) {
		boolean show = msg != null && !msg.isEmpty();
		setText(show ? msg : "");
		setToolTipText(show ? msg : null);
		setBorder(show ? BorderFactory.createLineBorder(Color.GRAY) : null);
		setVisible(show);
		restartTimer();
	}

	public void setEnableAutoHide(boolean b) {
		autoHide = b;
		restartTimer();
	}

	public void setHideDelayTime(int millis) {
		hideTimer.setInitialDelay(millis);
		restartTimer();
	}

	private void restartTimer() {
		if (autoHide && isVisible()) {
			hideTimer.restart();
		} else {
			hideTimer.stop();
		}
	}
}
