package unnamed;

import static unnamed.ServerTestSupport.group;
import static unnamed.ServerTestSupport.init;
import static unnamed.ServerTestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The commands of logged-in users, with real clients against the started server: chat lines,
 * invitations, status, friends, blocks, offline messages, register, profiles, find people.
 */
public class ChatCommandsTest {

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
	}

	/** A logged-in main window; its DCInit reply is kept. */
	private static final class User {
		final ServerTestSupport.Client main;
		final Message reply;
		final String name;

		User(String name, String password) throws Exception {
			this.name = name;
			main = new ServerTestSupport.Client();
			main.send(init("DCInit", name, password, ""));
			reply = main.expect("DCInit");
			assertNotNull("logged in: " + name, reply.getParam("sid"));
		}

		/** A conversation window with the peer. */
		ServerTestSupport.Client window(String peer) throws Exception {
			ServerTestSupport.Client window = new ServerTestSupport.Client();
			// A conversation window logs in with an empty password. It is tied to the main window
			// through that window's sid in mcsid, and names the peer in i.
			window.send(init("Init", name, "", "mcsid=\"" + reply.getParam("sid").getContent() + "\" i=\"" + peer + "\""));
			window.expect("Init");
			return window;
		}

		void logOut() throws Exception {
			main.send("<LGOT/>");
			main.expect("LGOT");
			main.close();
			// This waits for the server to drop the member, so a later login under the same name
			// finds it offline.
			waitGone(name);
		}
	}

	/** Waits up to 5 s for the server to get there. */
	private static void await(Callable<Boolean> done) throws Exception {
		// The wait is at most 50 × 100 ms = 5 s. It never fails by itself, so callers assert
		// afterwards.
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
		}
	}

	private static void waitGone(final String user) throws Exception {
		await(() -> group().getMember(user) == null);
		assertNull(user + " still online", group().getMember(user));
	}

	private static void close(ServerTestSupport.Client... clients) throws Exception {
		for (ServerTestSupport.Client client : clients) {
			if (client != null) {
				client.close();
			}
		}
	}

	/** The friend request and its acceptance, as two registered users send them. */
	private static void befriend(User a, User b) throws Exception {
		a.main.send("<RQAF to=\"" + b.name + "\" gn=\"general\"/>");
		assertEquals(a.name, b.main.expect("RQAF").getParam("from").getContent());
		b.main.send("<RPAF r=\"0\" to=\"" + a.name + "\" gn=\"general\"/>");
		assertNotNull(a.main.expect("NF"));
		assertNotNull(b.main.expect("NF"));
	}

	/** Reads until the presence of the named user with this status arrives. */
	private static Message expectStatus(ServerTestSupport.Client client, String name, String st) throws Exception {
		// Presence updates for other users or other statuses are skipped. If the wanted one never
		// arrives, only the test timeout ends the loop.
		while (true) {
			Message u = client.expect("UCST").findChild("u");
			if (u.getParam("n").getContent().equals(name) && u.getParam("st").getContent().equals(st)) {
				return u;
			}
		}
	}

	/** The named contact in a DCInit reply's buddy list, with its folder name as "g". */
	private static Message contact(Message reply, String name) {
		for (Object g : reply.findChild("FL").getChildren()) {
			for (Object u : ((Message) g).getChildren()) {
				if (((Message) u).getParam("n").getContent().equalsIgnoreCase(name)) {
					// The contact is cloned, so adding "g" leaves the reply's own tree unchanged.
					return ((Message) u).clone().putParam("g", ((Message) g).getParam("n").getContent());
				}
			}
		}
		// Null means the name is in no folder, which the block/remove test relies on.
		return null;
	}

	@Test(timeout = 60000)
	public void chatLinesAndTypingReachThePeerWindowAndAnOfflinePeerGetsThemAtNextLogin() throws Exception {
		User amy = new User("amy1", "");
		User ben = new User("ben1", "");
		ServerTestSupport.Client amyWindow = amy.window("ben1");
		ServerTestSupport.Client benWindow = ben.window("amy1");
		// message logs on, as text files (type 1 of the shipped server.xml)
		group().getMessageLogConfig().setEnabled(true);
		try {
			amyWindow.send("<Typing u=\"ben1\"/>");
			assertEquals("amy1", benWindow.expect("Typing").getParam("u").getContent());
			amyWindow.send("<StopTyping u=\"ben1\"/>");
			assertEquals("amy1", benWindow.expect("StopTyping").getParam("u").getContent());
			amyWindow.send("<TalkMsg>hi ben</TalkMsg>");
			Message line = benWindow.expect("TalkMsg");
			assertEquals("amy1", line.getParam("u").getContent());
			assertEquals("hi ben", line.getContent());
			// The expected path is basePath/shortName(amy1 key)/shortName(ben1 key).log.
			final File log = new File(group().getMessageLogConfig().getBasePath() + File.separator
					+ group().getShortName(ChatGroup.buildKey("amy1", 1)) + File.separator
					+ group().getShortName(ChatGroup.buildKey("ben1", 1)) + ".log");
			// The log is written asynchronously, so the test waits for the line before asserting.
			await(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("hi ben"));
			assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("hi ben"));
		} finally {
			group().getMessageLogConfig().setEnabled(false);
			close(amyWindow, benWindow, amy.main, ben.main);
		}
		waitGone("amy1");
		waitGone("ben1");

		register("cleo1", "pw");
		register("dan1", "pw");
		User cleo = new User("cleo1", "pw");
		ServerTestSupport.Client cleoWindow = cleo.window("dan1");
		cleoWindow.send("<TalkMsg>while you were out</TalkMsg>");
		// The line has to be queued for cleo1 before she logs out, so that dan1 finds it as
		// history.
		await(() -> group().getMember("cleo1").getRecentMessageQueues().length > 0);
		cleoWindow.close();
		cleo.logOut();
		User dan = new User("dan1", "pw");
		try {
			ServerTestSupport.Client danWindow = new ServerTestSupport.Client();
			// The window is opened by hand because the test needs the Init reply itself, which
			// carries HMSG.
			danWindow.send(init("Init", "dan1", "", "mcsid=\"" + dan.reply.getParam("sid").getContent() + "\" i=\"cleo1\""));
			Message history = danWindow.expect("Init").findChild("HMSG");
			danWindow.close();
			assertNotNull(history);
			assertEquals("while you were out", ((Message) history.getChildren().get(0)).getContent());
		} finally {
			dan.logOut();
		}
	}

	@Test(timeout = 90000)
	public void theGroupsFilterWordsAreReplacedInChatLinesAndAnEditTakesEffect() throws Exception {
		AdminCommandsTest.configureDefaultGroup();
		// the words as the group start sets them from the group's FilterWords
		group().getWordFilter().setReplacement("#");
		EditFilterWordsCommand.setFilterPatterns(group(), AppContext.getInstance().getXmlDecoder()
				.decode("<FilterWords><word>heck</word><word>darn*</word></FilterWords>".getBytes("UTF-8")));
		User amy = new User("amy11", "");
		User ben = new User("ben11", "");
		ServerTestSupport.Client amyWindow = amy.window("ben11");
		ServerTestSupport.Client benWindow = ben.window("amy11");
		try (ServerTestSupport.Client admin = AdminCommandsTest.admin()) {
			amyWindow.send("<TalkMsg>oh HECK, so darned</TalkMsg>");
			assertEquals("oh #, so #", benWindow.expect("TalkMsg").getContent());
			// This edit replaces the old list. Afterwards only "so" is filtered, and "$1" is
			// inserted literally rather than taken as a regex group: "oh heck, $1 darned".
			assertEquals("0", AdminCommandsTest.ask(admin, "<EDTFLTWD rplc=\"$1\"><wd vl=\"so\"/></EDTFLTWD>", "EDTFLTWD")
					.getParam("r").getContent());
			amyWindow.send("<TalkMsg>oh heck, so darned</TalkMsg>");
			assertEquals("oh heck, $1 darned", benWindow.expect("TalkMsg").getContent());
		} finally {
			close(amyWindow, benWindow, amy.main, ben.main);
			// The default group's settings are put back for the other tests.
			AdminCommandsTest.restoreDefaultGroup();
		}
	}

	@Test(timeout = 60000)
	public void anInvitationAnswerReachesTheInviter() throws Exception {
		User amy = new User("amy2", "");
		User ben = new User("ben2", "");
		ServerTestSupport.Client amyWindow = amy.window("ben2");
		try {
			// r="0" accepts, which shows up in amy's window as ACPTIVT; r="1" declines, which
			// shows up as DCL.
			ben.main.send("<RPIVT r=\"0\" to=\"amy2\" toulv=\"1\"/>");
			assertEquals("ben2", amyWindow.expect("ACPTIVT").findChild("u").getParam("n").getContent());
			assertEquals("0", ben.main.expect("RPIVT").getParam("r").getContent());
			ben.main.send("<RPIVT r=\"1\" to=\"amy2\" toulv=\"1\"/>");
			assertEquals("ben2", amyWindow.expect("DCL").findChild("u").getParam("n").getContent());
		} finally {
			close(amyWindow, amy.main, ben.main);
		}
		waitGone("amy2");
		waitGone("ben2");
	}

	@Test(timeout = 60000)
	public void statusAndWebcamFlagChangeWhatFriendsSee() throws Exception {
		User amy = new User("amy3", "");
		User ben = new User("ben3", "");
		try {
			// amy3 is placed straight into ben3's contacts, so ben3 receives her presence without
			// a friend request.
			RosterSync.findOrAddContact(group().getMember("ben3").getContacts(), "general", "amy3", 1, true);
			amy.main.send("<UCST st=\"2\"/>");
			assertEquals("2", amy.main.expect("UCST").getParam("st").getContent());
			// wbcm is absent until the webcam flag has been sent.
			assertNull(expectStatus(ben.main, "amy3", "2").getParam("wbcm"));
			amy.main.send("<EUWBCM wbcm=\"1\"/>");
			assertEquals("1", expectStatus(ben.main, "amy3", "2").getParam("wbcm").getContent());
			assertTrue(group().getMember("amy3").isWhiteboard());
		} finally {
			close(amy.main, ben.main);
		}
		waitGone("amy3");
		waitGone("ben3");
	}

	@Test(timeout = 60000)
	public void aFriendRequestAcceptedPutsEachInTheOtherListAlsoForAnOfflineRequester() throws Exception {
		register("fay4", "pw");
		register("gus4", "pw");
		register("ida4", "pw");
		User fay = new User("fay4", "pw");
		User gus = new User("gus4", "pw");
		User hal = new User("hal4", "");
		try {
			befriend(fay, gus);
			assertNotNull(RosterSync.findContact(group().getMember("fay4").getContacts(), "gus4", 0));
			assertNotNull(RosterSync.findContact(group().getMember("gus4").getContacts(), "fay4", 0));

			// a guest may not ask
			hal.main.send("<RQAF to=\"gus4\"/>");
			assertEquals("3", hal.main.expect("RPAF").getParam("r").getContent());
			// nor from a conversation window, answered there with CRPAF
			ServerTestSupport.Client halWindow = hal.window("gus4");
			halWindow.send("<CRQAF to=\"gus4\"/>");
			assertEquals("3", halWindow.expect("CRPAF").getParam("r").getContent());
			halWindow.close();

			// the requester asks and logs out; the answer is saved into the requester's list
			User ida = new User("ida4", "pw");
			ida.main.send("<RQAF to=\"gus4\" gn=\"general\"/>");
			gus.main.expect("RQAF");
			ida.logOut();
			gus.main.send("<RPAF r=\"0\" to=\"ida4\" gn=\"general\"/>");
			assertNotNull(gus.main.expect("NF"));
			Message idaFriend = null;
			// The answer is saved into the offline requester's list asynchronously. Each try logs
			// ida4 in and out again, for up to 50 tries, until gus4 appears.
			for (int i = 0; i < 50 && idaFriend == null; i++) {
				Thread.sleep(100);
				ida = new User("ida4", "pw");
				idaFriend = contact(ida.reply, "gus4");
				ida.logOut();
			}
			assertEquals("general", idaFriend.getParam("g").getContent());
		} finally {
			close(hal.main);
			fay.logOut();
			gus.logOut();
		}
		waitGone("hal4");
	}

	@Test(timeout = 90000)
	public void blockAndRemoveAFriendShowInTheReplyToTheOtherAndInTheDatabase() throws Exception {
		register("kim5", "pw");
		register("lou5", "pw");
		User kim = new User("kim5", "pw");
		User lou = new User("lou5", "pw");
		try {
			befriend(kim, lou);
			kim.logOut();
			kim = new User("kim5", "pw");

			kim.main.send("<BLK fn=\"lou5\" act=\"0\"/>");
			assertEquals("0", kim.main.expect("BLK").getParam("r").getContent());
			expectStatus(lou.main, "kim5", "1");
			kim.logOut();
			kim = new User("kim5", "pw");
			assertEquals("1", contact(kim.reply, "lou5").getParam("blk").getContent());
			kim.main.send("<BLK fn=\"lou5\" act=\"1\"/>");
			assertEquals("0", kim.main.expect("BLK").getParam("r").getContent());
			expectStatus(lou.main, "kim5", "0");
			kim.logOut();
			kim = new User("kim5", "pw");
			assertNull(contact(kim.reply, "lou5").getParam("blk"));

			kim.main.send("<DF fn=\"lou5\" gn=\"general\" act=\"0\"/>");
			assertEquals("0", kim.main.expect("DF").getParam("r").getContent());
			kim.logOut();
			kim = new User("kim5", "pw");
			// Removing a friend from "general" moves the contact to "stranger" instead of dropping
			// it. act="1" from "stranger" then removes it entirely.
			assertEquals("stranger", contact(kim.reply, "lou5").getParam("g").getContent());
			kim.main.send("<DF fn=\"lou5\" gn=\"stranger\" act=\"1\"/>");
			assertEquals("0", kim.main.expect("DF").getParam("r").getContent());
			expectStatus(lou.main, "kim5", "1");
			kim.logOut();
			kim = new User("kim5", "pw");
			assertNull(contact(kim.reply, "lou5"));
		} finally {
			kim.logOut();
			lou.logOut();
		}
	}

	@Test(timeout = 60000)
	public void offlineRequestsAreListedByTypeAndDeletedOneByOne() throws Exception {
		register("oli6", "pw");
		register("pam6", "pw");
		User oli = new User("oli6", "pw");
		oli.main.send("<RQAF to=\"pam6\" gn=\"general\"/>");
		// The request must be stored for pam6 before oli6 logs out.
		await(() -> group().getMember("oli6").getMessage("pam6") != null);
		oli.logOut();
		User pam = new User("pam6", "pw");
		try {
			pam.main.send("<RQOFLMSG tp=\"1\"/>");
			// Friend requests are listed under tp="0", so tp="1" is empty.
			assertEquals(0, pam.main.expect("RQOFLMSG").getChildren().size());
			pam.main.send("<RQOFLMSG tp=\"0\"/>");
			Message list = pam.main.expect("RQOFLMSG");
			assertEquals(1, list.getChildren().size());
			Message m = (Message) list.getChildren().get(0);
			assertEquals("oli6", m.findChild("RQAF").getParam("from").getContent());

			pam.main.send("<DLTOFLMSG id=\"" + m.getParam("id").getContent() + "\" from=\"oli6\" fromulv=\"0\"/>");
			assertEquals("0", pam.main.expect("DLTOFLMSG").getParam("r").getContent());
			pam.main.send("<RQOFLMSG tp=\"0\"/>");
			assertEquals(0, pam.main.expect("RQOFLMSG").getChildren().size());
		} finally {
			pam.logOut();
		}
	}

	@Test(timeout = 60000)
	public void registerCreatesAnAccountThatLogsInAndRefusesATakenName() throws Exception {
		User guest = new User("rex7", "");
		try {
			guest.main.send("<RGST un=\"newbie7\" pwd=\"pw7\" nk=\"Newbie\"/>");
			assertEquals("0", guest.main.expect("RGST").getParam("r").getContent());
			guest.main.send("<RGST un=\"newbie7\" pwd=\"other\"/>");
			// r="3" means the name is already taken.
			assertEquals("3", guest.main.expect("RGST").getParam("r").getContent());
		} finally {
			close(guest.main);
		}
		User newbie = new User("newbie7", "pw7");
		try {
			assertEquals("0", newbie.reply.getParam("result").getContent());
			assertEquals("Newbie", newbie.reply.getParam("nk").getContent());
		} finally {
			newbie.logOut();
		}
		waitGone("rex7");
	}

	@Test(timeout = 60000)
	public void aProfileEditReachesFriendsIsSavedAndFriendsProfilesCanBeFetched() throws Exception {
		register("qin8", "pw");
		register("ray8", "pw");
		register("sam8", "pw");
		User qin = new User("qin8", "pw");
		User ray = new User("ray8", "pw");
		User sam = new User("sam8", "pw");
		try {
			befriend(qin, ray);
			befriend(sam, ray);
			qin.main.send("<EUP nk=\"Quinn\" eml=\"q@example.com\"/>");
			assertEquals("0", qin.main.expect("EUP").getParam("r").getContent());
			assertEquals("Quinn", ray.main.expect("EUP").getParam("nk").getContent());
			qin.logOut();
			// an online friend's profile is the live one, which the stored copy does not overwrite
			sam.main.send("<EUP nk=\"Sam Live\" eml=\"s@example.com\"/>");
			assertEquals("Sam Live", ray.main.expect("EUP").getParam("nk").getContent());

			ray.main.send("<RFCIF/>");
			Message profiles = ray.main.expect("RFCIF");
			Map<String, String> emails = new HashMap<String, String>();
			for (Object u : profiles.getChildren()) {
				emails.put(((Message) u).getParam("n").getContent(), ((Message) u).getParam("eml").getContent());
			}
			// qin8 is offline, so the stored copy of his profile is used; sam8 is online, so his
			// live profile is used.
			assertEquals(2, emails.size());
			assertEquals("q@example.com", emails.get("qin8"));
			assertEquals("s@example.com", emails.get("sam8"));

			qin = new User("qin8", "pw");
			assertEquals("Quinn", qin.reply.getParam("nk").getContent());
			sam.logOut();
			sam = new User("sam8", "pw");
			assertEquals("Sam Live", sam.reply.getParam("nk").getContent());
		} finally {
			qin.logOut();
			ray.logOut();
			sam.logOut();
		}
	}

	@Test(timeout = 60000)
	public void onlineUsersArePagedAndARandomOtherUserIsFound() throws Exception {
		User sue = new User("sue9", "");
		User tim = new User("tim9", "");
		User uli = new User("uli9", "");
		try {
			sue.main.send("<RQOLULST rpp=\"2\" pn=\"0\"/>");
			Message page = sue.main.expect("RQOLULST");
			assertEquals(2, page.getChildren().size());
			// trn is the total number of online members, not the 2 entries on this page.
			assertEquals(String.valueOf(group().getMemberCount()), page.getParam("trn").getContent());
			sue.main.send("<RQOLULST un=\"tim9\"/>");
			page = sue.main.expect("RQOLULST");
			assertEquals("tim9", ((Message) page.getChildren().get(0)).getParam("n").getContent());

			sue.main.send("<SRNDU wbcm=\"0\"/>");
			Message found = sue.main.expect("SRNDU").findChild("u");
			assertNotNull(found);
			// The random user is never the one who asks.
			assertTrue(!found.getParam("n").getContent().equals("sue9"));
		} finally {
			close(sue.main, tim.main, uli.main);
		}
		waitGone("sue9");
		waitGone("tim9");
		waitGone("uli9");
	}

	@Test(timeout = 60000)
	public void unreadRecordsAnnouncedInTheBuddyListAreListedAndRpfIsEchoed() throws Exception {
		register("val10", "pw");
		register("wes10", "pw");
		User val = new User("val10", "pw");
		User wes = new User("wes10", "pw");
		befriend(val, wes);
		wes.logOut();
		ServerTestSupport.Client valWindow = val.window("wes10");
		valWindow.send("<TalkMsg>unread</TalkMsg>");
		await(() -> group().getMember("val10").getRecentMessageQueues().length > 0);
		wes = new User("wes10", "pw");
		try {
			// oflmsg counts the unread records from that contact; here that is the single line
			// sent while wes10 was offline.
			assertEquals("1", contact(wes.reply, "val10").getParam("oflmsg").getContent());
			wes.main.send("<MCMM/>");
			Message records = wes.main.expect("MCMM");
			assertEquals("unread", ((Message) records.getChildren().get(0)).findChild("TalkMsg").getContent());
			ServerTestSupport.Client wesWindow = wes.window("val10");
			wesWindow.send("<CCMM/>");
			assertEquals(1, wesWindow.expect("CCMM").getChildren().size());
			wesWindow.close();
			wes.main.send("<RPF x=\"1\"/>");
			assertEquals("1", wes.main.expect("RPF").getParam("x").getContent());
		} finally {
			valWindow.close();
			val.logOut();
			wes.logOut();
		}
	}
}
