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
		File file = new File(System.getProperty("basedir", ".."), "server/etc/" + name);
		return AppContext.getInstance().getSettings().decode(XmlUtil.readFile(file), false);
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
		url.setContent(url.getContent().replace(":9001/chat;", ":" + port + "/chattest;"));
		return adapter("derby", settings);
	}

	private static int count(ConfigBase access, String table) throws Exception {
		DbStatement st = new DbStatement(access);
		try {
			st.prepare("select count(*) from " + table);
			ResultSet rs = st.executeQuery();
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
			ConfigBase access = DbAccessFactory.createAccess(derbyAdapter(port));
			assertTrue(access.open(false));
			ChatDatabase database = new ChatDatabase(access);
			assertTrue(database.updateDatabaseStructure());

			DbStatement st = new DbStatement(access);
			List<Message> tables = (List<Message>) DatabaseScript.getDatabaseScript("derby").getChildren();
			for (Message table : tables) {
				assertTrue(table.getMessageName(), st.tableExists(table.getMessageName()));
			}
			st.close();

			int groups = count(access, "chat_group");
			int folders = count(access, "friend_group");
			assertTrue(database.updateDatabaseStructure());
			assertEquals(groups, count(access, "chat_group"));
			assertEquals(folders, count(access, "friend_group"));

			assertNotNull(database.findGroup("default"));
			ArrayList<String> names = new ArrayList<String>();
			for (Iterator i = database.listFriendGroups().iterator(); i.hasNext();) {
				names.add(((UserSession3) i.next()).getName());
			}
			assertTrue(names.toString(), names.contains("general") && names.contains("stranger"));
			access.close();
		} finally {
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
		File dsn = new File("etc/odbc-dsn.properties");
		dsn.getParentFile().mkdirs();
		java.nio.file.Files.copy(new File(System.getProperty("basedir", ".."), "server/etc/odbc-dsn.properties").toPath(), dsn.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		String[][] modes = { { "mysql", "Mysql.xml", "mysql" }, { "common", "CommonDB.xml", "common" }, { "default", "DefaultDB.xml", "hsqldb" },
				{ "oracle", "Oracle.xml", "oracle" }, { "odbc", "ODBC.xml", "odbc" } };
		for (String[] mode : modes) {
			ConfigBase access = DbAccessFactory.createAccess(adapter(mode[0], shipped(mode[1])));
			assertTrue(mode[0], access.open(false));
			List<Message> tables = (List<Message>) DatabaseScript.getDatabaseScript(mode[2]).getChildren();
			DbStatement st = new DbStatement(access);
			for (Message table : tables) {
				if (st.tableExists(table.getMessageName())) {
					st.prepare("drop table " + table.getMessageName());
					st.executeUpdate();
				}
			}
			ChatDatabase database = new ChatDatabase(access);
			assertTrue(mode[0], database.updateDatabaseStructure());
			for (Message table : tables) {
				assertTrue(mode[0] + " " + table.getMessageName(), st.tableExists(table.getMessageName()));
			}
			st.close();
			assertNotNull(mode[0], database.findGroup("default"));
			assertEquals(mode[0], 2, database.listFriendGroups().size());
			access.close();
		}
	}

	@Test(timeout = 60000)
	public void openFailsWhereNoDatabaseListens() throws Exception {
		ConfigBase access = DbAccessFactory.createAccess(derbyAdapter(ServerTestSupport.freePort()));
		assertFalse(access.open(false));
		access.close();
	}
}
