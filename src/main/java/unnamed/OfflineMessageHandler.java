/*
 * Reads and deletes offline items stored on user sessions, selected by an OfflineMessageFilter.
 * Type 0 selects stored requests, and any other type selects chat message queues.
 * getOfflineMessages and deleteOfflineMessages loop over the filter's types and over either one
 * named member or every member of the server, calling the static helpers for each. Each helper
 * catches its own errors and logs them through LoggerExecutor. sendResult works separately: it
 * computes a permission result when none is given and hands it to the callback.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OfflineMessageHandler extends PermissionChecker {
	/**
	 * Removes every entry whose state equals type and reports whether any was removed. The loop
	 * walks a CopyOnWriteArrayList snapshot, so removing during iteration does not throw.
	 */
	private static boolean removeMessagesOfType(int type, ListenerRegistry messageCollection) {
		boolean removed = false;

		for (StreamInfo msg : (CopyOnWriteArrayList<StreamInfo>) messageCollection.getListeners()) {
			if (msg.getState() == type) {
				messageCollection.removeListener(msg);

				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Callers ignore its return value.
	 */
	private boolean deleteOfflineChatMessages(UserSession session, int type, OfflineMessageFilter request) {
		try {
			// With a username, only the queue keyed by ChatGroup.buildKey(username, chatType) is
			// pruned. Otherwise every pending queue of the session is pruned.
			if (request.getUsername() != null && request.getUsername().length() > 0) {
				ListenerRegistry messages = session
						.getPendingMessageQueue(ChatGroup.buildKey(request.getUsername(), request.getChatType()));

				if (messages != null) {
					OfflineMessageHandler.removeMessagesOfType(type, messages);
				}
			} else {
				ListenerRegistry[] msgArray = session.getPendingMessageQueues();

				for (int j = 0; j < msgArray.length; j++) {
					ListenerRegistry messages2 = msgArray[j];

					OfflineMessageHandler.removeMessagesOfType(type, messages2);
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(this.logger), "delete offline chat message error: " + e, 2));
		}
		return false;
	}

	/**
	 * A null session makes the call throw inside the try, which logs the error and returns false.
	 */
	private static boolean deleteOfflineRequests(UserSession session, OfflineMessageFilter request) {
		boolean ret = false;

		try {
			// A key removes one stored request. An empty or missing key clears all stored requests
			// and always reports true.
			if (request.getKey() != null && request.getKey().length() > 0) {
				StreamInfo msg = session.removeMessage(request.getKey());

				if (msg != null) {
					ret = true;
				}
			} else {
				session.clearMessages();

				ret = true;
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(OfflineMessageHandler.logger),
					"delete offline request add friend message error: " + e, 2));
		}
		return ret;
	}

	private static CopyOnWriteArrayList getOfflineChatMessages(UserSession session, OfflineMessageFilter request) {
		CopyOnWriteArrayList listenerCollection = new CopyOnWriteArrayList();

		try {
			if (request.getKey() != null && request.getKey().length() > 0) {
				// Reading by key removes that recent queue from the session, so chat messages are
				// consumed as they are read.
				ListenerRegistry msgCollection = session.removeRecentMessages(request.getKey());

				if (msgCollection != null) {
					listenerCollection.addAll(msgCollection.getListeners());
				}
			} else {
				ListenerRegistry[] msgArray = session.getRecentMessageQueues();

				for (int j = 0; j < msgArray.length; j++) {
					ListenerRegistry msgCollection2 = msgArray[j];

					listenerCollection.addAll(msgCollection2.getListeners());
				}

				// The queues are cleared only after all of them have been copied into the result.
				session.clearRecentMessages();
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(OfflineMessageHandler.logger),
					"get offline chat message list error: " + e, 2));

			// On error, any partial results are dropped and an empty list is returned.
			listenerCollection.clear();
		}
		return listenerCollection;
	}

	private static CopyOnWriteArrayList getOfflineRequests(UserSession session, OfflineMessageFilter request) {
		CopyOnWriteArrayList listenerCollection = new CopyOnWriteArrayList();

		try {
			if (request.getKey() != null && request.getKey().length() > 0) {
				// Requests are read through getMessage and getMessages, whereas chat reads go
				// through removeRecentMessages and clearRecentMessages.
				StreamInfo msg = session.getMessage(request.getKey());

				if (msg != null) {
					listenerCollection.add(msg);
				}
			} else {
				StreamInfo[] msgList = session.getMessages();

				for (int j = 0; j < msgList.length; j++) {
					listenerCollection.add(msgList[j]);
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(OfflineMessageHandler.logger),
					"get offline request add friend message error: " + e, 2));

			listenerCollection.clear();
		}
		return listenerCollection;
	}

	public final void sendResult(UserState result, String protocol, String reqClient, AbstractSession params,
			ResponseParser resultCallback) {
		// A caller may pass null to have the result computed from the protocol, client and params.
		if (result == null) {
			result = this.checkPermission(protocol, reqClient, params);
		}

		// Level 0xf is rewritten to 0x4 before the callback sees it.
		if (result.getLevel() == 0xf) {
			result.setLevel(0x4);
		}

		resultCallback.handleResponse(result);
	}

	public final boolean deleteOfflineMessages(OfflineMessageFilter request) {
		boolean result = false;

		try {
			// For type 0, each member overwrites result, so only the last call counts. For
			// example, if member A holds the key and B does not, A gives true, B then gives false,
			// and false is returned.
			for (Integer type : (ArrayList<Integer>) request.getTypes()) {
				if (type.intValue() == 0) {
					UserSession session;

					if (request.getUsername() != null && request.getUsername().length() > 0) {
						session = this.getServer().getMember(request.getUsername());

						result = OfflineMessageHandler.deleteOfflineRequests(session, request);
					} else {
						UserSession[] memberList = this.getServer().getMembers();

						for (int i = 0; i < memberList.length; i++) {
							session = memberList[i];

							result = OfflineMessageHandler.deleteOfflineRequests(session, request);
						}
					}
				} else if (request.getKey() != null && request.getKey().length() > 0) {
					// For chat types, the filter's key selects the member, while
					// deleteOfflineChatMessages uses the filter's username to build the queue key.
					UserSession session = this.getServer().getMember(request.getKey());

					this.deleteOfflineChatMessages(session, type.intValue(), request);
				} else {
					UserSession[] memberList2 = this.getServer().getMembers();

					for (int j = 0; j < memberList2.length; j++) {
						UserSession session2 = memberList2[j];

						this.deleteOfflineChatMessages(session2, type.intValue(), request);
					}
				}
			}
		} catch (Exception e) {
			// Any uncaught error makes the whole call report false.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(this.logger), "delete offline message error: " + e, 2));

			result = false;
		}
		return result;
	}

	public final CopyOnWriteArrayList getOfflineMessages(OfflineMessageFilter offlineRequest) {
		CopyOnWriteArrayList messages = new CopyOnWriteArrayList();

		try {
			for (Integer type : (ArrayList<Integer>) offlineRequest.getTypes()) {
				// A username selects one member, and a missing member is skipped without error.
				// Without a username, every member of the server is scanned.
				if (offlineRequest.getUsername() != null && offlineRequest.getUsername().length() > 0) {
					UserSession session = this.getServer().getMember(offlineRequest.getUsername());

					if (session != null) {
						if (type.intValue() == 0) {
							messages.addAll(OfflineMessageHandler.getOfflineRequests(session, offlineRequest));
						} else {
							messages.addAll(OfflineMessageHandler.getOfflineChatMessages(session, offlineRequest));
						}
					}
				} else {
					UserSession[] memberList = this.getServer().getMembers();

					for (int i = 0; i < memberList.length; i++) {
						UserSession session2 = memberList[i];

						if (type.intValue() == 0) {
							messages.addAll(OfflineMessageHandler.getOfflineRequests(session2, offlineRequest));
						} else {
							messages.addAll(OfflineMessageHandler.getOfflineChatMessages(session2, offlineRequest));
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(this.logger), "get offline message list error: " + e, 2));

			// On any failure, everything gathered so far is discarded and an empty list is
			// returned.
			messages.clear();
		}

		return messages;
	}
}
