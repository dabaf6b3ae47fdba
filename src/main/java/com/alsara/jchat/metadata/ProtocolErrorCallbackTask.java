/*
 * Queued after a protocol error; it only forwards the UserState to the parser's handleResponse,
 * because the listener set level 3 before queuing it.
 */
package com.alsara.jchat.metadata;

import unnamed.ResponseParser;
import unnamed.UserState;

final class ProtocolErrorCallbackTask implements Runnable {

	private final ResponseParser callback;
	private final UserState result;
	private final Exception error;

	ProtocolErrorCallbackTask(AsyncAuthUrlEventListener listener, ResponseParser callback,
			UserState result, final Exception error) {
		this.callback = callback;
		this.result = result;
		this.error = null;
	}

	@Override
	public final void run() {
		this.callback.handleResponse(this.result);
	}

}
