package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerStartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start();
	}

	@Test
	public void startedServerAnswersInfoAsTheFreeEditionAndCloses() throws Exception {
		try (ServerTestSupport.Client client = new ServerTestSupport.Client()) {
			client.send("<Info/>");
			Message info = client.expect("Info");
			assertEquals("5", info.getParam("vt").getContent());
			assertEquals("10", info.getParam("l").getContent());
			assertNull(client.read());
		}
	}
}
