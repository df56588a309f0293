// Stand-in for the SM server's administration (what other programs would do), typed one line at a time.
package com.beldatra.sm.ds;

import com.beldatra.base.rpc.server.RpcServer;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.sm.ds.SmData.Group;
import com.beldatra.sm.ds.SmData.Session;
import com.beldatra.sm.ds.SmData.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The admin commands; each changes the state and pushes the event it causes. */
final class AdminConsole {
	static final String HELP = String.join("\n",
			"sessions                          list live sessions",
			"users                             list users",
			"disable <user> | enable <user>    disable (2:25 SM_LOGOUT_USER_BE_DISABLED) or enable an account",
			"unlock <user>                     clear a lock (failed logins or locked flag)",
			"deluser <user>                    delete a user (1:7)",
			"acl <sessionId>                   take a session out of the ACL (2:25 SM_LOGOUT_NOT_IN_ACL)",
			"usergroups <user> <group,...>     set a user's groups (3:8)",
			"devacc <group> <ne-oid> <opset+...|-> [domain]   set a group's device access (3:6 and 3:2)",
			"s2s sog|opg <group> <type:class[:oid]> <opset+...|->   set-to-set right (1:16 sog, 1:20 opg)",
			"staticright add <type> <class> <op> <site> | del <type> <class> <op>   (3:23)",
			"delopset <opset,...>              delete operation sets (3:25)",
			"msg <sessionId,...|all> <text>    send a message to sessions (2:23)",
			"logoutpolicy <user> <minutes>     set a user's auto-logout minutes, 0 = off (2:22 set logoutPolicy)",
			"resetpwd <user> <password>        reset a password; must be changed at next login (2:11)",
			"authmode <n>                      change the auth mode (3:27)",
			"transfer [text]                   data transferred (1:27)",
			"autolock <minutes>                global auto-lock minutes, -1 = off (1:6)",
			"policy <name> <value>             set a policy (1:6)",
			"stop <host> | start <host>        stop or start one listener",
			"quit                              stop the server (console only)");
	private final SmServer server;
	private final SmData data;

	AdminConsole(SmServer server) {
		this.server = server;
		this.data = server.data;
	}

	String run(String line) throws Exception {
		String[] a = line.split("\\s+", 2);
		String cmd = a[0];
		String[] p = a.length > 1 ? a[1].split("\\s+") : new String[0];
		long now = System.currentTimeMillis();
		switch (cmd) {
		case "":
			return "";
		case "help":
			return HELP;
		case "sessions":
			return sessions(now);
		case "users":
			return users(now);
		case "disable": {
			User u = user(p, 1);
			u.disabled = true;
			server.sessionMgr.endSessions(u, null, 4, "user disabled", now);
			RpcMessage e = SmServer.event(2, 25, 0);
			e.put("Description", "SM_LOGOUT_USER_BE_DISABLED");
			e.put("logoutUserID", u.id);
			server.push(e);
			return "disabled " + u.name;
		}
		case "enable": {
			User u = user(p, 1);
			u.disabled = false;
			return "enabled " + u.name;
		}
		case "unlock": {
			User u = user(p, 1);
			u.locked = false;
			u.lockUntil = 0;
			u.failCount = 0;
			return "unlocked " + u.name;
		}
		case "deluser": {
			User u = user(p, 1);
			server.sessionMgr.endSessions(u, null, 5, "user deleted", now);
			// The clients map the event's names to ids with getAllUserInfo, so the user stays listed
			// (and cannot log in) for a short while after the event.
			u.disabled = true;
			server.timer.schedule(() -> {
				synchronized (data) {
					data.users.remove(u.id);
				}
			}, 30, java.util.concurrent.TimeUnit.SECONDS);
			RpcMessage e = SmServer.event(1, 7, 0);
			DataTable t = SmServer.table("ADDITIONAL", "user", "userid");
			t.add(new Object[] {u.name, u.id});
			SmServer.put(e, t);
			e.put("Description", "user deleted");
			server.push(e);
			return "deleted " + u.name;
		}
		case "acl": {
			Session s = session(p);
			server.sessionMgr.end(s, 3, "not in the ACL", now);
			RpcMessage e = SmServer.event(2, 25, 0);
			e.put("Description", "SM_LOGOUT_NOT_IN_ACL");
			e.put("logoutSessionID", s.id);
			server.push(e);
			return "session " + s.id + " taken out of the ACL";
		}
		case "usergroups": {
			User u = user(p, 2);
			Set<Integer> ids = new LinkedHashSet<>();
			for (String g : p[1].split(",")) {
				ids.add(group(g).id);
			}
			u.groups.clear();
			u.groups.addAll(ids);
			RpcMessage e = SmServer.event(3, 8, 0);
			e.put("Description", "user changed");
			DataTable t = SmServer.table("ADDITIONAL", "userid");
			t.add(new Object[] {u.id});
			SmServer.put(e, t);
			server.push(e);
			return u.name + " groups " + Arrays.toString(data.groupNames(u));
		}
		case "devacc": {
			need(p, 3);
			Group g = group(p[0]);
			setRight(g, "1:NE:" + p[1], p[2]);
			String domain = p.length > 3 ? p[3] : "modifyGroupAccess";
			RpcMessage e = SmServer.event(3, 6, 0);
			e.put("Domain", domain);
			e.put("Description", "group access changed");
			DataTable t = SmServer.table("ADDITIONAL", "groupid");
			t.add(new Object[] {g.id});
			SmServer.put(e, t);
			server.push(e);
			RpcMessage e2 = SmServer.event(3, 2, 0);
			e2.put("Domain", domain);
			e2.put("Role", String.valueOf(g.id));
			e2.put("Description", "access updated");
			server.push(e2);
			return g.name + " access to NE " + p[1] + ": " + g.rights.get("1:NE:" + p[1]);
		}
		case "s2s": {
			need(p, 4);
			Group g = group(p[1]);
			setRight(g, p[2], p[3]);
			RpcMessage e = SmServer.event(1, "opg".equals(p[0]) ? 20 : 16, 0);
			e.put("Additional", String.valueOf(g.id));
			e.put("Description", "set to set right changed");
			server.push(e);
			return g.name + " " + p[2] + ": " + g.rights.get(p[2]);
		}
		case "staticright":
			return staticRight(p);
		case "delopset": {
			need(p, 1);
			List<String> gone = new ArrayList<>();
			for (String name : p[0].split(",")) {
				if (data.opsets.remove(name) != null) {
					gone.add(name);
					for (Group g : data.groups.values()) {
						g.rights.values().forEach(sets -> sets.remove(name));
					}
				}
			}
			RpcMessage e = SmServer.event(3, 25, 0);
			e.put("Description", "BatchModify");
			e.put("Additional", String.join(",", gone));
			server.push(e);
			return "deleted operation sets " + gone;
		}
		case "msg": {
			need(p, 2);
			List<Integer> ids = new ArrayList<>();
			for (Session s : data.sessions.values()) {
				if (!s.pending && ("all".equals(p[0]) || Arrays.asList(p[0].split(",")).contains(String.valueOf(s.id)))) {
					ids.add(s.id);
				}
			}
			RpcMessage e = SmServer.event(2, 23, 0);
			DataTable t = SmServer.table("ADDITIONAL", "strMsg", "strSenderIP", "strSenderUserName", "lstRevcSessionID");
			t.add(new Object[] {a[1].substring(p[0].length()).trim(), server.listeners.get(0).getHost() + ":" + server.getPort(),
					data.prop("system.adminUser"), ids.stream().mapToInt(Integer::intValue).toArray()});
			SmServer.put(e, t);
			server.push(e);
			return "message sent to sessions " + ids;
		}
		case "logoutpolicy": {
			User u = user(p, 2);
			u.inactiveMinutes = Integer.parseInt(p[1]);
			RpcMessage e = SmServer.event(2, 22, 0);
			DataTable par = SmServer.table("Param", "paramname", "paramvalue");
			par.add(new Object[] {"set logoutPolicy", u.inactiveMinutes});
			DataTable us = SmServer.table("User", "userid", "username");
			us.add(new Object[] {u.id, u.name});
			SmServer.put(e, par);
			SmServer.put(e, us);
			server.push(e);
			return u.name + " auto-logout " + u.inactiveMinutes + " min";
		}
		case "resetpwd": {
			User u = user(p, 2);
			String failed = server.userMgr.reset(u, p[1], now);
			if (failed != null) {
				return "refused by policy " + failed;
			}
			server.push(server.userMgr.passwordEvent(2, 11, 0, "reset password", u));
			// the clients log out without telling the server, which ends the sessions itself
			server.sessionMgr.endSessions(u, null, 3, "password reset", now);
			return "password of " + u.name + " reset";
		}
		case "authmode": {
			need(p, 1);
			int old = data.authMode;
			data.authMode = Integer.parseInt(p[0]);
			RpcMessage e = SmServer.event(3, 27, 0);
			e.put("Additional", new int[] {old, data.authMode});
			e.put("Description", String.valueOf(data.authMode));
			server.push(e);
			return "auth mode " + old + " -> " + data.authMode;
		}
		case "transfer": {
			data.lastTransfer = a.length > 1 ? a[1] : "data transferred";
			RpcMessage e = SmServer.event(1, 27, 0);
			e.put("Description", data.lastTransfer);
			server.push(e);
			return "transfer: " + data.lastTransfer;
		}
		case "autolock":
			need(p, 1);
			return policy("AutoLockMins", p[0]);
		case "policy":
			need(p, 2);
			return policy(p[0], p[1]);
		case "stop":
		case "start": {
			need(p, 1);
			for (RpcServer rs : server.listeners) {
				if (rs.getHost().equals(p[0])) {
					if (cmd.equals("stop")) {
						rs.stop();
					} else {
						rs.start();
					}
					return cmd + " " + rs.getHost() + ":" + rs.getPort();
				}
			}
			throw new IllegalArgumentException("no listener " + p[0]);
		}
		default:
			return "unknown command " + cmd + " (help lists them)";
		}
	}

	private static void need(String[] p, int n) {
		if (p.length < n) {
			throw new IllegalArgumentException("missing arguments (help lists them)");
		}
	}

	private User user(String[] p, int n) {
		need(p, n);
		User u = data.user(p[0]);
		if (u == null) {
			throw new IllegalArgumentException("no user " + p[0]);
		}
		return u;
	}

	private Group group(String name) {
		Group g = data.group(name);
		if (g == null) {
			throw new IllegalArgumentException("no group " + name);
		}
		return g;
	}

	private Session session(String[] p) {
		need(p, 1);
		Session s = data.sessionById(Integer.parseInt(p[0]));
		if (s == null) {
			throw new IllegalArgumentException("no session " + p[0]);
		}
		return s;
	}

	private void setRight(Group g, String key, String opsets) {
		if (!key.matches("[12]:[^:]+(:.+)?")) {
			throw new IllegalArgumentException("object must be type:class[:oid]");
		}
		if ("-".equals(opsets)) {
			g.rights.remove(key);
			return;
		}
		Set<String> sets = new LinkedHashSet<>(Arrays.asList(opsets.split("\\+")));
		for (String s : sets) {
			if (!data.opsets.containsKey(s)) {
				throw new IllegalArgumentException("no operation set " + s);
			}
		}
		g.rights.put(key, sets);
	}

	private String staticRight(String[] p) {
		need(p, 4);
		int type = Integer.parseInt(p[1]);
		SmData.StaticRight old = data.staticRight(type, p[2], p[3]);
		if ("add".equals(p[0])) {
			need(p, 5);
			SmData.StaticRight s = old != null ? old : new SmData.StaticRight();
			s.type = type;
			s.className = p[2];
			s.operation = p[3];
			s.site = Integer.parseInt(p[4]);
			if (old == null) {
				data.staticRights.add(s);
			}
		} else if ("del".equals(p[0]) && old != null) {
			data.staticRights.remove(old);
		} else {
			throw new IllegalArgumentException("staticright add|del of a known right");
		}
		RpcMessage e = SmServer.event(3, 23, 0);
		e.put("Description", "static right changed");
		server.push(e);
		return "static rights: " + data.staticRights.size();
	}

	private String policy(String name, String value) {
		if (!data.policies.containsKey(name)) {
			throw new IllegalArgumentException("no policy " + name);
		}
		Map<String, Integer> change = new LinkedHashMap<>();
		change.put(name, Integer.valueOf(value));
		server.sysParamMgr.setPolicies(change, 0);
		return name + " = " + value;
	}

	private String sessions(long now) {
		StringBuilder sb = new StringBuilder("id\tuser\tclient\tterminal\tlistener\tidle(s)\tstate");
		for (Session s : data.sessions.values()) {
			sb.append('\n').append(s.id).append('\t').append(s.user.name).append('\t').append(s.clientIp).append('\t')
					.append(s.terminal).append('\t').append(s.listener).append('\t').append((now - s.lastActive) / 1000)
					.append('\t').append(s.pending ? "over the limit" : server.sessionMgr.holder == s ? "single-user" : "live");
		}
		sb.append("\nsystem mode ").append(data.systemMode == 0 ? "single-user" : "multi-user");
		for (RpcServer rs : server.listeners) {
			sb.append("\nlistener ").append(rs.getHost()).append(':').append(rs.getPort()).append(" connections ")
					.append(rs.getConnections().size());
		}
		return sb.toString();
	}

	private String users(long now) {
		StringBuilder sb = new StringBuilder("id\tuser\ttype\tgroups\tstate");
		for (User u : data.users.values()) {
			int[] st = server.userMgr.pwdStatus(u, now);
			sb.append('\n').append(u.id).append('\t').append(u.name).append('\t').append(u.type).append('\t')
					.append(String.join(",", data.groupNames(u))).append('\t')
					.append(u.disabled ? "disabled " : "").append(u.locked || u.lockUntil > now ? "locked " : "")
					.append("pwdStatus=").append(st[1]).append(st[0] != 1000 ? " days=" + st[0] : "")
					.append(u.accountEnd != Long.MAX_VALUE ? " accountDays=" + (u.accountEnd - now + SmData.DAY - 1) / SmData.DAY : "");
		}
		return sb.toString();
	}
}
