// Stand-in for the RPC library's server side (listener, handshake, connection limit), used by the SM server replacement.
package com.beldatra.base.rpc.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;

import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcErrorMetMax;

/**
 * Listens on host:port and serves clients of the SocketClient. The handshake refuses a client over
 * the connection limit (RpcErrorMetMax with the other URIs). Port 0 picks a free port at the first
 * start; later starts reuse it. Threads are daemon threads.
 */
public class RpcServer {
	private static final Logger LOG = Logger.getLogger(RpcServer.class.getName());

	private final String host;
	private volatile int port;
	private final RpcCommandHandler handler;
	private volatile int maxConnections;
	private volatile List<URI> otherUris = Collections.emptyList();
	private volatile Consumer<RpcServerConnection> connectionListener;
	private final List<RpcServerConnection> established = new CopyOnWriteArrayList<RpcServerConnection>();
	private final Set<RpcServerConnection> all = ConcurrentHashMap.newKeySet();
	private ServerSocket serverSocket;

	public RpcServer(String host, int port, RpcCommandHandler handler) {
		this.host = host;
		this.port = port;
		this.handler = handler;
	}

	/** 0 means no limit. */
	public void setMaxConnections(int max) {
		maxConnections = max;
	}

	public void setOtherUris(List<URI> uris) {
		otherUris = uris == null ? Collections.<URI>emptyList() : new ArrayList<URI>(uris);
	}

	/** Called after each accepted connection's handshake. */
	public void setConnectionListener(Consumer<RpcServerConnection> l) {
		connectionListener = l;
	}

	public synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		port = ss.getLocalPort();
		serverSocket = ss;
		Thread t = new Thread(() -> acceptLoop(ss), "rpc-server-accept " + host + ":" + port);
		t.setDaemon(true);
		t.start();
		LOG.info("RPC server listening on " + host + ":" + port);
	}

	/** Closes the listener and every connection of it. */
	public void stop() {
		ServerSocket ss;
		synchronized (this) {
			ss = serverSocket;
			serverSocket = null;
		}
		if (ss != null) {
			try {
				ss.close();
			} catch (IOException e) {
				LOG.fine("close listener: " + e);
			}
		}
		for (RpcServerConnection c : all) {
			c.close();
		}
		LOG.info("RPC server on " + host + ":" + port + " stopped");
	}

	public List<RpcServerConnection> getConnections() {
		return new ArrayList<RpcServerConnection>(established);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	RpcCommandHandler getHandler() {
		return handler;
	}

	private void acceptLoop(ServerSocket ss) {
		while (true) {
			Socket s;
			try {
				s = ss.accept();
			} catch (IOException e) {
				return;
			}
			RpcServerConnection c = new RpcServerConnection(this, s);
			all.add(c);
			if (ss.isClosed()) {
				c.close();
			}
			c.start();
		}
	}

	/** Handshake check; on success the connection counts as established. Null means accepted. */
	synchronized RpcError admit(RpcServerConnection c) {
		int max = maxConnections;
		if (max > 0 && established.size() >= max) {
			return new RpcErrorMetMax("server " + host + ":" + port + " has reached its " + max + " connections",
					otherUris);
		}
		established.add(c);
		return null;
	}

	void accepted(RpcServerConnection c) {
		Consumer<RpcServerConnection> l = connectionListener;
		if (l != null) {
			l.accept(c);
		}
	}

	void closed(RpcServerConnection c) {
		all.remove(c);
		established.remove(c);
	}
}
