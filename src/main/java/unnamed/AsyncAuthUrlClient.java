/*
 * Sends HTTP GET requests without blocking, over SSL, through a non-blocking I/O reactor whose
 * event loop runs on its own thread, with one instance built eagerly. initReactor builds the
 * reactor, its header interceptors, the buffering handler and the SSL dispatch. requestAsync hands
 * each request to the reactor together with a RequestContext and an AsyncAuthCallback. When a
 * request cannot be started it logs the error and calls parser.handleResponse(userState), so the
 * caller still gets a callback. A reactor that reports it was shut down is rebuilt under the
 * instance lock and the request is retried once it has been replaced.
 */
package unnamed;

import com.alsara.jchat.metadata.AsyncAuthUrlEventListener;
import com.alsara.jchat.metadata.HttpRequestExecutionHandlerImpl;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.SSLClientIOEventDispatch;
import org.apache.http.nio.protocol.BufferingHttpClientHandler;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.log4j.Logger;

public class AsyncAuthUrlClient {

	/**
	 * Created when the class loads, so the constructor, and with it the reactor thread, starts at
	 * that time.
	 */
	private static final AsyncAuthUrlClient INSTANCE = new AsyncAuthUrlClient();

	final static Logger LOG = Logger.getLogger(AsyncAuthUrlClient.class);

	/**
	 * Replaced by initReactor; requestAsync reads it once per call so it can later tell whether
	 * another thread has already swapped it.
	 */
	ConnectingIOReactor reactor = null;
	/**
	 * Thread running the current reactor's event loop; it is joined before a replacement is built.
	 */
	private Thread selectorThread = null;

	private final HttpRequestFactory requestFactory = new DefaultHttpRequestFactory();

	/**
	 * Stops any previous reactor and waits for its thread before building the new one; errors from
	 * shutdown or join are ignored so they cannot block the rebuild. Any failure while building is
	 * only logged at level 2, leaving the fields with whatever had been assigned by then.
	 */
	private void initReactor() {

		if (reactor != null) {
			try {
				reactor.shutdown();
			} catch (Exception e) {
			}
		}
		if (selectorThread != null) {
			try {
				// Waiting here means the old loop has ended before its replacement thread starts.
				selectorThread.join();
			} catch (Exception e) {

			}
		}
		final HttpParams params = new BasicHttpParams();
		// Read and connect timeouts are 30000 ms, the socket buffer is 8 * 1024 = 8192 bytes, the
		// stale-connection check is off and Nagle's algorithm is disabled.
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000).setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				30000).setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
				.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
				.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

		try {
			// Two I/O dispatch threads serve all connections of this reactor.
			reactor = new DefaultConnectingIOReactor(2, params);

			// These HttpCore interceptors fill in standard request headers such as content length,
			// Host, Connection and User-Agent before each request is sent.
			final BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
			httpProcessor.addInterceptor(new RequestContent());
			httpProcessor.addInterceptor(new RequestTargetHost());
			httpProcessor.addInterceptor(new RequestConnControl());
			httpProcessor.addInterceptor(new RequestUserAgent());
			httpProcessor.addInterceptor(new RequestExpectContinue());

			BufferingHttpClientHandler handler = new BufferingHttpClientHandler(httpProcessor,
					new HttpRequestExecutionHandlerImpl(), new DefaultConnectionReuseStrategy(), params);
			handler.setEventListener(new AsyncAuthUrlEventListener());
			// Passing nulls to init uses the JSSE default key managers, trust managers and random
			// source; every connection made by this reactor goes through the SSL dispatch.
			SSLContext sslcontext = SSLContext.getInstance("SSL");
			sslcontext.init(null, null, null);
			final IOEventDispatch ioEventDispatch = new SSLClientIOEventDispatch(handler, sslcontext, params);

			selectorThread = new Thread(new ReactorRunnable(reactor, ioEventDispatch));
			selectorThread.setName("SSLAuthUrlSelector");
			selectorThread.start();
		} catch ( final Exception e) {
			
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "init reactor method catched error: " + e, 2));
		}
	}

	/**
	 * Private, so INSTANCE is the only object and the reactor is built once at startup.
	 */
	private AsyncAuthUrlClient() {
		this.initReactor();

	}

	public static AsyncAuthUrlClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Resolves host and port from the URL, builds a GET for its path and query, and asks the
	 * reactor to connect; the response is handled by the handler set up in initReactor, with the
	 * RequestContext as the connection's attachment. Every failure path ends in
	 * parser.handleResponse(userState) unless the call is retried.
	 */
	public final void requestAsync(final String charset, final String url, final ResponseParser parser,
			final UserState userState) {
		// Snapshot taken before trying, so the catch block can compare it with the field to see
		// whether a rebuild already happened.
		final ConnectingIOReactor current = reactor;
		try {
			final URL url2 = new URL(url);
			final String host = url2.getHost();
			final int port = url2.getPort() == -1 ? url2.getDefaultPort() : url2.getPort();
			final InetSocketAddress targetAddress = new InetSocketAddress(host, port);
			final HttpRequest request = requestFactory.newHttpRequest("GET", url2.getFile());
			request.setHeader("Host", host);
			// "close" makes each connection carry just this one request.
			request.setHeader("Connection", "close");

			current.connect(targetAddress, null, new RequestContext(request, parser, charset, url, userState), new AsyncAuthCallback(userState));

			// Log level 3 suppresses this per-request debug line.
			if (AppConstants.logLevel != 3) {
				
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "AsyncAuthUrl request the url: " + url, 3));
			}
		} catch (final MalformedURLException e) {
			
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "AsyncAuthUrl catched malformed url error: " + e + " -- " + url, 2));
			parser.handleResponse(userState);
		} catch (final MethodNotSupportedException e) {
			
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "AsyncAuthUrl catched method not supported error: " + e + " -- " + url, 2));
			parser.handleResponse(userState);
		} catch ( final Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "AsyncAuthUrl catched error: " + e + " -- " + url, 2));
			// the reactor was shut down: the first thread to meet it rebuilds it and the request is
			// sent again on the new one; if none could be built the request fails as below
			if (e instanceof IllegalStateException && e.getMessage() != null && e.getMessage().indexOf("shut down") != -1) {
				synchronized (this) {
					if (reactor == current) {
						this.initReactor();
					}
				}
				if (reactor != current) {
					// The retry takes a fresh snapshot of the rebuilt reactor; returning here
					// keeps the failure callback below from also firing for this request.
					this.requestAsync(charset, url, parser, userState);
					return;
				}
			}
			parser.handleResponse(userState);
		}
	}

}
