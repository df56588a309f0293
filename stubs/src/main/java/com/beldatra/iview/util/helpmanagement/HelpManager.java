// Stand-in for the host client framework's online help; there is no help viewer, so help shows its topic and parameters.
package com.beldatra.iview.util.helpmanagement;

import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.iview.util.OptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class HelpManager {
	private static final HelpManager instance = new HelpManager();

	private final List<IHedexHelpInterface> listeners = new ArrayList<IHedexHelpInterface>();
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public static HelpManager getInstance() {
		return instance;
	}

	public static void addHedexHelpListeners(IHedexHelpInterface l) {
		synchronized (instance) {
			if (!instance.listeners.contains(l)) {
				instance.listeners.add(l);
			}
		}
	}

	public synchronized void removeSelectionListener(IHedexHelpInterface l) {
		listeners.remove(l);
	}

	public static String encodeHedexStr(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public synchronized void setHedexParam(String name, String value) {
		params.put(name, value);
	}

	/** F1 in the component's window opens the help topic key. */
	public void enableHelpKey(JComponent c, final String key) {
		c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "iview.help");
		c.getActionMap().put("iview.help", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showHelp(key);
			}
		});
	}

	/** Tells the listeners, shows the topic with the parameters the viewer would get, tells them again. */
	public void showHelp(String topic) {
		List<IHedexHelpInterface> ls;
		synchronized (this) {
			ls = new ArrayList<IHedexHelpInterface>(listeners);
		}
		for (IHedexHelpInterface l : ls) {
			l.hedexHelpWillLaunch();
		}
		StringBuilder sb = new StringBuilder("Help topic: ").append(topic == null ? "(contents)" : topic);
		synchronized (this) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append('\n').append(e.getKey()).append(" = ").append(e.getValue());
			}
		}
		OptionPane.showMessageDialog(FrameworkUtilities.getMainFrame(), sb.toString());
		for (IHedexHelpInterface l : ls) {
			l.hedexHelpLaunched();
		}
	}
}
