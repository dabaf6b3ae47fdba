/*
 * Queued by HttpRequestExecutionHandlerImpl.handleResponse; on an executor thread it passes the
 * parsed or failed UserState to the parser's handleResponse.
 */
package com.alsara.jchat.metadata;

import unnamed.ResponseParser;
import unnamed.UserState;

final class ResultCallbackTask implements Runnable {

	private final ResponseParser callback;
	
	private final UserState result;
	
	private final Exception error;

	ResultCallbackTask(final HttpRequestExecutionHandlerImpl impl, final ResponseParser callback, UserState result, final Exception error) {
		this.callback = callback;
		this.result = result;
		this.error = error;
	}

	@Override
	public final void run() {
		this.callback.handleResponse(this.result);
	}

}
