// Stand-in for the RPC library's socket client (connections, status callbacks, reconnect), which cannot be had.
package com.beldatra.base.rpc.nio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.beldatra.base.rpc.handshake.ServerHello;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;
import com.beldatra.external.dsf.base.rpc.RpcServerPush;

/**
 * The process's connections, one TCP connection per server URI (see Frame for the wire format).
 * "SSL mode" (rpcs://) uses the same plain socket as the common mode: this stand-in has no TLS.
 * When a connection drops unasked: BROKEN, then a reconnect try about every second to the same URI
 * (its handshake says "reconnect"); on success RESUMED and the resume action runs on its own thread;
 * when RPC_RECONNECT_TIME ms (system property read at the drop; absent or <= 0: wait forever) pass
 * first, RECONNECTIONCOUNTOUT and no more tries. close(uri) ends a connection with no status and no
 * reconnect. Statuses go, in order, on one notifier thread, to statusChange(uri, status) only: the
 * listeners' statusChange hands each status to their own connectionBroken/connectionResumed/...
 */
public class SocketClient {
	public enum ConnectionStatus {
		BROKEN, RESUMED, RESTART, RESUMEDIMMEDIATELY, RECONNECTIONCOUNTOUT
	}

	public interface ConnectionStatusListener {
		void connectionBroken(URI uri);

		void connectionResumed(URI uri);

		void reconnectCountout(URI uri);

		void restartService(URI uri);

		void statusChange(URI uri, ConnectionStatus status);
	}

	public interface IResumeAction {
		boolean activateSession();
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final long RETRY_INTERVAL = 1000;
	private static final Logger LOG = Logger.getLogger(SocketClient.class.getName());
	private static final SocketClient INSTANCE = new SocketClient();

	private final Map<URI, Connection> connections = new ConcurrentHashMap<URI, Connection>();
	private final CopyOnWriteArrayList<ConnectionStatusListener> listeners =
			new CopyOnWriteArrayList<ConnectionStatusListener>();
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> daemon(r, "rpc-status-notifier"));
	private final AtomicLong nextId = new AtomicLong();
	private volatile IResumeAction resumeAction;

	public static SocketClient getInstance() {
		return INSTANCE;
	}

	public void addConnectionStatusListener(ConnectionStatusListener l) {
		if (l != null) {
			listeners.addIfAbsent(l);
		}
	}

	public void removeConnectionStatusListener(ConnectionStatusListener l) {
		listeners.remove(l);
	}

	/** The action run after a dropped connection is re-established (null: none). */
	public void setResumeAction(IResumeAction action) {
		resumeAction = action;
	}

	/**
	 * Opens the connection to uri unless a live one exists. A dead or reconnecting one is replaced
	 * once the new one is up. Throws the server's refusal (RpcErrorMetMax) or an
	 * RpcError whose cause is the socket exception.
	 */
	public synchronized void connect(URI uri) throws Exception {
		Connection old = connections.get(uri);
		if (old != null && old.connected) {
			return;
		}
		Connection c = new Connection(uri);
		c.open(false);
		connections.put(uri, c);
		if (old != null) {
			old.close();
		}
	}

	/** Closes the connection to uri on purpose: no status events, no reconnect. */
	public void close(URI uri) {
		Connection c = uri == null ? null : connections.remove(uri);
		if (c != null) {
			c.close();
		}
	}

	/** Sends a call and waits for its reply (timeoutMs <= 0: no limit); rethrows an error reply. */
	public RpcMessage call(URI uri, String command, RpcMessage args, byte[] token, int timeoutMs) throws Exception {
		Connection c = uri == null ? null : connections.get(uri);
		if (c == null || !c.connected) {
			throw new Exception("socket not connected.");
		}
		long id = nextId.incrementAndGet();
		BlockingQueue<Object> answer = new ArrayBlockingQueue<Object>(1);
		c.pending.put(id, answer);
		try {
			byte[] data = Frame.encode(new Frame(Frame.CALL, id, command, args, token));
			DataOutputStream out = c.out;
			if (!c.connected || out == null) {
				throw new Exception("socket not connected.");
			}
			try {
				Frame.write(out, data);
			} catch (IOException e) {
				c.dropped(c.socket);
				throw new Exception("socket not connected.", e);
			}
			Object r = timeoutMs > 0 ? answer.poll(timeoutMs, TimeUnit.MILLISECONDS) : answer.take();
			if (r == null) {
				throw new RpcError("no reply to " + command + " within " + timeoutMs + " ms");
			}
			if (r instanceof Exception) {
				throw (Exception) r;
			}
			if (r instanceof Throwable) {
				throw new RpcError((Throwable) r);
			}
			return r instanceof RpcMessage ? (RpcMessage) r : new RpcMessage();
		} finally {
			c.pending.remove(id);
		}
	}

	private void notifyStatus(URI uri, ConnectionStatus status) {
		notifier.execute(() -> {
			LOG.info("connection " + uri + ": " + status);
			for (ConnectionStatusListener l : listeners) {
				try {
					l.statusChange(uri, status);
				} catch (Throwable t) {
					LOG.log(Level.WARNING, "status listener failed", t);
				}
			}
		});
	}

	private void runResumeAction() {
		final IResumeAction action = resumeAction;
		if (action != null) {
			daemon(() -> {
				try {
					action.activateSession();
				} catch (Throwable t) {
					LOG.log(Level.WARNING, "resume action failed", t);
				}
			}, "rpc-resume-action").start();
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void closeQuietly(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			LOG.log(Level.FINE, "close", e);
		}
	}

	/** One server URI: the current socket, the calls waiting for replies, and the reconnect state. */
	private final class Connection {
		final URI uri;
		final Map<Long, BlockingQueue<Object>> pending = new ConcurrentHashMap<Long, BlockingQueue<Object>>();
		volatile Socket socket;
		volatile DataOutputStream out;
		volatile boolean connected;
		volatile boolean closed;

		Connection(URI uri) {
			this.uri = uri;
		}

		/** Connects and does the handshake (client version, reconnect flag); starts the reader. */
		void open(boolean resumed) throws Exception {
			Socket s = new Socket();
			try {
				DataInputStream in;
				DataOutputStream o;
				Object answer;
				try {
					s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), CONNECT_TIMEOUT);
					s.setSoTimeout(CONNECT_TIMEOUT);
					s.setTcpNoDelay(true);
					o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
					in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
					Frame.write(o, Frame.encode(new Frame(Frame.HELLO, 0, null, resumed, null)));
					answer = Frame.read(in);
				} catch (IOException e) {
					throw new RpcError("cannot connect to " + uri + ": " + e.getMessage(), e);
				}
				if (!(answer instanceof ServerHello)) {
					throw new RpcError("bad handshake answer from " + uri);
				}
				if (((ServerHello) answer).getRefusal() != null) {
					throw ((ServerHello) answer).getRefusal();
				}
				s.setSoTimeout(0);
				synchronized (this) {
					if (closed) {
						throw new RpcError("connection to " + uri + " was closed");
					}
					socket = s;
					out = o;
					connected = true;
				}
				if (resumed) {
					notifyStatus(uri, ConnectionStatus.RESUMED);
					runResumeAction();
				}
				daemon(() -> readLoop(s, in), "rpc-reader " + uri).start();
			} catch (Exception e) {
				closeQuietly(s);
				throw e;
			}
		}

		private void readLoop(Socket s, DataInputStream in) {
			try {
				while (true) {
					Object o;
					try {
						o = Frame.read(in);
					} catch (ClassNotFoundException | ObjectStreamException e) {
						LOG.log(Level.SEVERE, "unreadable frame from " + uri, e);
						continue;
					}
					if (!(o instanceof Frame)) {
						continue;
					}
					Frame f = (Frame) o;
					if (f.kind == Frame.REPLY) {
						BlockingQueue<Object> q = pending.get(f.id);
						if (q != null) {
							q.offer(f.body == null ? new RpcMessage() : f.body);
						}
					} else if (f.kind == Frame.PUSH && f.body instanceof RpcEvent) {
						RpcServerPush.deliver((RpcEvent) f.body);
					}
				}
			} catch (IOException e) {
				dropped(s);
			}
		}

		/** The socket s failed: unless closed on purpose, report BROKEN and start reconnecting. */
		void dropped(Socket s) {
			synchronized (this) {
				if (closed || socket != s || !connected) {
					return;
				}
				connected = false;
			}
			closeQuietly(s);
			failPending();
			long limit = 0;
			try {
				limit = Long.parseLong(System.getProperty("RPC_RECONNECT_TIME", "0").trim());
			} catch (NumberFormatException e) {
				LOG.warning("bad RPC_RECONNECT_TIME, waiting forever");
			}
			notifyStatus(uri, ConnectionStatus.BROKEN);
			final long deadline = limit > 0 ? System.currentTimeMillis() + limit : Long.MAX_VALUE;
			daemon(() -> reconnectLoop(deadline), "rpc-reconnect " + uri).start();
		}

		private void reconnectLoop(long deadline) {
			while (true) {
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException e) {
					LOG.fine("reconnect sleep interrupted");
				}
				if (closed) {
					return;
				}
				if (System.currentTimeMillis() >= deadline) {
					synchronized (this) {
						if (closed) {
							return;
						}
						closed = true;
					}
					connections.remove(uri, this);
					notifyStatus(uri, ConnectionStatus.RECONNECTIONCOUNTOUT);
					return;
				}
				try {
					open(true);
					return;
				} catch (Exception e) {
					LOG.fine("reconnect to " + uri + " failed: " + e);
				}
			}
		}

		void close() {
			Socket s;
			synchronized (this) {
				closed = true;
				connected = false;
				s = socket;
			}
			closeQuietly(s);
			failPending();
		}

		private void failPending() {
			for (BlockingQueue<Object> q : pending.values()) {
				q.offer(new Exception("socket not connected."));
			}
		}
	}
}
