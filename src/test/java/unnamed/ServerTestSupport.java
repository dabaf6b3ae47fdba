package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Starts one server for the whole test run, as WMServer does, from a copy of the shipped server home
 * (the repository's server/) in the working directory, with free ports on 127.0.0.1.
 */
public final class ServerTestSupport {

	public static int port;

	public static int httpPort;

	public static int secondaryPort;

	public static int databasePort;

	private static boolean started;

	public static synchronized void start() throws Exception {
		// started is read and set under the class lock, so all test classes share one server. It
		// is set only after start2 returns, so a failed start is tried again by the next caller.
		if (started) {
			return;
		}
		Path home = Paths.get("").toAbsolutePath();
		// Leftovers of an earlier run are deleted first, because copy only overwrites files and
		// would leave stale ones in place.
		for (String name : new String[] { "etc", "lib", "logs", "data", "derby.log", "firstrun" }) {
			delete(home.resolve(name));
		}
		copy(Paths.get(System.getProperty("basedir", ".."), "server"), home);
		// A port from freePort is released before the server binds it, so another process could
		// take it in between.
		port = freePort();
		httpPort = freePort();
		secondaryPort = freePort();
		databasePort = freePort();
		Path config = home.resolve("etc/wmserver.xml");
		// Each pattern only matches the shipped attribute order (ip, port, then enable). If
		// nothing matches, the shipped value stays unchanged.
		String xml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
				.replaceFirst("<primary-server ip=\"[^\"]*\" port=\"\\d+\"", "<primary-server ip=\"127.0.0.1\" port=\"" + port + "\"")
				.replaceFirst("<http-server ip=\"[^\"]*\" port=\"\\d+\"", "<http-server ip=\"127.0.0.1\" port=\"" + httpPort + "\"")
				// transports: the secondary socket on, a short first-command timeout, one allowed Referer host
				.replaceFirst("<secondary-server ip=\"[^\"]*\" port=\"\\d+\" enable=\"[^\"]*\"",
						"<secondary-server ip=\"127.0.0.1\" port=\"" + secondaryPort + "\" enable=\"On\"")
				.replaceFirst("<user-connection-timeout>\\d+<", "<user-connection-timeout>2<")
				.replaceFirst("<file-allow-access/>", "<file-allow-access><host>allowed.example</host></file-allow-access>")
				.replaceFirst("(<database-server [^>]*port=\")\\d+", "$1" + databasePort)
				// the media sub-process on: RTMP on a free port of 127.0.0.1
				.replaceFirst("<rtmp-server ip=\"[^\"]*\" port=\"\\d+\" enable=\"[^\"]*\"",
						"<rtmp-server ip=\"127.0.0.1\" port=\"" + freePort() + "\" enable=\"On\"");
		Files.write(config, xml.getBytes(StandardCharsets.UTF_8));
		// the Derby settings point at the database-server port
		Path derby = home.resolve("etc/Derby.xml");
		// The Derby URL gets the same database-server port that was written into wmserver.xml.
		Files.write(derby, new String(Files.readAllBytes(derby), StandardCharsets.UTF_8)
				.replace(":9001/", ":" + databasePort + "/").getBytes(StandardCharsets.UTF_8));
		// file transfer on in the default group
		Path group = home.resolve("etc/groups/default/server.xml");
		Files.write(group, new String(Files.readAllBytes(group), StandardCharsets.UTF_8)
				.replace("<file-transfer enable=\"Off\"", "<file-transfer enable=\"On\"").getBytes(StandardCharsets.UTF_8));
		// start2 runs only after all the edits, since it starts from the files on disk.
		new ChatServer().start2();
		started = true;
	}

	/** The started server's default group. */
	public static ChatGroup group() {
		return ServerBootstrap2.getProtocolHandler().getGroup("default");
	}

	/** A main-window login (DCInit) or conversation-window (Init) message to the default group. */
	public static String init(String name, String user, String password, String extra) {
		return "<" + name + " g=\"default\" v=\"2.6-0822\" k=\"XH00-YPWS-TI3E-KQLW\" domain=\"localhost\" u=\"" + user
				+ "\" p=\"" + password + "\" " + extra + "/>";
	}

	/** Registers the user in the default group, the nickname being the name; the password is kept as its digest, as RG keeps it. */
	public static void register(String user, String password) {
		UserAccount record = new UserAccount();
		record.setUserName(user);
		// Only the digest is stored, so a login that sends the plain password has to match through
		// passwordHasher.
		record.setPassword(ServerBootstrap2.passwordHasher.digest(password));
		UserProfile2 profile = new UserProfile2();
		profile.setOwnerName(user);
		profile.setNickname(user);
		group().getStoreRouter().addUser(record, profile);
	}

	/**
	 * Port 0 lets the system choose a free port, which is released again when the socket closes.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path source : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> files = Files.walk(path)) {
				// Reverse order puts children before their parents, so each directory is empty by
				// the time it is deleted. Failed deletes are ignored.
				for (File file : (Iterable<File>) files.sorted(Comparator.reverseOrder()).map(Path::toFile)::iterator) {
					file.delete();
				}
			}
		}
	}

	/**
	 * A Flash XML socket client: each message is UTF-8 XML ended by a NUL byte, both ways.
	 */
	public static final class Client implements Closeable {

		private final Socket socket;

		private final InputStream in;

		private final OutputStream out;

		public Client() throws IOException {
			this(port);
		}

		public Client(int port) throws IOException {
			this(port, "127.0.0.1");
		}

		/** A client whose connection comes from the given local address, e.g. 127.0.0.2. */
		public Client(int port, String localAddress) throws IOException {
			socket = new Socket("127.0.0.1", port, java.net.InetAddress.getByName(localAddress), 0);
			// The 10 s read timeout makes read and expect throw instead of hanging.
			socket.setSoTimeout(10000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}

		public void send(String xml) throws IOException {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.write(0);
			out.flush();
		}

		/** The next message, or null when the server closed the connection. */
		public Message read() throws IOException {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			// Reading stops at NUL (0) or end of stream (-1), and the NUL never enters the frame.
			while ((b = in.read()) > 0) {
				frame.write(b);
			}
			// null is returned only when the stream ends with nothing read. A partial frame cut
			// off by a close is still decoded.
			if (b < 0 && frame.size() == 0) {
				return null;
			}
			return AppContext.getInstance().getXmlDecoder().decode(frame.toByteArray());
		}

		/** Reads until a message with this name arrives; fails on a closed connection or the 10 s timeout. */
		public Message expect(String name) throws IOException {
			Message msg;
			// Messages with other names are read and dropped.
			while ((msg = read()) != null) {
				if (msg.getMessageName().equals(name)) {
					return msg;
				}
			}
			throw new IOException("connection closed before " + name);
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
