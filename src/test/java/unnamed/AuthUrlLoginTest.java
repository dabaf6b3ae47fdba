package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alsara.jchat.ServerBootstrap2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A group in URL mode logs users in by asking the site: here a small site on 127.0.0.1, over http
 * and over https with a certificate the test makes and trusts.
 */
public class AuthUrlLoginTest {

	private static HttpServer site;

	private static HttpsServer secureSite;

	/** The site's answers: "0|Nick" to amy, "1" to bob, an error status to eve, nothing to sam. */
	private static final HttpHandler AUTH = new HttpHandler() {
		public void handle(HttpExchange exchange) {
			try {
				String query = exchange.getRequestURI().getQuery();
				if (query.contains("u=sam")) {
					// The handler keeps sam's request open for 45 s and never sends a status or
					// body, so sam's login can only end on the client side. The test expects level
					// 13 for that case. It allows the 60 s poll inside a 90 s test timeout.
					Thread.sleep(45000);
					return;
				}
				int status = query.contains("u=eve") ? 500 : 200;
				// Only the exact query "u=amy&p=pw" gets "0|Nick". Every other user gets "1",
				// including eve, whose body goes out with status 500. The match relies on the
				// login template putting u before p.
				byte[] body = (query.contains("u=amy&p=pw") ? "0|Nick" : "1").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} catch (Exception e) {
				// the client is gone
			}
		}
	};

	/** The integrated user data site: kim's friend list holds lee in "general"; to ray it answers no number. */
	private static final HttpHandler DATA = new HttpHandler() {
		public void handle(HttpExchange exchange) {
			try {
				String query = exchange.getRequestURI().getQuery();
				// Only queries that start with a=0 get a list answer; any other action gets a
				// plain "0". For kim9 the list answer is "0" followed by the line "lee9|general",
				// and any other user gets "none". The data URL template therefore has to put a
				// first.
				String reply = !query.startsWith("a=0") ? "0" : query.contains("u=kim9") ? "0\nlee9|general" : "none";
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} catch (Exception e) {
				// the client is gone
			}
		}
	};

	@BeforeClass
	public static void startSites() throws Exception {
		File dir = Files.createTempDirectory("authurl").toFile();
		File store = new File(dir, "site.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "site", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// The keystore must exist before it is loaded below or named as the trust store, so a
		// failed keytool run stops the setup here.
		assertEquals(0, keytool.waitFor());
		// the server's https client trusts what the JVM's default trust store holds
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");

		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and a null random mean the defaults; the server side only needs its
		// key.
		tls.init(kmf.getKeyManagers(), null, null);

		// Port 0 lets the system pick a free port, and the tests read it back from getAddress().
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/auth", AUTH);
		site.createContext("/data", DATA);
		// A pooled executor keeps sam's 45 s sleep from holding up requests for the other users on
		// this site.
		site.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		site.start();
		secureSite = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secureSite.setHttpsConfigurator(new HttpsConfigurator(tls));
		secureSite.createContext("/auth", AUTH);
		secureSite.start();
		// The sites and the trust store are ready before the chat server starts.
		ServerBootstrap2.printStartupStatus();
		ServerTestSupport.start();
	}

	@AfterClass
	public static void stopSites() {
		site.stop(0);
		secureSite.stop(0);
	}

	/** The login parser, with the level it was answered. */
	private static final class Answer extends AsyncAuthUrlParser {
		/**
		 * This queue holds exactly one answer; a second answer for the same login makes add throw
		 * IllegalStateException.
		 */
		final BlockingQueue<UserState> answers = new ArrayBlockingQueue<UserState>(1);

		Answer(ChatGroup group, String password) {
			super(group, null, null, password);
		}

		public void handleResponse(UserState state) {
			answers.add(state);
		}
	}

	private static UserState login(String scheme, int port, String name, String password) throws Exception {
		ChatGroup group = new ChatGroup("1", "default");
		group.setEncoding("UTF-8");
		// The placeholders are filled with the name and password, which yields the query that the
		// AUTH handler matches on.
		group.setLoginUrlTemplate(scheme + "://127.0.0.1:" + port + "/auth?u=%username%&p=%password%");
		group.setMode(4);
		Answer answer = new Answer(group, password);
		group.getStoreRouter().dispatchMessage(null, name, password, false, null, null, false, answer);
		// poll returns null after 60 s without an answer, and the next line then fails the test.
		UserState state = answer.answers.poll(60, TimeUnit.SECONDS);
		assertNotNull(state);
		return state;
	}

	@Test(timeout = 60000)
	public void siteAnswersDecideTheLogin() throws Exception {
		int port = site.getAddress().getPort();
		UserState amy = login("http", port, "amy", "pw");
		assertEquals(0, amy.getLevel());
		assertEquals("Nick", amy.getName());
		assertEquals(1, login("http", port, "bob", "pw").getLevel());
		// A 500 reply from the site gives level 3 rather than the "1" its body holds.
		assertEquals(3, login("http", port, "eve", "pw").getLevel());
	}

	@Test(timeout = 60000)
	public void secureSiteAnswersTheSame() throws Exception {
		int port = secureSite.getAddress().getPort();
		UserState amy = login("https", port, "amy", "pw");
		assertEquals(0, amy.getLevel());
		assertEquals("Nick", amy.getName());
		assertEquals(1, login("https", port, "bob", "pw").getLevel());
	}

	@Test(timeout = 90000)
	public void siteThatDoesNotAnswerGivesTimeout() throws Exception {
		// This timeout is longer than the others because the site stays silent for 45 s and the
		// poll may wait up to 60 s.
		assertEquals(13, login("http", site.getAddress().getPort(), "sam", "pw").getLevel());
	}

	/** Logs the registered user in through a client and returns the reply's friend list. */
	private static Message friendsAtLogin(String name) throws Exception {
		ServerTestSupport.register(name, "pw");
		ServerTestSupport.Client client = new ServerTestSupport.Client();
		try {
			client.send(ServerTestSupport.init("DCInit", name, "pw", ""));
			Message reply = client.read();
			assertEquals("0", reply.getParam("result").getContent());
			// The user logs out before returning, so the next test can log the same name in again.
			client.send("<LGOT/>");
			client.expect("LGOT");
			return reply.findChild("FL");
		} finally {
			client.close();
		}
	}

	@Test(timeout = 60000)
	public void friendListFromTheUserDataSiteReachesTheUserAtLogin() throws Exception {
		ChatGroup group = ServerTestSupport.group();
		// The action comes first so that DATA's startsWith("a=0") check sees it.
		group.getIntegratedUserData().setUrl("http://127.0.0.1:" + site.getAddress().getPort() + "/data?a=%action%&u=%username%");
		group.getIntegratedUserData().setEnabled(true);
		try {
			String kim = friendsAtLogin("kim9").toString();
			assertTrue(kim, kim.contains("general") && kim.contains("lee9"));
			// a reply that is no friend list fails the request: the user still logs in, without it
			String ray = friendsAtLogin("ray9").toString();
			assertFalse(ray, ray.contains("lee9"));
		} finally {
			// The group is shared with the other tests, so the user data site is switched off
			// again even if an assertion fails.
			group.getIntegratedUserData().setEnabled(false);
		}
	}
}
