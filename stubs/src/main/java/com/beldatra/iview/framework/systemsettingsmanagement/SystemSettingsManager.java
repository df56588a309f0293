// Stand-in for the host client framework's System Settings: the added pages and their dialog.
package com.beldatra.iview.framework.systemsettingsmanagement;

import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.ModuleManagementException;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.util.log.IviewLogger;

import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.omg.CORBA.ORB;

public class SystemSettingsManager {
	private static final IviewLogger log = IviewLogger.getLogger(SystemSettingsManager.class);

	static final class Page {
		final String name;
		final BaseClientSettings settings;
		final JPanel panel;

		Page(String name, BaseClientSettings settings, JPanel panel) {
			this.name = name;
			this.settings = settings;
			this.panel = panel;
		}
	}

	private final Map<Integer, Page> pages = new LinkedHashMap<Integer, Page>();
	private int nextId = 1;

	/**
	 * Creates the page module (by its (ModuleManager), its (ModuleManager, ORB, String, String) or its
	 * no-arg constructor), registers it as local module {@code name}, builds its panel and returns the
	 * page id (from 1).
	 */
	public int addClientModuleSettings(String className, String name) throws ModuleManagementException {
		ModuleManager mm = Main.instance().getModuleManager();
		BaseClientSettings s = create(className, mm);
		JPanel panel = s.getSettingsPanel();
		mm.addLocalModule(name, s);
		synchronized (this) {
			int id = nextId++;
			pages.put(id, new Page(name, s, panel));
			log.info("settings page " + id + " added: " + name);
			return id;
		}
	}

	/** Removes the page and its local module; unknown ids are ignored. */
	public void removeSetting(int id) {
		Page p;
		synchronized (this) {
			p = pages.remove(id);
		}
		if (p != null) {
			ModuleManager mm = Main.instance().getModuleManager();
			if (mm.getLocalModule(p.name) == p.settings) {
				mm.removeLocalModule(p.name);
			}
			log.info("settings page " + id + " removed: " + p.name);
		}
	}

	synchronized List<Page> getPages() {
		return new ArrayList<Page>(pages.values());
	}

	/** Shows the System Settings dialog over owner (modal). */
	public void showSettingsDialog(Frame owner) {
		new SettingsDialog(owner, getPages()).setVisible(true);
	}

	private static BaseClientSettings create(String className, ModuleManager mm) throws ModuleManagementException {
		try {
			Class<?> c = Class.forName(className);
			Object o;
			try {
				o = c.getConstructor(ModuleManager.class).newInstance(mm);
			} catch (NoSuchMethodException e) {
				try {
					o = c.getConstructor(ModuleManager.class, ORB.class, String.class, String.class)
							.newInstance(mm, null, "", "");
				} catch (NoSuchMethodException e2) {
					o = c.getConstructor().newInstance();
				}
			}
			return (BaseClientSettings) o;
		} catch (InvocationTargetException e) {
			throw new ModuleManagementException("cannot create settings " + className, e.getCause());
		} catch (Exception e) {
			throw new ModuleManagementException("cannot create settings " + className, e);
		}
	}
}
