// Stand-in for the SM server's user manager (accounts, groups, password status, password change with the server's policies).
package com.beldatra.sm.ds;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.sm.ds.SmData.Session;
import com.beldatra.sm.ds.SmData.User;
import com.beldatra.sm.ds.SmServer.Ctx;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;

/** Commands sm.ds.base.usermgr.*. */
final class UserMgr {
	static final String SPECIAL = "`~!@#$%^&*()_+-={}|[]\\:\";'<>?,./ ";
	static final String[] USER_COLUMNS = {"id", "username", "desc", "userType", "password", "startloginDurationDate",
			"endloginDurationDate", "startloginDurationTime", "endloginDurationTime", "durationWeekDays", "accountValidFlag",
			"ignoreDurationFlag", "lockFlag", "pwdValidDays", "online", "loginTime", "logoutTime", "terminal",
			"pwdChangeDate", "pwdStatus", "inactiveTime", "isAutoLogout", "fullname", "maxOnlineCount",
			"isStartInactivePolicy", "inactivePolicyAction", "inactivePolicyDay"};
	/** the end shown for an account that never ends */
	static final long NO_END = new GregorianCalendar(2099, 11, 31, 23, 59, 59).getTimeInMillis();
	private final SmServer server;
	private final SmData data;

	UserMgr(SmServer server) {
		this.server = server;
		this.data = server.data;
	}

	RpcMessage handle(Ctx c, String name) throws Exception {
		RpcMessage r = new RpcMessage();
		switch (name) {
		case "getAccountInfo":
			c.session();
			User u = c.req.containsKey("userid") ? data.users.get(c.req.getInt("userid")) : data.user(c.req.getString("username"));
			if (u == null) {
				throw SmServer.error("BAD_PARAM", "reason", "no such user");
			}
			SmServer.put(r, userTable("UserInfo", false, u));
			return r;
		case "getAllUserInfo":
			Session s = c.session();
			boolean all = !c.req.getBoolean("bNeedCheckRight") || data.isAdminUser(s.user) || data.isAdminGroupUser(s.user)
					|| data.isSmGroupUser(s.user);
			SmServer.put(r, userTable("alluserinfos", true, all ? data.users.values().toArray(new User[0]) : new User[] {s.user}));
			return r;
		case "getGroupsByUser":
			c.session();
			User g = data.users.get(c.req.getInt("userid"));
			r.put("groupids", g == null ? new int[0] : g.groups.stream().mapToInt(Integer::intValue).toArray());
			return r;
		case "getPasswordStatus":
			r.put("passwordStatus", pwdStatus(c.session().user, c.now)[1]);
			return r;
		case "isPWDMustChanged":
			c.session();
			User p = data.user(c.req.getString("username"));
			if (p == null) {
				throw SmServer.error("BAD_PARAM", "reason", "no such user");
			}
			int[] st = pwdStatus(p, c.now);
			r.put("PasswordExpiryDays", st[0]);
			r.put("pwdStatus", st[1]);
			return r;
		case "modifyPassword":
			modifyPassword(c);
			return r;
		case "resetPassword":
			resetPassword(c);
			return r;
		default:
			return null;
		}
	}

	/** {PasswordExpiryDays, pwdStatus}: 1 must change, 2 expired, 0 with the days left (1000 = no hint). */
	int[] pwdStatus(User u, long now) {
		if (u.mustChange) {
			return new int[] {1000, 1};
		}
		int max = data.policy("MaxPwdValidDays");
		if (max <= 0 || u.type == 2 || u.type == 3) {
			return new int[] {1000, 0};
		}
		long left = u.pwdChanged + max * SmData.DAY - now;
		if (left < 0) {
			return new int[] {0, 2};
		}
		int days = (int) ((left + SmData.DAY - 1) / SmData.DAY);
		return new int[] {days <= data.policy("PwdExpireTipDays") ? days : 1000, 0};
	}

	DataTable userTable(String name, boolean extra, User... users) {
		String[] cols = extra ? USER_COLUMNS : java.util.Arrays.copyOf(USER_COLUMNS, 22);
		DataTable t = SmServer.table(name, cols);
		long now = System.currentTimeMillis();
		for (User u : users) {
			Date start = new Date(u.accountStart), end = new Date(u.accountEnd == Long.MAX_VALUE ? NO_END : u.accountEnd);
			Object[] row = {u.id, u.name, u.desc, u.type, new byte[0], start, end, start, end, new int[] {1, 1, 1, 1, 1, 1, 1},
					!u.disabled, true, u.locked || u.lockUntil > now, data.policy("MaxPwdValidDays"), data.liveSessions(u) > 0,
					u.loginTime, u.logoutTime, u.terminal, u.pwdChanged, pwdStatus(u, now)[1], u.inactiveMinutes,
					u.inactiveMinutes > 0, u.fullName, u.maxOnline, data.policy("UserInvalidPolicy") > 0, 0,
					data.policy("MaxNoLoginDays")};
			t.add(extra ? row : java.util.Arrays.copyOf(row, 22));
		}
		return t;
	}

	/** Reads a password field: RSA for user types 0, 1 and 3, plain UTF-8 bytes for the others. */
	private String password(User u, byte[] b) {
		if (u.type == 0 || u.type == 1 || u.type == 3) {
			return server.decrypt(b);
		}
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	private void modifyPassword(Ctx c) throws AppError {
		Session s = c.session();
		User u = data.user(c.req.getString("username"));
		if (u == null) {
			throw SmServer.error("BAD_PARAM", "reason", "no such user");
		}
		if (u.type == 3 || (u != s.user && !data.isAdminUser(s.user) && !data.isAdminGroupUser(s.user) && !data.isSmGroupUser(s.user))) {
			throw SmServer.error("SM_FORBIT_CHANGE", "errorCode", "2");
		}
		String old = password(u, c.req.getByteArray("oldPassword"));
		String pwd = password(u, c.req.getByteArray("newPassword"));
		if (!u.checkPassword(old)) {
			throw SmServer.error("SM_WRONG_PASSWORD", "errorCode", "8");
		}
		int minDays = data.policy("MinPwdValidDays");
		if (minDays > 0 && pwdStatus(u, c.now)[1] == 0 && c.now - u.pwdChanged < minDays * SmData.DAY) {
			throw policyError("MinPwdValidDays");
		}
		String failed = checkPolicies(u, pwd, old, c.now);
		if (failed != null) {
			throw policyError(failed);
		}
		u.setPassword(pwd, c.now);
		u.mustChange = false;
		SmServer.LOG.info("password of " + u.name + " changed by session " + s.id);
		server.push(passwordEvent(2, 22, s.id, "modify password", u));
		server.sessionMgr.endSessions(u, s, 3, "password changed", c.now);
	}

	private void resetPassword(Ctx c) throws AppError {
		Session s = c.session();
		if (!data.isAdminUser(s.user) && !data.isAdminGroupUser(s.user) && !data.isSmGroupUser(s.user)) {
			throw SmServer.error("SM_EXCEED_RIGHT", "errorCode", "10");
		}
		User u = data.user(c.req.getString("username"));
		if (u == null) {
			throw SmServer.error("BAD_PARAM", "reason", "no such user");
		}
		String failed = reset(u, password(u, c.req.getByteArray("newPassword")), c.now);
		if (failed != null) {
			throw policyError(failed);
		}
		server.push(passwordEvent(2, 22, s.id, "reset password", u));
		server.sessionMgr.endSessions(u, s, 3, "password changed", c.now);
	}

	/** An administrator's reset: policies apply, and the user must change it at the next login. */
	String reset(User u, String pwd, long now) {
		String failed = checkPolicies(u, pwd, null, now);
		if (failed == null) {
			u.setPassword(pwd, now);
			u.mustChange = true;
			u.failCount = 0;
			u.lockUntil = 0;
		}
		return failed;
	}

	static AppError policyError(String policy) {
		return SmServer.error("SM_PWD_POLICY_CHECK_ERR", "policyname", policy);
	}

	RpcMessage passwordEvent(int main, int sub, int sessionId, String what, User u) {
		RpcMessage e = SmServer.event(main, sub, sessionId);
		DataTable p = SmServer.table("Param", "paramname", "paramvalue");
		p.add(new Object[] {what, ""});
		DataTable users = SmServer.table("User", "userid", "username");
		users.add(new Object[] {u.id, u.name});
		SmServer.put(e, p);
		SmServer.put(e, users);
		e.put("Description", what);
		return e;
	}

	/** The name of the first policy the new password breaks, or null. */
	String checkPolicies(User u, String pwd, String old, long now) {
		if (pwd == null || pwd.isEmpty()) {
			return "MinPwdLength";
		}
		if (data.policy("NotAllowRestrictedChar") == 0 && pwd.chars().anyMatch(ch -> ch < 0x20 || ch > 0x7e)) {
			return "NotAllowRestrictedChar";
		}
		String minName = data.isAdminUser(u) ? "SuperUserMinPwdLength" : "MinPwdLength";
		if (data.policy(minName) > 0 && pwd.length() < data.policy(minName)) {
			return minName;
		}
		if (data.policy("MaxPwdLength") > 0 && pwd.length() > data.policy("MaxPwdLength")) {
			return "MaxPwdLength";
		}
		String[][] classes = {{"MinAlphabetNum", "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"},
				{"MinUppercaseNum", "ABCDEFGHIJKLMNOPQRSTUVWXYZ"}, {"MinLowercaseNum", "abcdefghijklmnopqrstuvwxyz"},
				{"MinNumberNum", "0123456789"}, {"MinSpecCharNum", SPECIAL}};
		for (String[] cl : classes) {
			int v = data.policy(cl[0]);
			long n = pwd.chars().filter(ch -> cl[1].indexOf(ch) >= 0).count();
			if ((v == -1 && n > 0) || (v > 0 && n < v)) {
				return cl[0];
			}
		}
		String lp = pwd.toLowerCase(), ln = u.name.toLowerCase();
		int same = data.policy("MaxSameSubstringLenWithName");
		if (same == 0 || same > ln.length()) {
			if (same != -1 && lp.contains(ln)) {
				return "MaxSameSubstringLenWithName";
			}
		} else if (same > 0) {
			for (int i = 0; i + same <= ln.length(); i++) {
				if (lp.contains(ln.substring(i, i + same))) {
					return "MaxSameSubstringLenWithName";
				}
			}
		}
		if (data.policy("EnPwdRevUName") == 0 && lp.equals(new StringBuilder(ln).reverse().toString())) {
			return "EnPwdRevUName";
		}
		if (data.policy("Complex") == 0) {
			for (int i = 2; i < pwd.length(); i++) {
				int a = pwd.charAt(i - 2), b = pwd.charAt(i - 1), d = pwd.charAt(i);
				if (Character.isLetterOrDigit(a) && Character.isLetterOrDigit(b) && Character.isLetterOrDigit(d)
						&& b - a == d - b && Math.abs(d - b) == 1) {
					return "Complex";
				}
			}
		}
		int run = data.policy("PasswordRepeatSeqCount");
		if (run > 0) {
			for (int i = 0, n = 1; i + 1 < pwd.length(); i++) {
				n = pwd.charAt(i + 1) == pwd.charAt(i) ? n + 1 : 1;
				if (n > run) {
					return "PasswordRepeatSeqCount";
				}
			}
		}
		int reps = data.policy("PasswordRepeatSeqCharacterNum");
		if (reps > 0) {
			for (int len = 2; len * (reps + 1) <= pwd.length(); len++) {
				for (int i = 0; i + len * (reps + 1) <= pwd.length(); i++) {
					String part = pwd.substring(i, i + len);
					if (pwd.substring(i, i + len * (reps + 1)).equals(part.repeat(reps + 1))) {
						return "PasswordRepeatSeqCharacterNum";
					}
				}
			}
		}
		if (data.policy("UsedPassDict") == 0 && data.dictionary.contains(lp)) {
			return "UsedPassDict";
		}
		int diff = data.policy("MinNewOldPwdDiffNum");
		if (old != null && diff > 0) {
			int shorter = Math.min(pwd.length(), old.length()), n = Math.abs(pwd.length() - old.length());
			for (int i = 0; i < shorter; i++) {
				n += pwd.charAt(i) != old.charAt(i) ? 1 : 0;
			}
			if (n < diff) {
				return "MinNewOldPwdDiffNum";
			}
		}
		int hist = u.inHistory(pwd, Math.max(1, data.policy("MaxHistoryPassCount")), data.policy("PwdHisMonth"), now);
		return hist == 1 ? "MaxHistoryPassCount" : hist == 2 ? "PwdHisMonth" : null;
	}
}
