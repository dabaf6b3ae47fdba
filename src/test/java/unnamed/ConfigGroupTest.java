package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Global configuration (etc/wmserver.xml), group start from etc/groups/<g>/server.xml completed from
 * the bundled default, and the group and message logs.
 */
public class ConfigGroupTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start();
	}

	/**
	 * Reads a whole file as UTF-8, relative to the server's working directory.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	@Test
	public void globalConfigIsReadIntoTheServerAndWrittenBackNormalised() throws Exception {
		ClientConfig settings = ServerBootstrap2.getConnectionSettings();
		assertEquals(ServerTestSupport.port, settings.getPrimaryPort());
		assertEquals("127.0.0.1", settings.getPrimaryHost());
		assertEquals(ServerTestSupport.httpPort, settings.getHttpPort());
		assertTrue(settings.isHttpStarted());
		assertEquals("../client", settings.getClientDirectory());
		assertEquals(2048, settings.getMaxBodySize());
		assertEquals("data", ServerBootstrap2.dataPath);
		assertEquals(2, ServerBootstrap2.userConnectionTimeout);
		assertEquals("GMT+0", ServerBootstrap2.timeZoneId);
		// The GMT+0 setting is applied as the JVM default zone, so the raw offset is 0.
		assertEquals(0, TimeZone.getDefault().getRawOffset());
		// the blank documentRoot is saved as the folder it stands for
		assertTrue(read("etc/wmserver.xml").contains("documentRoot=\"../client\""));
	}

	/** Runs WMServer with the argument in a server home whose etc/wmserver.xml is given. */
	private static String runServer(Path home, String config, String... args) throws Exception {
		Files.createDirectories(home.resolve("etc"));
		Files.write(home.resolve("etc/wmserver.xml"), config.getBytes(StandardCharsets.UTF_8));
		// Four fixed parts (java, -cp, class path, main class), then the arguments.
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = "com.alsara.jchat.WMServer";
		System.arraycopy(args, 0, command, 4, args.length);
		// The working directory is the temporary home, so etc/ and logs/ resolve there; stderr is
		// merged so one stream holds all output.
		Process process = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String output = new String(readAll(process), StandardCharsets.UTF_8);
		// A failed start exits with 1; the output is the message if it doesn't.
		assertEquals(output, 1, process.exitValue());
		return output;
	}

	private static byte[] readAll(Process process) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = process.getInputStream().read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test(timeout = 120000)
	public void missingGlobalElementEndsTheStartWithTheConfigError_logsFollowTheMode() throws Exception {
		// (?s) lets .* span lines, so the whole multi-line Global element is removed.
		String broken = read("etc/wmserver.xml").replaceFirst("(?s)<Global>.*</Global>", "");
		Path home = Files.createTempDirectory("wmserver");

		// The "verbose" argument adds verbose.log to the access and error logs.
		String output = runServer(home, broken, "verbose");
		assertTrue(output, output.contains("Init global server configuration etc" + File.separator
				+ "wmserver.xml error: java.lang.NullPointerException"));
		assertTrue(output, output.contains("Server Started failed"));
		for (String log : new String[] { "access.log", "error.log", "verbose.log" }) {
			assertTrue(log, new File(home.toFile(), "logs/" + log).exists());
		}
		// a valid UUID is kept for the next start
		assertEquals(38, new File(home.toFile(), "etc/uuid").length());

		Path plain = Files.createTempDirectory("wmserver");
		// Without the argument only the plain logs are made.
		runServer(plain, broken);
		assertTrue(new File(plain.toFile(), "logs/access.log").exists());
		assertFalse(new File(plain.toFile(), "logs/verbose.log").exists());
	}

	@Test
	public void debugModeSendsOnlyDebugLinesToTheConsoleAndInfoToTheAccessLog() throws Exception {
		java.io.PrintStream console = System.out;
		java.io.ByteArrayOutputStream captured = new java.io.ByteArrayOutputStream();
		int level = AppConstants.logLevel;
		// System.out and the log level are global, so both are restored and logging is set up
		// again in the finally block for later tests.
		try {
			System.setOut(new java.io.PrintStream(captured, true, "UTF-8"));
			// Level 0 is the debug mode: debug lines go to the console, info lines only to
			// logs/access.log.
			AppConstants.logLevel = 0;
			ServerBootstrap2.initLogging();
			org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(ConfigGroupTest.class);
			log.debug("config debug line");
			log.info("config info line");
		} finally {
			System.setOut(console);
			AppConstants.logLevel = level;
			ServerBootstrap2.initLogging();
		}
		String out = captured.toString("UTF-8");
		assertTrue(out, out.contains("DEBUG - config debug line"));
		assertFalse(out, out.contains("config info line"));
		assertTrue(read("logs/access.log").contains("INFO  - config info line"));
	}

	@Test
	public void defaultGroupRunsWithTheSettingsOfItsServerXml() {
		ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup("default");
		assertNotNull(group);
		// getTimeout holds the <max-connection> value, as the merge test shows with 7.
		assertEquals(10, group.getTimeout());
		assertEquals("***", group.getWordFilter().getValue());
	}

	@Test(timeout = 60000)
	public void groupFileMissingSettingsGetsThemFromTheBundledDefaultAndIsSaved() throws Exception {
		String shipped = read("etc/groups/default/server.xml");
		// The group file keeps <max-connection> at 7 and loses FilterWords and <user-timeout>; the
		// kept value must win and the missing ones come from the bundled default.
		String partial = shipped.replaceFirst("<max-connection>\\d+</max-connection>", "<max-connection>7</max-connection>")
				.replaceFirst("<FilterWords[^>]*/>", "").replaceFirst("<user-timeout>\\d+</user-timeout>", "");
		// Guards the regex: if FilterWords stayed, the merge would never be tested.
		assertFalse(partial.contains("FilterWords"));
		Path file = Paths.get("etc/groups/mergetest/server.xml");
		Files.createDirectories(file.getParent());
		Files.write(file, partial.getBytes(StandardCharsets.UTF_8));

		ChatGroup group = new ChatGroup("990", "mergetest");
		GroupManager groups = ServerBootstrap2.getProtocolHandler();
		assertTrue(groups.startGroup(group));
		try {
			assertEquals(7, group.getTimeout());
			assertEquals("***", group.getWordFilter().getValue());
			assertEquals(300, group.getFloodCount());
			String saved = read(file.toString());
			assertTrue(saved, saved.contains("<max-connection>7</max-connection>"));
			assertTrue(saved, saved.contains("<FilterWords replace=\"***\""));
			assertTrue(saved, saved.contains("<user-timeout>300</user-timeout>"));
		} finally {
			// Removed in the finally block so the server's group list is the same for later tests.
			groups.removeGroup(group);
		}
	}

	@Test(timeout = 30000)
	public void groupAndMessageLogsAreWrittenWhereTheGroupConfigSays() throws Exception {
		ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup("default");
		group.logEvent("config test group line");
		File groupLog = new File("data/default/logs/access.log");

		Path dir = Files.createTempDirectory("msglogs");
		// Mode and path are saved and restored so the default group's message logging is unchanged
		// afterwards.
		int type = group.getMessageLogConfig().getMode();
		String path = group.getMessageLogConfig().getBasePath();
		// With type 1 and an export path, each pair gets a file at <export>/<safe sender>/<safe
		// receiver>.log.
		group.getMessageLogConfig().setType(1);
		group.getMessageLogConfig().setExportPath(dir.toString());
		try {
			// keyed as SendMessageHandler keys them: name and level
			String alice = ChatGroup.buildKey("alice", 1), bob = ChatGroup.buildKey("bob", 1);
			group.getStoreRouter().addMessageLog(alice, bob, new MessageLogEntry(group.getGroupId(),
					group.getGroupName(), System.currentTimeMillis(), "hello bob", group.getDateFormatter(), "alice",
					"Alice", "127.0.0.1", 1, "bob", "Bob", "127.0.0.1", 1));
			File messageLog = new File(dir.toFile(), group.toSafeName(alice) + "/" + group.toSafeName(bob) + ".log");
			// Both logs are written in the background, so this polls; the test timeout of 30 s
			// bounds the wait.
			while (!(contains(groupLog, "config test group line") && contains(messageLog, "hello bob"))) {
				Thread.sleep(100);
			}
		} finally {
			group.getMessageLogConfig().setType(type);
			group.getMessageLogConfig().setExportPath(path);
		}
	}

	private static boolean contains(File file, String text) throws Exception {
		return file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text);
	}

	private static ServerTestSupport.Client client(String xml) throws Exception {
		ServerTestSupport.Client client = new ServerTestSupport.Client();
		client.send(xml);
		return client;
	}

	@Test(timeout = 60000)
	public void mainAndChatWindowsGetTheGroupsClientConfigColoursLanguageAndFilterWords() throws Exception {
		ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup("default");
		// Gives the group one filter word; the finally block sets an empty list again.
		EditFilterWordsCommand.setFilterPatterns(group, AppContext.getInstance().getXmlDecoder()
				.decode("<FilterWords><word>darn</word></FilterWords>".getBytes(StandardCharsets.UTF_8)));
		try (ServerTestSupport.Client main = client(ServerTestSupport.init("DCInit", "cfgmain", "", ""));
				ServerTestSupport.Client peer = client(ServerTestSupport.init("DCInit", "cfgpeer", "", ""))) {
			String sid = main.expect("DCInit").getParam("sid").getContent();
			peer.expect("DCInit");
			try (ServerTestSupport.Client window = client(ServerTestSupport.init("Init", "cfgmain", "", "mcsid=\"" + sid + "\" i=\"cfgpeer\""))) {
				window.expect("Init");
				for (ServerTestSupport.Client c : new ServerTestSupport.Client[] { main, window }) {
					// The main window's requests start with M and the chat window's with C, e.g.
					// MICC and CICC.
					String p = c == main ? "M" : "C";
					// client configuration in codes: a0 = language, a1 = skin
					c.send("<" + p + "ICC/>");
					Message config = (Message) c.expect(p + "ICC").getChildren().get(0);
					assertEquals("default", config.findChild("a1").getParam("c3").getContent());
					c.send("<" + p + "ISCC ndn=\"FRIENDLIST\"/>");
					Message colors = (Message) c.expect(p + "ISCC").getChildren().get(0);
					assertEquals("FFFFFF", colors.getParam("background").getContent());
					// a locale the group has no file for is made from the bundled English one: a0 = LANG_OK
					c.send("<" + p + "ILC ndn=\"FRIENDLIST\" n=\"fr\"/>");
					Message lang = (Message) c.expect(p + "ILC").getChildren().get(0);
					assertEquals("ib", lang.getMessageName());
					assertEquals("OK", lang.findChild("a0").getContent());
					c.send("<" + p + "RQFLTWD/>");
					Message words = c.expect(p + "RQFLTWD");
					assertEquals("***", words.getParam("rplc").getContent());
					assertEquals("darn", ((Message) words.getChildren().get(0)).getParam("vl").getContent());
				}
			}
		} finally {
			EditFilterWordsCommand.setFilterPatterns(group, new Message("FilterWords"));
		}
		// The fr request above made the group's French language file.
		assertTrue(new File("etc/groups/default/lang/language_fr.xml").exists());
		// Waits up to 5 s for both users to leave, without failing if they don't.
		for (int i = 0; i < 100 && (group.getMember("cfgmain") != null || group.getMember("cfgpeer") != null); i++) {
			Thread.sleep(50);
		}
	}
}
