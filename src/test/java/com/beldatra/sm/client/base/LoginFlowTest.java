package com.beldatra.sm.client.base;

import static com.beldatra.sm.client.base.ClientTestSupport.*;
import static org.junit.Assert.*;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.ds.SmServer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The login jobs of SecurityBaseModule as the host and the login UI run them, against the server replacement. */
public class LoginFlowTest {
	private static SmServer server;

	@BeforeClass
	public static void startClient() throws Exception {
		server = start();
	}

	@After
	public void logoutIfLoggedIn() throws Exception {
		answers.remove("Yes");
		if (FrameworkCommandProcessor.getInstance().isLogin()) {
			logout();
		}
	}

	private static boolean hasSession(String user) {
		return server.adminCommand("sessions").matches("(?s).*\\t" + user + "\\t.*\\tlive.*");
	}

	private static <T> FutureTask<T> background(Callable<T> c) {
		FutureTask<T> f = new FutureTask<>(c);
		new Thread(f, "test-background").start();
		return f;
	}

	@Test
	public void loginRunsChecksLoginAndPostLogin() throws Exception {
		messages.clear();
		assertTrue(login("admin", "Admin@12345"));
		assertTrue("law notice agreed", messages.contains("LoginUI_AgreeDisAgreeDialog"));
		assertTrue(hasSession("admin"));
		assertEquals("admin", module().getUsername());
		assertTrue(SessionManager.getInstance().isLoginFinished());
		assertTrue(waitFor(() -> String.valueOf(FrameworkUtilities.getMainFrame().getTitle()).contains("127.0.0.1"),
				20000));
	}

	@Test
	public void refusedLoginGivesTheFailureTextAndLocksAfterTheAllowedTries() throws Exception {
		ResCenter res = ResCenter.getInstance();
		for (int i = 1; i <= 3; i++) {
			try {
				login("soonacct", "Wrong@12345");
				fail("login with a wrong password succeeded");
			} catch (AppError e) {
				assertTrue(e.is("SM_LOGIN_FAILURE"));
				String text = SessionManager.getInstance().getLoginError(res, "soonacct", e);
				assertEquals(i < 3 ? res.getString("FailureType_INVALID_PASSWORD")
						: res.getMergeString("FailureType_OVER_MAX_FAILLOGIN2", new String[] { "5" }), text);
			}
		}
		assertFalse(FrameworkCommandProcessor.getInstance().isLogin());
		assertFalse(hasSession("soonacct"));
	}

	@Test
	public void logoutEndsTheServerSession() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		logout();
		assertFalse(hasSession("admin"));
		assertFalse(FrameworkCommandProcessor.getInstance().isLogin());
	}

	@Test
	public void verifyPasswordUnlocksTheTerminalOnlyWithTheRightPassword() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		FrameworkUtilities.getTerminalManager().lock();
		JPasswordField field = find(JPasswordField.class, "Framework_UnlockDialog_Password");
		assertFalse(module().verifyPassword("Wrong@12345".toCharArray()));
		assertTrue(FrameworkUtilities.getTerminalManager().isLocked());
		onEdt(() -> {
			field.setText("Admin@12345");
			return null;
		});
		click(find(JButton.class, "Framework_UnlockDialog_Unlock"));
		assertTrue("unlocked", waitFor(() -> !FrameworkUtilities.getTerminalManager().isLocked(), 20000));
	}

	/** Fills the change-password dialog and presses OK. */
	private static void changeInDialog(String oldPw, String newPw) throws Exception {
		JPasswordField oldField = find(JPasswordField.class, "SM_ChangePasswordDlg_oldPasswordField");
		onEdt(() -> {
			oldField.setText(oldPw);
			find(JPasswordField.class, "SM_ChangePasswordDlg_newPasswordField").setText(newPw);
			find(JPasswordField.class, "SM_ChangePasswordDlg_confirmPasswordField").setText(newPw);
			return null;
		});
		click(find(JButton.class, "SM_ChangePasswordDlg_okButton"));
	}

	@Test
	public void changePasswordThroughItsDialog() throws Exception {
		answers.add("Yes");
		assertTrue(login("secadmin", "Secure#2024"));
		messages.clear();
		FutureTask<Boolean> change = new FutureTask<>(() -> module().changePassword());
		SwingUtilities.invokeLater(change);
		changeInDialog("Secure#2024", "Welcome@123");
		String rule = ResCenter.RES.getString("PwdCanNotInDicDesc");
		assertTrue("policy message shown", waitFor(() -> messages.stream().anyMatch(m -> m.contains(rule)), 20000));
		changeInDialog("Secure#2024", "Fresh$Pass42");
		assertTrue(change.get(30, TimeUnit.SECONDS));
		logout();
		assertTrue(login("secadmin", "Fresh$Pass42"));
	}

	@Test
	public void firstLoginForcesAPasswordChange() throws Exception {
		answers.add("Yes");
		FutureTask<Boolean> login = background(() -> login("newuser", "Init@12345"));
		changeInDialog("Init@12345", "First$Change9");
		assertTrue(login.get(30, TimeUnit.SECONDS));
		logout();
		assertTrue(login("newuser", "First$Change9"));
	}

	@Test
	public void loginBySTWithAKeyFromSsoLogin() throws Exception {
		String[] ipPort = curIPPort();
		String key = module().ssoLogin("admin", "Admin@12345".toCharArray(), "localhost", ipPort, ipPort[3]);
		assertNotNull(key);
		assertTrue(login("admin", key, true));
		assertTrue(hasSession("admin"));
	}

	@Test
	public void sessionLimitOffersTheOtherSessionsAndKicksOut() throws Exception {
		String[] ipPort = curIPPort();
		// a session of operator left open elsewhere: logged in, then the client forgets it
		assertTrue(module().checkBeforeLogin(ipPort, ipPort[3]));
		assertTrue(module().login("operator", "Oper@12345".toCharArray(), "elsewhere", ipPort, ipPort[3]));
		SessionManager.clearInstance();
		FutureTask<Boolean> login = background(() -> login("operator", "Oper@12345"));
		click(find(JButton.class, ResCenter.RES.getString("LoginUserInfoDlg_Continue")));
		assertTrue(login.get(30, TimeUnit.SECONDS));
		assertFalse(server.adminCommand("sessions").contains("elsewhere"));
		assertTrue(hasSession("operator"));
	}
}
