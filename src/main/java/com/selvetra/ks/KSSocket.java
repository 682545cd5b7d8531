/*
 * Opens a TCP connection in the constructor and exchanges length-prefixed frames over it: transmit
 * writes one frame, and receive blocks until one arrives. Connecting and every read time out after
 * ten seconds, which reaches the caller as an IOException.
 */
package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connection to the CRL server. Each message is a frame: a type byte, a 4-byte big-endian
 * length, then the data; an empty frame reads as null.
 */
public class KSSocket {
	private static final int TIMEOUT_MS = 10000;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public KSSocket(String host, int port) throws KSSocketException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
			// Without a read timeout, a silent server would block receive forever.
			socket.setSoTimeout(TIMEOUT_MS);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			throw new KSSocketException(host + ":" + port + " " + e.getMessage());
		}
	}

	public void transmit(byte[] data, byte type) throws IOException {
		out.writeByte(type);
		// writeInt is big-endian, so 300 bytes of data send the length as 00 00 01 2C.
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	public byte[] receive() throws IOException {
		// The type byte is read and discarded.
		in.readByte();
		// A negative length makes the allocation throw NegativeArraySizeException.
		byte[] data = new byte[in.readInt()];
		// readFully waits for exactly that many bytes and throws EOFException if the stream ends
		// first.
		in.readFully(data);
		return data.length == 0 ? null : data;
	}
}
