/*
 * Contract for HTTP handlers that turn a request and its decoded query into a TaskOutcome.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public interface RequestHandler {
	public TaskOutcome handle(HttpRequest request, QueryStringDecoder decoder);
}
