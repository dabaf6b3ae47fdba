/*
 * Stand-in for the gone MSN Messenger servers: one client connection to the stand-in's notification
 * server or switchboard. Written from what com.alsara.core.msn sends and expects; used only by that
 * library's tests and example.
 */
package msnstandin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads CRLF lines; MSG, QRY and UUX are followed by a payload whose byte length is their last
 * field. Each command is handled under the stand-in's lock.
 */
abstract class Connection implements Runnable {
	final MsnStandIn standIn;
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	Connection(MsnStandIn standIn, Socket socket) throws IOException {
		this.standIn = standIn;
		this.socket = socket;
		this.in = socket.getInputStream();
		this.out = socket.getOutputStream();
	}

	abstract void handle(String[] t, byte[] payload) throws IOException;

	/** Called under the stand-in's lock once the connection is gone. */
	abstract void closed();

	@Override
	public void run() {
		try {
			String line;
			while ((line = readLine()) != null) {
				String[] t = line.trim().split(" +");
				if (t[0].isEmpty()) {
					continue;
				}
				byte[] payload = null;
				if (t[0].equals("MSG") || t[0].equals("QRY") || t[0].equals("UUX")) {
					payload = read(Integer.parseInt(t[t.length - 1]));
				}
				synchronized (standIn) {
					handle(t, payload);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent something unreadable: drop it
		} finally {
			close();
			synchronized (standIn) {
				standIn.live.remove(this);
				closed();
			}
		}
	}

	void send(String line) {
		send(line, new byte[0]);
	}

	void send(String head, byte[] payload) {
		synchronized (out) {
			try {
				out.write((head + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(payload);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1) {
			if (ch == '\n') {
				return new String(buff.toByteArray(), StandardCharsets.UTF_8);
			} else if (ch != '\r') {
				buff.write(ch);
			}
		}
		return null;
	}

	private byte[] read(int len) throws IOException {
		byte[] data = new byte[len];
		int offset = 0;
		while (offset < len) {
			int n = in.read(data, offset, len - offset);
			if (n == -1) {
				throw new IOException("stream ended inside a payload");
			}
			offset += n;
		}
		return data;
	}
}
