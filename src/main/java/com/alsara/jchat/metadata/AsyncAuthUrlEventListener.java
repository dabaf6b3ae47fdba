/*
 * Handles failures of asynchronous HTTP connections. Each failure handler reads the parser, URL
 * and UserState that HttpRequestExecutionHandlerImpl.initalizeContext stored in the connection
 * context, queues a callback task on the shared executor so the parser's handleResponse runs off
 * the I/O thread, and queues a log message. When the "callback" attribute is gone, because
 * handleResponse removed it after a response arrived, the handler does nothing, so an answered
 * request is not reported again.
 */
package com.alsara.jchat.metadata;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.EventListener;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

import unnamed.DelayLoggerTask;
import unnamed.ExecutorHolder;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;
import unnamed.ResponseParser;
import unnamed.UserState;

public class AsyncAuthUrlEventListener implements EventListener {
	private static final Logger log = Logger
			.getLogger(AsyncAuthUrlEventListener.class);

	/**
	 * Opening and closing need no action; only the three failure events notify the parser.
	 */
	public void connectionClosed(NHttpConnection connection) {

	}

	public void connectionOpen(NHttpConnection connection) {

	}

	/**
	 * On timeout, TimeoutCallbackTask sets level 13 on the state before calling the parser.
	 */
	public void connectionTimeout(NHttpConnection connection) {
		HttpContext context = connection.getContext();
		final ResponseParser parser = (ResponseParser) context
				.getAttribute("callback");
		if (parser != null) {
			final String urlStr = (String) context.getAttribute("urlstr");
			UserState result = (UserState) context
					.getAttribute("loginresult");
			TimeoutCallbackTask callback = new TimeoutCallbackTask(this,
					result, parser);
			ExecutorHolder.getInstance().getExecutor().execute(callback);
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log),
							"AsyncAuthUrl catched connection timeout error: -- "
									+ urlStr, 2));
		}
	}

	/**
	 * On an I/O failure, ErrorCallbackTask sets level 3 on the state when it runs on the executor.
	 */
	public void fatalIOException(IOException e, NHttpConnection connection) {
		HttpContext context = connection.getContext();
		final ResponseParser parser = (ResponseParser) context
				.getAttribute("callback");
		if (parser != null) {
			final String urlStr = (String) context.getAttribute("urlstr");
			UserState result = (UserState) context
					.getAttribute("loginresult");
			ErrorCallbackTask callback = new ErrorCallbackTask(this,
					result, parser, null);
			ExecutorHolder.getInstance().getExecutor().execute(callback);
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log),
							"AsyncAuthUrl catched fatal io exception error: "
									+ e + " -- " + urlStr,
							2));
		}
	}

	public void fatalProtocolException(HttpException e, NHttpConnection connection) {
		HttpContext context = connection.getContext();
		final ResponseParser parser = (ResponseParser) context
				.getAttribute("callback");
		if (parser != null) {
			final String urlStr = (String) context.getAttribute("urlstr");
			UserState result = (UserState) context
					.getAttribute("loginresult");
			// Unlike the other two handlers, level 3 is set here on the I/O thread before the task
			// is queued.
			result.setLevel(3);
			ProtocolErrorCallbackTask callback = new ProtocolErrorCallbackTask(
					this, parser, result, null);
			ExecutorHolder.getInstance().getExecutor().execute(callback);
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(log),
							"AsyncAuthUrl catched fatal protocol exception error: "
									+ e + " -- " + urlStr,
							2));
		}
	}
}
