package unnamed;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alsara.jchat.ServerBootstrap2;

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
			// The free edition answers vt 5 and l 10. The server then closes the connection, so
			// the next read returns null.
			assertEquals("5", info.getParam("vt").getContent());
			assertEquals("10", info.getParam("l").getContent());
			assertNull(client.read());
		}
	}

	@Test(timeout = 30000)
	public void theUsersCountryComesFromTheShippedIpToCountryFile() throws Exception {
		// The connection comes from 127.0.0.2. The shipped IP-to-country file has to map that
		// address to "Loopback".
		try (ServerTestSupport.Client client = new ServerTestSupport.Client(ServerTestSupport.port, "127.0.0.2")) {
			client.send(ServerTestSupport.init("DCInit", "farvisitor", "", ""));
			client.expect("DCInit");
			UserSession user = ServerBootstrap2.getProtocolHandler().getGroup("default").getMember("farvisitor");
			assertEquals("Loopback", user.getCountries());
		}
	}

	@Test(timeout = 30000)
	public void groupLogTaskWritesTheBufferedGroupLogLinesToTheDatabase() throws Exception {
		ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup("default");
		int type = group.getGroupLogConfig().getMode();
		// The group is shared by every test of the started server, so its log setting is put back
		// in finally.
		group.getGroupLogConfig().setType(0);
		try {
			group.logEvent("group log task line");
			new GroupLogTask().execute();
		} finally {
			group.getGroupLogConfig().setType(type);
		}
		try (Connection conn = ServerBootstrap2.getServerDatabase().getConnection();
				PreparedStatement st = conn.prepareStatement("select count(*) from group_log where message like ?")) {
			st.setString(1, "%group log task line%");
			ResultSet rs = st.executeQuery();
			rs.next();
			// Exactly one matching row shows the buffered line was written once.
			assertEquals(1, rs.getInt(1));
		}
	}
}
