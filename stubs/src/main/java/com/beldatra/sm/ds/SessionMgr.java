// Stand-in for the SM server's session manager and heartbeat manager (login, tokens, sessions, system mode, history).
package com.beldatra.sm.ds;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.sm.ds.SmData.LoginRec;
import com.beldatra.sm.ds.SmData.Session;
import com.beldatra.sm.ds.SmData.User;
import com.beldatra.sm.ds.SmServer.Ctx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Commands sm.ds.base.sessionmgr.* and sm.ds.base.heartbeatmgr.sendHeartBeat. */
final class SessionMgr {
	static final int SSO_KEY_MILLIS = 5 * 60 * 1000;
	private final SmServer server;
	private final SmData data;
	/** the session that holds single-user mode */
	Session holder;
	private ScheduledFuture<?> pendingSwitch;
	/** single-sign-on keys: key -> {user name, expiry} */
	private final Map<String, Object[]> ssoKeys = new LinkedHashMap<>();

	SessionMgr(SmServer server) {
		this.server = server;
		this.data = server.data;
	}

	long timeoutMillis() {
		return Integer.getInteger("sm.sessionTimeout", data.intProp("system.sessionTimeoutSeconds", 300)) * 1000L;
	}

	RpcMessage handle(Ctx c, String name) throws Exception {
		RpcMessage r = new RpcMessage();
		switch (name) {
		case "login":
			return c.req.containsKey("username") ? login(c, false) : loginReply(c.session(), 0, c.now);
		case "cspSSOLogin":
			return login(c, true);
		case "ssoLogin":
			return ssoLogin(c);
		case "logout":
			logout(c.session(true), c.now);
			return r;
		case "getSession":
			sessionFields(r, c.session(), false);
			return r;
		case "getSystemMode":
			r.put("SystemMode", data.systemMode);
			return r;
		case "setSystemMode":
			setSystemMode(c, c.req.getInt("systemMode"), c.req.getInt("waitSec"));
			return r;
		case "cancelSystemMode":
			cancelSystemMode(c.session());
			return r;
		case "unlockTerminal":
			unlock(c);
			return r;
		case "getLoginRec":
			SmServer.put(r, loginRecs(c.session().user.name, c.now));
			return r;
		case "getAllLoginSessions":
			SmServer.put(r, sessionTable(c.session(true)));
			return r;
		case "logoutOtherBySessionid":
			r.put("result", kick(c.session(true), c.req.getInt("sessionId"), c.now));
			return r;
		case "activateSession":
			Session s = c.session();
			s.listener = c.conn == null ? s.listener : c.conn.getServer().getHost();
			r.put("bActivate", true);
			return r;
		case "getKey":
			Session hs = c.session();
			hs.helpKey = SmData.randomHex(16);
			r.put("key", hs.helpKey);
			return r;
		case "getLMTLoginInfo":
			return lmtLoginInfo(c);
		case "sendHeartBeat":
			c.session();
			return r;
		default:
			return null;
		}
	}

	// ---- login ----

	AppError loginFailure(int type, String... details) {
		AppError e = SmServer.error("SM_LOGIN_FAILURE", details);
		e.addDetail("type", String.valueOf(type));
		e.addDetail("errorCode", "7");
		e.addDetail("authMode", String.valueOf(data.authMode));
		return e;
	}

	private RpcMessage login(Ctx c, boolean byTicket) throws AppError {
		String name = c.req.getString("username");
		String terminal = c.req.containsKey("terminal") ? c.req.getString("terminal") : c.ip();
		// a token left from a loginCase-2 reply is replaced by this attempt
		Session old = c.token == null ? null : data.sessions.get(c.token);
		if (old != null && old.pending) {
			data.sessions.remove(old.token);
		}
		User u = data.user(name);
		if (u == null) {
			failed(name, c.ip(), c.now, "unknown user");
			throw loginFailure(0);
		}
		checkAccount(u, c.ip(), c.now);
		String key = byTicket ? server.decrypt(c.req.getByteArray("st")) : null;
		if (byTicket) {
			Object[] sso = key == null ? null : ssoKeys.get(key);
			if (sso == null || !u.name.equals(sso[0]) || (Long) sso[1] < c.now) {
				failed(u.name, c.ip(), c.now, "invalid ticket");
				throw loginFailure(1);
			}
		} else {
			checkPassword(u, server.decrypt(c.req.getByteArray("password")), c.ip(), c.now, true);
		}
		if (data.systemMode == 0 && !(holder == null ? data.isAdminUser(u) || data.isAdminGroupUser(u) : holder.user == u)) {
			failed(u.name, c.ip(), c.now, "single-user mode");
			throw holder == null ? loginFailure(11)
					: loginFailure(11, "flag", "1", "username", holder.user.name, "userIP", holder.clientIp);
		}
		int max = data.intProp("system.maxLoginClient", 0);
		boolean pending = (u.maxOnline > 0 && data.liveSessions(u) >= u.maxOnline)
				|| (max > 0 && data.liveSessions(null) >= max);
		Session s = newSession(u, c, terminal, c.req.getInt("clientType"), pending);
		if (!pending) {
			// a ticket is used up only by a login that gets a session
			ssoKeys.remove(key);
			u.loginTime = c.now;
			u.terminal = terminal;
			LoginRec rec = rec(u.name, c.ip(), c.now, true, byTicket ? "single sign-on login" : "login succeeded");
			s.rec = rec;
		}
		SmServer.LOG.info("login " + u.name + " from " + c.ip() + " session " + s.id + (pending ? " (over the limit)" : ""));
		return loginReply(s, pending ? 2 : 0, c.now);
	}

	/** Account state checks before the credential: locked, disabled, failure lock, validity window. */
	private void checkAccount(User u, String ip, long now) throws AppError {
		if (u.locked || u.disabled) {
			failed(u.name, ip, now, u.locked ? "account locked" : "account disabled");
			throw loginFailure(14);
		}
		if (u.lockUntil > now) {
			failed(u.name, ip, now, "locked after failed logins");
			long min = u.lockUntil == Long.MAX_VALUE ? -1 : (u.lockUntil - now + 59999) / 60000;
			throw loginFailure(6, "reason", data.policy("MaxLoginRetryNum") + ":" + min);
		}
		if (now < u.accountStart || now > u.accountEnd) {
			failed(u.name, ip, now, "outside the account validity");
			throw loginFailure(2);
		}
	}

	/**
	 * Checks a password; a wrong one counts, and the account is locked when the policy's allowed
	 * attempts are used up (type 6), otherwise type 1 with reason "remaining attempts:unlock minutes".
	 */
	private void checkPassword(User u, String pwd, String ip, long now, boolean record) throws AppError {
		if (u.checkPassword(pwd)) {
			u.failCount = 0;
			u.lockUntil = 0;
			return;
		}
		int max = data.policy("MaxLoginRetryNum");
		int unlockMin = data.policy("AutoUnlockTime");
		boolean lockable = max > 0 && !(data.isAdminUser(u) && data.policy("SuperUserNotAllowLocked") >= 0);
		u.failCount++;
		if (lockable && u.failCount >= max) {
			u.failCount = 0;
			u.lockUntil = unlockMin <= 0 ? Long.MAX_VALUE : now + unlockMin * 60000L;
			if (record) {
				failed(u.name, ip, now, "wrong password, account locked");
			}
			throw loginFailure(6, "reason", max + ":" + (unlockMin <= 0 ? -1 : unlockMin));
		}
		if (record) {
			failed(u.name, ip, now, "wrong password");
		}
		throw loginFailure(1, "reason", (lockable ? max - u.failCount : -1) + ":" + (unlockMin <= 0 ? -1 : unlockMin));
	}

	private Session newSession(User u, Ctx c, String terminal, int clientType, boolean pending) {
		Session s = new Session();
		s.id = data.nextSessionId++;
		s.user = u;
		s.clientIp = c.ip();
		s.terminal = terminal == null || terminal.isEmpty() ? s.clientIp : terminal;
		s.clientType = clientType;
		s.pending = pending;
		s.start = c.now;
		s.lastActive = c.now;
		s.listener = c.conn == null ? "" : c.conn.getServer().getHost();
		// 7 fields: session id; nonce; client IP as seen here; terminal; user; login time (s); client type
		s.token = String.join(";", String.valueOf(s.id), SmData.randomHex(16), field(s.clientIp), field(s.terminal),
				field(u.name), String.valueOf(c.now / 1000), String.valueOf(clientType));
		data.sessions.put(s.token, s);
		return s;
	}

	private static String field(String v) {
		return v == null || v.isEmpty() ? "-" : v.replace(';', '_');
	}

	/** The reply of login / cspSSOLogin / login-info. */
	RpcMessage loginReply(Session s, int loginCase, long now) {
		RpcMessage m = new RpcMessage();
		m.put("token", s.token.getBytes(StandardCharsets.UTF_8));
		m.put("SystemMode", data.systemMode);
		m.put("isEmergencyMode", data.boolProp("system.emergencyMode"));
		sessionFields(m, s, true);
		// no licence can be had, so the system is always licence-restricted
		m.put("isRestrict", true);
		m.put("backendCurrentData", now);
		SmServer.put(m, server.userMgr.userTable("UserInfo", false, s.user));
		int[] st = server.userMgr.pwdStatus(s.user, now);
		m.put("PasswordExpiryDays", st[0]);
		m.put("pwdStatus", st[1]);
		m.put("authMode", data.authMode);
		m.put("isShowLoginUserName", Boolean.valueOf(data.boolProp("system.showLoginUserName")));
		m.put("loginCase", loginCase);
		return m;
	}

	void sessionFields(RpcMessage m, Session s, boolean authType) {
		m.put("userGroups", data.groupNames(s.user));
		m.put("sessionID", s.id);
		m.put("sessionStartDateTime", (int) (s.start / 1000));
		m.put("state", s.pending ? 1 : 0);
		m.put("terminalID", s.terminal);
		m.put("userName", s.user.name);
		if (authType) {
			m.put("userAuthType", 0);
		}
	}

	private LoginRec rec(String user, String ip, long now, boolean ok, String status) {
		LoginRec r = new LoginRec();
		r.userName = user;
		r.terminalIP = ip;
		r.start = now;
		r.result = ok;
		r.status = status;
		if (!ok) {
			r.end = now;
			r.resultDescription = status;
		}
		data.addRec(r);
		return r;
	}

	private void failed(String user, String ip, long now, String why) {
		rec(user, ip, now, false, why);
	}

	private RpcMessage ssoLogin(Ctx c) throws AppError {
		User u = data.user(c.req.getString("username"));
		if (u == null) {
			throw loginFailure(0);
		}
		checkAccount(u, c.ip(), c.now);
		checkPassword(u, server.decrypt(c.req.getByteArray("password")), c.ip(), c.now, true);
		for (Iterator<Object[]> it = ssoKeys.values().iterator(); it.hasNext();) {
			if ((Long) it.next()[1] < c.now) {
				it.remove();
			}
		}
		String key = SmData.randomHex(20);
		ssoKeys.put(key, new Object[] {u.name, c.now + SSO_KEY_MILLIS});
		RpcMessage r = new RpcMessage();
		r.put("key", key);
		r.put("isoversession", u.maxOnline > 0 && data.liveSessions(u) >= u.maxOnline ? 1 : 0);
		return r;
	}

	void logout(Session s, long now) {
		end(s, 3, "logout", now);
		SmServer.LOG.info("logout " + s.user.name + " session " + s.id);
	}

	/** Ends a session (and single-user mode's hold on it). */
	void end(Session s, int invalidType, String why, long now) {
		data.endSession(s, invalidType, why, now);
		if (holder == s) {
			holder = null;
		}
	}

	/** Ends the user's sessions but the one given. */
	void endSessions(User u, Session except, int type, String why, long now) {
		for (Session s : new ArrayList<>(data.sessions.values())) {
			if (s.user == u && s != except) {
				end(s, type, why, now);
			}
		}
	}

	void expireIdle(long now) {
		long limit = timeoutMillis();
		for (Session s : new ArrayList<>(data.sessions.values())) {
			if (now - s.lastActive > limit) {
				end(s, 3, "session timeout", now);
			}
		}
	}

	// ---- system mode ----

	private void setSystemMode(Ctx c, int mode, int waitSec) throws AppError {
		Session s = c.session();
		if (!data.isAdminUser(s.user) && !data.isAdminGroupUser(s.user)) {
			throw SmServer.error("SM_EXCEED_RIGHT", "errorCode", "10");
		}
		if (mode == 0) {
			if (data.systemMode == 0 || pendingSwitch != null) {
				throw SmServer.error("SM_CHANGE_MODE_FORBIDDEN");
			}
			if (waitSec < 0) {
				throw SmServer.error("SM_INVALID_TIME");
			}
			RpcMessage e = SmServer.event(2, 7, s.id);
			e.put("Description", "maintenance mode");
			e.put("Additional", waitSec);
			server.push(e);
			if (waitSec == 0) {
				toSingleUser(s);
			} else {
				pendingSwitch = server.timer.schedule(() -> {
					synchronized (data) {
						pendingSwitch = null;
						if (data.sessions.containsValue(s)) {
							// the event of a switch with no wait, so the other clients exit
							e.put("Additional", 0);
							server.push(e);
							toSingleUser(s);
						}
					}
				}, waitSec, TimeUnit.SECONDS);
			}
		} else if (mode == 1) {
			if (data.systemMode == 1) {
				throw SmServer.error("SM_CHANGE_MODE_FORBIDDEN");
			}
			data.systemMode = 1;
			holder = null;
		} else {
			throw SmServer.error("BAD_PARAM");
		}
	}

	/** Only the caller's session stays; every other session's token becomes invalid with type 1. */
	private void toSingleUser(Session s) {
		data.systemMode = 0;
		holder = s;
		long now = System.currentTimeMillis();
		for (Session o : new ArrayList<>(data.sessions.values())) {
			if (o != s) {
				end(o, 1, "system switched to single-user mode", now);
			}
		}
		SmServer.LOG.info("single-user mode held by session " + s.id);
	}

	private void cancelSystemMode(Session s) {
		if (pendingSwitch != null) {
			pendingSwitch.cancel(false);
			pendingSwitch = null;
			RpcMessage e = SmServer.event(2, 7, s.id);
			e.put("Description", "cancel mode");
			server.push(e);
		}
	}

	// ---- unlock, history, sessions ----

	private void unlock(Ctx c) throws AppError {
		Session s = c.session();
		User u = data.user(c.req.getString("username"));
		if (u == null) {
			throw loginFailure(0);
		}
		if (u != s.user && !data.isAdminUser(u) && !data.isAdminGroupUser(u)) {
			throw SmServer.error("SM_EXCEED_RIGHT", "errorCode", "10");
		}
		checkAccount(u, c.ip(), c.now);
		checkPassword(u, server.decrypt(c.req.getByteArray("password")), c.ip(), c.now, false);
	}

	private DataTable loginRecs(String user, long now) {
		DataTable t = SmServer.table("LoginRec", "duration", "endTime", "opType", "result", "resultDescription", "startTime",
				"status", "terminalIP", "userName");
		for (LoginRec r : data.loginRecs) {
			if (r.userName != null && r.userName.equalsIgnoreCase(user)) {
				int start = (int) (r.start / 1000), end = (int) (r.end / 1000);
				t.add(new Object[] {r.end == 0 ? (int) (now / 1000) - start : end - start, end, r.opType, r.result,
						r.resultDescription, start, r.status, r.terminalIP, r.userName});
			}
		}
		return t;
	}

	/** The sessions the caller may end: its user's sessions, or all of them for the admin group or when the global limit is met. */
	private List<Session> visible(Session caller) {
		boolean all = data.isAdminUser(caller.user) || data.isAdminGroupUser(caller.user)
				|| (caller.pending && !(caller.user.maxOnline > 0 && data.liveSessions(caller.user) >= caller.user.maxOnline));
		List<Session> list = new ArrayList<>();
		for (Session s : data.sessions.values()) {
			if (s != caller && !s.pending && (all || s.user == caller.user)) {
				list.add(s);
			}
		}
		return list;
	}

	private DataTable sessionTable(Session caller) {
		DataTable t = SmServer.table("SessionInfo", "sessionID", "userName", "state", "sessionStartDateTime", "terminalID",
				"userGroups");
		for (Session s : visible(caller)) {
			t.add(new Object[] {s.id, s.user.name, 0, (int) (s.start / 1000), s.terminal, data.groupNames(s.user)});
		}
		return t;
	}

	/** Ends another session; its token becomes invalid with type 0 and 2:25 tells its client. */
	int kick(Session caller, int sessionId, long now) throws AppError {
		Session target = data.sessionById(sessionId);
		if (target == null || target.pending) {
			return 1;
		}
		if (!visible(caller).contains(target)) {
			throw SmServer.error("SM_EXCEED_RIGHT", "errorCode", "10");
		}
		end(target, 0, "kicked out by " + caller.user.name, now);
		RpcMessage e = SmServer.event(2, 25, caller.id);
		e.put("Description", "SM_LOGOUT_KICK_OUT_BY_OTHER_USER");
		e.put("logoutSessionID", target.id);
		e.put("exeUserName", caller.user.name);
		server.push(e);
		return 0;
	}

	// ---- LMT one-time login material ----

	private RpcMessage lmtLoginInfo(Ctx c) throws Exception {
		Session s = c.session();
		byte[] key = server.decryptBytes(c.req.getByteArray("dynamickey"));
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
			throw SmServer.error("SM_BUILD_LMT_ONE_TIME_KEY_FAILED");
		}
		String sRan = SmData.randomHex(16);
		s.lmtAuthCode = SmData.randomHex(16);
		byte[] d = MessageDigest.getInstance("SHA-256")
				.digest((s.user.name + ":" + s.lmtAuthCode + ":" + sRan).getBytes(StandardCharsets.UTF_8));
		StringBuilder digest = new StringBuilder();
		for (byte b : d) {
			digest.append(String.format("%02x", b));
		}
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// each field: Base64 text (ASCII bytes) of the AES ciphertext of the UTF-8 value, as ClientUtil reads it
		Base64.Encoder b64 = Base64.getEncoder();
		RpcMessage r = new RpcMessage();
		r.put("authCode", b64.encode(aes.doFinal(s.lmtAuthCode.getBytes(StandardCharsets.UTF_8))));
		r.put("digest", b64.encode(aes.doFinal(digest.toString().getBytes(StandardCharsets.UTF_8))));
		r.put("sRan", b64.encode(aes.doFinal(sRan.getBytes(StandardCharsets.UTF_8))));
		return r;
	}
}
