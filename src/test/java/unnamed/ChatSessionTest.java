package unnamed;

import static unnamed.ServerTestSupport.group;
import static unnamed.ServerTestSupport.init;
import static unnamed.ServerTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions with real clients against the started server: log in (DCInit), open a conversation
 * (Init), log out (LGOT), keep-alive (P).
 */
public class ChatSessionTest {

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
	}

	/** Sends DCInit and returns the client; the reply is left in reply[0]. */
	private static ServerTestSupport.Client login(String user, String password, Message[] reply) throws Exception {
		ServerTestSupport.Client client = new ServerTestSupport.Client();
		client.send(init("DCInit", user, password, ""));
		reply[0] = client.read();
		return client;
	}

	/**
	 * Polls up to 100 times at 50 ms, so a user has about 5 s to leave the group before the
	 * assertion fails.
	 */
	private static void waitGone(String user) throws InterruptedException {
		for (int i = 0; i < 100 && group().getMember(user) != null; i++) {
			Thread.sleep(50);
		}
		assertNull(user + " still online", group().getMember(user));
	}

	/** Waits until users of earlier tests have left: the group's connections stay the same for 0.5 s. */
	private static void settle() throws InterruptedException {
		// Samples connections × 100 + members every 100 ms; e.g. 3 connections and 2 members give
		// 302, and five equal samples in a row end the wait.
		for (int last = -1, same = 0; same < 5; Thread.sleep(100)) {
			int now = group().getConnectionRegistry().getAllConnections().length * 100 + group().getMemberCount();
			same = now == last ? same + 1 : 0;
			last = now;
		}
	}

	/**
	 * The FL reply holds groups whose children are users; names match ignoring case, and null
	 * means the user is in no group.
	 */
	private static Message findUser(Message fl, String name) {
		for (Object g : fl.getChildren()) {
			for (Object u : ((Message) g).getChildren()) {
				if (((Message) u).getParam("n").getContent().equalsIgnoreCase(name)) {
					return (Message) u;
				}
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void guestRegisteredUserAndGroupAdminLogInAndAnEleventhUserIsRefused() throws Exception {
		register("alice1", "secret");
		group().addAdminUser(new Credential("boss1", "bosspw", false));
		Message[] reply = new Message[1];
		List<ServerTestSupport.Client> clients = new ArrayList<ServerTestSupport.Client>();
		try {
			clients.add(login("guest1", "", reply));
			assertEquals("DCInit", reply[0].getMessageName());
			assertNotNull(reply[0].findChild("FL"));
			assertEquals("0", reply[0].getParam("result").getContent());
			assertTrue(reply[0].getParam("sid").getContent().length() > 0);

			clients.add(login("alice1", "wrong", reply));
			assertEquals("1", reply[0].getParam("result").getContent());
			assertNull(reply[0].findChild("FL"));
			// the stored digest is no password
			clients.add(login("alice1", com.alsara.jchat.ServerBootstrap2.passwordHasher.digest("secret"), reply));
			assertEquals("1", reply[0].getParam("result").getContent());

			clients.add(login("alice1", "secret", reply));
			assertEquals("0", reply[0].getParam("result").getContent());
			assertNotNull(reply[0].findChild("FL"));

			clients.add(login("boss1", "bosspw", reply));
			assertEquals("5", reply[0].getParam("result").getContent());

			// the free edition: 10 users a group
			settle();
			// Fills from however many members are already online, which is why settle() runs
			// first, until the group holds exactly 10.
			for (int i = 0; group().getMemberCount() < 10; i++) {
				clients.add(login("filler" + i, "", reply));
				assertEquals("0", reply[0].getParam("result").getContent());
			}
			ServerTestSupport.Client eleventh = login("eleventh", "", reply);
			clients.add(eleventh);
			// The refused user gets a "d" message, then the server closes the connection (read
			// gives null) and never adds the member.
			assertEquals("d", reply[0].getMessageName());
			assertNull(eleventh.read());
			assertNull(group().getMember("eleventh"));
		} finally {
			for (ServerTestSupport.Client client : clients) {
				client.close();
			}
		}
		waitGone("guest1");
	}

	@Test(timeout = 60000)
	public void theGroupLimitOfConnectionsFromOneAddressRefusesTheNextNewUser() throws Exception {
		int limit = group().getConnectionLimit();
		// The limit belongs to the shared default group, so the finally block puts it back for the
		// other tests.
		group().setConnectionLimit(1);
		// an address of its own, so users of other tests don't count
		try (ServerTestSupport.Client kim = new ServerTestSupport.Client(ServerTestSupport.port, "127.0.0.4");
				ServerTestSupport.Client lou = new ServerTestSupport.Client(ServerTestSupport.port, "127.0.0.4")) {
			kim.send(init("DCInit", "kim6", "", ""));
			assertEquals("0", kim.expect("DCInit").getParam("result").getContent());
			// The second user from the same address, with kim still logged in, goes over the limit
			// of 1.
			lou.send(init("DCInit", "lou6", "", ""));
			assertEquals("d", lou.read().getMessageName());
			assertNull(lou.read());
		} finally {
			group().setConnectionLimit(limit);
		}
		waitGone("kim6");
	}

	@Test(timeout = 60000)
	public void theServerLimitOfConnectionsFromOneAddressLetsThatManyIn() throws Exception {
		int limit = com.alsara.jchat.ServerBootstrap2.maxConnectionsPerIp;
		// This is a static server-wide setting, so it must be restored even when an assertion
		// fails.
		com.alsara.jchat.ServerBootstrap2.maxConnectionsPerIp = 1;
		try (ServerTestSupport.Client first = new ServerTestSupport.Client(ServerTestSupport.port, "127.0.0.3");
				ServerTestSupport.Client second = new ServerTestSupport.Client(ServerTestSupport.port, "127.0.0.3")) {
			first.send(init("DCInit", "max7", "", ""));
			assertEquals("0", first.expect("DCInit").getParam("result").getContent());
			second.send(init("DCInit", "ned7", "", ""));
			assertEquals("d", second.read().getMessageName());
			assertNull(second.read());
		} finally {
			com.alsara.jchat.ServerBootstrap2.maxConnectionsPerIp = limit;
		}
		waitGone("max7");
	}

	@Test(timeout = 60000)
	public void logOutSavesTheFriendListAndTheEditedProfile() throws Exception {
		register("carol2", "pw");
		register("dave2", "pw");
		Message[] reply = new Message[1];
		ServerTestSupport.Client carol = login("carol2", "pw", reply);
		try {
			// dave is added to carol's list as an accepted friend request does
			RosterSync.findOrAddContact(group().getMember("carol2").getContacts(), "general", "dave2", 0, false);
			group().getMember("carol2").getStatus().setNickname("Caroline");
			group().getMember("carol2").getStatus().setCount(2);
			carol.send("<LGOT/>");
			assertEquals("LGOT", carol.expect("LGOT").getMessageName());
			// Carol must be fully gone before logging in again, or the new login would not read
			// the saved state.
			waitGone("carol2");
		} finally {
			carol.close();
		}

		// Dave logs in first so carol's new friend list can show him online (st "0").
		ServerTestSupport.Client dave = login("dave2", "pw", reply);
		try {
			carol = login("carol2", "pw", reply);
			try {
				assertNotNull("friend list saved at log out", findUser(reply[0].findChild("FL"), "dave2"));
				assertEquals("Caroline", group().getMember("carol2").getStatus().getNickname());
				// carol sees dave online
				assertEquals("0", findUser(reply[0].findChild("FL"), "dave2").getParam("st").getContent());
			} finally {
				carol.send("<LGOT/>");
				carol.expect("LGOT");
				carol.close();
			}
			waitGone("carol2");
		} finally {
			dave.close();
		}
	}

	@Test(timeout = 60000)
	public void aFriendOnlineSeesThePresenceAtLogInAndLogOut() throws Exception {
		Message[] reply = new Message[1];
		ServerTestSupport.Client erin = login("erin3", "", reply);
		ServerTestSupport.Client frank = login("frank3", "", reply);
		try {
			// Puts erin on frank's list, so frank gets erin's presence changes as UCST messages.
			RosterSync.findOrAddContact(group().getMember("frank3").getContacts(), "general", "erin3", 1, true);
			erin.send("<LGOT/>");
			Message off = frank.expect("UCST");
			assertEquals("erin3", off.findChild("u").getParam("n").getContent());
			assertEquals("1", off.findChild("u").getParam("st").getContent());
			// Erin must be gone first, so the next login is a fresh one that announces her online.
			waitGone("erin3");
			erin.close();

			erin = login("erin3", "", reply);
			Message on = frank.expect("UCST");
			assertEquals("erin3", on.findChild("u").getParam("n").getContent());
			assertEquals("0", on.findChild("u").getParam("st").getContent());
		} finally {
			erin.close();
			frank.close();
		}
		waitGone("frank3");
	}

	@Test(timeout = 60000)
	public void aConversationWindowGetsTheMessagesQueuedFromThePeer() throws Exception {
		Message[] reply = new Message[1];
		ServerTestSupport.Client gina = login("gina4", "", reply);
		String ginaSid = reply[0].getParam("sid").getContent();
		ServerTestSupport.Client hank = login("hank4", "", reply);
		String hankSid = reply[0].getParam("sid").getContent();
		ServerTestSupport.Client ginaWindow = new ServerTestSupport.Client();
		ServerTestSupport.Client hankWindow = new ServerTestSupport.Client();
		try {
			// mcsid ties the window to gina's main session; i names the peer.
			ginaWindow.send(init("Init", "gina4", "", "mcsid=\"" + ginaSid + "\" i=\"hank4\""));
			assertEquals("0", ginaWindow.expect("Init").getParam("a").getContent());
			ginaWindow.send("<TalkMsg>hello hank</TalkMsg>");
			// the PM notice of the window opened, then that of the line kept for hank
			assertNotNull(hank.expect("PM"));
			assertNotNull(hank.expect("PM"));

			hankWindow.send(init("Init", "hank4", "", "mcsid=\"" + hankSid + "\" i=\"gina4\""));
			Message opened = hankWindow.expect("Init");
			// Gina's window is already open, so hank's window gets "1" and the queued lines in
			// HMSG, where gina's got "0".
			assertEquals("1", opened.getParam("a").getContent());
			Message history = opened.findChild("HMSG");
			assertNotNull(history);
			assertEquals("hello hank", ((Message) history.getChildren().get(0)).getContent());
			assertNotNull(ginaWindow.expect("ACPTIVT"));
		} finally {
			ginaWindow.close();
			hankWindow.close();
			gina.close();
			hank.close();
		}
		waitGone("gina4");
		waitGone("hank4");
	}

	@Test(timeout = 60000)
	public void aPingKeepsTheSessionThatWouldOtherwiseTimeOut() throws Exception {
		Message[] reply = new Message[1];
		ServerTestSupport.Client ivan = login("ivan5", "", reply);
		ServerTestSupport.Client jill = login("jill5", "", reply);
		// getFloodCount holds the group's user-timeout (the merge test in ConfigGroupTest reads
		// 300 from it); it is restored in the finally block.
		int timeout = group().getFloodCount();
		try {
			group().setFloodCount(1);
			// With the value at 1, a 1.5 s sleep leaves both sessions idle past it; only ivan then
			// pings.
			Thread.sleep(1500);
			ivan.send("<P/>");
			// Gives the server time to handle the ping before the timeout check runs.
			Thread.sleep(300);
			// Runs the timeout check once here instead of waiting for its schedule.
			new PingTimeoutTask().execute();
			// Jill's connection is closed by the timeout, so the read ends with null.
			assertNull(jill.read());
			waitGone("jill5");
			assertNotNull(group().getMember("ivan5"));
		} finally {
			group().setFloodCount(timeout);
			ivan.close();
			jill.close();
		}
		waitGone("ivan5");
	}
}
