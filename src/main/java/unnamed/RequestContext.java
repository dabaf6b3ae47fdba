package unnamed;

import org.apache.http.HttpRequest;

/**
 * What one auth-URL request carries through the reactor: the request, its parser, the charset of
 * the reply, the URL and the state to fill in.
 */
public final class RequestContext {
	private final HttpRequest request;

	private final ResponseParser handler;

	private final String address;

	private final String uri;

	private final UserState session;

	/**
	 * As fetchUrl passes them, address holds the charset of the reply and uri the full URL.
	 */
	public RequestContext(HttpRequest request, ResponseParser handler, String address, String uri, UserState session) {
		this.request = request;
		this.handler = handler;
		this.address = address;
		this.uri = uri;
		this.session = session;
	}

	public final HttpRequest getRequest() {
		return request;
	}

	public final ResponseParser getHandler() {
		return handler;
	}

	public final String getAddress() {
		return address;
	}

	public final String getUri() {
		return uri;
	}

	public final UserState getSession() {
		return session;
	}
}
