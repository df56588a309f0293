// Stand-in for the host client framework's welcome page: its named command buttons.
package com.beldatra.iview.framework.windowmanagement.welcomepage;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

public class WorkbenchManager {
	private final Map<String, AbstractButton> buttons = new LinkedHashMap<String, AbstractButton>();

	public synchronized void addWelcomeButton(String name, AbstractButton b) {
		buttons.put(name, b);
	}

	public synchronized void clear() {
		buttons.clear();
	}

	public void setWelcomeButtonEnable(String name, final boolean enable) {
		final AbstractButton b;
		synchronized (this) {
			b = buttons.get(name);
		}
		if (b == null) {
			throw new IllegalArgumentException("no welcome button " + name);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.setEnabled(enable);
			}
		});
	}
}
