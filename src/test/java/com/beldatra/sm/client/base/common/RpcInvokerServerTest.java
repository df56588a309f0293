package com.beldatra.sm.client.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldatra.base.rpc.nio.SocketClient;
import com.beldatra.base.rpc.nio.SocketClient.ConnectionStatus;
import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.RpcErrorSecurity;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcRequest;
import com.beldatra.external.sm.client.base.common.model.RightInfo;
import com.beldatra.external.sm.client.base.common.model.UserInfo;
import com.beldatra.sm.client.base.auth.SessionManager;
import com.beldatra.sm.client.base.common.model.LoginRecInfo;
import com.beldatra.sm.client.base.common.model.SessionInfo;
import com.beldatra.sm.client.base.crypt.RSAEncrypt;
import com.beldatra.sm.client.base.event.EventRegisterFactory;
import com.beldatra.sm.client.base.event.IEventHandler;
import com.beldatra.sm.client.base.event.SMEventDispatch;
import com.beldatra.sm.client.base.policy.service.PolicyRpc;
import com.beldatra.sm.client.base.sessionact.ActivateSessionHandler;
import com.beldatra.sm.ds.SmServer;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The module's RPC calls against the SM server replacement, started here on a free loopback port.
 * The calls go through RpcInvoker, PolicyRpc, ActivateSessionRpc/Handler and SMEventDispatch in the
 * order SessionManager.initRpcNamingAddress and SessionManager.login make them. Each test logs in
 * its own user, so the process-wide token is the one of the test running.
 */
public class RpcInvokerServerTest {
	private static final String HOST = "127.0.0.1";
	private static SmServer server;
	private static final RpcInvoker rpc = RpcInvoker.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		server = SmServer.start(0, HOST);
	}

	/** As the login does: SessionManager.initRpcNamingAddress connects, then RSAEncrypt.initRSAPublickey. */
	@Before
	public void connect() throws Exception {
		assertNotNull(SessionManager.getInstance().initRpcNamingAddress(HOST, String.valueOf(server.getPort()), false));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The login request as SessionManager.login sends it: password through CryptUtil.transferPassword. */
	private static Map<String, Object> login(String user, String password) throws Exception {
		return rpc.login(user, CryptUtil.transferPassword(password.toCharArray()), HOST, 0);
	}

	private static AppError loginFailure(String user, String password, String type) throws Exception {
		try {
			login(user, password);
		} catch (SmAppError e) {
			assertTrue(e.getName(), e.is("SM_LOGIN_FAILURE"));
			assertEquals(type, e.getDetail("type"));
			return e;
		}
		throw new AssertionError("login of " + user + " with " + password + " succeeded");
	}

	private static int sessionId(Map<String, Object> login) {
		return ((SessionInfo) login.get("SessionInfo")).getSessionID();
	}

	private static <T> T poll(BlockingQueue<T> q, String what) throws InterruptedException {
		T t = q.poll(20, TimeUnit.SECONDS);
		assertNotNull("no " + what + " within 20 s", t);
		return t;
	}

	/** Connected (see connect), the public key fetched again; a login encrypted with it is taken. */
	@Test
	public void connectFetchKeyAndLogin() throws Exception {
		assertTrue(RSAEncrypt.getInstance().initRSAPublickey());
		Map<String, Object> r = login("admin", "Admin@12345");
		assertEquals(0, r.get("loginCase"));
		assertEquals(7, new String((byte[]) r.get("token")).split(";").length);
		assertEquals("admin", ((SessionInfo) r.get("SessionInfo")).getUserName());
		assertTrue(rpc.getLoginUserInfo((UserInfo) r.get("UserInfo")).isAdmin());
	}

	/** A wrong password is type 1; the allowed failures (MaxLoginRetryNum 3) used up lock: type 6, even with the right one. */
	@Test
	public void wrongPasswordThenLocked() throws Exception {
		loginFailure("soonacct", "Wrong@12345", "1");
		loginFailure("soonacct", "Wrong@12345", "1");
		assertEquals("3:5", loginFailure("soonacct", "Wrong@12345", "6").getDetail("reason"));
		loginFailure("soonacct", "Acct@12345", "6");
	}

	/** operator may have one session: the second login is loginCase 2, kicks the first out and logs in again. */
	@Test
	public void sessionLimitAndKickOut() throws Exception {
		Map<String, Object> first = login("operator", "Oper@12345");
		byte[] firstToken = (byte[]) first.get("token");
		assertEquals(2, login("operator", "Oper@12345").get("loginCase"));
		List<SessionInfo> sessions = rpc.getAllLoginSessions();
		assertEquals(1, sessions.size());
		assertEquals(sessionId(first), sessions.get(0).getSessionID());
		assertEquals(0, rpc.logoutOtherBySessionid(sessionId(first)));
		assertEquals(0, login("operator", "Oper@12345").get("loginCase"));
		rpc.sendHeartBeat();
		rpc.logout();
		rpc.setCurrentSession(firstToken);
		try {
			rpc.sendHeartBeat();
			fail("the kicked-out session still works");
		} catch (RpcErrorSecurity e) {
			assertEquals("9:0", e.getMessage());
		}
	}

	/** modifyPassword under a policy read through PolicyRpc: too short is refused by name, a good one is taken. */
	@Test
	public void modifyPasswordPolicy() throws Exception {
		login("soonpwd", "Soon@12345");
		String min = null;
		for (Object[] p : PolicyRpc.getInstance().getPolicy()) {
			min = "MinPwdLength".equals(p[0]) ? (String) p[1] : min;
		}
		assertEquals("8", min);
		byte[] old = CryptUtil.transferPassword("Soon@12345".toCharArray());
		try {
			rpc.modifyPassword("soonpwd", HOST, old, CryptUtil.transferPassword("Ab#1xyz".toCharArray()));
			fail("a 7-character password was taken");
		} catch (SmAppError e) {
			assertTrue(e.getName(), e.is("SM_PWD_POLICY_CHECK_ERR"));
			assertEquals("MinPwdLength", e.getDetail("policyname"));
		}
		rpc.modifyPassword("soonpwd", HOST, old, CryptUtil.transferPassword("Brisk#7284q".toCharArray()));
		loginFailure("soonpwd", "Soon@12345", "1");
		assertEquals(0, login("soonpwd", "Brisk#7284q").get("loginCase"));
	}

	/** checkRight: secadmin (security-manager group) has userManage but not topology modify. */
	@Test
	public void checkRight() throws Exception {
		login("secadmin", "Secure#2024");
		int[] r = rpc.checkRight(new RightInfo[] {new RightInfo("APPLICATION", "SecurityApplication", "", "userManage"),
				new RightInfo("APPLICATION", "TopologyApplication", "", "modify")});
		assertEquals(2, r.length);
		assertEquals(1, r[0]);
		assertNotEquals(1, r[1]);
	}

	/** getLoginRec: the failed and the succeeded login of this user come back as LoginRecInfo rows. */
	@Test
	public void loginHistory() throws Exception {
		loginFailure("newuser", "Wrong@12345", "1");
		login("newuser", "Init@12345");
		LoginRecInfo[] recs = rpc.getLoginHistory();
		assertEquals(2, recs.length);
		assertFalse(recs[0].isResult());
		assertTrue(recs[1].isResult());
		assertEquals(0, recs[1].getEndTime());
		assertEquals("newuser", recs[1].getUserName());
		assertEquals(HOST, recs[1].getTerminalIP());
	}

	/** An admin "msg" on the server (2:23) reaches the handler registered through EventRegisterFactory. */
	@Test
	public void pushedEventReachesHandler() throws Exception {
		int id = sessionId(login("admin", "Admin@12345"));
		BlockingQueue<RpcEvent> got = new LinkedBlockingQueue<>();
		IEventHandler h = e -> got.add(e);
		EventRegisterFactory.create().register("2:23", h);
		SMEventDispatch.getInstance().setCurSessionId(id);
		SMEventDispatch.getInstance().start();
		GuiUtilForBase.isLoginFinished = true;
		try {
			server.adminCommand("msg " + id + " maintenance at noon");
			DataRecord row = poll(got, "2:23 event").getMessage().getTable("ADDITIONAL").get(0);
			assertEquals("maintenance at noon", row.get("strMsg"));
			assertEquals(id, row.getIntArray("lstRevcSessionID")[0]);
		} finally {
			SMEventDispatch.getInstance().stop();
			EventRegisterFactory.create().unRegisterHandler("2:23", h);
		}
	}

	/** The listener stopped and started again: BROKEN, RESUMED, and the resume action's activateSession is true. */
	@Test
	public void activateSessionAfterResume() throws Exception {
		byte[] token = (byte[]) login("admin", "Admin@12345").get("token");
		ActivateSessionHandler h = ActivateSessionHandler.createAndRegisterActivateSessionHandler(token);
		BlockingQueue<Boolean> activated = new LinkedBlockingQueue<>();
		RpcRequest.getSocketClient().setResumeAction(() -> {
			boolean ok = h.activateSession();
			activated.add(ok);
			return ok;
		});
		BlockingQueue<ConnectionStatus> statuses = new LinkedBlockingQueue<>();
		SocketClient.ConnectionStatusListener l = new SocketClient.ConnectionStatusListener() {
			public void statusChange(URI uri, ConnectionStatus s) {
				statuses.add(s);
			}
			public void connectionBroken(URI uri) {
			}
			public void connectionResumed(URI uri) {
			}
			public void reconnectCountout(URI uri) {
			}
			public void restartService(URI uri) {
			}
		};
		RpcRequest.getSocketClient().addConnectionStatusListener(l);
		try {
			server.adminCommand("stop " + HOST);
			assertEquals(ConnectionStatus.BROKEN, poll(statuses, "status"));
			server.adminCommand("start " + HOST);
			assertEquals(ConnectionStatus.RESUMED, poll(statuses, "status"));
			assertTrue(poll(activated, "activateSession"));
			rpc.sendHeartBeat();
		} finally {
			RpcRequest.getSocketClient().removeConnectionStatusListener(l);
			RpcRequest.getSocketClient().setResumeAction(null);
		}
	}

}
