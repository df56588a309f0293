/*
 * Runs the module's login jobs end to end against the SmServer replacement that
 * ClientTestSupport.start opens once per JVM. Tests work the dialogs through find and click or
 * through the background answerer, then read the outcome from the recorded messages, from the
 * client's state, and from the server's "sessions" listing via hasSession. After each test,
 * logoutIfLoggedIn removes the "Yes" and "No" answers that tests add and logs out, so each test
 * begins logged out and no stray answer presses a button in a later dialog.
 */
package com.beldatra.sm.client.base;

import static com.beldatra.sm.client.base.ClientTestSupport.*;
import static org.junit.Assert.*;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.iview.framework.util.FrameworkCommandProcessor;
import com.beldatra.iview.framework.util.FrameworkUtilities;
import com.beldatra.sm.client.base.auth.HistoryLoginInfoDlg;
import com.beldatra.sm.client.base.auth.LoginUserInfoDlg;
import com.beldatra.sm.client.base.auth.ResCenter;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.RpcInvoker;
import com.beldatra.sm.client.base.common.model.LoginRecInfo;
import com.beldatra.sm.ds.SmServer;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The login jobs of SecurityBaseModule as the host and the login UI run them, against the server replacement. */
public class LoginFlowTest {
	/**
	 * This is the same server object that every other test class in the JVM gets from start.
	 */
	private static SmServer server;

	@BeforeClass
	public static void startClient() throws Exception {
		server = start();
	}

	@After
	public void logoutIfLoggedIn() throws Exception {
		answers.removeAll(Arrays.asList("Yes", "No"));
		if (FrameworkCommandProcessor.getInstance().isLogin()) {
			logout();
		}
	}

	private static boolean hasSession(String user) {
		// (?s) lets ".*" run across line breaks in the listing; the pattern needs the user between
		// tabs and then "\tlive" somewhere after it.
		return server.adminCommand("sessions").matches("(?s).*\\t" + user + "\\t.*\\tlive.*");
	}

	@Test
	public void loginRunsChecksLoginAndPostLogin() throws Exception {
		// The messages are cleared so that the check below only sees dialogs answered during this
		// login.
		messages.clear();
		assertTrue(login("admin", "Admin@12345"));
		// When a dialog has no option pane, the answerer records the window name, so the
		// law-notice dialog appears here under its name.
		assertTrue("law notice agreed", messages.contains("LoginUI_AgreeDisAgreeDialog"));
		assertTrue(hasSession("admin"));
		assertEquals("admin", module().getUsername());
		assertTrue(waitFor(() -> String.valueOf(FrameworkUtilities.getMainFrame().getTitle()).contains("127.0.0.1"),
				20000));
	}

	@Test
	public void refusedLoginGivesTheFailureTextAndLocksAfterTheAllowedTries() throws Exception {
		ResCenter res = ResCenter.getInstance();
		// Three wrong tries: the first two must give the invalid-password text, and the third must
		// give the over-maximum text merged with "5".
		for (int i = 1; i <= 3; i++) {
			try {
				login("soonacct", "Wrong@12345");
				fail("login with a wrong password succeeded");
			} catch (AppError e) {
				// getLoginError turns the AppError that login throws into the text the user would
				// see.
				String text = SessionManager.getInstance().getLoginError(res, "soonacct", e);
				assertEquals(i < 3 ? res.getString("FailureType_INVALID_PASSWORD")
						: res.getMergeString("FailureType_OVER_MAX_FAILLOGIN2", new String[] { "5" }), text);
			}
		}
		assertFalse(FrameworkCommandProcessor.getInstance().isLogin());
	}

	@Test
	public void logoutEndsTheServerSession() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		logout();
		// The test checks that logout also ends the session on the server, not only on the client.
		assertFalse(hasSession("admin"));
		assertFalse(FrameworkCommandProcessor.getInstance().isLogin());
	}

	@Test
	public void unlockTakesOnlyTheRightPassword() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		// Locking shows the unlock dialog, and find waits up to 20 s for its password field.
		FrameworkUtilities.getTerminalManager().lock();
		JPasswordField field = find(JPasswordField.class, "Framework_UnlockDialog_Password");
		// The wrong password must be refused while the unlock dialog is still open.
		assertFalse(module().verifyPassword("Wrong@12345".toCharArray()));
		onEdt(() -> {
			field.setText("Admin@12345");
			return null;
		});
		click(find(JButton.class, "Framework_UnlockDialog_Unlock"));
		// The dialog closing is the proof that the right password unlocked the terminal.
		assertTrue("unlocked", waitFor(() -> !field.isShowing(), 20000));
	}

	/** Fills the change-password dialog and presses OK. */
	private static void changeInDialog(String oldPw, String newPw) throws Exception {
		// The old-password field is awaited off the event thread, so by the time the lambda runs
		// the dialog is showing and the two finds inside it return at once.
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
		// The "Yes" answer confirms a prompt during the change; @After removes it.
		answers.add("Yes");
		assertTrue(login("secadmin", "Secure#2024"));
		messages.clear();
		// changePassword runs on the event thread through invokeLater, so the test thread stays
		// free to fill the modal dialog, and change.get collects the result afterwards.
		FutureTask<Boolean> change = new FutureTask<>(() -> module().changePassword());
		SwingUtilities.invokeLater(change);
		// "Welcome@123" is expected to break the dictionary rule, so a second try with the same
		// old password follows once the rule text has been shown.
		changeInDialog("Secure#2024", "Welcome@123");
		String rule = ResCenter.RES.getString("PwdCanNotInDicDesc");
		assertTrue("policy message shown", waitFor(() -> messages.stream().anyMatch(m -> m.contains(rule)), 20000));
		changeInDialog("Secure#2024", "Fresh$Pass42");
		assertTrue(change.get(30, TimeUnit.SECONDS));
		logout();
		assertTrue(login("secadmin", "Fresh$Pass42"));
	}

	/** A ticket from ssoLogin, at operator's one-session limit: Continue kicks the other session out and the ticket logs in. */
	@Test
	public void ticketLoginAtTheSessionLimitKicksTheOtherSessionOut() throws Exception {
		String[] ipPort = curIPPort();
		// ssoLogin returns a ticket that is later passed as the secret with byTicket set to true.
		String key = module().ssoLogin("operator", "Oper@12345".toCharArray(), "localhost", ipPort, ipPort[3]);
		// a session of operator left open elsewhere: logged in, then the client forgets it
		assertTrue(module().checkBeforeLogin(ipPort, ipPort[3]));
		// The terminal name "elsewhere" is what the final check looks for in the server's session
		// listing.
		assertTrue(module().login("operator", "Oper@12345".toCharArray(), "elsewhere", ipPort, ipPort[3]));
		// Clearing the SessionManager makes the client forget this session while the server keeps
		// it, which puts operator at the session limit.
		SessionManager.clearInstance();
		// The login runs in the background because it blocks until the session dialog is answered.
		FutureTask<Boolean> login = background(() -> login("operator", key, true));
		JButton continueButton = find(JButton.class, ResCenter.RES.getString("LoginUserInfoDlg_Continue"));
		// the session the dialog offers to end, with its user's groups
		assertEquals("Operators", RpcInvoker.getInstance().getAllLoginSessions().get(0).getUserGroups());
		click(continueButton);
		assertTrue(login.get(30, TimeUnit.SECONDS));
		assertFalse(server.adminCommand("sessions").contains("elsewhere"));
		assertTrue(hasSession("operator"));
	}

	/** Switch Login Server when no other server is configured: OK asks for a server. */
	@Test
	public void switchServerWithNoOtherServerAsksForOne() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		messages.clear();
		// invokeLater is used because switchLoginServer shows a modal dialog that would block the
		// test thread.
		SwingUtilities.invokeLater(() -> module().switchLoginServer());
		// OK with no server chosen makes the module ask for one, and the answerer records that
		// message and presses its OK.
		click(find(JButton.class, ResCenter.RES.getString("OK")));
		String ask = ResCenter.getInstance().getString("NO_SELECT_SERVER_ITEM");
		assertTrue(waitFor(() -> messages.contains(ask), 20000));
		JButton cancel = find(JButton.class, ResCenter.RES.getString("Cancel"));
		click(cancel);
		assertTrue(waitFor(() -> !cancel.isShowing(), 20000));
	}

	/** Logged out, the login history and the session list cannot be read: both dialogs are built empty and close. */
	@Test
	public void listDialogsBuildEmptyWhenTheListCannotBeRead() throws Exception {
		// With the instance cleared there is no session, so both dialogs must still build when
		// their lists cannot be read.
		SessionManager.clearInstance();
		onEdt(() -> {
			new HistoryLoginInfoDlg(ResCenter.getInstance(), SessionManager.getInstance()).dispose();
			LoginUserInfoDlg sessions = new LoginUserInfoDlg();
			assertFalse(sessions.hasModelData());
			sessions.dispose();
			return null;
		});
	}

	/** The server's listener stops and starts: the reconnect notice comes and goes, and the session goes on. */
	@Test
	public void reconnectKeepsTheSession() throws Exception {
		assertTrue(login("admin", "Admin@12345"));
		// Stopping the listener must bring up the reconnect notice named LoginUI_LogoutDlg.
		server.adminCommand("stop 127.0.0.1");
		JDialog notice = find(JDialog.class, "LoginUI_LogoutDlg");
		assertNotNull(notice);
		server.adminCommand("start 127.0.0.1");
		assertTrue(waitFor(() -> !notice.isShowing(), 30000));
		assertTrue(FrameworkCommandProcessor.getInstance().isLogin());
		// A heartbeat after reconnecting shows that the same session still works on the server.
		RpcInvoker.getInstance().sendHeartBeat();
		assertTrue(hasSession("admin"));
	}

	/** The login history the module reads for the user: a refused, then this login (still open). */
	@Test
	public void loginHistoryEndsWithThisLogin() throws Exception {
		// soonpwd's password expires soon: no change now
		answers.add("No");
		try {
			login("soonpwd", "Wrong@12345");
			fail("login with a wrong password succeeded");
		} catch (AppError expected) {
		}
		assertTrue(login("soonpwd", "Soon@12345"));
		LoginRecInfo[] recs = RpcInvoker.getInstance().getLoginHistory();
		// The last two records are taken, so at least two must exist: the refused try followed by
		// this login.
		LoginRecInfo refused = recs[recs.length - 2], open = recs[recs.length - 1];
		assertFalse(refused.isResult());
		assertTrue(open.isResult());
		assertEquals("soonpwd", open.getUserName());
		assertEquals("127.0.0.1", open.getTerminalIP());
		// An end time of 0 marks the login that is still open.
		assertEquals(0, open.getEndTime());
	}
}
