// Stand-in for the security-management (SM) server's store: users, groups, rights, policies, sessions, loaded from smserver/smdata.properties.
package com.beldatra.sm.ds;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/** In-memory state of the SM server replacement. Not thread-safe: the server holds its lock. */
public final class SmData {
	static final long DAY = 24L * 3600 * 1000;
	static final SecureRandom RANDOM = new SecureRandom();

	/** A user account. */
	public static final class User {
		public int id;
		public String name, desc = "", fullName = "";
		public int type;
		public boolean ssa, mustChange, locked, disabled;
		public final Set<Integer> groups = new LinkedHashSet<>();
		byte[] salt, hash;
		/** previous password hashes, newest last, with the time each was set */
		final List<byte[]> history = new ArrayList<>();
		final List<Long> historyTimes = new ArrayList<>();
		public long pwdChanged, accountStart, accountEnd = Long.MAX_VALUE;
		public int maxOnline, inactiveMinutes, failCount;
		public long lockUntil, loginTime, logoutTime;
		public String terminal = "";

		boolean checkPassword(String pwd) {
			return pwd != null && MessageDigest.isEqual(hash, hash(salt, pwd));
		}

		void setPassword(String pwd, long now) {
			if (hash != null) {
				history.add(hash);
				historyTimes.add(pwdChanged);
			}
			hash = hash(salt, pwd);
			pwdChanged = now;
		}

		/** 0 if the password is not in the history, else 1 = one of the last {@code count}, 2 = used within {@code months}. */
		int inHistory(String pwd, int count, int months, long now) {
			byte[] h = hash(salt, pwd);
			if (MessageDigest.isEqual(h, hash)) {
				return 1;
			}
			for (int i = history.size() - 1, n = 1; i >= 0; i--, n++) {
				if (MessageDigest.isEqual(h, history.get(i))) {
					if (n < count) {
						return 1;
					}
					// in use until the next change
					long replaced = i + 1 < historyTimes.size() ? historyTimes.get(i + 1) : pwdChanged;
					if (months > 0 && now - replaced < months * 30L * DAY) {
						return 2;
					}
				}
			}
			return 0;
		}
	}

	/** A user group with its rights: object key ("2:Class" or "1:Class:oid") to operation-set names. */
	public static final class Group {
		public int id;
		public String name;
		public boolean allApps, smApps;
		public final Map<String, Set<String>> rights = new LinkedHashMap<>();
	}

	/** A login session. */
	public static final class Session {
		public int id;
		public String token, clientIp, terminal, listener;
		public User user;
		public int clientType;
		public boolean pending;
		public long start, lastActive;
		String helpKey, lmtAuthCode;
		LoginRec rec;
	}

	/** One login-history row. */
	static final class LoginRec {
		String userName, terminalIP, opType = "login", status, resultDescription = "";
		long start, end;
		boolean result;
	}

	/** One static right: type, class name, operation id, bit site. */
	static final class StaticRight {
		int type, site;
		String className, operation;
	}

	final Properties props = new Properties();
	public final Map<Integer, User> users = new TreeMap<>();
	public final Map<Integer, Group> groups = new TreeMap<>();
	public final Map<String, Integer> policies = new LinkedHashMap<>();
	final Set<String> accountPolicies = new LinkedHashSet<>();
	final Map<String, int[]> opsets = new LinkedHashMap<>();
	final List<StaticRight> staticRights = new ArrayList<>();
	final Set<String> dictionary = new LinkedHashSet<>();
	public final Map<String, Session> sessions = new LinkedHashMap<>();
	/** tokens no longer valid, with their InvalidTokenType */
	final Map<String, Integer> deadTokens = new LinkedHashMap<>();
	final List<LoginRec> loginRecs = new ArrayList<>();
	public int systemMode = 1, authMode;
	int nextSessionId = 100;
	String lastTransfer;

	/** Loads the file named by system property sm.data, or the shipped smserver/smdata.properties. */
	static SmData load() throws IOException {
		SmData d = new SmData();
		String file = System.getProperty("sm.data");
		try (InputStream in = file != null ? new FileInputStream(file)
				: SmData.class.getClassLoader().getResourceAsStream("smserver/smdata.properties")) {
			if (in == null) {
				throw new IOException("smserver/smdata.properties not found");
			}
			d.props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		d.parse(System.currentTimeMillis());
		return d;
	}

	private void parse(long now) {
		authMode = intProp("system.authMode", 0);
		for (String key : new TreeMap<>(props).keySet().toArray(new String[0])) {
			String v = props.getProperty(key).trim();
			if (key.startsWith("pwdpolicy.") || key.startsWith("accpolicy.")) {
				String name = key.substring(10);
				policies.put(name, Integer.valueOf(v));
				if (key.startsWith("accpolicy.")) {
					accountPolicies.add(name);
				}
			} else if (key.startsWith("opset.")) {
				opsets.put(key.substring(6), parseSites(v));
			} else if (key.startsWith("static.")) {
				String[] f = v.split(",");
				StaticRight s = new StaticRight();
				s.type = Integer.parseInt(f[0].trim());
				s.className = f[1].trim();
				s.operation = f[2].trim();
				s.site = Integer.parseInt(f[3].trim());
				staticRights.add(s);
			}
		}
		for (String w : props.getProperty("dictionary", "").split(",")) {
			if (!w.trim().isEmpty()) {
				dictionary.add(w.trim().toLowerCase());
			}
		}
		for (int id : indexes("group.")) {
			Group g = new Group();
			g.id = id;
			g.name = props.getProperty("group." + id + ".name");
			g.allApps = Boolean.parseBoolean(props.getProperty("group." + id + ".allApps"));
			g.smApps = Boolean.parseBoolean(props.getProperty("group." + id + ".smApps"));
			for (String r : props.getProperty("group." + id + ".rights", "").split(";")) {
				int eq = r.lastIndexOf('=');
				if (eq > 0) {
					g.rights.put(r.substring(0, eq).trim(), new LinkedHashSet<>(Arrays.asList(r.substring(eq + 1).trim().split("\\+"))));
				}
			}
			groups.put(id, g);
		}
		for (int id : indexes("user.")) {
			String p = "user." + id + ".";
			User u = new User();
			u.id = id;
			u.name = props.getProperty(p + "name");
			u.desc = props.getProperty(p + "desc", "");
			u.fullName = props.getProperty(p + "fullname", u.name);
			u.type = intProp(p + "type", 0);
			u.ssa = Boolean.parseBoolean(props.getProperty(p + "ssa"));
			u.mustChange = Boolean.parseBoolean(props.getProperty(p + "mustChange"));
			u.locked = Boolean.parseBoolean(props.getProperty(p + "locked"));
			u.disabled = Boolean.parseBoolean(props.getProperty(p + "disabled"));
			u.maxOnline = intProp(p + "maxOnline", 0);
			u.inactiveMinutes = intProp(p + "inactiveMinutes", 0);
			u.accountStart = now - 365 * DAY;
			if (props.getProperty(p + "accountDays") != null) {
				u.accountEnd = now + intProp(p + "accountDays", 0) * DAY;
			}
			for (String g : props.getProperty(p + "groups", "").split(",")) {
				if (!g.trim().isEmpty()) {
					u.groups.add(Integer.valueOf(g.trim()));
				}
			}
			u.salt = new byte[16];
			RANDOM.nextBytes(u.salt);
			u.setPassword(props.getProperty(p + "password"), now - intProp(p + "pwdAgeDays", 0) * DAY);
			users.put(id, u);
		}
	}

	private Set<Integer> indexes(String prefix) {
		Set<Integer> ids = new java.util.TreeSet<>();
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(prefix) && key.endsWith(".name")) {
				ids.add(Integer.valueOf(key.substring(prefix.length(), key.length() - 5)));
			}
		}
		return ids;
	}

	static int[] parseSites(String v) {
		return v.trim().isEmpty() ? new int[0] : Arrays.stream(v.trim().split("[\\s,]+")).mapToInt(Integer::parseInt).toArray();
	}

	String prop(String key) {
		return props.getProperty(key, "").trim();
	}

	int intProp(String key, int def) {
		String v = props.getProperty(key);
		return v == null ? def : Integer.parseInt(v.trim());
	}

	boolean boolProp(String key) {
		return Boolean.parseBoolean(prop(key));
	}

	int policy(String name) {
		Integer v = policies.get(name);
		return v == null ? -1 : v;
	}

	static byte[] hash(byte[] salt, String pwd) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(salt);
			return md.digest(pwd.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	// ---- lookups ----

	public User user(String name) {
		if (name == null) {
			return null;
		}
		boolean sensitive = boolProp("system.userNameCaseSensitive");
		for (User u : users.values()) {
			if (sensitive ? u.name.equals(name) : u.name.equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	Group group(String name) {
		for (Group g : groups.values()) {
			if (g.name.equalsIgnoreCase(name) || String.valueOf(g.id).equals(name)) {
				return g;
			}
		}
		return null;
	}

	boolean isAdminUser(User u) {
		return u != null && (u.type == 1 || u.name.equals(prop("system.adminUser")));
	}

	boolean inGroup(User u, String groupName) {
		Group g = group(groupName);
		return u != null && g != null && u.groups.contains(g.id);
	}

	boolean isAdminGroupUser(User u) {
		return inGroup(u, prop("system.adminGroup"));
	}

	boolean isSmGroupUser(User u) {
		return inGroup(u, prop("system.smGroup"));
	}

	String[] groupNames(User u) {
		List<String> names = new ArrayList<>();
		for (int id : u.groups) {
			if (groups.containsKey(id)) {
				names.add(groups.get(id).name);
			}
		}
		return names.toArray(new String[0]);
	}

	int liveSessions(User u) {
		int n = 0;
		for (Session s : sessions.values()) {
			if (!s.pending && (u == null || s.user == u)) {
				n++;
			}
		}
		return n;
	}

	Session sessionById(int id) {
		for (Session s : sessions.values()) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	StaticRight staticRight(int type, String className, String operation) {
		for (StaticRight s : staticRights) {
			if (s.type == type && s.className.equals(className) && s.operation.equals(operation)) {
				return s;
			}
		}
		return null;
	}

	/** bit sites a group holds on an object key, through its operation sets */
	Set<Integer> sites(Group g, String objectKey) {
		Set<Integer> sites = new java.util.TreeSet<>();
		Set<String> sets = g.rights.get(objectKey);
		if (sets != null) {
			for (String os : sets) {
				int[] s = opsets.get(os);
				if (s != null) {
					for (int x : s) {
						sites.add(x);
					}
				}
			}
		}
		return sites;
	}

	/**
	 * Ends a session: records the end in the login history and remembers the token as invalid with
	 * the given InvalidTokenType.
	 */
	void endSession(Session s, int invalidType, String why, long now) {
		sessions.remove(s.token);
		deadTokens.put(s.token, invalidType);
		if (s.rec != null) {
			s.rec.end = now;
			s.rec.resultDescription = why;
		}
		if (!s.pending) {
			s.user.logoutTime = now;
		}
	}

	void addRec(LoginRec r) {
		loginRecs.add(r);
		if (loginRecs.size() > 1000) {
			loginRecs.remove(0);
		}
	}
}
