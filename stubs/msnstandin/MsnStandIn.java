/*
 * Stand-in for the gone MSN Messenger servers: a small working notification server (port 1863),
 * switchboard (a free port) and Passport login over TLS (port 443) on 127.0.0.1, with real state
 * (accounts, contact lists with groups, presence, relayed messages). The real servers were shut down;
 * this is written from what com.alsara.core.msn sends and expects, and is used only by that library's
 * tests and example. The library's host names stay as it has them: start() points this JVM at
 * 127.0.0.1 through jdk.net.hosts.file and trusts the stand-in's own certificate (made with keytool
 * at start) through javax.net.ssl.trustStore; both must be in place before the JVM's first name lookup.
 */
package msnstandin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class MsnStandIn {
	private static final String[] HOSTS = { "messenger.hotmail.com", "nexus.passport.com", "login.passport.com" };
	private static File keyStore;

	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, String> tickets = new HashMap<String, String>();
	final Map<String, SwitchboardConnection.Invite> cookies = new HashMap<String, SwitchboardConnection.Invite>();
	final Set<Connection> live = new HashSet<Connection>();
	final SecureRandom random = new SecureRandom();
	private int sessions;
	private ServerSocket ns;
	private ServerSocket sb;
	private HttpsServer passport;
	private volatile int loginStatus;
	private volatile String loginInfo;

	private MsnStandIn() {
	}

	/** Points this JVM's lookups of the MSN host names at 127.0.0.1 and starts the three servers. */
	public static MsnStandIn start() throws Exception {
		File keys = pointJvmHere();
		MsnStandIn s = new MsnStandIn();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		s.ns = new ServerSocket();
		s.ns.setReuseAddress(true);
		s.ns.bind(new InetSocketAddress(lo, 1863));
		s.sb = new ServerSocket(0, 50, lo);
		s.passport = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keys);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		s.passport.setHttpsConfigurator(new HttpsConfigurator(tls));
		s.servePassport();
		s.passport.start();
		s.accept(s.ns, true);
		s.accept(s.sb, false);
		return s;
	}

	public void stop() throws IOException {
		passport.stop(0);
		ns.close();
		sb.close();
		synchronized (this) {
			for (Connection c : live.toArray(new Connection[0])) {
				c.close();
			}
		}
	}

	public synchronized void addAccount(String id, String password, String displayName) {
		accounts.put(id, new Account(id, password, displayName));
	}

	public synchronized UUID addGroup(String owner, String groupName) {
		UUID id = UUID.randomUUID();
		accounts.get(owner).groups.put(id, groupName);
		return id;
	}

	/** Puts contactId on the owner's forward and allow lists, in the given groups. */
	public synchronized void addContact(String owner, String contactId, UUID... groups) {
		Account.Entry e = accounts.get(owner).entry(contactId);
		e.lists |= Account.FL | Account.AL;
		e.guid = UUID.randomUUID();
		for (UUID g : groups) {
			e.groups.add(g);
		}
		accounts.get(contactId).entry(owner).lists |= Account.RL;
	}

	/** Answers later Passport logins with this status and Authentication-Info header; status 0 goes back to real logins. */
	public void answerLogins(int status, String authenticationInfo) {
		loginStatus = status;
		loginInfo = authenticationInfo;
	}

	public synchronized boolean isOnline(String id) {
		return accounts.get(id).online();
	}

	/** Online accounts that have a on their forward list. */
	List<Account> watchers(Account a) {
		List<Account> list = new ArrayList<Account>();
		for (Account w : accounts.values()) {
			if (w != a && w.online() && w.has(a.id, Account.FL)) {
				list.add(w);
			}
		}
		return list;
	}

	void announce(Account a) {
		for (Account w : watchers(a)) {
			w.ns.send(a.online() ? "NLN " + a.presence() : "FLN " + a.id);
		}
	}

	String invite(Account a, SwitchboardConnection.Switchboard session, boolean caller) {
		String cookie = Long.toString(random.nextLong() & Long.MAX_VALUE) + "." + System.currentTimeMillis();
		cookies.put(cookie, new SwitchboardConnection.Invite(a, session, caller));
		return cookie;
	}

	String nextSessionId() {
		return Integer.toString(++sessions);
	}

	String switchboardAddress() {
		return "127.0.0.1:" + sb.getLocalPort();
	}

	private synchronized String issueTicket(String id, String password) {
		Account a = id == null ? null : accounts.get(id);
		if (a == null || !a.password.equals(password)) {
			return null;
		}
		String ticket = "t=" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tickets.put(ticket, id);
		return ticket;
	}

	private void servePassport() {
		passport.createContext("/rdr/pprdr.asp", ex -> {
			ex.getResponseHeaders().add("PassportURLs",
					"DARealm=Passport.Net,DALogin=login.passport.com/login2.srf,DAReg=login.passport.com/register.srf");
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		passport.createContext("/login2.srf", ex -> {
			Map<String, String> fields = new HashMap<String, String>();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null) {
				for (String kv : auth.substring(auth.indexOf(' ') + 1).split(",")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						fields.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
					}
				}
			}
			String ticket = issueTicket(fields.get("sign-in"), fields.get("pwd"));
			if (loginStatus != 0) {
				ex.getResponseHeaders().add("Authentication-Info", loginInfo);
				ex.sendResponseHeaders(loginStatus, -1);
			} else if (ticket == null) {
				ex.sendResponseHeaders(401, -1);
			} else {
				ex.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=success,from-PP='" + ticket + "'");
				ex.sendResponseHeaders(200, -1);
			}
			ex.close();
		});
	}

	private void accept(final ServerSocket server, final boolean notification) {
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					Connection c = notification ? new NotificationConnection(this, socket) : new SwitchboardConnection(this, socket);
					synchronized (this) {
						live.add(c);
					}
					Thread ct = new Thread(c, "msn-standin-" + (notification ? "ns" : "sb"));
					ct.setDaemon(true);
					ct.start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}, "msn-standin-accept");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Once a JVM: writes the hosts file (jdk.net.hosts.file) and the stand-in's key store, which is
	 * also the trust store (javax.net.ssl.trustStore), where those properties point, or in a temp dir
	 * when they are unset. Returns the key store.
	 */
	private static synchronized File pointJvmHere() throws Exception {
		if (keyStore != null) {
			return keyStore;
		}
		File dir = Files.createTempDirectory("msn-standin").toFile();
		dir.deleteOnExit();
		File hosts = new File(property("jdk.net.hosts.file", new File(dir, "hosts").getPath()));
		StringBuilder names = new StringBuilder("127.0.0.1 localhost");
		for (String h : HOSTS) {
			names.append(' ').append(h);
		}
		write(hosts, names.append('\n').toString());
		// the key store also serves as the clients' trust store: its one entry is the stand-in's certificate
		File keys = new File(property("javax.net.ssl.trustStore", new File(dir, "standin.p12").getPath()));
		String pass = property("javax.net.ssl.trustStorePassword", "standin");
		for (File f : new File[] { hosts, keys }) {
			if (dir.equals(f.getParentFile())) {
				f.deleteOnExit();
			}
		}
		keys.delete();
		keytool("-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
				"-dname", "CN=MSN stand-in", "-ext", "SAN=dns:" + HOSTS[1] + ",dns:" + HOSTS[2],
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", pass);
		for (String h : HOSTS) {
			if (!InetAddress.getByName(h).isLoopbackAddress()) {
				throw new IllegalStateException(h + " does not resolve to this machine: this JVM looked names up"
						+ " before the stand-in set jdk.net.hosts.file; pass -Djdk.net.hosts.file=<file> at start");
			}
		}
		keyStore = keys;
		return keys;
	}

	private static String property(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
		return System.getProperty(key);
	}

	private static void write(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + args[0] + ": " + out.toString("UTF-8"));
		}
	}
}
