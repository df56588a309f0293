/*
 * Checks what the module sets up when a user logs in and takes down at logout. This covers the
 * System Settings pages registered with the host's ModuleManager, the login-finished flag, the
 * upgrade-check timer threads and the saved sound settings. Most tests log in through
 * ClientTestSupport.login, and @After logs out, so each test begins logged out. The loops run
 * login and logout twice, so a second login is checked as well as the first. showTab opens the
 * settings dialog on a page's tab so its controls can be found and pressed.
 */
package com.beldatra.sm.client.base;

import static com.beldatra.sm.client.base.ClientTestSupport.*;
import static org.junit.Assert.*;

import com.beldatra.external.sf.sound.SoundInfo;
import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.pluginmanagement.PluginManager;
import com.beldatra.iview.framework.systemsettingsmanagement.BaseClientSettings;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.config.UpgradeIntevalParser;
import com.beldatra.sm.client.base.sound.LoginFailSoundManager;
import com.beldatra.sm.client.base.systemmode.SysModeSetting;
import com.beldatra.sm.client.base.upgradecheck.UpgradeSettingModule;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** What the module sets up for a logged-in user and takes down at logout, on a first login and on a re-login. */
public class LoginSetupTest {
	/**
	 * Pages are looked up by the name they are registered under; null means no page is registered
	 * under that name.
	 */
	private static final ModuleManager mm = Main.instance().getModuleManager();

	@BeforeClass
	public static void startClient() throws Exception {
		start();
	}

	@After
	public void logoutIfLoggedIn() throws Exception {
		if (FrameworkCommandProcessor.getInstance().isLogin()) {
			logout();
		}
	}

	/** Opens System Settings on the tab of the page registered as name; returns the tabs. */
	private static JTabbedPane showTab(String name) throws Exception {
		// invokeLater is used because the settings dialog is modal; find then waits for its tabs.
		SwingUtilities.invokeLater(() -> FrameworkUtilities.getSystemSettingsManager()
				.showSettingsDialog(FrameworkUtilities.getMainFrame()));
		JTabbedPane tabs = find(JTabbedPane.class, "Framework_SystemSettingsTabs");
		// The tab is chosen by the label of the registered page module, so this needs that page to
		// be registered, which happens only while a user is logged in.
		String label = ((BaseClientSettings) mm.getLocalModule(name)).getTabLabel();
		onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(label));
			return null;
		});
		return tabs;
	}

	@Test
	public void settingsPagesAddedAtEachLoginAndRemovedAtLogout() throws Exception {
		// Logged out, no system-mode page is registered.
		assertNull(mm.getLocalModule("SysModeSetting"));
		for (int i = 0; i < 2; i++) {
			assertTrue(login("admin", "Admin@12345"));
			assertTrue(mm.getLocalModule("SysModeSetting") instanceof SysModeSetting);
			assertTrue(mm.getLocalModule("UpgradeSettingModule") instanceof UpgradeSettingModule);
			JTabbedPane tabs = showTab("SysModeSetting");
			// Finding the single-mode radio button shows that the page's content was built, not
			// just that its tab exists.
			assertNotNull("system mode page shown", find(JRadioButton.class, "JRadioButton_singleModelButton"));
			onEdt(() -> {
				// The settings window is reached from its tabs and disposed before logout.
				SwingUtilities.getWindowAncestor(tabs).dispose();
				return null;
			});
			logout();
			assertNull(mm.getLocalModule("SysModeSetting"));
			assertNull(mm.getLocalModule("UpgradeSettingModule"));
		}
	}

	@Test
	public void loginFinishedOnlyAfterPostLogin() throws Exception {
		String[] ipPort = curIPPort();
		for (int i = 0; i < 2; i++) {
			assertTrue(module().checkBeforeLogin(ipPort, ipPort[3]));
			assertTrue(module().login("admin", "Admin@12345".toCharArray(), "localhost", ipPort, ipPort[3]));
			// module().login on its own must not mark the login finished; only the host's
			// loginSucceeded, which runs postLogin, does that, on the first login and again on the
			// second.
			assertFalse("login " + i + " finished before postLogin", SessionManager.getInstance().isLoginFinished());
			Main.instance().loginSucceeded();
			assertTrue(SessionManager.getInstance().isLoginFinished());
			logout();
		}
	}

	private static long upgradeTimers() {
		// Timer threads are counted by class-name suffix among all live threads, so only threads
		// of that class are counted.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().endsWith("UpgradeCheckTool$UpgradeCheckTimer")).count();
	}

	/** The interval chosen on the Upgrade page (list index) and OK. */
	private static void chooseUpgradeInterval(int index) throws Exception {
		JTabbedPane tabs = showTab("UpgradeSettingModule");
		JComboBox<?> box = find(JComboBox.class, "SM_UpgradeSettingPanel_JComboBox_box");
		onEdt(() -> {
			box.setSelectedIndex(index);
			return null;
		});
		// OK applies the choice, and the wait for the tabs to hide keeps the next call from
		// opening a dialog that is still closing.
		click(find(JButton.class, "OK"));
		assertTrue(waitFor(() -> !tabs.isShowing(), 20000));
	}

	/** Each choice leaves the one upgrade-check timer at its interval, none for "At next login", none after logout. */
	@Test
	public void upgradePageRunsOneTimer() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		// Choosing index 2 and then 1 must leave one timer rather than two, so a new choice
		// replaces the old timer; index 0 then stops it.
		chooseUpgradeInterval(2);
		chooseUpgradeInterval(1);
		assertTrue(waitFor(() -> upgradeTimers() == 1, 20000));
		chooseUpgradeInterval(0);
		assertTrue(waitFor(() -> upgradeTimers() == 0, 20000));
		chooseUpgradeInterval(1);
		// The timer started by the last choice must be gone after logout.
		logout();
		assertTrue(waitFor(() -> upgradeTimers() == 0, 20000));
	}

	/** A stored interval of 1000 shows the first entry, and Cancel after another choice goes back to it. */
	@Test
	public void upgradePageCancelGoesBackToTheStoredEntry() throws Exception {
		UpgradeIntevalParser parser = new UpgradeIntevalParser(
				PluginManager.getInstance().getPlugin("authentication").getCommStyleParser());
		// 1000 is stored before login so that the page shows the first entry; the finally block
		// stores 0 again.
		parser.saveUpgradeInterval(1000);
		try {
			assertTrue(login("admin", "Admin@12345"));
			JTabbedPane tabs = showTab("UpgradeSettingModule");
			JComboBox<?> box = find(JComboBox.class, "SM_UpgradeSettingPanel_JComboBox_box");
			onEdt(() -> {
				box.setSelectedIndex(2);
				return null;
			});
			click(find(JButton.class, "Cancel"));
			assertTrue(waitFor(() -> !tabs.isShowing(), 20000));
			// The box keeps its state after the dialog closes, so Cancel must have put it back to
			// index 0.
			assertEquals(0, box.getSelectedIndex());
		} finally {
			parser.saveUpgradeInterval(0);
		}
	}

	/** The sound list the module's manager gave, changed and handed back, is what it keeps. */
	@Test
	public void soundSettingsSavedFromTheManagersOwnList() throws Exception {
		LoginFailSoundManager manager = LoginFailSoundManager.getInstance();
		List<SoundInfo> list = manager.getSoundInfo();
		SoundInfo old = list.get(0);
		// The first entry is replaced with one that keeps its key, play flag and file but has a
		// play time of 5.
		list.set(0, new SoundInfo(old.getKey(), old.getKey(), old.isPlay(), old.getSoundFile(), 5, null));
		try {
			assertTrue(manager.saveSound(list));
			// clear empties the manager's list, so the next getSoundInfo has to return what
			// saveSound kept.
			manager.clear();
			assertEquals(5, manager.getSoundInfo().get(0).getPlayTime());
		} finally {
			// The original first entry is written back so that the stored sound settings are as
			// they were before.
			list = manager.getSoundInfo();
			list.set(0, old);
			manager.saveSound(list);
		}
	}
}
