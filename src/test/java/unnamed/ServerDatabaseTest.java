package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.Test;

import com.alsara.jchat.ServerBootstrap2;
import com.alsara.jchat.metadata.DatabaseScript;

/**
 * The server database in Derby mode, through the chain ChatServer.start2 runs: the Derby network
 * server, createDatabaseAdapter, the pool, the access, ChatDatabase.
 */
public class ServerDatabaseTest {

	/** A shipped settings file of server/etc. */
	static Message shipped(String name) {
		// Without a "basedir" system property the shipped files are looked up in ../server/etc,
		// which is relative to the working directory.
		File file = new File(System.getProperty("basedir", ".."), "server/etc/" + name);
		return AppContext.getInstance().getXmlDecoder().decode(XmlUtil.readFile(file), false);
	}

	/** The adapter of a mode with the given settings, its pool defined as start2 does. */
	static PoolConfig adapter(String mode, Message settings) {
		PoolConfig config = ChatServer.createDatabaseAdapter(mode);
		config.loadSettings(settings);
		config.setPool(config.buildPool(false));
		return config;
	}

	/** The shipped etc/Derby.xml, pointed at the given port and a database of its own. */
	static PoolConfig derbyAdapter(int port) {
		Message settings = shipped("Derby.xml");
		Message url = settings.findChild("jdbc-url");
		// The replace only takes effect when the shipped URL holds ":9001/chat;" exactly, so each
		// test's database is kept apart from the shipped "chat" one.
		url.setContent(url.getContent().replace(":9001/chat;", ":" + port + "/chattest;"));
		return adapter("derby", settings);
	}

	/** Drops the tables of the script of the given type, then lets ChatDatabase create them. */
	private static ChatDatabase freshSchema(DbAccess access, String type) throws Exception {
		DbStatement st = new DbStatement(access);
		// Only tables that exist are dropped, so a first run on an empty database does not fail.
		for (Message table : (List<Message>) DatabaseScript.getDatabaseScript(type).getChildren()) {
			if (st.tableExists(table.getMessageName())) {
				st.prepare("drop table " + table.getMessageName());
				st.executeUpdate();
			}
		}
		st.close();
		ChatDatabase database = new ChatDatabase(access);
		// Once the tables are dropped, updateDatabaseStructure has to create every table from
		// nothing. A false result fails with the script type as the message.
		assertTrue(type, database.updateDatabaseStructure());
		return database;
	}

	private static void update(DbAccess access, String sql) throws Exception {
		DbStatement st = new DbStatement(access);
		st.prepare(sql);
		st.executeUpdate();
		st.close();
	}

	/**
	 * The table argument may carry a where clause. For example, "users where chat_group_id=2"
	 * gives "select count(*) from users where chat_group_id=2".
	 */
	private static int count(DbAccess access, String table) throws Exception {
		DbStatement st = new DbStatement(access);
		try {
			st.prepare("select count(*) from " + table);
			ResultSet rs = st.executeQuery();
			// count(*) always returns one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		} finally {
			st.close();
		}
	}

	@Test(timeout = 120000)
	public void derbyDatabaseGetsTheSchemaOnceWithDefaultGroupAndFolders() throws Exception {
		// groups are built on the edition status, as at startup
		ServerBootstrap2.printStartupStatus();
		int port = ServerTestSupport.freePort();
		DerbyDatabaseServer server = new DerbyDatabaseServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.start();
		try {
			DbAccess access = DbAccessFactory.createAccess(derbyAdapter(port));
			assertTrue(access.open(false));
			ChatDatabase database = new ChatDatabase(access);
			assertTrue(database.updateDatabaseStructure());

			DbStatement st = new DbStatement(access);
			List<Message> tables = (List<Message>) DatabaseScript.getDatabaseScript("derby").getChildren();
			for (Message table : tables) {
				assertTrue(table.getMessageName(), st.tableExists(table.getMessageName()));
			}
			st.close();

			// The counts are taken before a second updateDatabaseStructure call. Equal counts
			// afterwards show the default group and folders are not inserted again.
			int groups = count(access, "chat_group");
			int folders = count(access, "friend_group");
			assertTrue(database.updateDatabaseStructure());
			assertEquals(groups, count(access, "chat_group"));
			assertEquals(folders, count(access, "friend_group"));

			assertNotNull(database.findGroup("default"));
			ArrayList<String> names = new ArrayList<String>();
			for (Iterator i = database.listFriendGroups().iterator(); i.hasNext();) {
				names.add(((FriendFolder) i.next()).getName());
			}
			assertTrue(names.toString(), names.contains("general") && names.contains("stranger"));
			access.close();
		} finally {
			// The shutdown is in finally so that a failed assertion does not leave the Derby
			// server listening on the port.
			new NetworkServerControl(InetAddress.getByName("127.0.0.1"), port).shutdown();
		}
	}

	/**
	 * Every other server database mode, on the MariaDB and PostgreSQL services, HSQLDB and the
	 * Oracle and ODBC stand-ins, with its shipped settings: the pool opens and the schema of its own
	 * script is created from nothing, the default group included.
	 */
	@Test(timeout = 300000)
	public void everyModeOpensAndCreatesItsSchema() throws Exception {
		ServerBootstrap2.printStartupStatus();
		// The shipped DSN file is copied into etc/ under the working directory, replacing any
		// earlier copy.
		File dsn = new File("etc/odbc-dsn.properties");
		dsn.getParentFile().mkdirs();
		java.nio.file.Files.copy(new File(System.getProperty("basedir", ".."), "server/etc/odbc-dsn.properties").toPath(), dsn.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Each row holds the mode for createDatabaseAdapter, the shipped settings file and the
		// DatabaseScript type. The "default" mode uses the hsqldb script.
		String[][] modes = { { "mysql", "Mysql.xml", "mysql" }, { "common", "CommonDB.xml", "common" }, { "default", "DefaultDB.xml", "hsqldb" },
				{ "oracle", "Oracle.xml", "oracle" }, { "odbc", "ODBC.xml", "odbc" } };
		for (String[] mode : modes) {
			DbAccess access = DbAccessFactory.createAccess(adapter(mode[0], shipped(mode[1])));
			assertTrue(mode[0], access.open(false));
			ChatDatabase database = freshSchema(access, mode[2]);
			DbStatement st = new DbStatement(access);
			for (Message table : (List<Message>) DatabaseScript.getDatabaseScript(mode[2]).getChildren()) {
				assertTrue(mode[0] + " " + table.getMessageName(), st.tableExists(table.getMessageName()));
			}
			st.close();
			assertNotNull(mode[0], database.findGroup("default"));
			// Exactly two folders are expected here, while the Derby test only checks that
			// "general" and "stranger" are among them.
			assertEquals(mode[0], 2, database.listFriendGroups().size());
			access.close();
		}
	}

	/** A shipped settings file as the XML text a WMIF or EDTIDBCFG request carries. */
	private static String settingsXml(String name) throws Exception {
		// The XML declaration is cut off so the text can sit inside a GDB or EDTIDBCFG element.
		return new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("basedir", ".."), "server/etc/" + name).toPath()), "UTF-8")
				.replaceFirst("<\\?xml[^>]*>", "");
	}

	/** The WMIF request that moves the running server to another database, the default group kept as it is. */
	private static String wmif(String mode, String settings) {
		return "<WMIF gn=\"default\"><GDB m=\"" + mode + "\">" + settings + "</GDB><ADMIN><u n=\"admin\" pwd=\"adminpw\" md5=\"0\"/></ADMIN>"
				+ "<ITUD eab=\"0\" cs=\"UTF-8\" url=\"\"/><ITGDB m=\"0\"/></WMIF>";
	}

	/**
	 * WMIF on the running server: from Derby to the default (HSQLDB) database and back; the users,
	 * friends and blocks are there after each move, still in their group (2, not the column default).
	 */
	@Test(timeout = 180000)
	public void wmifMovesTheServerDatabaseWithItsData() throws Exception {
		AdminCommandsTest.configureDefaultGroup();
		DbAccess derby = ServerBootstrap2.getServerDatabase();
		update(derby, "insert into users(chat_group_id,user_name,password) values(2,'wmifamy','pw')");
		update(derby, "insert into friend_list(friend_group_id,chat_group_id,user_name,friend_user_name,friend_custom_name) values(1,2,'wmifamy','ben','Ben')");
		update(derby, "insert into block_list(chat_group_id,user_name,blocked_user_name,start_time) values(2,'wmifamy','cat',5)");
		// both moves go to empty databases, so each holds one copy of the rows
		DbAccess hsqldb = DbAccessFactory.createAccess(adapter("default", shipped("DefaultDB.xml")));
		assertTrue(hsqldb.open(false));
		// The HSQLDB database is emptied first. The first move then copies into an empty schema,
		// and each table ends with exactly one matching row.
		freshSchema(hsqldb, "hsqldb");
		hsqldb.close();
		String[][] moves = { { "default", settingsXml("DefaultDB.xml") },
				{ "derby", settingsXml("Derby.xml").replace(":9001/chat;", ":" + ServerTestSupport.databasePort + "/chatback;") } };
		for (String[] move : moves) {
			ServerTestSupport.Client client = new ServerTestSupport.Client();
			try {
				client.send(wmif(move[0], move[1]));
				assertEquals(move[0], "0", client.expect("WMIF").getParam("r").getContent());
			} finally {
				client.close();
			}
			DbAccess access = ServerBootstrap2.getServerDatabase();
			// Each move must leave the server holding a new access. That access becomes the one
			// the next move is compared against.
			assertTrue(move[0], access != derby);
			for (String table : new String[] { "users", "friend_list", "block_list" }) {
				assertEquals(move[0] + " " + table, 1, count(access, table + " where chat_group_id=2 and user_name='wmifamy'"));
			}
			derby = access;
		}
		assertNotNull(AdminCommandsTest.awaitGroup(0));
	}

	/** The site's own user table in the MariaDB service: Alice with password pw1. */
	private static void siteTable(DbAccess access) throws Exception {
		// The table is dropped first so that a rerun starts with the single row again.
		update(access, "drop table if exists site_member");
		update(access, "create table site_member(login varchar(64), secret varchar(64))");
		update(access, "insert into site_member(login,secret) values('Alice','pw1')");
	}

	/** The DCInit result of a chat login to the default group. */
	private static String chatLogin(String user, String password) throws Exception {
		ServerTestSupport.Client client = new ServerTestSupport.Client();
		try {
			client.send(ServerTestSupport.init("DCInit", user, password, "ctp=\"1\""));
			return client.expect("DCInit").getParam("result").getContent();
		} finally {
			client.close();
		}
	}

	/**
	 * The admin command EDTIDBCFG switches the running default group to its own MySQL user table
	 * (RQIDBCFG then shows that table); members then log in against that table, a wrong password
	 * refused.
	 */
	@Test(timeout = 180000)
	public void editIntegratedDatabaseSwitchesTheGroupsLogin() throws Exception {
		AdminCommandsTest.configureDefaultGroup();
		// The shipped MySQL settings name users, user_name and password. They are pointed at
		// site_member, login and secret. The ">name<" form matches element content only.
		String settings = settingsXml("Mysql.xml").replace(">users<", ">site_member<").replace(">user_name<", ">login<")
				.replace(">password<", ">secret<");
		DbAccess access = DbAccessFactory.createAccess(adapter("mysql", shipped("Mysql.xml")));
		siteTable(access);
		access.close();
		ServerTestSupport.Client admin = AdminCommandsTest.admin();
		try {
			assertEquals("0", AdminCommandsTest.ask(admin, "<EDTIDBCFG m=\"1\">" + settings + "</EDTIDBCFG>", "EDTIDBCFG").getParam("r").getContent());
			assertEquals(1, ServerTestSupport.group().getMode());
			Message shown = AdminCommandsTest.ask(admin, "<RQIDBCFG m=\"1\"/>", "RQIDBCFG");
			assertEquals("site_member", ((Message) shown.getChildren().get(0)).findChild("user-table").getContent());
			assertEquals("0", chatLogin("Alice", "pw1"));
			// The same user with a wrong password must get result "1" instead of "0".
			assertEquals("1", chatLogin("Alice", "wrong"));
		} finally {
			// m="0" is restored in finally, so later tests on the shared default group no longer
			// log in against the site table.
			AdminCommandsTest.ask(admin, "<EDTIDBCFG m=\"0\"/>", "EDTIDBCFG");
			admin.close();
		}
	}

	@Test(timeout = 60000)
	public void openFailsWhereNoDatabaseListens() throws Exception {
		// Nothing listens on a port freePort has just released, so open has to return false
		// instead of throwing.
		DbAccess access = DbAccessFactory.createAccess(derbyAdapter(ServerTestSupport.freePort()));
		assertFalse(access.open(false));
		access.close();
	}
}
