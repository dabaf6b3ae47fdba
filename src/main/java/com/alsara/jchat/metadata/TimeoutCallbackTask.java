/*
 * Queued on a connection timeout; it sets level 13 on the UserState and then passes that state to
 * the parser's handleResponse.
 */
package com.alsara.jchat.metadata;

import unnamed.ResponseParser;
import unnamed.UserState;

final class TimeoutCallbackTask implements Runnable {

	private final UserState result;
	private final ResponseParser callback;

	TimeoutCallbackTask(AsyncAuthUrlEventListener listener, UserState result,
			ResponseParser callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public final void run() {
		result.setLevel(13);
		this.callback.handleResponse(this.result);
	}

}
