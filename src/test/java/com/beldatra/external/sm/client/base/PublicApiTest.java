package com.beldatra.external.sm.client.base;

import static com.beldatra.sm.client.base.ClientTestSupport.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.external.sm.client.base.product.interfaces.IVersionManager;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.sm.client.base.adapt.UserChangedListenerHandler;
import com.beldatra.sm.client.base.product.interfaces.ILogin;
import com.beldatra.sm.ds.SmServer;

/**
 * The public API other products call, from a client logged in as the security manager "secadmin",
 * with the values of the server replacement's data file (smdata.properties). The product hooks,
 * which need logins of their own, run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PublicApiTest {
	private static SmServer server;

	@BeforeClass
	public static void startClient() throws Exception {
		server = start();
	}

	/** Logged in as the security manager (once; later tests keep the session). */
	private static void secadmin() throws Exception {
		if (!FrameworkCommandProcessor.getInstance().isLogin()) {
			assertTrue(login("secadmin", "Secure#2024"));
		}
	}

	@Test
	public void a1_sessionQueries() throws Exception {
		secadmin();
		SessionService ss = SessionService.getInstance();
		assertEquals("secadmin", ss.getCurUserName());
		assertTrue(server.adminCommand("sessions").contains(ss.getCurSessionID() + "\tsecadmin\t"));
		assertTrue(ss.isAdminUser("admin"));
		assertFalse(ss.isAdminUser());
		assertTrue(ss.isSecurityMgrGroupUser());
		assertEquals("SMManagers", ss.getSMGroupName());
		assertEquals(16, ss.getCurPwdPolicyMaxLength());
		// no licence can be had
		assertTrue(ss.isSystemRestricted());
	}

	@Test
	public void a2_rights() throws Exception {
		secadmin();
		// the security-manager group has SecurityApplication rights, none on TopologyApplication
		RightInfo has = new RightInfo(RightInfo.APPLICATION, "SecurityApplication", "", "userManage");
		RightInfo lacks = new RightInfo(RightInfo.APPLICATION, "TopologyApplication", "", "view");
		RightInfo unknown = new RightInfo(RightInfo.APPLICATION, "NoSuchApplication", "", "view");
		assertArrayEquals(new boolean[] { true, false, false },
				AuthorizationService.getInstance().checkRight(new RightInfo[] { has, lacks, unknown }));
	}

	@Test
	public void a3_policies() throws Exception {
		secadmin();
		assertEquals(8, PolicyService.getInstance().getPolicyValue("MinPwdLength"));
		server.adminCommand("policy MinPwdLength 10");
		assertEquals(10, PolicyService.getInstance().getPolicyValue("MinPwdLength"));
		server.adminCommand("policy MinPwdLength 8");
	}

	@Test
	public void a4_securityInfo() throws Exception {
		secadmin();
		int session = SessionService.getInstance().getCurSessionID();
		Object[] info = module().getSecurityInfo();
		assertEquals(Arrays.asList("127.0.0.1", String.valueOf(server.getPort()), session),
				Arrays.asList(info[0], info[1], info[2]));
		assertTrue(new String(module().getSecurityToken(), StandardCharsets.UTF_8).startsWith(session + ";"));
		assertEquals("secadmin", SessionService.getInstance().getLMTLoginInfo().getUsername());
	}

	/** olduser (id 5) deleted on the server's console reaches the listener with its id. */
	@Test
	public void a5_userDeletedListener() throws Exception {
		secadmin();
		List<List<Integer>> got = new CopyOnWriteArrayList<>();
		UserChangedListenerHandler.getInstance().addUserChangedListener(ids -> got.add(new ArrayList<>(ids)));
		server.adminCommand("deluser olduser");
		assertTrue("no notifyDeleteUsers", waitFor(() -> !got.isEmpty(), 20000));
		assertEquals(Arrays.asList(Arrays.asList(5)), got);
		UserChangedListenerHandler.getInstance().removeUserChangedListener();
	}

	/** A product's version comparer named in config. */
	public static class VersionHook implements IVersionManager {
		static final List<Object> asked = new CopyOnWriteArrayList<>();

		public int compareVersion(String clientVersion, @SuppressWarnings("rawtypes") ArrayList serverVersions) {
			asked.add(clientVersion);
			asked.add(new ArrayList<Object>(serverVersions));
			return 3;
		}
	}

	@Test
	public void b1_versionComparerHook() throws Exception {
		if (FrameworkCommandProcessor.getInstance().isLogin()) {
			logout();
		}
		String[] ipPort = curIPPort();
		config("ProductVersionCheckClassPath", "ClientVersionCompareClassName", VersionHook.class.getName());
		try {
			assertFalse(module().checkBeforeLogin(ipPort, ipPort[3]));
		} finally {
			config("ProductVersionCheckClassPath", "ClientVersionCompareClassName", "");
		}
		assertEquals(Arrays.asList("V100R001C00", Arrays.asList("V100R001C00")), VersionHook.asked);
		// the comparer's 3 is "client version error"
		String shown = ResourceBundle.getBundle("authentication.Res").getString("ClientVersionErr");
		assertTrue(waitFor(() -> messages.contains(shown), 20000));
		// none named: the platform rule (client version in the server's list)
		assertTrue(module().checkBeforeLogin(ipPort, ipPort[3]));
	}

	/** A product's password check named in config; answers no once, then yes. */
	public static class LoginHook implements ILogin {
		static final List<String> asked = new CopyOnWriteArrayList<>();

		public boolean checkPassword(byte[] pw) {
			asked.add(new String(pw, StandardCharsets.UTF_8));
			return asked.size() > 1;
		}
	}

	/** newuser's first login forces a change; the hook is asked before it is sent, and its no keeps the old password. */
	@Test
	public void b2_firstLoginChangeAsksTheProductHook() throws Exception {
		config("ProductILoginClassPath", "classpath", LoginHook.class.getName());
		answers.add("Yes");
		try {
			FutureTask<Boolean> login = background(() -> login("newuser", "Init@12345"));
			for (int i = 0; i < 2; i++) {
				// the old password is still the right one after the hook's no
				find(JPasswordField.class, "SM_ChangePasswordDlg_oldPasswordField").setText("Init@12345");
				find(JPasswordField.class, "SM_ChangePasswordDlg_newPasswordField").setText("Fresh#2468x");
				find(JPasswordField.class, "SM_ChangePasswordDlg_confirmPasswordField").setText("Fresh#2468x");
				click(find(JButton.class, "SM_ChangePasswordDlg_okButton"));
				final int n = i;
				assertTrue(waitFor(() -> LoginHook.asked.size() > n, 20000));
			}
			assertTrue(login.get(30, TimeUnit.SECONDS));
		} finally {
			config("ProductILoginClassPath", "classpath", "");
			answers.remove("Yes");
		}
		assertEquals(Arrays.asList("Fresh#2468x", "Fresh#2468x"), LoginHook.asked);
		logout();
		assertTrue(login("newuser", "Fresh#2468x"));
		logout();
	}
}
