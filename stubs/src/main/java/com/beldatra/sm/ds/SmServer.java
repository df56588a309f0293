// Stand-in for the security-management (SM) server the client logs in to (the real one cannot be had): listeners, dispatch, events, main.
package com.beldatra.sm.ds;

import com.beldatra.base.rpc.server.RpcServer;
import com.beldatra.base.rpc.server.RpcServerConnection;
import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.DataTable;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

/**
 * The SM server replacement. {@code main(port, host...)} listens on each loopback address (one shared
 * state; two addresses stand for a double host) and reads admin commands from standard input.
 * Tests use {@link #start(int, String...)} (port 0 = a free port, see {@link #getPort()}) and
 * {@link #adminCommand(String)}.
 * System properties: sm.port (default port), sm.maxConnections (per listener, 0 = no limit),
 * sm.sessionTimeout (seconds), sm.data (another data file).
 */
public final class SmServer {
	static final Logger LOG = Logger.getLogger(SmServer.class.getName());
	/** the push type the client's security event dispatcher registers for */
	static final String EVENT_TYPE = "SMEventManager.SecurityManagerEvent";

	final SmData data;
	final KeyPair keys;
	final List<RpcServer> listeners = new ArrayList<>();
	final ExecutorService pusher = Executors.newSingleThreadExecutor(r -> daemon(r, "sm-push"));
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "sm-timer"));
	final SessionMgr sessionMgr;
	final SysParamMgr sysParamMgr;
	final UserMgr userMgr;
	final AdminConsole console;
	private final CountDownLatch stopped = new CountDownLatch(1);

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private SmServer(int port, String[] hosts) throws Exception {
		this.data = SmData.load();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		this.keys = kpg.generateKeyPair();
		this.sessionMgr = new SessionMgr(this);
		this.sysParamMgr = new SysParamMgr(this);
		this.userMgr = new UserMgr(this);
		this.console = new AdminConsole(this);
		int max = Integer.getInteger("sm.maxConnections", 0);
		for (String host : hosts) {
			RpcServer rs = new RpcServer(host, port, this::handle);
			rs.setMaxConnections(max);
			rs.setConnectionListener(this::connected);
			listeners.add(rs);
		}
	}

	/** Loads the data, makes the RSA key pair and starts one listener per host (default 127.0.0.1). */
	public static SmServer start(int port, String... hosts) throws Exception {
		SmServer s = new SmServer(port, hosts == null || hosts.length == 0 ? new String[] {"127.0.0.1"} : hosts);
		try {
			for (RpcServer rs : s.listeners) {
				rs.start();
			}
			// each listener names the others (what a client over the connection limit is offered)
			for (RpcServer rs : s.listeners) {
				List<URI> others = new ArrayList<>();
				for (RpcServer o : s.listeners) {
					if (o != rs) {
						others.add(URI.create("tcp://" + o.getHost() + ":" + o.getPort()));
					}
				}
				rs.setOtherUris(others);
			}
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		s.timer.scheduleWithFixedDelay(s::sweep, 30, 30, TimeUnit.SECONDS);
		return s;
	}

	/** Closes every listener and its connections. */
	public void stop() {
		for (RpcServer rs : listeners) {
			rs.stop();
		}
		timer.shutdownNow();
		pusher.shutdown();
		stopped.countDown();
	}

	/** Runs one admin command line (as typed on standard input) and returns its output. */
	public String adminCommand(String line) {
		synchronized (data) {
			try {
				sessionMgr.expireIdle(System.currentTimeMillis());
				return console.run(line.trim());
			} catch (Exception e) {
				return "error: " + e.getMessage();
			}
		}
	}

	/** The port of the first listener (the one picked when started with port 0). */
	public int getPort() {
		return listeners.get(0).getPort();
	}

	/** One request. Every command runs under the state lock. */
	RpcMessage handle(RpcServerConnection conn, String command, RpcMessage request) throws Exception {
		synchronized (data) {
			Ctx c = new Ctx(this, conn, request == null ? new RpcMessage() : request);
			try {
				RpcMessage reply;
				if (command.startsWith("sm.ds.base.sessionmgr.") || command.equals("sm.ds.base.heartbeatmgr.sendHeartBeat")) {
					reply = sessionMgr.handle(c, command.substring(command.lastIndexOf('.') + 1));
				} else if (command.startsWith("sm.ds.base.usermgr.")) {
					reply = userMgr.handle(c, command.substring(19));
				} else if (command.startsWith("sm.ds.base.sysparammgr.") || command.startsWith("sm.ds.base.checkrightm.")
						|| command.startsWith("sm.ds.base.upgrademgr.") || command.equals("sm.ds.sysparammgr.getPasswordEncrypAlg")) {
					reply = sysParamMgr.handle(c, command.substring(command.lastIndexOf('.') + 1));
				} else {
					reply = null;
				}
				if (reply == null) {
					throw new RpcError("unknown command " + command);
				}
				return reply;
			} catch (AppError e) {
				LOG.fine(command + " -> " + e.getMessage());
				throw e;
			}
		}
	}

	/** A resumed connection (the client's automatic reconnect) is told that the service is up. */
	private void connected(RpcServerConnection conn) {
		if (conn.isResumed()) {
			RpcMessage m = event(99, 1, 0);
			synchronized (data) {
				m.put("Description", String.valueOf(data.authMode));
			}
			pusher.execute(() -> send(conn, m));
		}
	}

	/** Times out idle sessions. */
	private void sweep() {
		synchronized (data) {
			sessionMgr.expireIdle(System.currentTimeMillis());
		}
	}

	// ---- events ----

	/** A new SM event message with the fields every SM event carries. */
	static RpcMessage event(int mainType, int subType, int sessionId) {
		RpcMessage m = new RpcMessage();
		m.put("MainType", mainType);
		m.put("SubType", subType);
		m.put("SessionID", sessionId);
		return m;
	}

	/** Pushes an event to every connection of every listener, in order, off the state lock. */
	void push(RpcMessage m) {
		LOG.info("push " + m.getInt("MainType") + ":" + m.getInt("SubType") + " " + m.getString("Description"));
		List<RpcServerConnection> all = new ArrayList<>();
		for (RpcServer rs : listeners) {
			all.addAll(rs.getConnections());
		}
		if (!pusher.isShutdown()) {
			pusher.execute(() -> all.forEach(conn -> send(conn, m)));
		}
	}

	private static void send(RpcServerConnection conn, RpcMessage m) {
		try {
			conn.push(new RpcEvent(EVENT_TYPE, m));
		} catch (Exception e) {
			LOG.log(Level.FINE, "push failed", e);
		}
	}

	static DataTable table(String name, String... columns) {
		DataTable t = new DataTable(name);
		t.setColumns(columns);
		return t;
	}

	static void put(RpcMessage m, DataTable t) {
		m.put(t.getName(), t);
	}

	// ---- errors and crypto ----

	static AppError error(String name, String... details) {
		AppError e = new AppError(name);
		for (int i = 0; i + 1 < details.length; i += 2) {
			e.addDetail(details[i], details[i + 1]);
		}
		return e;
	}

	static AppError invalidToken(int type) {
		return error("SM_INVALID_TOKEN", "errorCode", "9", "InvalidTokenType", String.valueOf(type));
	}

	/** RSA/ECB/PKCS1Padding with the private key, then UTF-8; null when it cannot be read. */
	String decrypt(byte[] cipherText) {
		byte[] b = decryptBytes(cipherText);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	byte[] decryptBytes(byte[] cipherText) {
		if (cipherText == null || cipherText.length == 0) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return c.doFinal(cipherText);
		} catch (Exception e) {
			LOG.fine("RSA decrypt failed: " + e);
			return null;
		}
	}

	/** The request context: connection, arguments, time, and the session of the request's token. */
	static final class Ctx {
		final SmServer server;
		final RpcServerConnection conn;
		final RpcMessage req;
		final long now = System.currentTimeMillis();
		final String token;

		Ctx(SmServer server, RpcServerConnection conn, RpcMessage req) {
			this.server = server;
			this.conn = conn;
			this.req = req;
			byte[] t = conn == null ? null : conn.getRequestToken();
			this.token = t == null || t.length == 0 ? null : new String(t, StandardCharsets.UTF_8);
		}

		String ip() {
			String ip = conn == null ? null : conn.getRemoteIp();
			return ip == null || ip.isEmpty() ? "127.0.0.1" : ip;
		}

		/** The live session of the token, touched; SM_INVALID_TOKEN otherwise. */
		SmData.Session session() throws AppError {
			return session(false);
		}

		SmData.Session session(boolean allowPending) throws AppError {
			SmData d = server.data;
			SmData.Session s = token == null ? null : d.sessions.get(token);
			if (s == null) {
				Integer type = token == null ? null : d.deadTokens.get(token);
				throw invalidToken(type == null ? 3 : type);
			}
			if (now - s.lastActive > server.sessionMgr.timeoutMillis()) {
				d.endSession(s, 3, "session timeout", now);
				throw invalidToken(3);
			}
			if (s.pending && !allowPending) {
				throw invalidToken(3);
			}
			s.lastActive = now;
			return s;
		}
	}

	// ---- main ----

	/** Arguments: [port] [listen address...]; then admin commands on standard input ("help"). */
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("sm.port", 31037);
		List<String> hosts = new ArrayList<>(Arrays.asList(args));
		if (!hosts.isEmpty() && hosts.get(0).matches("\\d+")) {
			port = Integer.parseInt(hosts.remove(0));
		}
		SmServer s = start(port, hosts.toArray(new String[0]));
		StringBuilder where = new StringBuilder();
		for (RpcServer rs : s.listeners) {
			where.append(where.length() == 0 ? "" : ", ").append(rs.getHost()).append(':').append(rs.getPort());
		}
		System.out.println("SM server listening on " + where + " (type help for admin commands)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equals("quit") || line.equals("exit")) {
				s.stop();
				System.exit(0);
			}
			if (!line.isEmpty()) {
				System.out.println(s.adminCommand(line));
			}
		}
		// no console (e.g. started in the background): keep serving
		s.stopped.await();
	}
}
