/*
 * A singleton asynchronous HTTP GET client built on Apache HttpCore NIO. The constructor builds a
 * connecting I/O reactor, a request-interceptor chain and a buffering client handler, and runs
 * them on a thread named "AuthUrlSelector". fetchUrl parses the address, opens a connection that
 * carries a RequestContext holding the callback, charset, address and result, and returns at once.
 * Later handling is left to the execution handler and event listener. If the request cannot be
 * started, the callback receives the unchanged result immediately. If the failure is a shut-down
 * reactor, the reactor is first rebuilt and the request retried.
 */
package unnamed;

import com.alsara.jchat.metadata.AsyncAuthUrlEventListener;
import com.alsara.jchat.metadata.HttpRequestExecutionHandlerImpl;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.nio.DefaultClientIOEventDispatch;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.nio.protocol.BufferingHttpClientHandler;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.log4j.Logger;

public final class PlainAuthUrlClient {
	private static final PlainAuthUrlClient INSTANCE = new PlainAuthUrlClient();
	static final Logger logger = Logger.getLogger(PlainAuthUrlClient.class);
	/**
	 * startReactor replaces this field, so fetchUrl copies it into a local before use.
	 */
	ConnectingIOReactor reactor = null;
	private Thread reactorThread = null;

	private final HttpRequestFactory requestFactory;

	/**
	 * Any previous reactor is shut down and its thread joined before a new one is built, so that a
	 * single selector thread stays running.
	 */
	private void startReactor() {
		if (this.reactor != null) {
			try {
				this.reactor.shutdown();
			} catch (Exception ign) {
			}
		}

		if (this.reactorThread != null) {
			try {
				this.reactorThread.join();
			} catch (Exception ign) {
			}
		}

		HttpParams httpParams = new BasicHttpParams();

		// Socket and connect timeouts are 30000 ms (30 s), and the socket buffer is 8192 bytes.
		// Stale-connection checks are off and TCP_NODELAY is on.
		httpParams.setIntParameter("http.socket.timeout", 30000);
		httpParams.setIntParameter("http.connection.timeout", 30000);
		httpParams.setIntParameter("http.socket.buffer-size", 8192);
		httpParams.setBooleanParameter("http.connection.stalecheck", false);
		httpParams.setBooleanParameter("http.tcp.nodelay", true);

		try {
			// The reactor uses 2 I/O dispatch workers.
			this.reactor = new DefaultConnectingIOReactor(2, httpParams);

			BasicHttpProcessor httpProcessor = new BasicHttpProcessor();

			httpProcessor.addInterceptor(new RequestContent());
			httpProcessor.addInterceptor(new RequestTargetHost());
			httpProcessor.addInterceptor(new RequestConnControl());
			httpProcessor.addInterceptor(new RequestUserAgent());
			httpProcessor.addInterceptor(new RequestExpectContinue());

			BufferingHttpClientHandler httpClientHandler = new BufferingHttpClientHandler(httpProcessor,
					new HttpRequestExecutionHandlerImpl(), new DefaultConnectionReuseStrategy(), httpParams);

			httpClientHandler.setEventListener(new AsyncAuthUrlEventListener());

			DefaultClientIOEventDispatch clientIOEventDispatch = new DefaultClientIOEventDispatch(httpClientHandler,
					httpParams);

			// ReactorRunnable drives the reactor with this dispatch on its own thread.
			this.reactorThread = new Thread(new ReactorRunnable(this.reactor, clientIOEventDispatch));
			this.reactorThread.setName("AuthUrlSelector");
			this.reactorThread.start();
		} catch (Exception e) {
			// A failure here is only logged, and no new thread is started.
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(PlainAuthUrlClient.logger), "init reactor catched error: " + e, 2));
		}
	}

	private PlainAuthUrlClient() {
		super();

		this.requestFactory = new DefaultHttpRequestFactory();

		this.startReactor();
	}

	public static PlainAuthUrlClient getInstance() {
		return INSTANCE;
	}

	public final void fetchUrl(String charset, String address, ResponseParser resultCallback, UserState result) {
		// Kept so the retry path can tell whether another thread has already replaced the reactor
		// that failed.
		ConnectingIOReactor current = this.reactor;
		try {
			URL addressUrl = new URL(address);

			String hostName = addressUrl.getHost();

			// A URL without a port uses its protocol's default, for example 80 for http.
			int port = addressUrl.getPort() == -1 ? addressUrl.getDefaultPort() : addressUrl.getPort();

			InetSocketAddress serverAddress = new InetSocketAddress(hostName, port);

			HttpRequest request = this.requestFactory.newHttpRequest("GET", addressUrl.getFile());

			request.setHeader("Host", hostName);
			// "Connection: close" keeps each connection to a single request.
			request.setHeader("Connection", "close");

			current.connect(serverAddress, null, new RequestContext(request, resultCallback, charset, address, result),
					new AsyncAuthCallback(result));

			// The request log is skipped when AppConstants.logLevel is 3.
			if (AppConstants.logLevel != 3) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(PlainAuthUrlClient.logger),
						"AsyncAuthUrl request the url: " + address, 3));
			}

			return;
		} catch (MalformedURLException e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(PlainAuthUrlClient.logger),
					"AsyncAuthUrl catched malformed url error: " + e + " -- " + address, 2));
		} catch (MethodNotSupportedException e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(PlainAuthUrlClient.logger),
					"AsyncAuthUrl catched method not supported error: " + e + " -- " + address, 2));
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(PlainAuthUrlClient.logger),
					"AsyncAuthUrl catched error: " + e + " -- " + address, 2));

			// The reactor was shut down: the first thread to meet it rebuilds it and the request is
			// retried on the new one. If none could be built, the request fails as below.
			if (e instanceof IllegalStateException) {
				if (e.getMessage() != null && e.getMessage().indexOf("shut down") != -1) {
					// The lock lets only the first thread that still sees the failed reactor
					// rebuild it. Later threads find it already replaced.
					synchronized (this) {
						if (this.reactor == current) {
							this.startReactor();
						}
					}

					// The check runs outside the lock. A retry happens only if the reactor
					// actually changed, so a failed rebuild ends in the callback below.
					if (this.reactor != current) {
						this.fetchUrl(charset, address, resultCallback, result);

						return;
					}
				}
			}
		}

		// Every path that neither starts a request nor retries ends here, returning the result
		// unchanged.
		resultCallback.handleResponse(result);
	}
}
