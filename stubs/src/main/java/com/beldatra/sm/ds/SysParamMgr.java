// Stand-in for the SM server's system-parameter, right-check and upgrade managers.
package com.beldatra.sm.ds;

import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataRecord;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.sm.ds.SmData.Group;
import com.beldatra.sm.ds.SmData.Session;
import com.beldatra.sm.ds.SmData.StaticRight;
import com.beldatra.sm.ds.SmData.User;
import com.beldatra.sm.ds.SmServer.Ctx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Commands sm.ds.base.sysparammgr.*, sm.ds.base.checkrightm.*, sm.ds.base.upgrademgr.* and sm.ds.sysparammgr.getPasswordEncrypAlg. */
final class SysParamMgr {
	private final SmServer server;
	private final SmData data;

	SysParamMgr(SmServer server) {
		this.server = server;
		this.data = server.data;
	}

	RpcMessage handle(Ctx c, String name) throws Exception {
		RpcMessage r = new RpcMessage();
		switch (name) {
		// ---- usable before login (a stale token is ignored) ----
		case "getPublicKey":
			r.put("publickey", server.keys.getPublic().getEncoded());
			return r;
		case "getLawInfo":
			r.put("isShow", data.boolProp("law.show"));
			r.put("content", data.prop("law.content"));
			return r;
		case "getBackendCurrentData":
			r.put("backendCurrentData", c.now);
			return r;
		case "isSystemRestricted":
			// no licence can be had, so the system is always licence-restricted
			r.put("isRestrict", true);
			return r;
		case "getMaxLoginClient":
			r.put("maxLoginClient", data.intProp("system.maxLoginClient", 0));
			return r;
		case "getLoginScheduleType":
			r.put("LoginScheduleType", data.intProp("system.loginScheduleType", 0));
			return r;
		case "getAuthConf":
			r.put("LoginMode", data.authMode);
			r.put("SupportUserManager", data.intProp("system.supportUserManager", 1));
			r.put("SycnRemoteUserGroup", data.intProp("system.syncRemoteUserGroup", 0));
			return r;
		case "getInvaildLoginDelayTimePolicy":
			r.put("delay", Math.max(0, data.policy("UserInvalidLoginDelayTime")));
			return r;
		case "getPolicy":
			DataTable t = SmServer.table("policytable", "policyname", "policyvalue");
			data.policies.forEach((k, v) -> t.add(new Object[] {k, String.valueOf(v)}));
			SmServer.put(r, t);
			return r;
		case "getPasswordEncrypAlg":
			r.put("PasswordEncrypAlg", data.prop("system.passwordEncryptAlg"));
			return r;
		case "getVersion":
			r.put("result", 0);
			r.put("clientVersion", split(data.prop("version.clients")));
			return r;
		case "getComponentVersion":
			DataTable cv = SmServer.table("compVersionsTable", "key", "value");
			for (String k : data.props.stringPropertyNames()) {
				if (k.startsWith("component.")) {
					cv.add(new Object[] {k.substring(10), data.prop(k)});
				}
			}
			SmServer.put(r, cv);
			return r;
		case "getUpgradeInfo":
			r.put("serverIP", data.prop("upgrade.serverIP"));
			r.put("commonPort", data.prop("upgrade.commonPort"));
			r.put("sslPort", data.prop("upgrade.sslPort"));
			return r;
		default:
			return sessionCommand(c, name, r);
		}
	}

	private RpcMessage sessionCommand(Ctx c, String name, RpcMessage r) throws Exception {
		switch (name) {
		case "getLoginUserInfo":
			c.session(true); // also read during a loginCase-2 login, before the other sessions are offered
			User u = user(c.req.getInt("userID"));
			r.put("isAdminUser", data.isAdminUser(u));
			r.put("isAdminGroupUser", data.isAdminGroupUser(u));
			r.put("isSecurityMgrGroup", data.isSmGroupUser(u));
			r.put("isSSAUser", u.ssa);
			r.put("isUserNameSensitive", data.boolProp("system.userNameCaseSensitive"));
			return r;
		case "isAdminGroupUser":
			c.session();
			r.put("isAdminGroupUser", data.isAdminGroupUser(data.user(c.req.getString("username"))));
			return r;
		case "isAdminUser":
			c.session();
			r.put("isAdminUser", data.isAdminUser(data.user(c.req.getString("username"))));
			return r;
		case "isAdminUsers":
			c.session(true);
			r.put("isAdminUsers", Arrays.stream(strings(c.req.getStringArray("usernames")))
					.mapToInt(n -> data.isAdminUser(data.user(n)) ? 1 : 0).toArray());
			return r;
		case "isSecurityMgrGroup":
			c.session();
			r.put("isSecurityMgrGroup", data.prop("system.smGroup").equalsIgnoreCase(c.req.getString("usergroupname")));
			return r;
		case "isSecurityMgrGroupUsers":
			c.session();
			r.put("isSecurityMgrGroupUsers", ints(c.req.getIntArray("userids"), u2 -> data.isSmGroupUser(u2)));
			return r;
		case "isSSAUsers":
			c.session();
			r.put("isSSAUsers", ints(c.req.getIntArray("userIds"), u2 -> u2 != null && u2.ssa));
			return r;
		case "getAdminUserName":
			c.session();
			r.put("AdminUserName", data.prop("system.adminUser"));
			return r;
		case "getAdminGroupName":
			c.session();
			r.put("AdminGroupName", data.prop("system.adminGroup"));
			return r;
		case "getSMGroupName":
			c.session();
			r.put("SMGroupName", data.prop("system.smGroup"));
			return r;
		case "isIPassModel":
			c.session(true);
			r.put("isipassmodel", data.boolProp("system.ipassMode"));
			return r;
		case "setPolicy":
			setPolicy(c);
			return r;
		case "getLoginUserRight":
			c.session(true);
			User lu = user(c.req.getInt("userID"));
			SmServer.put(r, appRights(lu));
			r.put("hasAllOperationSetRight", hasAllApps(lu));
			r.put("hasSmOperationSetRight", lu.groups.stream().anyMatch(g -> data.groups.containsKey(g) && data.groups.get(g).smApps));
			SmServer.put(r, staticRights());
			return r;
		case "getAllAppRightByUserID":
			c.session();
			SmServer.put(r, appRights(user(c.req.getInt("userID"))));
			return r;
		case "hasAllAppOperationSetByUserID":
			c.session();
			r.put("hasAllOperationSetRight", hasAllApps(user(c.req.getInt("userID"))));
			return r;
		case "getStaticRight":
			c.session();
			SmServer.put(r, staticRights());
			return r;
		case "checkRight":
			r.put("result", checkRight(c.session(), c.req.getTable("rightInfoTable")));
			return r;
		default:
			return null;
		}
	}

	private User user(int id) throws AppError {
		User u = data.users.get(id);
		if (u == null) {
			throw SmServer.error("BAD_PARAM", "reason", "no such user " + id);
		}
		return u;
	}

	private static String[] split(String v) {
		return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
	}

	private static String[] strings(String[] v) {
		return v == null ? new String[0] : v;
	}

	private int[] ints(int[] ids, java.util.function.Predicate<User> p) {
		return ids == null ? new int[0] : Arrays.stream(ids).map(id -> p.test(data.users.get(id)) ? 1 : 0).toArray();
	}

	private boolean hasAllApps(User u) {
		return u.groups.stream().anyMatch(g -> data.groups.containsKey(g) && data.groups.get(g).allApps);
	}

	// ---- rights ----

	/** One group of rows per user group (object, class, oid, access bits), each ended with a type -1 row. */
	private DataTable appRights(User u) {
		DataTable t = SmServer.table("userAppRight", "type", "classname", "oid", "accessbit");
		for (int gid : u.groups) {
			Group g = data.groups.get(gid);
			if (g == null) {
				continue;
			}
			for (String key : g.rights.keySet()) {
				String[] k = key.split(":", 3);
				t.add(new Object[] {Integer.parseInt(k[0]), k[1], k.length > 2 ? k[2] : "", accessBits(data.sites(g, key))});
			}
			t.add(new Object[] {-1, "", "", SmServer.table("accbittable", "bits", "segment")});
		}
		return t;
	}

	/** Bit sites as rows of {bits: 4 words, segment}; site n is segment (n-1)/128, word ((n-1)%128)/32, bit (n-1)%32. */
	static DataTable accessBits(Set<Integer> sites) {
		Map<Integer, int[]> segs = new LinkedHashMap<>();
		for (int site : sites) {
			if (site > 0) {
				int seg = (site - 1) >> 7, s = (site - 1) & 0x7f;
				segs.computeIfAbsent(seg, x -> new int[4])[s >> 5] |= 1 << (s & 0x1f);
			}
		}
		DataTable t = SmServer.table("accbittable", "bits", "segment");
		segs.forEach((seg, bits) -> t.add(new Object[] {bits, seg}));
		return t;
	}

	private DataTable staticRights() {
		DataTable t = SmServer.table("staticRight", "type", "classname", "operationid", "accbit");
		for (StaticRight s : data.staticRights) {
			t.add(new Object[] {s.type, s.className, s.operation, s.site});
		}
		return t;
	}

	/** 1 = granted, 0 = not, per row of rightInfoTable; the same rules as the client's own check. */
	private int[] checkRight(Session s, DataTable rows) {
		if (rows == null) {
			return new int[0];
		}
		User u = s.user;
		boolean admin = data.isAdminUser(u), adminGroup = data.isAdminGroupUser(u), sm = data.isSmGroupUser(u) || u.ssa;
		boolean allApps = hasAllApps(u);
		List<Integer> result = new ArrayList<>();
		for (DataRecord r : rows) {
			String kind = r.get("objectclasstype"), cls = r.get("objectclassname"), oid = r.get("objectid");
			int type = "APPLICATION".equals(kind) ? 2 : "MANAGED_OBJECT".equals(kind) ? 1 : -1;
			StaticRight st = data.staticRight(type, cls, r.get("operation"));
			boolean ok = admin;
			if (!ok && st != null) {
				boolean security = "SecurityApplication".equals(cls);
				ok = type == 2 && (security ? sm : adminGroup || allApps);
				String key = type == 2 ? "2:" + cls : type + ":" + cls + ":" + oid;
				for (int gid : u.groups) {
					Group g = data.groups.get(gid);
					ok |= g != null && data.sites(g, key).contains(st.site);
				}
			}
			result.add(ok ? 1 : 0);
		}
		return result.stream().mapToInt(Integer::intValue).toArray();
	}

	// ---- policies ----

	private void setPolicy(Ctx c) throws AppError {
		Session s = c.session();
		if (!data.isAdminUser(s.user) && !data.isAdminGroupUser(s.user) && !data.isSmGroupUser(s.user)) {
			throw SmServer.error("SM_EXCEED_RIGHT", "errorCode", "10");
		}
		DataTable t = c.req.getTable("policytable");
		Map<String, Integer> changes = new LinkedHashMap<>();
		for (DataRecord r : t == null ? new DataTable("policytable") : t) {
			String name = r.get("policyname");
			if (!data.policies.containsKey(name)) {
				throw SmServer.error("BAD_PARAM", "reason", "unknown policy " + name);
			}
			try {
				changes.put(name, Integer.valueOf(r.get("policyvalue").trim()));
			} catch (RuntimeException e) {
				throw SmServer.error("BAD_PARAM", "reason", "not a number: " + r.get("policyvalue"));
			}
		}
		setPolicies(changes, s.id);
	}

	/** Stores the values and pushes 1:6 with one ADDITIONAL row per policy. */
	void setPolicies(Map<String, Integer> changes, int sessionId) {
		data.policies.putAll(changes);
		RpcMessage e = SmServer.event(1, 6, sessionId);
		DataTable rows = SmServer.table("ADDITIONAL", "type", "policyName", "Value");
		changes.forEach((k, v) -> rows.add(new Object[] {data.accountPolicies.contains(k) ? "ACCOUNT_POLICY" : "PWD_POLICY", k, v}));
		SmServer.put(e, rows);
		e.put("Description", "policy changed: " + changes);
		server.push(e);
	}
}
