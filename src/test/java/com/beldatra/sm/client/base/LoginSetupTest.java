package com.beldatra.sm.client.base;

import static com.beldatra.sm.client.base.ClientTestSupport.*;
import static org.junit.Assert.*;

import com.beldatra.iview.framework.Main;
import com.beldatra.iview.framework.modulemanagement.ModuleManager;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.systemmode.SysModeSetting;
import com.beldatra.sm.client.base.upgradecheck.UpgradeSettingModule;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the module sets up for a logged-in user and takes down at logout, on a first login and on a re-login. */
public class LoginSetupTest {
	@BeforeClass
	public static void startClient() throws Exception {
		start();
	}

	@Test
	public void settingsPagesAddedAtEachLoginAndRemovedAtLogout() throws Exception {
		ModuleManager mm = Main.instance().getModuleManager();
		assertNull(mm.getLocalModule("SysModeSetting"));
		for (int i = 0; i < 2; i++) {
			assertTrue(login("admin", "Admin@12345"));
			assertTrue(mm.getLocalModule("SysModeSetting") instanceof SysModeSetting);
			assertTrue(mm.getLocalModule("UpgradeSettingModule") instanceof UpgradeSettingModule);
			SwingUtilities.invokeLater(() -> FrameworkUtilities.getSystemSettingsManager()
					.showSettingsDialog(FrameworkUtilities.getMainFrame()));
			JTabbedPane tabs = find(JTabbedPane.class, "Framework_SystemSettingsTabs");
			String label = ((SysModeSetting) mm.getLocalModule("SysModeSetting")).getTabLabel();
			onEdt(() -> {
				tabs.setSelectedIndex(tabs.indexOfTab(label));
				return null;
			});
			JRadioButton single = find(JRadioButton.class, "JRadioButton_singleModelButton");
			assertNotNull("system mode page shown", single);
			onEdt(() -> {
				SwingUtilities.getWindowAncestor(single).dispose();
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
			assertFalse("login " + i + " finished before postLogin", SessionManager.getInstance().isLoginFinished());
			Main.instance().loginSucceeded();
			assertTrue(SessionManager.getInstance().isLoginFinished());
			logout();
		}
	}
}
