// Stand-in for the RPC library's wire frame (shared by client and server), which cannot be had.
package com.beldatra.base.rpc.nio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One unit on the wire. Each object (a Frame or a ServerHello) is Java-serialized on its own and
 * written as a 4-byte length followed by the bytes.
 * HELLO: client to server, body = Boolean "this is a reconnect".
 * CALL: id, command, body = RpcMessage arguments, token = session token.
 * REPLY: id, body = RpcMessage or the Exception the handler threw. PUSH: body = RpcEvent.
 */
public final class Frame implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int HELLO = 0, CALL = 1, REPLY = 2, PUSH = 3;

	public final int kind;
	public final long id;
	public final String command;
	public final Object body;
	public final byte[] token;

	public Frame(int kind, long id, String command, Object body, byte[] token) {
		this.kind = kind;
		this.id = id;
		this.command = command;
		this.body = body;
		this.token = token;
	}

	/** Serializes o; throws if some part of it is not serializable. */
	public static byte[] encode(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	public static void write(DataOutputStream out, byte[] encoded) throws IOException {
		synchronized (out) {
			out.writeInt(encoded.length);
			out.write(encoded);
			out.flush();
		}
	}

	public static Object read(DataInputStream in) throws IOException, ClassNotFoundException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		try (ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return oin.readObject();
		}
	}
}
