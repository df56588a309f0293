package com.beldatra.external.sm.client.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.beldatra.external.sm.client.base.common.model.LMTLoginInfo;
import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.external.sm.client.base.product.interfaces.IVersionManager;
import com.beldatra.iview.commstyle.commini.CommStyleInfo;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.sm.client.base.ClientTestSupport;
import com.beldatra.sm.client.base.SecurityBaseModule;
import com.beldatra.sm.client.base.adapt.UserChangedListenerHandler;
import com.beldatra.sm.client.base.config.SecurityConfig;
import com.beldatra.sm.client.base.product.interfaces.ILogin;
import com.beldatra.sm.ds.SmData;
import com.beldatra.sm.ds.SmServer;

/**
 * The public API other products call, from a client logged in (as the security manager
 * "secadmin") through the module, answered against the server replacement's data. The product
 * hooks, which need logins of their own, run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PublicApiTest {
	private static SmServer server;
	private static SmData data;

	@BeforeClass
	public static void start() throws Exception {
		server = ClientTestSupport.start();
		data = server.getData();
	}

	/** Logged in as the security manager (once; later tests keep the session). */
	private static void secadmin() throws Exception {
		if (!FrameworkCommandProcessor.getInstance().isLogin()) {
			assertTrue(ClientTestSupport.login("secadmin", "Secure#2024"));
		}
		assertEquals("secadmin", SessionService.getInstance().getCurUserName());
	}

	private static SecurityBaseModule module() {
		return ClientTestSupport.module();
	}

	private static SmData.Session serverSession(String user) {
		for (SmData.Session s : data.sessions.values()) {
			if (s.user.name.equals(user) && !s.pending) {
				return s;
			}
		}
		return null;
	}

	/** Sets an item of the plugin's securityconfig as the module holds it. */
	private static void config(String pattern, String item, String value) throws Exception {
		Field f = SecurityConfig.class.getDeclaredField("info");
		f.setAccessible(true);
		((CommStyleInfo) f.get(module().getSecurityConfig())).setParasItemValue(pattern, item, value);
	}

	private static Thread background(ThrowingRunnable r, List<Object> out) {
		Thread t = new Thread(() -> {
			try {
				out.add(r.run());
			} catch (Throwable e) {
				out.add(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	interface ThrowingRunnable {
		Object run() throws Exception;
	}

	@Test
	public void a1_sessionQueries() throws Exception {
		secadmin();
		SessionService ss = SessionService.getInstance();
		SmData.Session s = serverSession("secadmin");
		SmData.User u = data.user("secadmin");
		assertEquals(s.id, ss.getCurSessionID());
		assertEquals("secadmin", ss.getCurUserName());
		assertEquals(u.id, ss.getCurUser().id);
		assertTrue(ss.isCurUser("secadmin"));
		assertFalse(ss.isCurUser("SECADMIN"));
		assertEquals(s.terminal, ss.getCurTerminalID());
		assertEquals(s.token, new String(ss.getSecurityToken(), StandardCharsets.UTF_8));
		assertEquals(s.token.split(";")[2], ss.getCommTerminalIP());
		assertEquals("127.0.0.1", ss.getCurServerIP());
		assertEquals(String.valueOf(server.getPort()), ss.getCurServerPort());
		assertTrue(ss.isSystemRestricted());
		// admin user and group: admin (type 1, group Administrators)
		assertFalse(ss.isAdminUser());
		assertTrue(ss.isAdminUser("admin"));
		assertArrayEquals(new boolean[] { true, false }, ss.isAdminUsers(new String[] { "admin", "secadmin" }));
		assertTrue(ss.isAdminUser(data.user("admin").id));
		assertFalse(ss.isAdminUser(u.id));
		assertTrue(ss.isAdminGroupUser("admin"));
		assertFalse(ss.isAdminUserGroup());
		assertTrue(ss.isAdminGroup("Administrators"));
		assertFalse(ss.isAdminGroup("SMManagers"));
		// security-manager group SMManagers: secadmin only
		assertTrue(ss.isSecurityMgrGroupUser());
		assertTrue(ss.hasSMRight());
		assertTrue(ss.isSecurityMgrGroup("SMManagers"));
		assertFalse(ss.isSecurityMgrGroup("Administrators"));
		assertTrue(ss.isSecurityMgrGroup(u.id));
		assertFalse(ss.isSecurityMgrGroup(data.user("admin").id));
		assertArrayEquals(new int[] { 0, 1 }, ss.isSecurityMgrGroupUsers(new int[] { data.user("admin").id, u.id }));
		assertFalse(ss.isSSAUser());
		assertFalse(ss.isSSAUser(u.id));
		assertEquals("admin", ss.getAdminUserName());
		assertEquals("Administrators", ss.getAdminGroupName());
		assertEquals("SMManagers", ss.getSMGroupName());
		assertEquals(data.policies.get("MaxPwdLength").intValue(), ss.getCurPwdPolicyMaxLength());
		assertEquals(Boolean.TRUE, ss.getAuthModeInfo().get("isLocalLoginMode"));

		LMTLoginInfo lmt = ss.getLMTLoginInfo();
		assertTrue(lmt.isSuccess());
		assertEquals("secadmin", lmt.getUsername());
		String auth = new String(lmt.getAuthCode()), ran = new String(lmt.getsRan());
		byte[] d = MessageDigest.getInstance("SHA-256")
				.digest(("secadmin:" + auth + ":" + ran).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : d) {
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), new String(lmt.getDigest()));
	}

	@Test
	public void a2_rights() throws Exception {
		secadmin();
		// secadmin: SecurityApplication rights (SM group), no TopologyApplication right
		RightInfo has = new RightInfo(RightInfo.APPLICATION, "SecurityApplication", "", "userManage");
		RightInfo lacks = new RightInfo(RightInfo.APPLICATION, "TopologyApplication", "", "view");
		RightInfo unknown = new RightInfo(RightInfo.APPLICATION, "NoSuchApplication", "", "view");
		assertArrayEquals(new boolean[] { true, false, false },
				AuthorizationService.getInstance().checkRight(new RightInfo[] { has, lacks, unknown }));
		Object[][] rows = { { RightInfo.APPLICATION, "SecurityApplication", "", "userManage" },
				{ RightInfo.APPLICATION, "TopologyApplication", "", "view" },
				{ RightInfo.MANAGED_OBJECT, "NE", "ne-1", "query" }, { RightInfo.APPLICATION, "NoSuch", "", "x" } };
		assertArrayEquals(new short[] { 1, 0, 0, 0 }, module().checkRight(rows));
		assertArrayEquals(new short[] { 1, 0, 0, 0 }, module().checkRightForSysMonitor(rows));
		assertEquals(0, module().checkRight(null).length);
	}

	@Test
	public void a3_policies() throws Exception {
		secadmin();
		for (String name : new String[] { "MaxPwdLength", "MinPwdLength", "MaxPwdValidDays", "MaxLoginRetryNum",
				"AutoLockMins" }) {
			assertEquals(name, data.policies.get(name).intValue(), PolicyService.getInstance().getPolicyValue(name));
		}
		server.adminCommand("policy MinPwdLength 10");
		assertEquals(10, PolicyService.getInstance().getPolicyValue("MinPwdLength"));
		server.adminCommand("policy MinPwdLength 8");
	}

	@Test
	public void a4_changePasswordDialog() throws Exception {
		secadmin();
		List<Object> out = new CopyOnWriteArrayList<>();
		Thread t = background(() -> {
			OSSDebugGuideAPI.getInstance().openChangePasswordDlg();
			return "closed";
		}, out);
		JDialog dlg = ClientTestSupport.find(JDialog.class, "SM_ChangePasswordDlg");
		assertNotNull("change-password dialog not shown", dlg);
		assertEquals("secadmin", ClientTestSupport.find(JTextField.class, "SM_ChangePasswordDlg_nameField").getText());
		ClientTestSupport.click(ClientTestSupport.find(JButton.class, "SM_ChangePasswordDlg_cancelButton"));
		t.join(20000);
		assertEquals(Arrays.asList("closed"), out);
		assertFalse(dlg.isShowing());
	}

	@Test
	public void a5_securityInfo() throws Exception {
		secadmin();
		SmData.Session s = serverSession("secadmin");
		Object[] info = module().getSecurityInfo();
		assertEquals("127.0.0.1", info[0]);
		assertEquals(String.valueOf(server.getPort()), info[1]);
		assertEquals(s.id, ((Number) info[2]).intValue());
		assertEquals(s.token, new String(module().getSecurityToken(), StandardCharsets.UTF_8));
		// the server's auth conf has SycnRemoteUserGroup 0
		assertFalse(module().isSupportSynchronizeUserGroup());
	}

	/** A user deleted on the server's console reaches the listener with its id. */
	@Test
	public void a6_userDeletedListener() throws Exception {
		secadmin();
		List<List<Integer>> got = new CopyOnWriteArrayList<>();
		UserChangedListenerHandler.getInstance().addUserChangedListener(ids -> got.add(new ArrayList<>(ids)));
		int id = data.user("soonacct").id;
		assertTrue(server.adminCommand("deluser soonacct").startsWith("deleted"));
		assertTrue("no notifyDeleteUsers", ClientTestSupport.waitFor(() -> !got.isEmpty(), 20000));
		assertEquals(Arrays.asList(Arrays.asList(id)), got);
		UserChangedListenerHandler.getInstance().removeUserChangedListener();
	}

	/** ssoLogin's key is the server's: it logs in as a ticket. */
	@Test
	public void b1_ssoLoginKey() throws Exception {
		ClientTestSupport.logout();
		String[] ipPort = ClientTestSupport.curIPPort();
		String key = module().ssoLogin("admin", "Admin@12345".toCharArray(), "localhost", ipPort, ipPort[3]);
		assertNotNull(key);
		assertTrue(ClientTestSupport.login("admin", key, true));
		assertEquals("admin", SessionService.getInstance().getCurUserName());
		ClientTestSupport.logout();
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
	public void c1_versionComparerHook() throws Exception {
		String[] ipPort = ClientTestSupport.curIPPort();
		config("ProductVersionCheckClassPath", "ClientVersionCompareClassName", VersionHook.class.getName());
		try {
			assertFalse(module().checkBeforeLogin(ipPort, ipPort[3]));
		} finally {
			config("ProductVersionCheckClassPath", "ClientVersionCompareClassName", "");
		}
		assertEquals(Arrays.asList("V100R001C00", Arrays.asList("V100R001C00")), VersionHook.asked);
		// the comparer's 3 is "client version error"
		String shown = ResourceBundle.getBundle("authentication.Res").getString("ClientVersionErr");
		assertTrue(ClientTestSupport.waitFor(() -> ClientTestSupport.messages.contains(shown), 20000));
		// none named: the platform rule (client version in the server's list)
		assertTrue(module().checkBeforeLogin(ipPort, ipPort[3]));
		assertEquals(2, VersionHook.asked.size());
	}

	/** A product's password check named in config; answers no once, then yes. */
	public static class LoginHook implements ILogin {
		static final List<String> asked = new CopyOnWriteArrayList<>();
		static final List<Long> pwdChangedWhenAsked = new CopyOnWriteArrayList<>();

		public boolean checkPassword(byte[] pw) {
			asked.add(new String(pw, StandardCharsets.UTF_8));
			pwdChangedWhenAsked.add(data.user("newuser").pwdChanged);
			return asked.size() > 1;
		}
	}

	/** After earlier logins and a logout: the dialog asks the hook only while the login runs. */
	@Test
	public void c2_loginPasswordHook() throws Exception {
		config("ProductILoginClassPath", "classpath", LoginHook.class.getName());
		ClientTestSupport.answers.add("Yes");
		long before = data.user("newuser").pwdChanged;
		List<Object> out = new CopyOnWriteArrayList<>();
		try {
			Thread t = background(() -> ClientTestSupport.login("newuser", "Init@12345"), out);
			for (int i = 0; i < 2; i++) {
				ClientTestSupport.find(JPasswordField.class, "SM_ChangePasswordDlg_oldPasswordField").setText("Init@12345");
				ClientTestSupport.find(JPasswordField.class, "SM_ChangePasswordDlg_newPasswordField").setText("Fresh#2468x");
				ClientTestSupport.find(JPasswordField.class, "SM_ChangePasswordDlg_confirmPasswordField").setText("Fresh#2468x");
				ClientTestSupport.click(ClientTestSupport.find(JButton.class, "SM_ChangePasswordDlg_okButton"));
				final int n = i;
				assertTrue(ClientTestSupport.waitFor(() -> LoginHook.asked.size() > n, 20000));
				if (i == 0) {
					Thread.sleep(1000);
					assertEquals("refused by the hook: no change", before, data.user("newuser").pwdChanged);
				}
			}
			t.join(30000);
		} finally {
			config("ProductILoginClassPath", "classpath", "");
			ClientTestSupport.answers.remove("Yes");
		}
		assertEquals(Arrays.asList(Boolean.TRUE), out);
		assertEquals(Arrays.asList("Fresh#2468x", "Fresh#2468x"), LoginHook.asked);
		assertEquals(Arrays.asList(before, before), LoginHook.pwdChangedWhenAsked);
		assertTrue(data.user("newuser").pwdChanged > before);
		assertTrue(FrameworkCommandProcessor.getInstance().isLogin());
		ClientTestSupport.logout();
	}
}
