// Stand-in for the host client framework's preference manager: settings pages report changes through it.
package com.beldatra.iview.framework.systemsettingsmanagement.treetype;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class PreferenceManager {
	private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

	public void addChangeListener(Runnable r) {
		listeners.add(r);
	}

	public void removeChangeListener(Runnable r) {
		listeners.remove(r);
	}

	/** A settings page changed; the open settings dialog updates its Apply button. */
	public void notifyChanged() {
		for (final Runnable r : listeners) {
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeLater(r);
			}
		}
	}
}
