package com.alsara.core.flashmedia.transport;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.red5.server.net.rtmp.codec.RTMPMinaCodecFactory;

import unnamed.SocketServer;

public class FlashMediaTransportTest {

	/**
	 * The port is released before returning, so the caller binds it later.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Only allowed.example.com is a virtual host. The connect test relies on this to have other
	 * domains refused.
	 */
	static String[] args(int port, int rtmpPort) {
		return new String[] {"-host=127.0.0.1", "-port=" + port, "-application=chat", "-enablertmp=true",
			"-rtmpaddress=127.0.0.1", "-rtmpport=" + rtmpPort, "-enablertmpt=false", "-rtmptaddress=127.0.0.1",
			"-rtmptport=0", "-rtmpiothreads=1", "-rtmpeventthreads=2", "-rtmptiothreads=1", "-rtmpteventthreads=2",
			"-virtualhosts=allowed.example.com"};
	}

	/** An RTMP client after the handshake, whose S0 and S2 are checked. */
	public static Socket rtmpClient(int port) throws Exception {
		Socket s = null;
		// Retries until the server listens: i runs 0 to 51, so there are 52 attempts and 51 sleeps
		// of 200 ms, about 10 s. After that the last exception is rethrown.
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket("127.0.0.1", port);
			} catch (Exception e) {
				if (i > 50) throw e;
				Thread.sleep(200);
			}
		}
		s.setSoTimeout(10000);
		byte[] c1 = new byte[1536];
		new Random().nextBytes(c1);
		OutputStream out = s.getOutputStream();
		// The RTMP handshake is version 3 plus a random 1536-byte C1. The server answers S0, S1
		// and S2, and S2 must echo C1. Sending S1 back serves as C2.
		out.write(3);
		out.write(c1);
		DataInputStream in = new DataInputStream(s.getInputStream());
		assertEquals(3, in.read());
		byte[] s1 = new byte[1536], s2 = new byte[1536];
		in.readFully(s1);
		in.readFully(s2);
		assertArrayEquals(c1, s2);
		out.write(s1);
		return s;
	}

	/** Sends a command; returns the reply's AMF0 values, or null when the server closed the connection. */
	static List<Object> call(Socket s, Object... values) throws Exception {
		IoBuffer msg = RTMPMinaCodecFactory.encodeInvoke(Arrays.asList(values));
		byte[] bytes = new byte[msg.remaining()];
		msg.get(bytes);
		s.getOutputStream().write(bytes);
		InputStream in = s.getInputStream();
		// A type-0 chunk header is 12 bytes. Bytes 4 to 6 hold the 24-bit body length.
		byte[] header = new byte[12];
		int n = in.read(header);
		// A -1 before any header byte means the server closed the connection.
		if (n == -1) return null;
		new DataInputStream(in).readFully(header, n, 12 - n);
		int length = ((header[4] & 0xff) << 16) | ((header[5] & 0xff) << 8) | (header[6] & 0xff);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while (body.size() < length) {
			// The body comes in 128-byte chunks, and a one-byte header sits before each chunk
			// after the first. A 300-byte body therefore skips 2 bytes, after bytes 128 and 256.
			if (body.size() > 0 && body.size() % 128 == 0) in.read();
			body.write(in.read());
		}
		IoBuffer buf = IoBuffer.wrap(body.toByteArray());
		List<Object> reply = new ArrayList<Object>();
		while (buf.hasRemaining()) reply.add(RTMPMinaCodecFactory.readValue(buf));
		return reply;
	}

	static Map<String, Object> connectParams(String swfUrl) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("app", "chat");
		p.put("swfUrl", swfUrl);
		return p;
	}

	@Test(timeout = 60000)
	public void rtmpConnectPassesTheDomainCheckAndTheWhiteboardReachesTheSharedObject() throws Exception {
		int rtmpPort = freePort();
		FlashMediaTransport transport = new FlashMediaTransport(args(freePort(), rtmpPort));
		FlashMediaTransport.startServers(transport);

		Socket refused = rtmpClient(rtmpPort);
		// A swfUrl outside the virtual hosts makes the server close the connection, so call
		// returns null.
		assertNull(call(refused, "connect", 1, connectParams("http://evil.example.org/chat.swf")));
		refused.close();

		Socket accepted = rtmpClient(rtmpPort);
		// A subdomain with an explicit port still passes the check for allowed.example.com.
		List<Object> reply = call(accepted, "connect", 1, connectParams("http://www.allowed.example.com:80/chat.swf"));
		assertEquals("_result", reply.get(0));
		// The reply is the command name, the transaction id, the properties and then the info
		// object at index 3.
		assertEquals("NetConnection.Connect.Success", ((Map) reply.get(3)).get("code"));

		HashMap<String, Object> shape = new HashMap<String, Object>();
		shape.put("type", "line");
		assertEquals("_result", call(accepted, "FCWhiteBoard.room1.newShape", 2, null, shape).get(0));
		assertEquals("_result", call(accepted, "FCWhiteBoard.room1.newShape", 3, null, shape).get(0));
		accepted.close();

		// Two newShape calls leave lastId at 2, and the second shape is stored as s2 with clip
		// s2_mc.
		assertEquals(2, transport.scope.getSharedObject("FCWhiteBoard.room1.whiteboard").getAttribute("lastId"));
		Map s2 = (Map) transport.scope.getSharedObject("FCWhiteBoard.room1.whiteboard").getAttribute("s2");
		assertEquals("s2_mc", s2.get("clip"));
		assertEquals("line", s2.get("type"));
	}

	@Test(timeout = 30000)
	public void socketServerStartedAgainAfterAFailedStartRunsItsHandlerOnThePool() throws Exception {
		SocketServer server = new SocketServer();
		server.setHost("127.0.0.1");
		server.setPort(freePort());
		try {
			// no handler yet: the start fails after the pool was made
			server.start();
			fail();
		} catch (IllegalArgumentException e) {
		}
		final BlockingQueue<String> threads = new ArrayBlockingQueue<String>(1);
		server.setHandler2(new IoHandlerAdapter() {
			public void sessionOpened(IoSession session) {
				threads.add(Thread.currentThread().getName());
			}
		});
		server.start();
		new Socket("127.0.0.1", server.getPort()).close();
		// The handler runs on a pool thread named "Context Thread ...", not on the I/O thread,
		// even though an earlier start failed.
		assertTrue(threads.poll(10, TimeUnit.SECONDS).startsWith("Context Thread "));
	}

	@Test(timeout = 60000)
	public void subProcessSendsFmtinitAndEndsWhenItsChatServerGoesAway() throws Exception {
		ServerSocket chatServer = new ServerSocket(0);
		chatServer.setSoTimeout(20000);
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), FlashMediaTransport.class.getName()));
		command.addAll(Arrays.asList(args(chatServer.getLocalPort(), freePort())));
		// The subprocess output goes to media-subprocess.log in the working directory.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("media-subprocess.log")).start();
		try {
			Socket link = chatServer.accept();
			link.setSoTimeout(10000);
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			// Reads up to the first NUL byte, which ends a message, or up to the end of the
			// stream.
			for (int b; (b = link.getInputStream().read()) > 0;) received.write(b);
			assertTrue(received.toString("UTF-8"), received.toString("UTF-8").startsWith("<fmtinit"));
			// the chat server's answer: the message back
			link.getOutputStream().write(received.toByteArray());
			link.getOutputStream().write(0);
			// alive past the watchdog's 10 s: the open link keeps its heartbeat fresh
			Thread.sleep(13000);
			assertTrue(p.isAlive());

			link.close();
			// Once the link closes, the subprocess exits on its own, with status 1, within 10 s.
			assertTrue(p.waitFor(10, TimeUnit.SECONDS));
			assertEquals(1, p.exitValue());
		} finally {
			// Runs even when an assertion fails, so no subprocess is left running.
			p.destroyForcibly();
			chatServer.close();
		}
	}
}
