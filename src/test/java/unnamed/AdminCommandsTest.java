package unnamed;

import static org.junit.Assert.*;
import static unnamed.ServerTestSupport.group;
import static unnamed.ServerTestSupport.init;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Admin panel commands (ctp=4) sent by the group admin of the default group.
 */
public class AdminCommandsTest {

	/**
	 * The path is relative, so the tests must run from the project root.
	 */
	static final String GROUP_DIR = "etc/groups/default/";

	/** The files of the default group before the admin and the data API were set up. */
	private static Map<Path, byte[]> saved;

	/**
	 * The shipped default group with an admin (admin/adminpw) and the data API on (query password
	 * q, push password p, this machine allowed), loaded by restarting the group.
	 */
	static synchronized void configureDefaultGroup() throws Exception {
		ServerTestSupport.start();
		// Only the first call saves and rewrites the files. Later calls reuse the group already
		// configured, and synchronized keeps two callers from saving twice.
		if (saved == null) {
			saved = new HashMap<Path, byte[]>();
			try (Stream<Path> files = Files.walk(Paths.get(GROUP_DIR))) {
				// Every regular file is saved so that the restore can also delete files created
				// afterwards.
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					saved.put(file, Files.readAllBytes(file));
				}
			}
			String xml = read(GROUP_DIR + "server.xml");
			// If the shipped file has no exact "<admin/>" or no data-api element with
			// enable="Off", the text stays unchanged without any error. The greedy [\s\S]* reaches
			// the last </data-api>.
			xml = xml.replace("<admin/>", "<admin><user name=\"admin\" passwd=\"adminpw\" md5=\"Off\"/></admin>")
					.replaceFirst("<data-api enable=\"Off\">[\\s\\S]*</data-api>",
							"<data-api enable=\"On\"><query-allow-access-from password=\"q\"><ip>127.0.0.1</ip></query-allow-access-from>"
									+ "<push-allow-access-from password=\"p\"><ip>127.0.0.1</ip></push-allow-access-from></data-api>");
			Files.write(Paths.get(GROUP_DIR + "server.xml"), xml.getBytes(StandardCharsets.UTF_8));
			// The rewritten server.xml only takes effect after the group restarts.
			assertTrue(RestartGroupHandler.restartGroup(group()));
		}
	}

	/** The group once a restart begun after since has put it back (the members are closed first). */
	static ChatGroup awaitGroup(long since) throws Exception {
		// Waits up to 300 × 100 ms = 30 s for a group whose lastActivity is no earlier than since.
		// After that it returns whatever group() holds, which may be null or the group from
		// before.
		for (int i = 0; i < 300 && (group() == null || group().lastActivity < since); i++) {
			Thread.sleep(100);
		}
		return group();
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/** Logs in from the main window; the DCInit reply carries result (5 = group admin). */
	static ServerTestSupport.Client login(String user, String password, int ctp) throws Exception {
		ServerTestSupport.Client client = new ServerTestSupport.Client();
		client.send(init("DCInit", user, password, "ctp=\"" + ctp + "\""));
		Message reply = client.expect("DCInit");
		// The expected result is 5 only for ctp 4 with a non-empty password and 0 otherwise, so
		// any refused login fails here.
		assertEquals(ctp == 4 && password.length() > 0 ? "5" : "0", reply.getParam("result").getContent());
		return client;
	}

	static ServerTestSupport.Client admin() throws Exception {
		return login("admin", "adminpw", 4);
	}

	static Message ask(ServerTestSupport.Client client, String xml, String name) throws Exception {
		client.send(xml);
		return client.expect(name);
	}

	/** Reads until the server closes the connection; the code of the "d" sent before, or null. */
	static String assertClosed(ServerTestSupport.Client client) throws Exception {
		String code = null;
		// Reads until the connection ends. If several "d" messages arrive, the last one's code is
		// returned.
		for (Message msg; (msg = client.read()) != null;) {
			if (msg.getMessageName().equals("d")) {
				code = msg.getParam("c").getContent();
			}
		}
		return code;
	}

	static void addUser(String name, String password) {
		UserAccount record = new UserAccount();
		record.setUserName(name);
		// The stored password is the digest, not the plain text.
		record.setPassword(com.alsara.jchat.ServerBootstrap2.passwordHasher.digest(password));
		UserProfile2 profile = new UserProfile2();
		profile.setOwnerName(name);
		profile.setNickname(name + "-nick");
		assertTrue(group().getStoreRouter().addUser(record, profile));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		configureDefaultGroup();
	}

	/** The other tests see the default group as it was before: its files put back, then restarted. */
	@AfterClass
	public static synchronized void restoreDefaultGroup() throws Exception {
		if (saved == null) {
			return;
		}
		// Files created after the save are deleted first, then every saved file is written back.
		try (Stream<Path> files = Files.walk(Paths.get(GROUP_DIR))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				if (!saved.containsKey(file)) {
					Files.delete(file);
				}
			}
		}
		for (Map.Entry<Path, byte[]> file : saved.entrySet()) {
			Files.write(file.getKey(), file.getValue());
		}
		// Cleared so that the next configureDefaultGroup saves and rewrites again.
		saved = null;
		assertTrue(RestartGroupHandler.restartGroup(group()));
	}

	@Test
	public void restartGroupDisconnectsMembersAndRunsAgain() throws Exception {
		ChatGroup before = group();
		long since = System.currentTimeMillis();
		try (ServerTestSupport.Client admin = admin(); ServerTestSupport.Client member = login("rsgguest", "", 1)) {
			admin.send("<RSG/>");
			assertClosed(member);
		}
		// After the restart the same ChatGroup object is back, and a member can log in again.
		assertSame(before, awaitGroup(since));
		login("rsgguest", "", 1).close();
	}

	@Test
	public void banListsAndUnbanRegisteredUser() throws Exception {
		addUser("carol", "carolpw");
		try (ServerTestSupport.Client admin = admin(); ServerTestSupport.Client carol = login("carol", "carolpw", 1)) {
			// The first ban gives 0 and closes carol. Banning her again gives 1, and banning the
			// admin gives 3.
			assertEquals("0", ask(admin, "<B un=\"carol\" rs=\"spam\"/>", "B").getParam("r").getContent());
			assertClosed(carol);
			assertEquals("1", ask(admin, "<B un=\"carol\"/>", "B").getParam("r").getContent());
			assertEquals("3", ask(admin, "<B un=\"admin\"/>", "B").getParam("r").getContent());

			ServerTestSupport.Client again = new ServerTestSupport.Client();
			again.send(init("DCInit", "carol", "carolpw", "ctp=\"1\""));
			// A banned user's new login is closed.
			assertClosed(again);

			Message list = ask(admin, "<RQBL/>", "RQBL");
			assertEquals(1, list.getChildren().size());
			assertEquals("carol", ((Message) list.getChildren().get(0)).getParam("un").getContent());
			assertEquals("spam", ((Message) list.getChildren().get(0)).getParam("rs").getContent());

			assertEquals("0", ask(admin, "<UB un=\"carol\"/>", "UB").getParam("r").getContent());
			// Unbanning someone who is not banned gives 3.
			assertEquals("3", ask(admin, "<UB un=\"carol\"/>", "UB").getParam("r").getContent());
			assertEquals(0, ask(admin, "<RQBL/>", "RQBL").getChildren().size());
			assertTrue(group().getStoreRouter().getBanList().isEmpty());
		}
		login("carol", "carolpw", 1).close();
	}

	@Test
	public void aBannedOrDeletedOnlineUserGetsTheReasonBeforeTheClose() throws Exception {
		addUser("erin", "erinpw");
		try (ServerTestSupport.Client admin = admin()) {
			// Repeated six times: each ban must send close code 7 before the close, and the delete
			// at the end must send code 9.
			for (int i = 0; i < 6; i++) {
				ServerTestSupport.Client erin = login("erin", "erinpw", 1);
				assertEquals("0", ask(admin, "<B un=\"erin\" rs=\"spam\" dr=\"0\"/>", "B").getParam("r").getContent());
				assertEquals("7", assertClosed(erin));
				assertEquals("0", ask(admin, "<UB un=\"erin\"/>", "UB").getParam("r").getContent());
			}
			ServerTestSupport.Client erin = login("erin", "erinpw", 1);
			assertEquals("0", ask(admin, "<DLTU un=\"erin\"/>", "DLTU").getParam("r").getContent());
			assertEquals("9", assertClosed(erin));
		}
	}

	@Test
	public void announcementReachesEveryMember() throws Exception {
		try (ServerTestSupport.Client admin = admin(); ServerTestSupport.Client a = login("anna", "", 1);
				ServerTestSupport.Client b = login("bert", "", 1)) {
			admin.send("<ANCMT msg=\"hello all\"/>");
			for (ServerTestSupport.Client member : new ServerTestSupport.Client[] { a, b }) {
				Message got = member.expect("ANCMT");
				assertEquals("hello all", got.getParam("msg").getContent());
				assertEquals("admin", got.getParam("un").getContent());
			}
		}
	}

	@Test
	public void listSearchAndDeleteUsers() throws Exception {
		addUser("dora", "dorapw");
		addUser("dorian", "dorianpw");
		try (ServerTestSupport.Client admin = admin()) {
			Message admins = ask(admin, "<RQUIF acttp=\"1\"/>", "RQUIF");
			assertEquals("admin", ((Message) admins.getChildren().get(0)).getParam("un").getContent());

			Message found = ask(admin, "<RQUIF rpp=\"1\" pn=\"0\" key=\"dor\"/>", "RQUIF");
			// With rpp=1 and pn=0 (one per page, first page), the search reports 2 results over 2
			// pages but returns one child.
			assertEquals("2", found.getParam("trn").getContent());
			assertEquals("2", found.getParam("tpn").getContent());
			assertEquals(1, found.getChildren().size());

			assertEquals("0", ask(admin, "<DLTU un=\"dora\"/>", "DLTU").getParam("r").getContent());
			Message left = ask(admin, "<RQUIF key=\"dor\"/>", "RQUIF");
			assertEquals("1", left.getParam("trn").getContent());
			assertEquals("dorian", ((Message) left.getChildren().get(0)).getParam("un").getContent());
			assertEquals("dorian-nick", ((Message) left.getChildren().get(0)).getParam("nk").getContent());

			// Deleting the admin or an unknown user gives 1.
			assertEquals("1", ask(admin, "<DLTU un=\"admin\"/>", "DLTU").getParam("r").getContent());
			assertEquals("1", ask(admin, "<DLTU un=\"nobody\"/>", "DLTU").getParam("r").getContent());
		}
	}

	@Test
	public void aNewPasswordAnAdminGivesAUserIsThatUsersOnly() throws Exception {
		addUser("gail", "gailpw");
		try (ServerTestSupport.Client admin = admin(); ServerTestSupport.Client other = new ServerTestSupport.Client()) {
			assertEquals("0", ask(admin, "<EUP un=\"gail\" npwd=\"gailnew\"/>", "EUP").getParam("r").getContent());
			login("gail", "gailnew", 1).close();
			// The new password works for gail only; the admin login with it is refused with 1.
			other.send(init("DCInit", "admin", "gailnew", "ctp=\"4\""));
			assertEquals("1", other.expect("DCInit").getParam("result").getContent());
		}
	}

	@Test
	public void anIntegratedDatabaseModeWithoutSettingsIsRefused() throws Exception {
		try (ServerTestSupport.Client admin = admin()) {
			// Modes 6 and 9 without settings are refused, and the group stays in mode 0.
			assertEquals("1", ask(admin, "<EDTIDBCFG m=\"6\"><x/></EDTIDBCFG>", "EDTIDBCFG").getParam("r").getContent());
			assertEquals("1", ask(admin, "<EDTIDBCFG m=\"9\"><x/></EDTIDBCFG>", "EDTIDBCFG").getParam("r").getContent());
			assertEquals(0, group().getMode());
		}
	}

	@Test
	public void groupSettingsChangeTheGroupAndItsFiles() throws Exception {
		String shipped = read(GROUP_DIR + "server.xml");
		try (ServerTestSupport.Client admin = admin(); ServerTestSupport.Client guest = login("setguest", "", 1)) {
			// a command from a non-admin is ignored
			guest.send("<EDTFLTWD rplc=\"###\"><wd vl=\"nope\"/></EDTFLTWD>");
			guest.send("<EDTFT eab=\"1\" uu=\"http://x/up\" du=\"http://x/down\" mfs=\"77\" p=\"1\" ae=\"jpg\"/>");

			assertEquals("0", ask(admin, "<EDTFT eab=\"1\" uu=\"http://h/up\" du=\"http://h/down\" mfs=\"2048\" p=\"1\" ae=\"jpg,png\"/>",
					"EDTFT").getParam("r").getContent());
			assertTrue(group().getPolicy().isEnabled());
			assertEquals(2048, group().getPolicy().getMaxFileSize());
			assertTrue(read(GROUP_DIR + "server.xml").contains("maxFileSize=\"2048\""));

			assertEquals("0", ask(admin, "<EDTAV eab=\"1\" uri=\"rtmp://127.0.0.1/chat\"/>", "EDTAV").getParam("r").getContent());
			assertEquals("rtmp://127.0.0.1/chat", group().getFooter());
			assertTrue(read(GROUP_DIR + "server.xml").contains("targetURI=\"rtmp://127.0.0.1/chat\""));

			assertEquals("0", ask(admin, "<EDTFLTWD rplc=\"***\"><wd vl=\"darn*\"/></EDTFLTWD>", "EDTFLTWD").getParam("r").getContent());
			assertEquals("***", group().getWordFilter().getPattern());
			assertTrue(read(GROUP_DIR + "server.xml").contains("darn*"));
			assertFalse(read(GROUP_DIR + "server.xml").contains("nope"));
			Message words = ask(admin, "<MRQFLTWD/>", "MRQFLTWD");
			assertTrue(words.toString().contains("darn*"));

			assertEquals("0", ask(admin, "<EDTSVBSCST mc=\"7\"><lg><mlg esmh=\"1\"/></lg></EDTSVBSCST>", "EDTSVBSCST")
					.getParam("r").getContent());
			assertEquals(7, group().getTimeout());
			assertTrue(group().getMessageLogConfig().isEnabled());
			assertTrue(read(GROUP_DIR + "server.xml").contains("<max-connection>7</max-connection>"));

			assertEquals("0", ask(admin, "<ELC n=\"en\" ndn=\"FRIENDLIST\"><a0>Fine</a0></ELC>", "ELC").getParam("r").getContent());
			assertTrue(ask(admin, "<MILC n=\"en\" ndn=\"FRIENDLIST\"/>", "MILC").toString().contains("<a0>Fine</a0>"));
			assertTrue(read(GROUP_DIR + "lang/language_en.xml").contains("Fine"));

			assertEquals("0", ask(admin, "<ESCC n=\"default\" ndn=\"FRIENDLIST\" background=\"123456\"/>", "ESCC").getParam("r").getContent());
			assertTrue(ask(admin, "<MISCC n=\"default\" ndn=\"FRIENDLIST\"/>", "MISCC").toString().contains("background=\"123456\""));
			assertTrue(read(GROUP_DIR + "skin/default/color.xml").contains("123456"));

			assertEquals("0", ask(admin, "<ECC><CONFIG><logo value=\"http://h/logo.png\"/></CONFIG></ECC>", "ECC").getParam("r").getContent());
			assertTrue(ask(admin, "<MICC/>", "MICC").toString().contains("http://h/logo.png"));
			assertTrue(read(GROUP_DIR + "client.xml").contains("http://h/logo.png"));
			// The non-admin EDTFT with mfs 77 was ignored.
			assertTrue(group().getPolicy().getMaxFileSize() != 77);

			assertEquals("0", ask(admin, "<EDTAV eab=\"0\" uri=\"\"/>", "EDTAV").getParam("r").getContent());
			assertEquals("", group().getFooter());
		} finally {
			// Only server.xml is put back here. The language, skin and client files are put back
			// by restoreDefaultGroup after the class.
			Files.write(Paths.get(GROUP_DIR + "server.xml"), shipped.getBytes(StandardCharsets.UTF_8));
			assertTrue(RestartGroupHandler.restartGroup(group()));
		}
	}

	@Test
	public void licenceInfoAndClientCounts() throws Exception {
		try (ServerTestSupport.Client admin = admin(); ServerTestSupport.Client guest = login("statguest", "", 1)) {
			Message licence = ask(admin, "<RQLCSIF/>", "RQLCSIF");
			assertEquals("5", licence.getParam("vt").getContent());
			assertEquals("10", licence.getParam("l").getContent());

			Message counts = ask(admin, "<RQCST/>", "RQCST");
			// At least 1, because the guest is connected; other tests may have left more.
			assertTrue(Integer.parseInt(counts.getParam("apn").getContent()) >= 1);
			assertTrue(Integer.parseInt(counts.getParam("wfln").getContent()) >= 1);
		}
	}
}
