/*
 * Drives one asynchronous HTTP request per context. initalizeContext copies the request, parser,
 * charset, URL and UserState into context attributes; submitRequest hands the request out;
 * handleResponse checks the status, lets the parser build the UserState from the body and queues a
 * ResultCallbackTask; finalizeContext clears every attribute. AsyncAuthUrlEventListener reads the
 * same attribute names, so the names must change together.
 */
package com.alsara.jchat.metadata;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.nio.protocol.HttpRequestExecutionHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import unnamed.AuthException;
import unnamed.DelayLoggerTask;
import unnamed.ExecutorHolder;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;
import unnamed.RequestContext;
import unnamed.ResponseParser;
import unnamed.UserState;

public class HttpRequestExecutionHandlerImpl implements
		HttpRequestExecutionHandler {

	private static final Logger log = Logger
			.getLogger(HttpRequestExecutionHandlerImpl.class);

	public HttpRequestExecutionHandlerImpl() {
	}

	public void initalizeContext(HttpContext context, Object obj) {
		RequestContext request = (RequestContext) obj;
		context.setAttribute("request", request.getRequest());
		context.setAttribute("callback", request.getHandler());
		// The "charset" attribute is filled from request.getAddress(), and handleResponse passes
		// that value to the parser as the charset.
		context.setAttribute("charset", request.getAddress());
		context.setAttribute("urlstr", request.getUri());
		context.setAttribute("loginresult", request.getSession());
	}

	/**
	 * Removing the attribute both returns the request and clears it, so a second call on the same
	 * context finds null.
	 */
	public HttpRequest submitRequest(HttpContext context) {
		return (HttpRequest) context.removeAttribute("request");
	}

	public void handleResponse(HttpResponse response, HttpContext context) {
		// Removing the parser means a later timeout or I/O failure on this context finds no
		// "callback" and does not notify the parser a second time.
		final ResponseParser parser = (ResponseParser) context
				.removeAttribute("callback");
		final String urlStr = (String) context.getAttribute("urlstr");
		final String charset = (String) context.getAttribute("charset");
		UserState result = (UserState) context
				.getAttribute("loginresult");

		Exception error = null;
		StatusLine statusLine = response.getStatusLine();
		final int statusCode = statusLine.getStatusCode();
		// Any status outside 200–299, such as 302 or 404, becomes an AuthException and level 3,
		// and the body is not read.
		if (statusCode < HttpStatus.SC_OK || statusCode >= 300) {
			String errorMsg = "AsyncAuthUrl http request error, statusCode: "
					+ statusCode + ", please verify the url -- " + urlStr;
			error = new AuthException(errorMsg);
			result.setLevel(3);
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log), errorMsg,
							2));
		} else {
			try {
				// Obtain response data
				HttpEntity entity = response.getEntity();

				byte[] body = EntityUtils.toByteArray(entity);
				// The parser's returned state replaces result. A null parser throws here and is
				// handled like a parse failure, and then no callback is sent.
				result = parser.parseResponse(body, urlStr, charset, result);
			} catch (Exception e) {
				error = e;
				result.setLevel(3);
				LoggerExecutor.getInstance().execute(
						new DelayLoggerTask(new LogWrapper(log),
								"AsyncAuthUrl handleResponse catched error: "
										+ e + " -- " + urlStr,
								2));
			}
		}
		// The callback runs on the shared executor rather than the I/O thread; if submitting it
		// throws, the error is logged and the parser is not called.
		if (parser != null) {
			try {
				final ResultCallbackTask callback = new ResultCallbackTask(
						this, parser, result, error);

				ExecutorHolder.getInstance().getExecutor().execute(callback);
			} catch (Exception e) {
				LoggerExecutor.getInstance().execute(
						new DelayLoggerTask(new LogWrapper(log),
								"AsyncAuthUrl execute callback task error: "
										+ e, 2));
			}
		}
	}

	/**
	 * Clears all five attributes, including those that handleResponse left in place.
	 */
	public void finalizeContext(HttpContext context) {
		if (context != null) {
			context.removeAttribute("request");
			context.removeAttribute("callback");
			context.removeAttribute("charset");
			context.removeAttribute("urlstr");
			context.removeAttribute("loginresult");
		}
	}

}
