// Stand-in for the host client framework's menu manager: the main window's menu bar, items found by bar/menu/item.
package com.beldatra.iview.framework.menumanagement;

import com.beldatra.iview.commstyle.commandmng.CommandManager;
import com.beldatra.iview.commstyle.commini.MenuItem;

import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class MenuManager {
	public static final String MAIN_MENU = "mainMenu";
	public static final String HELP = "Help";

	private final JMenuBar menuBar = new JMenuBar();
	private final Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
	private final Map<String, MenuItem> items = new LinkedHashMap<String, MenuItem>();

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	/** Empties the menu bar (before it is built again). */
	public synchronized void clear() {
		menuBar.removeAll();
		menus.clear();
		items.clear();
	}

	/** Adds an item under bar/menu (the menu is created, before Help, when missing) bound to command. */
	public synchronized MenuItem addMenuItem(String bar, String menu, String item, String label, String command,
			ActionListener action) {
		JMenu m = menus.get(bar + "/" + menu);
		if (m == null) {
			m = new JMenu(menu);
			m.setName(menu);
			JMenu help = menus.get(bar + "/" + HELP);
			menuBar.add(m, help == null ? -1 : menuBar.getComponentIndex(help));
			menus.put(bar + "/" + menu, m);
		}
		MenuItem mi = new MenuItem(label);
		mi.setName(item);
		mi.setActionCommand(command);
		mi.addActionListener(action);
		m.add(mi);
		items.put(bar + "/" + menu + "/" + item, mi);
		CommandManager.getInstance().register(command, mi);
		return mi;
	}

	/** Takes the item out of its menu and out of the command registry; unknown items are ignored. */
	public synchronized void removeMenuItem(String bar, String menu, String item) {
		MenuItem mi = items.remove(bar + "/" + menu + "/" + item);
		JMenu m = menus.get(bar + "/" + menu);
		if (mi != null && m != null) {
			CommandManager.getInstance().unregister(mi);
			final JMenu menuOf = m;
			final MenuItem gone = mi;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					menuOf.remove(gone);
				}
			});
		}
	}
}
