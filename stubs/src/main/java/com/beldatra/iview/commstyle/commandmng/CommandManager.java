// Stand-in for the host client framework's command registry: which buttons run which command.
package com.beldatra.iview.commstyle.commandmng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;

public class CommandManager {
	private static final CommandManager instance = new CommandManager();

	private final Map<String, List<AbstractButton>> buttons = new LinkedHashMap<String, List<AbstractButton>>();

	public static CommandManager getInstance() {
		return instance;
	}

	public synchronized void register(String command, AbstractButton button) {
		List<AbstractButton> list = buttons.get(command);
		if (list == null) {
			list = new ArrayList<AbstractButton>();
			buttons.put(command, list);
		}
		list.add(button);
	}

	public synchronized void unregister(AbstractButton button) {
		for (List<AbstractButton> list : buttons.values()) {
			list.remove(button);
		}
	}

	public synchronized void clear() {
		buttons.clear();
	}

	/** The buttons (menu items first, in creation order) bound to the command; empty when none. */
	public synchronized ArrayList<Object> getAbstractButton(String command) {
		List<AbstractButton> list = buttons.get(command);
		return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
	}

	/**
	 * Security level 3 of a command declaration: the command may run without a managed object, i.e.
	 * it names no managed-object class. appID and accessID only matter for object-bound commands,
	 * which the stand-in has none of.
	 */
	public boolean checkMoiNotRelated(String objectClassName, String appID, String accessID) {
		return objectClassName == null || objectClassName.trim().isEmpty();
	}
}
