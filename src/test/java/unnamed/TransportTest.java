package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The transports of a server started as ChatServer starts it: XML socket (both ports), policy
 * request, comet, WebSocket, static files, file transfer and the first-command timeout.
 */
public class TransportTest {

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
	}

	/** Sends raw bytes (in parts, with a pause between) and reads until the server closes. */
	private static String exchange(int port, String... parts) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			for (String part : parts) {
				out.write(part.getBytes(StandardCharsets.UTF_8));
				out.flush();
				// The pause makes each part arrive on its own. For example, "<Inf" and "o/>\0"
				// reach the server as two reads.
				Thread.sleep(200);
			}
			return new String(readAll(s.getInputStream()), StandardCharsets.UTF_8);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		return data.toByteArray();
	}

	private static HttpURLConnection get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerTestSupport.httpPort + path).openConnection();
		// Redirects are not followed, so the 301 and its Location header can be checked.
		c.setInstanceFollowRedirects(false);
		c.setReadTimeout(10000);
		return c;
	}

	@Test
	public void infoOnBothPortsAnswersStatusAndCloses() throws Exception {
		for (int port : new int[] { ServerTestSupport.port, ServerTestSupport.secondaryPort }) {
			String reply = exchange(port, "<Info/>\0");
			assertTrue(reply, reply.startsWith("<Info") && reply.contains(" ut=\"") && reply.endsWith("\0"));
		}
		// one message split over two reads; two messages in one read
		assertTrue(exchange(ServerTestSupport.port, "<Inf", "o/>\0").startsWith("<Info"));
		// "<Nothing/>" gets no reply, so the first reply in the stream has to be the Info one.
		assertTrue(exchange(ServerTestSupport.port, "<Nothing/>\0<Info/>\0").startsWith("<Info"));
	}

	@Test
	public void oversizedFrameClosesTheConnection() throws Exception {
		// The 110 KiB attribute is 112,640 characters. The server closes without replying, so
		// exchange returns "".
		char[] big = new char[110 * 1024];
		Arrays.fill(big, 'x');
		assertEquals("", exchange(ServerTestSupport.port, "<Info a=\"" + new String(big) + "\"/>\0"));
	}

	@Test
	public void policyRequestGetsPolicyForTheChatPortsThenCloses() throws Exception {
		String reply = exchange(ServerTestSupport.port, "<policy-file-request/>\0");
		assertTrue(reply, reply.startsWith("<cross-domain-policy><allow-access-from ") && reply.endsWith("</cross-domain-policy>\0"));
		assertTrue(reply, reply.contains("domain=\"*\"")
				&& reply.contains("to-ports=\"" + ServerTestSupport.port + "," + ServerTestSupport.secondaryPort + "\""));
	}

	@Test
	public void cometPostWithLargeFormBodyGetsReplyOnTheResponse() throws Exception {
		// The 9000-character pad makes the form body larger than 8192 bytes.
		char[] pad = new char[9000];
		Arrays.fill(pad, 'a');
		byte[] body = ("pad=" + new String(pad) + "&protocol=" + URLEncoder.encode("<policy-file-request/>X", "UTF-8"))
				.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection c = get("/123flashchat_poll");
		c.setDoOutput(true);
		c.getOutputStream().write(body);
		assertEquals(200, c.getResponseCode());
		// The reply comes back chunked on the same POST response.
		assertEquals("chunked", c.getHeaderField("Transfer-Encoding"));
		String reply = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
		assertTrue(reply, reply.startsWith("<cross-domain-policy>") && reply.endsWith("\0"));
	}

	/** Opens a WebSocket with the given protocol version; the response head. */
	private static String openWebSocket(Socket s, String version) throws IOException {
		s.setSoTimeout(10000);
		s.getOutputStream().write(("GET /websocket HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
				+ "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: " + version + "\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		// The head is read byte by byte up to the blank line, so no byte of a later frame is
		// consumed.
		String head = "";
		while (!head.endsWith("\r\n\r\n")) {
			head += (char) s.getInputStream().read();
		}
		return head;
	}

	@Test
	public void cometChatLineReachesThePeerWithoutTheSendersSid() throws Exception {
		try (ServerTestSupport.Client amy = new ServerTestSupport.Client(); ServerTestSupport.Client ben = new ServerTestSupport.Client();
				ServerTestSupport.Client amyWindow = new ServerTestSupport.Client();
				ServerTestSupport.Client benWindow = new ServerTestSupport.Client()) {
			amy.send(ServerTestSupport.init("DCInit", "cmt1", "", ""));
			String amySid = amy.expect("DCInit").getParam("sid").getContent();
			ben.send(ServerTestSupport.init("DCInit", "cmt2", "", ""));
			String benSid = ben.expect("DCInit").getParam("sid").getContent();
			// The conversation window joins with the main window's sid as mcsid and the peer as i.
			// Its own sid is the one the TalkMsg carries.
			amyWindow.send(ServerTestSupport.init("Init", "cmt1", "", "mcsid=\"" + amySid + "\" i=\"cmt2\""));
			String windowSid = amyWindow.expect("Init").getParam("sid").getContent();
			benWindow.send(ServerTestSupport.init("Init", "cmt2", "", "mcsid=\"" + benSid + "\" i=\"cmt1\""));
			benWindow.expect("Init");

			HttpURLConnection c = get("/123flashchat_poll");
			c.setDoOutput(true);
			c.getOutputStream().write(("protocol=" + URLEncoder.encode("<TalkMsg sid=\"" + windowSid + "\">hi</TalkMsg>X", "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
			assertEquals(200, c.getResponseCode());
			Message line = benWindow.expect("TalkMsg");
			assertEquals("hi", line.getContent());
			// The relayed line must arrive without the sender's sid.
			assertNull(line.getParam("sid"));
		}
	}

	@Test
	public void webSocketAnswersPingAndMessages() throws Exception {
		try (Socket s = new Socket("127.0.0.1", ServerTestSupport.httpPort)) {
			String head = openWebSocket(s, "13");
			OutputStream out = s.getOutputStream();
			InputStream in = s.getInputStream();
			assertTrue(head, head.startsWith("HTTP/1.1 101"));
			// Opcode 9 is a ping, and the answer has to be a pong (opcode 10) with the same
			// payload.
			writeFrame(out, 0x9, "pp");
			assertEquals("10:pp", readFrame(in));
			writeFrame(out, 0x1, "<policy-file-request/>");
			String reply = readFrame(in);
			assertTrue(reply, reply.startsWith("1:<cross-domain-policy>"));
		}
		// another client's unsupported version leaves the first one's handshake in place
		try (Socket first = new Socket("127.0.0.1", ServerTestSupport.httpPort);
				Socket other = new Socket("127.0.0.1", ServerTestSupport.httpPort)) {
			assertTrue(openWebSocket(first, "13").startsWith("HTTP/1.1 101"));
			// Version "99" is refused with 426, and the first socket's close handshake below still
			// works.
			assertTrue(openWebSocket(other, "99").startsWith("HTTP/1.1 426"));
			writeFrame(first.getOutputStream(), 0x8, "");
			assertEquals("8:", readFrame(first.getInputStream()));
		}
	}

	/** A main window logged in over a WebSocket opens a conversation on it and stays past the first-command timeout. */
	@Test
	public void webSocketMainWindowWithAConversationOutlivesTheConnectionTimeout() throws Exception {
		try (Socket s = new Socket("127.0.0.1", ServerTestSupport.httpPort); ServerTestSupport.Client peer = new ServerTestSupport.Client()) {
			peer.send(ServerTestSupport.init("DCInit", "wsc2", "", ""));
			peer.expect("DCInit");
			openWebSocket(s, "13");
			OutputStream out = s.getOutputStream();
			writeFrame(out, 0x1, ServerTestSupport.init("DCInit", "wsc1", "", ""));
			String sid = expectFrame(s.getInputStream(), "1:<DCInit").replaceFirst("(?s).* sid=\"([^\"]*)\".*", "$1");
			writeFrame(out, 0x1, ServerTestSupport.init("Init", "wsc1", "", "mcsid=\"" + sid + "\" i=\"wsc2\""));
			expectFrame(s.getInputStream(), "1:<Init");
			// 2100 ms outlasts the 2 s user-connection-timeout set in ServerTestSupport. A pong
			// after the monitor task has run shows the connection was kept.
			Thread.sleep(2100);
			new ConnectionMonitorTask().execute();
			writeFrame(out, 0x9, "pp");
			expectFrame(s.getInputStream(), "10:pp");
		}
	}

	private static void writeFrame(OutputStream out, int opcode, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// Client frames must be masked, and any fixed 4-byte key will do.
		byte[] mask = { 1, 2, 3, 4 };
		out.write(0x80 | opcode);
		// Payloads under 126 bytes take a 7-bit length. Longer ones take 126 and then a 16-bit
		// length, which covers up to 65535 bytes. The 64-bit form is never written.
		if (data.length < 126) {
			out.write(0x80 | data.length);
		} else {
			out.write(0x80 | 126);
			// write(int) keeps only the low 8 bits, so these two calls give the high byte and then
			// the low byte. For example, 300 becomes 0x01, 0x2C.
			out.write(data.length >> 8);
			out.write(data.length);
		}
		out.write(mask);
		for (int i = 0; i < data.length; i++) {
			out.write(data[i] ^ mask[i % 4]);
		}
		out.flush();
	}

	/** "opcode:text" of the next (unmasked) frame. */
	private static String readFrame(InputStream in) throws IOException {
		int opcode = in.read();
		if (opcode < 0) {
			throw new java.io.EOFException("closed");
		}
		opcode &= 0xf;
		// Server frames are unmasked, so the mask bit is dropped. The 64-bit length (127) is not
		// read.
		int length = in.read() & 0x7f;
		// << binds tighter than |, so this is (high << 8) | low.
		byte[] data = new byte[length == 126 ? in.read() << 8 | in.read() : length];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) in.read();
		}
		return opcode + ":" + new String(data, StandardCharsets.UTF_8);
	}

	/** Reads frames until one starting with the prefix; fails on a close frame. */
	private static String expectFrame(InputStream in, String prefix) throws IOException {
		for (String frame;;) {
			// A close frame fails the assertion instead of being skipped.
			assertTrue("closed before " + prefix, !(frame = readFrame(in)).startsWith("8:"));
			if (frame.startsWith(prefix)) {
				return frame;
			}
		}
	}

	@Test
	public void staticFilesFromTheDocumentRoot() throws Exception {
		Path root = Paths.get(com.alsara.jchat.ServerBootstrap2.getConnectionSettings().getClientDirectory());
		Files.createDirectories(root.resolve("sub"));
		Files.write(root.resolve("index.html"), "<html>chat</html>".getBytes(StandardCharsets.UTF_8));

		HttpURLConnection c = get("/");
		assertEquals(200, c.getResponseCode());
		assertEquals("<html>chat</html>", new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
		c = get("/sub");
		assertEquals(301, c.getResponseCode());
		assertEquals("/sub/", c.getHeaderField("Location"));
		assertEquals(404, get("/missing.html").getResponseCode());
		assertEquals(404, get("/Info").getResponseCode()); // a message name is no file
		c = get("/index.html");
		c.setRequestProperty("Referer", "http://other.example/page.html");
		assertEquals(403, c.getResponseCode());
		c = get("/index.html");
		// A Referer on a subdomain of the allowed host set in ServerTestSupport passes, while
		// another host gets 403.
		c.setRequestProperty("Referer", "http://www.allowed.example/page.html");
		assertEquals(200, c.getResponseCode());
		// The request is sent over a raw socket, so the path reaches the server with its "../" as
		// written.
		String reply = exchange(ServerTestSupport.httpPort, "GET /../etc/wmserver.xml HTTP/1.1\r\nHost: x\r\n\r\n");
		assertTrue(reply, reply.startsWith("HTTP/1.1 403"));
	}

	/** Uploads the file to the default group as a one-part form. */
	private static void upload(String name, byte[] file) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		body.write(file);
		body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		HttpURLConnection c = get("/filetransfer.upload?g=default");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		c.getOutputStream().write(body.toByteArray());
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void uploadIsStoredAndDownloadedByteForByte() throws Exception {
		byte[] file = new byte[3000];
		for (int i = 0; i < file.length; i++) {
			// Because 7 is odd, the first 256 values of i * 7 cover every byte value.
			file[i] = (byte) (i * 7);
		}
		// The file starts with CR LF right after the blank line of the part headers, so the form
		// parser must keep those bytes as content.
		file[0] = '\r';
		file[1] = '\n';
		upload("pic.bin", file);

		HttpURLConnection c = get("/filetransfer.download?g=default&fn=pic.bin");
		assertEquals(200, c.getResponseCode());
		assertArrayEquals(file, readAll(c.getInputStream()));
		assertEquals(403, get("/filetransfer.download?g=default&fn=../../etc/wmserver.xml").getResponseCode());
		// no User-Agent: the file all the same
		try (Socket s = new Socket("127.0.0.1", ServerTestSupport.httpPort)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write("GET /filetransfer.download?g=default&fn=pic.bin HTTP/1.1\r\nHost: x\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			// Only the 12 bytes "HTTP/1.1 200" are read.
			byte[] status = new byte[12];
			new DataInputStream(s.getInputStream()).readFully(status);
			assertEquals("HTTP/1.1 200", new String(status, StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void imagePreviewFollowsTheAskedQuality() throws Exception {
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 200 * 200; i++) {
			// Each pixel gets a different colour, so the preview's size depends on the quality
			// asked for.
			image.setRGB(i % 200, i / 200, i * 7919);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		upload("img.png", png.toByteArray());
		int low = readAll(get("/filetransfer.download?g=default&fn=img.png&pv=1&q=0.1").getInputStream()).length;
		int high = readAll(get("/filetransfer.download?g=default&fn=img.png&pv=1&q=0.9").getInputStream()).length;
		assertTrue(low + " < " + high, low < high);
	}

	@Test(timeout = 40000)
	public void silentSocketIsClosedAfterTheConnectionTimeout() throws Exception {
		try (Socket s = new Socket("127.0.0.1", ServerTestSupport.port)) {
			// The 35 s wait is far longer than the 2 s first-command timeout. read returns -1 once
			// the server closes the connection.
			s.setSoTimeout(35000);
			assertEquals(-1, s.getInputStream().read());
		}
	}
}
