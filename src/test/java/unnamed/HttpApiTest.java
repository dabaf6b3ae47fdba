package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The HTTP API of the default group (data API on: query password q, push password p).
 */
public class HttpApiTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Gives the default group the query password q and the push password p; the class ends by
		// restoring the group.
		AdminCommandsTest.configureDefaultGroup();
	}

	@AfterClass
	public static void restoreDefaultGroup() throws Exception {
		AdminCommandsTest.restoreDefaultGroup();
	}

	/** "status body" of a GET on the HTTP port. */
	static String get(String pathAndQuery) throws Exception {
		// Returns "<status> <body>", so callers can match both with startsWith or equals.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + ServerTestSupport.httpPort + "/" + pathAndQuery)
				.openConnection();
		http.setConnectTimeout(10000);
		http.setReadTimeout(10000);
		int status = http.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Error bodies come from the error stream, which can be null; the body is then empty.
		try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
			if (in != null) {
				int b;
				while ((b = in.read()) >= 0) {
					body.write(b);
				}
			}
		}
		return status + " " + new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void onlineUsersAndClientCounts() throws Exception {
		try (ServerTestSupport.Client user = AdminCommandsTest.login("webuser", "", 1)) {
			String js = get("onlineusers.js?apipwd=q");
			assertTrue(js, js.startsWith("200 var onlineusers="));
			assertTrue(js, js.contains("\"n\":\"webuser\""));
			String xml = get("onlineusers.xml?apipwd=q&rpp=1000");
			assertTrue(xml, xml.startsWith("200 <onlineusers"));
			assertTrue(xml, xml.contains("n=\"webuser\""));

			String stat = get("clientstat.js?apipwd=q");
			assertTrue(stat, stat.startsWith("200 var clientstat="));
			// [1-9] rules out a count of 0 while webuser is online.
			assertTrue(stat, stat.matches("(?s).*\"wfln\":[1-9].*"));
			String statXml = get("clientstat.xml?apipwd=q");
			assertTrue(statXml, statXml.startsWith("200 <clientstat"));
			assertTrue(statXml, statXml.matches("(?s).*wfln=\"[1-9].*"));

			assertTrue(get("onlineusers.js?apipwd=wrong").startsWith("403"));
			assertTrue(get("onlineusers.xml").startsWith("403"));
			// the push password does not open the query API
			assertTrue(get("clientstat.xml?apipwd=p").startsWith("403"));
			assertTrue(get("clientstat.js?apipwd=wrong").startsWith("403"));
		}
	}

	@Test
	public void broadcastReachesEveryMember() throws Exception {
		try (ServerTestSupport.Client a = AdminCommandsTest.login("bca", "", 1); ServerTestSupport.Client b = AdminCommandsTest.login("bcb", "", 1)) {
			// A body of "0" means done; a failure such as an unknown user also gets 200, with "1"
			// in the body.
			assertEquals("200 0", get("broadcast.api?apipwd=p&msg=hello"));
			for (ServerTestSupport.Client member : new ServerTestSupport.Client[] { a, b }) {
				Message got = member.expect("ANCMT");
				assertEquals("hello", got.getParam("msg").getContent());
				assertEquals("admin", got.getParam("un").getContent());
			}
			assertTrue(get("broadcast.api?apipwd=q&msg=hello").startsWith("403"));
			// Without msg there is nothing to send, and the reply is 404.
			assertTrue(get("broadcast.api?apipwd=p").startsWith("404"));
		}
	}

	@Test
	public void friendsBlocksAndProfileOfAnOnlineUser() throws Exception {
		AdminCommandsTest.addUser("frank", "frankpw");
		try (ServerTestSupport.Client frank = AdminCommandsTest.login("frank", "frankpw", 1)) {
			UserSession member = ServerTestSupport.group().getMember("frank");

			assertEquals("200 0", get("addfriend.api?apipwd=p&username=frank&friendusername=gina"));
			assertNotNull(RosterSync.findContact(member.getContacts(), "gina", 0));
			assertTrue(frank.expect("NF").toString().contains("gina"));
			// action=1 removes the friend; with block.api, action=0 blocks and action=1 unblocks.
			assertEquals("200 0", get("delfriend.api?apipwd=p&username=frank&friendusername=gina&action=1"));
			assertTrue(frank.expect("DF").toString().contains("gina"));
			assertEquals("200 1", get("addfriend.api?apipwd=p&username=nobody&friendusername=gina"));

			assertEquals("200 0", get("block.api?apipwd=p&username=frank&friendusername=hugo&action=0"));
			Message blk = frank.expect("BLK");
			assertEquals("hugo", blk.getParam("fn").getContent());
			assertTrue(ServerBootstrap2.getBlockListOperations().isBlocked(member.getBlockList(), "hugo"));
			assertEquals("200 0", get("block.api?apipwd=p&username=frank&friendusername=hugo&action=1"));
			assertFalse(ServerBootstrap2.getBlockListOperations().isBlocked(member.getBlockList(), "hugo"));

			assertEquals("200 0", get("edituserprofile.api?apipwd=p&username=frank&email=f@example.org&location=Town"));
			assertEquals("f@example.org", member.getStatus().getEmail());
			assertEquals("Town", frank.expect("EUP").getParam("lct").getContent());
			assertEquals("200 1", get("edituserprofile.api?apipwd=p&username=nobody&email=x"));

			assertTrue(get("block.api?apipwd=q&username=frank&friendusername=hugo").startsWith("403"));
		}
	}

	@Test
	public void restartGroupAndRefusedServerApis() throws Exception {
		long since = System.currentTimeMillis();
		try (ServerTestSupport.Client member = AdminCommandsTest.login("restartee", "", 1)) {
			// Restarting the group needs the push password; the query password is refused.
			assertTrue(get("restartgroup.api?apipwd=q").startsWith("403"));
			assertEquals("200 0", get("restartgroup.api?apipwd=p"));
			// The restart closes the members' connections.
			AdminCommandsTest.assertClosed(member);
		}
		// A group started after since shows the restart has finished, and a new login then works.
		assertNotNull(AdminCommandsTest.awaitGroup(since));
		AdminCommandsTest.login("restartee", "", 1).close();

		// the free edition (level 5) has no server administration: these need level 3
		assertTrue(get("startgroup.api").startsWith("403"));
		assertTrue(get("stopgroup.api").startsWith("403"));
		assertNotNull(ServerTestSupport.group());
		assertEquals("200 1", get("updatelicense.api?apipwd=p"));
		assertEquals("200 1", get("addsuperadmin.api?username=root&password=pw"));
		assertEquals("200 1", get("editsuperadmin.api?username=root&password=pw"));
		assertEquals("200 1", get("delsuperadmin.api?username=root"));
		assertTrue(get("superadminlist.js").startsWith("403"));
		assertTrue(get("superadminlist.xml").startsWith("403"));
		assertEquals(0, ServerBootstrap2.getSuperAdmins().length);
	}
}
