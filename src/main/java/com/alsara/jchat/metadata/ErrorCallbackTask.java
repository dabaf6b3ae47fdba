/*
 * Queued by AsyncAuthUrlEventListener after a fatal I/O error; when it runs, it sets level 3 on
 * the UserState and passes that state to the parser's handleResponse.
 */
package com.alsara.jchat.metadata;

import unnamed.ResponseParser;
import unnamed.UserState;

final class ErrorCallbackTask implements Runnable {

	private final UserState result;
	private final ResponseParser callback;
	private final Exception error;

	ErrorCallbackTask(AsyncAuthUrlEventListener listener, UserState result,
			ResponseParser callback, final Exception error) {
		this.result = result;
		this.callback = callback;
		this.error = null;
	}

	@Override
	public final void run() {
		result.setLevel(3);
		this.callback.handleResponse(this.result);
	}

}
