package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alsara.jchat.ServerBootstrap2;

/**
 * A user's main-window connection (DCInit). The chat windows joined to it with Init (mcsid) are its
 * subscribers; the offline and cached records announced in its buddy list are its streams.
 */
public final class MainConnection extends AbstractSession {

	/**
	 * Keyed by window key; a second addSession with the same key replaces the earlier window.
	 */
	private final ConcurrentHashMap subscribers = new ConcurrentHashMap();

	/**
	 * A copy-on-write list, so getStreams and iteration work on a snapshot while other threads
	 * add.
	 */
	private final CopyOnWriteArrayList streams = new CopyOnWriteArrayList();

	private long lastOrder = 0L;

	/**
	 * Set once under getLock so that process tears the connection down only once.
	 */
	private boolean processed = false;

	public MainConnection(final String key, final int type, final ChatGroup context) {
		super(key, type, context);
	}

	/**
	 * Joins a chat window to this connection; the window acts for the same user.
	 */
	public final void addSession(final String key, final PendingRequestContext ctx) {
		// The handler is set before the window is stored, so any window found in subscribers
		// already acts for this user.
		ctx.setHandler(getHandler());
		subscribers.put(key, ctx);
	}

	public final void removeSession(final String key) {
		subscribers.remove(key);
	}

	public final PendingRequestContext[] getSubscribers() {
		return (PendingRequestContext[]) subscribers.values().toArray(new PendingRequestContext[0]);
	}

	/**
	 * The connection this window joins (the one registered under this key).
	 */
	public final MainConnection getSessionCopy() {
		return this;
	}

	public final void addStream(final StreamInfo stream) {
		// Streams equal to one already listed are skipped, so each is held once.
		if (!streams.contains(stream)) {
			streams.add(stream);
		}
	}

	public final StreamInfo[] getStreams() {
		return (StreamInfo[]) streams.toArray(new StreamInfo[0]);
	}

	/**
	 * Unread chat (state 1) goes to every window; chat already shown in a window (state 2) again
	 * only to a chat bar (type 3), as the buddy list announces it (ccmsg).
	 */
	public final boolean canReceive(final StreamInfo stream) {
		// State 1 is true for any type; state 2 is true only for type 3; any other state is false.
		return stream.getState() == 1 || (stream.getState() == 2 && getType() == 3);
	}

	/**
	 * Sends to the chat windows of this connection.
	 */
	public final void sendExtra(final Message msg) {
		// Works on a snapshot, so windows added during the loop are not sent to.
		final PendingRequestContext[] windows = getSubscribers();
		for (int i = 0; i < windows.length; i++) {
			windows[i].trySend(msg);
		}
	}

	/**
	 * The number of chat windows open on this connection.
	 */
	public final int getPendingCount() {
		return subscribers.size();
	}

	/** the user of this connection (getHandler) */
	public final UserSession getUser() {
		return getHandler();
	}

	/** whether the login on this connection is complete (isFinished) */
	public final boolean isLoggedIn() {
		return isFinished();
	}

	/** when the user logged in on this connection (getPriority) */
	public final long getOrder() {
		return getPriority();
	}

	/** the user of this connection (getHandler) */
	public final UserSession getAccount() {
		return getHandler();
	}

	/** sends the stored state (the private-chat list) to this connection */
	public final void applyState(final Message state) {
		trySend(state);
	}

	public final String getIp() {
		return getDescription();
	}

	public final ClientSession getSession() {
		return getConnection();
	}

	public final long getLastOrder() {
		return lastOrder;
	}

	public final void setLastOrder(final long order) {
		this.lastOrder = order;
	}

	/**
	 * Closes the chat windows, leaves the registries and the user; the user's session ends with its
	 * last connection.
	 */
	@Override
	public final void process() {
		// The flag is tested and set under the lock, so only the first call goes on; later calls
		// return at once.
		synchronized (getLock()) {
			if (processed) {
				return;
			}
			processed = true;
		}
		ServerBootstrap2.getConnectionRegistry().removeConnection(getSessionKey());
		if (getContext() != null) {
			getContext().getConnectionRegistry().removeConnection(getSessionKey());
		}
		// The windows are taken out and the map cleared before each window is processed, so none
		// is processed twice.
		final PendingRequestContext[] windows = getSubscribers();
		subscribers.clear();
		for (int i = 0; i < windows.length; i++) {
			SessionActions.processConnection(windows[i].getConnection(), true);
		}
		streams.clear();
		// The user drops this connection and synchronizes its session only after the windows and
		// streams are gone.
		final UserSession user = getHandler();
		if (user != null) {
			user.removeConnection(getSessionKey());
			user.synchronizeSession();
		}
		setFinished(false);
	}
}
