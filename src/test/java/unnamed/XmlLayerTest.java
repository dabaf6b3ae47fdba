package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.junit.Test;

import com.alsara.jchat.metadata.ResourceLoader;

public class XmlLayerTest {

	/**
	 * Encodes the XML as UTF-8 first, so the decoder is given bytes, as it would be from a socket.
	 */
	private static Message decode(String xml) {
		return AppContext.getInstance().getXmlDecoder().decode(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void messageDecodedFromBytesIsWrittenBackWithEscaping() {
		Message msg = decode("<TalkMsg to=\"bob\" t=\"a&lt;b &amp; &quot;c&quot;\"><b c=\"1\">x &gt; y</b><i/></TalkMsg>");
		assertEquals("TalkMsg", msg.getMessageName());
		assertEquals("a<b & \"c\"", msg.getParam("t").getContent());
		List children = msg.getChildren();
		assertEquals(2, children.size());
		assertEquals("x > y", msg.findChild("b").getContent());
		assertEquals("1", msg.findChild("b").getParam("c").getValue());

		String written = msg.toString();
		assertTrue(written, written.contains("t=\"a&lt;b &amp; &quot;c&quot;\""));
		// The empty element <i/> is written back as <i></i>, and text and attribute values are
		// escaped again.
		assertTrue(written, written.contains("<b c=\"1\">x &gt; y</b><i></i></TalkMsg>"));
		// Writing is stable: decoding the written form and writing it again gives the same string.
		assertEquals(written, decode(written).toString());

		// what a socket client gets: the same UTF-8 XML ended by one NUL byte
		ChannelBuffer frame = msg.duplicateUnzipChannelBuffer();
		byte[] bytes = new byte[frame.readableBytes()];
		frame.readBytes(bytes);
		// The frame ends in one NUL byte, and the bytes before it are exactly what toString gives.
		assertEquals(0, bytes[bytes.length - 1]);
		assertEquals(written, new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8));
	}

	@Test
	public void cloneReencodesWhileTheOriginalKeepsItsCachedEncoding() {
		Message msg = decode("<P a=\"1\"/>");
		String before = msg.toString();
		Message copy = msg.clone();
		copy.putParam("a", "2");
		msg.putParam("a", "3");
		// toString ran before putParam, so the original still writes a="1"; only the clone shows
		// its own change.
		assertEquals(before, msg.toString());
		assertTrue(copy.toString().contains("a=\"2\""));
	}

	@Test
	public void malformedBytesDecodeToNull() {
		// A closing tag that does not match gives null, not an exception.
		assertNull(decode("<a><b></a>"));
	}

	@Test(timeout = 10000)
	public void aFileThatFailsToParseIsReadAgainWithoutItsComments() throws Exception {
		File file = File.createTempFile("comments", ".xml");
		file.deleteOnExit();
		// The "--" inside the comment makes the first parse fail, so this passes only if the file
		// is read again without its comments.
		java.nio.file.Files.write(file.toPath(), "<a><b>--></b><!-- x -- y --></a>".getBytes(StandardCharsets.UTF_8));
		assertEquals("-->", XmlUtil.readFile(file).getRootElement().getChildText("b"));
	}

	@Test
	public void shippedConfigFilesAreReadThroughXmlUtilAndXmlDecoder() {
		Message bundled = ResourceLoader.loadWmServerConfig();
		assertNotNull(bundled);
		assertEquals("51127", bundled.findChild("Connection").findChild("primary-server").getParam("port").getContent());

		// basedir, when set, gives the project root; otherwise the path is taken from the working
		// directory.
		File home = new File(System.getProperty("basedir", "."), "server/etc/wmserver.xml");
		Message root = AppContext.getInstance().getXmlDecoder().decode(XmlUtil.readFile(home), false);
		assertEquals("Derby", root.findChild("Global").findChild("database-mode").getContent());
		assertNotNull(root.findChild("Global").findChild("no-max-connections-per-ip-restriction-list"));
	}
}
