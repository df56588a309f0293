// Stand-in for the RPC library's server-side connection (one client), used by the SM server replacement.
package com.beldatra.base.rpc.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.beldatra.base.rpc.handshake.ServerHello;
import com.beldatra.base.rpc.nio.Frame;
import com.beldatra.external.dsf.base.framework.AppError;
import com.beldatra.external.dsf.base.rpc.RpcError;
import com.beldatra.external.dsf.base.rpc.RpcEvent;
import com.beldatra.external.dsf.base.rpc.RpcMessage;

/**
 * One client connection. Its reader thread does the handshake, then runs the handler for each request,
 * one at a time, and sends the reply; push() may be called from any thread.
 */
public class RpcServerConnection {
	private static final Logger LOG = Logger.getLogger(RpcServerConnection.class.getName());
	private static final int HELLO_TIMEOUT = 10000;

	private final RpcServer server;
	private final Socket socket;
	private volatile DataOutputStream out;
	private volatile byte[] requestToken;
	private volatile boolean resumed;

	RpcServerConnection(RpcServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	/** The session token the current (or last) request carried; null if none. */
	public byte[] getRequestToken() {
		return requestToken;
	}

	/** True when this connection is a client's automatic reconnect after a drop. */
	public boolean isResumed() {
		return resumed;
	}

	/** Sends an event to this client. */
	public void push(RpcEvent e) {
		byte[] data;
		try {
			data = Frame.encode(new Frame(Frame.PUSH, 0, null, e, null));
		} catch (IOException ex) {
			LOG.log(Level.WARNING, "event " + e.getType() + " cannot be serialized", ex);
			return;
		}
		try {
			DataOutputStream o = out;
			if (o != null) {
				Frame.write(o, data);
			}
		} catch (IOException ex) {
			LOG.fine("push to " + getRemoteIp() + " failed: " + ex);
			close();
		}
	}

	public String getRemoteIp() {
		return socket.getInetAddress().getHostAddress();
	}

	public RpcServer getServer() {
		return server;
	}

	void start() {
		Thread t = new Thread(this::run, "rpc-server-conn " + getRemoteIp() + ":" + socket.getPort());
		t.setDaemon(true);
		t.start();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			LOG.fine("close: " + e);
		}
	}

	private void run() {
		try {
			socket.setSoTimeout(HELLO_TIMEOUT);
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			Object o = Frame.read(in);
			if (!(o instanceof Frame) || ((Frame) o).kind != Frame.HELLO) {
				return;
			}
			Frame hello = (Frame) o;
			resumed = Boolean.TRUE.equals(hello.body);
			RpcError refusal = server.admit(this);
			Frame.write(out, Frame.encode(new ServerHello(refusal)));
			if (refusal != null) {
				LOG.info("refused " + getRemoteIp() + ": " + refusal.getMessage());
				return;
			}
			socket.setSoTimeout(0);
			try {
				server.accepted(this);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "connection listener failed", e);
			}
			while (true) {
				o = Frame.read(in);
				if (o instanceof Frame && ((Frame) o).kind == Frame.CALL) {
					answer((Frame) o);
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			LOG.fine("connection from " + getRemoteIp() + " ended: " + e);
		} finally {
			close();
			server.closed(this);
		}
	}

	private void answer(Frame call) throws IOException {
		requestToken = call.token;
		Object result;
		try {
			RpcMessage request = call.body instanceof RpcMessage ? (RpcMessage) call.body : new RpcMessage();
			RpcMessage reply = server.getHandler().handle(this, call.command, request);
			result = reply == null ? new RpcMessage() : reply;
		} catch (AppError | RpcError e) {
			result = e;
		} catch (Throwable t) {
			LOG.log(Level.WARNING, "handler failed on " + call.command, t);
			result = new RpcError("server failed on " + call.command + ": " + t);
		}
		byte[] data;
		try {
			data = Frame.encode(new Frame(Frame.REPLY, call.id, null, result, null));
		} catch (IOException e) {
			LOG.log(Level.WARNING, "reply of " + call.command + " cannot be serialized", e);
			data = Frame.encode(new Frame(Frame.REPLY, call.id, null,
					new RpcError("reply of " + call.command + " cannot be serialized: " + e), null));
		}
		Frame.write(out, data);
	}
}
