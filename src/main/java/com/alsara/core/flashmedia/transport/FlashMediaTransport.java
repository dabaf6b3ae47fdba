package com.alsara.core.flashmedia.transport;

import java.util.HashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.red5.server.Context;
import org.red5.server.Scope;
import org.red5.server.Server;
import org.red5.server.net.rtmp.codec.RTMPMinaCodecFactory;
import org.red5.server.net.rtmp.status.StatusObjectService;

import unnamed.ClientConnector;
import unnamed.ConfigurableResponder;
import unnamed.DomainCheckedApplication;
import unnamed.PageUrlFilterApplication;
import unnamed.ServiceResolver;

/**
 * The flash media sub-process that ChatServer.startFlashMediaServer launches. It connects back to
 * the chat server's socket port and sends fmtinit, starts the RTMP server (and the RTMPT server
 * when enabled) for the application, whose connects pass the domain check, and ends when the
 * chat server goes away.
 */
public final class FlashMediaTransport {

	/**
	 * Read by the main loop on each pass; once true, main returns.
	 */
	volatile boolean stopped = false;

	/**
	 * Written only by main, about once a second, while the session to the chat server is
	 * connected; it stays 0 until then.
	 */
	volatile long lastHeartbeat = 0;

	Server server;

	StatusObjectService statusObjectService;

	RTMPMinaCodecFactory codecFactory;

	Scope scope;

	/**
	 * main polls this every 100 ms and does not go on until setInitialized(true) is called.
	 */
	private volatile boolean initialized = false;

	private final String host;

	private final int port;

	private final boolean rtmpEnabled;

	private final String rtmpAddress;

	private final int rtmpPort;

	private final boolean rtmptEnabled;

	private final String rtmptAddress;

	private final int rtmptPort;

	private final int rtmpIoThreads;

	private final int rtmpEventThreads;

	private final int rtmptIoThreads;

	private final int rtmptEventThreads;

	/**
	 * Reads the "-name=value" arguments ChatServer passes and builds the Red5 scope of the
	 * application. A host of "*" is reached on 127.0.0.1.
	 */
	FlashMediaTransport(String[] args) {
		// Only "-name=value" arguments count. The name runs from after the '-' to the first '=',
		// so "-a=b=c" gives a = "b=c". Any other argument is ignored.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			int index = args[i].indexOf('=');
			if (args[i].startsWith("-") && index != -1) {
				params.put(args[i].substring(1, index), args[i].substring(index + 1));
			}
		}
		// Every parameter read here is required. A missing host throws NullPointerException and a
		// missing numeric one throws NumberFormatException, while a missing boolean reads as
		// false.
		this.host = params.get("host").equals("*") ? "127.0.0.1" : params.get("host");
		this.port = Integer.parseInt(params.get("port"));
		this.rtmpEnabled = Boolean.parseBoolean(params.get("enablertmp"));
		this.rtmpAddress = params.get("rtmpaddress");
		this.rtmpPort = Integer.parseInt(params.get("rtmpport"));
		this.rtmptEnabled = Boolean.parseBoolean(params.get("enablertmpt"));
		this.rtmptAddress = params.get("rtmptaddress");
		this.rtmptPort = Integer.parseInt(params.get("rtmptport"));
		this.rtmpIoThreads = Integer.parseInt(params.get("rtmpiothreads"));
		this.rtmpEventThreads = Integer.parseInt(params.get("rtmpeventthreads"));
		this.rtmptIoThreads = Integer.parseInt(params.get("rtmptiothreads"));
		this.rtmptEventThreads = Integer.parseInt(params.get("rtmpteventthreads"));
		String virtualHosts = params.get("virtualhosts");

		// prepare red5 environment: the application checks the domain of each connect, and the
		// whiteboard calls "FCWhiteBoard.<name>.newShape" reach PageUrlFilterApplication
		this.server = new Server();
		this.statusObjectService = new StatusObjectService();
		this.codecFactory = new RTMPMinaCodecFactory();
		Context context = new Context();
		context.registerService("FCWhiteBoard", new PageUrlFilterApplication(virtualHosts));
		context.addServiceResolver(new ServiceResolver());
		this.scope = new Scope(params.get("application"), context, new DomainCheckedApplication(virtualHosts));
		this.scope.start();
	}

	public static void main(String[] args) throws Exception {
		FlashMediaTransport transport = new FlashMediaTransport(args);

		ConnectFuture future = new ClientConnector(new ConfigurableResponder(new FmtInitHandler(transport)))
				.connect(transport.host, transport.port);
		// The main loop below reads future.getSession(), so it must not start before the
		// initialized wait has ended.
		future.addListener(new ConnectFutureListener(transport));

		// waits for the chat server's fmtinit answer
		while (!transport.initialized) {
			Thread.sleep(100);
		}

		// The first pool thread (NamedThread) has installed its log-only handler by now; from here
		// on any uncaught exception ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExitHandler());

		// keeps the watchdog's heartbeat fresh while the connection to the chat server is open
		IoSession session = future.getSession();
		while (!transport.stopped) {
			if (session.isConnected()) {
				transport.lastHeartbeat = System.currentTimeMillis();
			}
			Thread.sleep(1000);
		}
	}

	/**
	 * Starts the RTMP server, and the RTMPT server on its own thread (it blocks until Jetty
	 * stops). A server that cannot start ends the process.
	 */
	static void startServers(FlashMediaTransport transport) {
		// Only building and starting the RTMP acceptor, and building the RTMPT server, are covered
		// by this catch. An exception inside the RTMPT thread reaches that thread's uncaught
		// handler instead.
		try {
			if (transport.rtmpEnabled) {
				new RtmpMinaAcceptor(transport, transport.rtmpAddress, transport.rtmpPort,
						transport.rtmpIoThreads, transport.rtmpEventThreads).start();
			}

			if (transport.rtmptEnabled) {
				final RtmptJettyServer rtmpt = new RtmptJettyServer(transport, transport.rtmptAddress,
						transport.rtmptPort, transport.rtmptIoThreads, transport.rtmptEventThreads);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						rtmpt.start();
					}
				});
				thread.setName("RTMPT Server Thread");
				thread.start();
			}
		} catch (Exception e) {
			System.err.println("Starting the flash media servers error:" + e);
			System.exit(1);
		}
	}

	void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * A daemon thread, so it never keeps the JVM running after main returns.
	 */
	void startWatchdog() {
		Thread watchdog = new Thread(new KeepAliveWatchdog(this));
		watchdog.setName("Keep Alive Watchdog Thread");
		watchdog.setDaemon(true);
		watchdog.start();
	}
}
