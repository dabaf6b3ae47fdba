package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Ordered by last active time. Sessions in a domain whose name is a predefined friend get
 * Long.MAX_VALUE, so they sort last.
 */
public final class UserSession implements Comparable {
	
	private static final Logger logger = Logger.getLogger(UserSession.class);
	
	/**
	 * Keyed by an opaque connection key; the session is treated as disconnected once this map is
	 * empty.
	 */
	private ConcurrentHashMap connections = new ConcurrentHashMap();
	
	/** The chat group server the session belongs to */
	private final ChatGroup server;
	
	/** Short name of the session */
	private String name;
	
	/** Short domain of the session belongs to */
	private String domain;
	
	/** The mark for passing the registered login */
	private boolean registered = false;

	/** The mark for user has joined in whiteboard */
	private boolean whiteboard = false;
	
	private MemberProfile status;
	
	/** The mapping instance between session user and a group of contact users */
	private Roster contacts;
	
	/** The user's block list in this group */
	private UserBlockList blockList;
	
	private final Object lock = new Object();
	
	private AtomicInteger state = new AtomicInteger(0);
	
	/**
	 * The three message maps use lower-cased names as keys, so lookups ignore case.
	 */
	private ConcurrentHashMap messages = new ConcurrentHashMap();
	
	private ConcurrentHashMap recentMessages = new ConcurrentHashMap();
	
	private ConcurrentHashMap pendingMessages = new ConcurrentHashMap();
	
	private String passport = "";
	
	private boolean secure = false;
	
	private long lastActiveTime = 0L;
	
	public UserSession(ChatGroup server, String name, String domain) {
		this.server = server;
		this.name = name;
		this.domain = domain;
		this.contacts = new Roster(this.server, this.name);
		this.blockList = new UserBlockList(this.server, this.name);
		this.status = new MemberProfile(this);
		// A domain session whose name is a predefined friend is pinned to the maximum time and always
		// compares as the most recently active.
		if (!isDomainEmpty() && server.getPredefinedFriends().containsName(name)) {
			this.lastActiveTime = Long.MAX_VALUE;
		} else {
			this.lastActiveTime = System.currentTimeMillis();
		}
	}
	
	public final String getName() {
		return this.name;
	}

	/**
	 * Always marks the session registered; the argument is ignored, so the session cannot be
	 * unregistered this way.
	 */
	public final void markRegistered(boolean isRegistered) {
		this.registered = true;
	}
	
	public final boolean isRegistered() {
		return this.registered;
	}

	public final boolean hasPermission() {
		return isRegistered();
	}

	public final String getUserName() {
		return getName();
	}
		
	/**
	 * Retrieves all of active connections under the logged in session.
	 * 
	 * @return The connection array of current active connections
	 */
	public final MainConnection[] getConnections() {
		return (MainConnection[])connections.values().toArray(new MainConnection[0]);
	}
	
	/**
	 * Add a new connection
	 * 
	 * @param key The connection index key
	 * @param c The connection need to add
	 */
	public final void addConnection(Object key, MainConnection c) {
		connections.put(key, c);
	}
	
	/**
	 * Removes the specific connection from connection pool by giving a connection index key
	 * 
	 * @param key The connection index key to be removed
	 * @return The removed connection if key exists
	 */
	public final MainConnection removeConnection(Object key) {
		return (MainConnection)connections.remove(key);
	}
	
	/**
	 * Gets the actual state of the session instance
	 * 
	 * @return The integer number present by the state
	 */
	public final int getState() {
		return state.get();
	}
	
	/**
	 * Sets the new state of the session
	 * 
	 * @param newstate The new state code of session going to set
	 */
	public final void setState(int newstate) {
		this.state.set(newstate);
	}
	
	/**
	 * Retrieves the chat group server associated with the current session
	 * 
	 * @return The chat group server instance
	 */
	public final ChatGroup getServer() {
		return server;
	}
	
	/**
	 * Checks if the session has an empty domain
	 * 
	 * @return True if the domain is empty, false if not.
	 */
	public final boolean isDomainEmpty() {
		if (domain.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public final Roster getContacts() {
		return contacts;
	}

	public final ChatGroup getGroup() {
		return server;
	}

	public final Roster getRoster() {
		return contacts;
	}

	public final int getLevel() {
		return getUserLevel();
	}

	public final Message getStatusNode() {
		return toXmlElement();
	}
	
	/**
	 * Turns the session into a Message element.
	 * 
	 * @return the User presence as XML.
	 */
	public final Message toXmlElement() {
		Message out = new Message("u");
		out.putParam("n", name);
		return fillXml(out);
	}
	
	public final Message fillXml(Message out) {
		out.putParam("st", String.valueOf(state.get()));
		// "wbcm" is written only when whiteboard is true, so it is always "1" when present.
		if (whiteboard) {
			out.putParam("wbcm", whiteboard ? "1" : "0");
		}
		if (server.getPredefinedFriends().containsName(name)) {
			out.putParam("pdf", "1");
		}
		out.putParam("ip", getIpAddresses());
		out.putParam("country", getCountries());
		out.putParam("pspt", passport);
		out.putParam("ulv", String.valueOf(this.getUserLevel()));
		status.writeProfile(out, false);
		return out;
	}
	
	/**
	 * Runs only when no connections remain. It locks the server's session object for this name and
	 * domain, so concurrent teardowns of the same user run one at a time.
	 */
	public final void synchronizeSession() {
		synchronized (server.getOrCreateSession(this.name, this.domain)) {
			if (connections.size() == 0) {
				StatusUpdateHandler.getInstance().updateStatus(this, 1, true);
				try {
					// Persistence and redelivery happen only for a valid session: a non-empty name
					// and a non-empty domain.
					if (isValid()) {
						flushChatRoom();
						flushContacts();
						saveRoomState();
						
						StreamInfo[] messages = getMessages();
						if (messages.length > 0) {
							server.getStoreRouter().addOfflineMessages(messages);
						}
						
						CopyOnWriteArrayList content = new CopyOnWriteArrayList();
						ListenerRegistry[] recentQueues = getRecentMessageQueues();
						ListenerRegistry recentQueue = null;
						for (int i = 0; i < recentQueues.length; i++) {
							recentQueue = recentQueues[i];
							content.addAll(recentQueue.getListeners());
						}
						
						ListenerRegistry[] pendingQueues = getPendingMessageQueues();
						ListenerRegistry pendingQueue = null;
						for (int i = 0; i < pendingQueues.length; i++) {
							pendingQueue = pendingQueues[i];
							CopyOnWriteArrayList messages2 = pendingQueue.getListeners();
							StreamInfo ae = null;
							for (Iterator ad = messages2.iterator(); ad.hasNext(); ) {
								ae = (StreamInfo)ad.next();
								// Pending messages are redelivered only when state is at most 1,
								// they are not StoredOfflineMessages, and neither priority nor mode equals 1.
								if (ae.getState() <= 1 && !(ae instanceof StoredOfflineMessage)
										&& ae.getPriority() != 1 && ae.getMode() != 1) {
									content.add(ae);
								}
							}
						}
						
						if (content.size() > 0) {
							server.getStoreRouter().addOfflineMessages((StreamInfo[])content
									.toArray(new StreamInfo[0]));
						}
					}
				} catch (Exception e) {
					LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "save user session error: " + e, 2));
				}
				try {
					LoggerRegistry log = server.removeMessageLoggers(name);
					if (log != null) {
						log.clearAppenders();
					}
					server.removeShortName(ChatGroup.buildKey(name, getUserLevel()));
					// Contacts, room and status are replaced with fresh objects rather than set to
					// null, so later calls on this object still find non-null values.
					contacts = new Roster(server, name);
					blockList = new UserBlockList(server, name);
					status = new MemberProfile(this);
					messages.clear();
					recentMessages.clear();
					pendingMessages.clear();
				} catch (Exception e) {
					// ignore exception
				}
				// Member and session entries are removed even if the blocks above failed.
				server.removeMember(name);
				server.removeSession(name, domain);
			}
		}
	}
	
	public final void flushChatRoom() {
		if (this.blockList != null) {
			this.blockList.getGroup().getStoreRouter().updateBlockedUsers(this.blockList);
		}
	}
	
	public final void flushContacts() {
		if (contacts != null) {
			RosterSync.saveRoster(contacts);
		}
	}
	
	public final void saveRoomState() {
		// The profile is saved only when it was edited (count 2): updated, or inserted when the
		// store router has no row to update.
		if (status.getCount() == 2) {
			UserAccount selector = new UserAccount();
			selector.setUsername(name);
			if (!server.getStoreRouter().updateUser(selector, status)) {
				server.getStoreRouter().addUser(selector, status);
			}
		}
	}
	
	public final boolean isValid() {
		if ((name.length() > 0) && !isDomainEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Joins the distinct connection descriptions with commas in first-seen order; for example, two
	 * connections from the same address yield one entry. Returns an empty string with no
	 * connections.
	 */
	public final String getIpAddresses() {
		StringBuffer result = new StringBuffer();
		MainConnection[] conns = getConnections();
		MainConnection conn = null;
		ArrayList list = new ArrayList();
		for (int i = 0; i < conns.length; i++) {
			conn = conns[i];
			if (!list.contains(conn.getDescription())) {
				list.add(conn.getDescription());
			}
		}
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			if (result.length() == 0) {
				result.append((String)iter.next());
			} else {
				result.append(",").append((String)iter.next());
			}
		}
		return result.toString();
	}
	
	/**
	 * Same shape as getIpAddresses, but built from connection display names.
	 */
	public final String getCountries() {
		StringBuffer result = new StringBuffer();
		MainConnection[] conns = getConnections();
		MainConnection conn = null;
		ArrayList list = new ArrayList();
		for (int i = 0; i < conns.length; i++) {
			conn = conns[i];
			if (!list.contains(conn.getDisplayName())) {
				list.add(conn.getDisplayName());
			}
		}
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			if (result.length() == 0) {
				result.append((String)iter.next());
			} else {
				result.append(",").append((String)iter.next());
			}
		}
		return result.toString();
	}
	
	public final Object getLock() {
		return lock;
	}

	public final MemberProfile getStatus() {
		return status;
	}
	
	public final void populateXml(Message parent) {
		MainConnection[] conns = getConnections();
		for (int i = 0; i < conns.length; i++) {
			try {
				MainConnection dc = conns[i];
				dc.trySend(parent);
				dc.sendExtra(parent);
			} catch (Exception e) {
				// ignore exception
			}
		}
	}
	
	/**
	 * The reason each of the user's connections is sent when it is closed (a SessionActions code).
	 */
	public final void setCloseReason(Message reason) {
		MainConnection[] conns = getConnections();
		for (int i = 0; i < conns.length; i++) {
			conns[i].setAction(reason);
		}
	}

	public final void writeEntries(Message p) {
		MainConnection[] conns = getConnections();
		for (int i = 0; i < conns.length; i++) {
			try {
				conns[i].trySend(p);
			} catch (Exception e) {
				// ignore exception
			}
		}
	}
	
	public final void writeExtraEntries(Message p) {
		MainConnection[] conns = getConnections();
		for (int i = 0; i < conns.length; i++) {
			try {
				conns[i].sendExtra(p);
			} catch (Exception e) {
				// ignore exception
			}
		}
	}
	
	public final void writeContacts(Message out) {
		if (contacts != null) {
			ArrayList list = new ArrayList();
			FriendFolder[] protocols = contacts.getFolders();
			FriendFolder mf = null;
			Friend[] members = null;
			for (int i = 0; i < protocols.length; i++) {
				mf = protocols[i];
				members = mf.getFriends();
				try {
					for (int j = 0, flen = members.length; j < flen; j++) {
						try {
							Friend member = members[j];
							// A friend is skipped when it is on the user's block list, or when the
							// friend's status is 3.
							boolean isHidden = ServerBootstrap2.getBlockListOperations().isBlocked(
									blockList, member.getUsername()) || member.getStatus() == 3;
							if (!isHidden) {
								UserSession session = server.getMemberWithMode(member.getUsername(), 
										member.getGroupIndex());
								// Tracks usernames already written so that a friend appearing in
								// several protocols is written only once.
								if (session != null && !list.contains(member.getUsername())) {
									list.add(member.getUsername());
									session.writeEntries(out);
								}
							}
						} catch (Exception e) {
							// ignore exception
						}
					}
				} catch (Exception e) {
					// ignore exception
				}
			}
			list.clear();
		}
	}
	
	/**
	 * A session with an empty domain gets a null result right away and nothing is loaded.
	 */
	public final void reconnect(AsyncAuthUrlParser handler, String cityname) {
		if (!isDomainEmpty()) {
			status = server.getStoreRouter().getUserProfile(this);
			status.setCityProvince(cityname);
			if (!status.isInitialized()) {
				UserAccount s = new UserAccount();
				s.setUsername(name);
				server.getStoreRouter().addUser(s, status);
			}
			if (blockList != null) {
				UserBlockList key = blockList;
				ChatGroup server = key.getGroup();
				ArrayList sessions = server.getStoreRouter().getBlockedUsers(key.getKey());
				BanListEntry session = null;
				for (Iterator iter = sessions.iterator(); iter.hasNext(); ) {
					session = (BanListEntry)iter.next();
					key.putListener(BlockListOperations.keyOf(session), session);
				}
			}
			getUserLevel();
			OfflineMessageFilter event = new OfflineMessageFilter();
			event.setEventType(1);
			event.setGroupName(name);
			StreamInfo[] messages = (StreamInfo[])server.getStoreRouter().getOfflineMessages(event)
					.toArray(new StreamInfo[0]);
			for (int i = 0; i < messages.length; i++) {
				StreamInfo msg = messages[i];
				// Offline messages are queued under name plus priority. A pending key therefore
				// ends with ",<mode>", which is parsed below.
				addPendingMessage(ChatGroup.buildKey(msg.getName(), msg.getPriority()), msg);
			}
			String[] keys = (String[])pendingMessages.keySet().toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				String gn = keys[i];
				String name = ChatGroup.stripKeyMode(gn);
				String v = gn.substring(gn.lastIndexOf(",") + 1);
				// Throws NumberFormatException if a key has no numeric suffix after its last
				// comma.
				int mode = Integer.parseInt(v);
				boolean blocked = ServerBootstrap2.getBlockListOperations().isBlocked(blockList, name);
				if (blocked) {
					// Removes the key in lower case, which matches how addPendingMessage stores
					// keys.
					pendingMessages.remove(gn.toLowerCase());
					OfflineMessageFilter event2 = new OfflineMessageFilter();
					event2.setEventType(1);
					event2.setUsername(name);
					event2.setMode(mode);
					event2.setGroupName(this.name);
					ChatWindowDeleteOfflineMessageHandler.deleteOfflineMessages(this.server, event2);
				}
			}
			server.getStoreRouter().loadFriendList(name, handler);
		} else {
			handler.handleResponse(null);
		}
	}
	
	/**
	 * Keeps at most 5 messages per name; the oldest is dropped first. For example, a sixth message
	 * removes the first.
	 */
	public final void addRecentMessage(String name, StreamInfo msg) {
		ListenerRegistry queue = (ListenerRegistry)recentMessages.putIfAbsent(name.toLowerCase(),
				new ListenerRegistry());
		// putIfAbsent returns null when the new queue was inserted, so the queue is read back from
		// the map.
		if (queue == null) {
			queue = (ListenerRegistry)recentMessages.get(name.toLowerCase());
		}
		if (queue.getListeners().size() >= 5) {
			queue.getListeners().remove(0);
		}
		queue.addListener(msg);
	}
	
	public final void addPendingMessage(String name, StreamInfo msg) {
		ListenerRegistry queue = (ListenerRegistry)pendingMessages.putIfAbsent(name.toLowerCase(),
				new ListenerRegistry());
		if (queue == null) {
			queue = getPendingMessageQueue(name.toLowerCase());
		}
		if (queue.getListeners().size() >= 5) {
			queue.getListeners().remove(0);
		}
		queue.addListener(msg);
	}
	
	public final void putMessage(String name, StreamInfo msg) {
		messages.put(name.toLowerCase(), msg);
	}
	
	public final StreamInfo removeMessage(String name) {
		return (StreamInfo)messages.remove(name.toLowerCase());
	}
	
	public final StreamInfo getMessage(String name) {
		return (StreamInfo)messages.get(name.toLowerCase());
	}
	
	public final StreamInfo[] getMessages() {
		return (StreamInfo[])messages.values().toArray(new StreamInfo[0]);
	}
	
	public final void clearMessages() {
		messages.clear();
	}

	public final boolean isWhiteboard() {
		return whiteboard;
	}

	public final void setWhiteboard(boolean wbcm) {
		this.whiteboard = wbcm;
	}
	
	public final UserBlockList getBlockList() {
		return blockList;
	}
	
	public final ListenerRegistry removeRecentMessages(String name) {
		return (ListenerRegistry)recentMessages.remove(name.toLowerCase());
	}
	
	public final ListenerRegistry[] getRecentMessageQueues() {
		return (ListenerRegistry[])recentMessages.values().toArray(new ListenerRegistry[0]);
	}
	
	public final void clearRecentMessages() {
		recentMessages.clear();
	}
	
	public final ListenerRegistry getPendingMessageQueue(String name) {
		return (ListenerRegistry)pendingMessages.get(name.toLowerCase());
	}
	
	public final Iterator pendingKeyIterator() {
		return pendingMessages.keySet().iterator();
	}
	
	public final ListenerRegistry[] getPendingMessageQueues() {
		return (ListenerRegistry[])pendingMessages.values().toArray(new ListenerRegistry[0]);
	}
	
	public final void writeToXml(Message out, boolean allowGroup) {
		MainConnection[] conns = getConnections();
		MainConnection conn = null;
		for (int i = 0; i < conns.length; i++) {
			try {
				conn = conns[i];
				PendingRequestContext[] subscribers = conn.getSubscribers();
				for (int j = 0; j < subscribers.length; j++) {
					try {
						ChatPair target = subscribers[j].getRoom();
						// With allowGroup false every subscriber is sent to; with allowGroup true
						// only active targets are.
						if (!allowGroup || target.isActive()) {
							target.sendToSide(out, 1, name, true);
						}
					} catch (Exception e) {
						// ignore exception
					}
				}
			} catch (Exception e) {
				// ignore exception
			}
		}
	}

	public final String getPassport() {
		return passport;
	}

	public final void setPassport(String passport) {
		this.passport = passport;
	}

	public final boolean isSecure() {
		return secure;
	}

	public final void setSecure(boolean secure) {
		this.secure = secure;
	}

	public final String getDomain() {
		return domain;
	}

	public final void setDomain(String domain) {
		this.domain = domain;
	}
	
	/**
	 * An empty domain gives level 1, registered gives 5, otherwise 0. The domain check wins over
	 * registration.
	 */
	public final int getUserLevel() {
		if (isDomainEmpty()) {
			return 1;
		} else if (registered) {
			return 5;
		}
		return 0;
	}
	
	public final void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	@Override
	public final int compareTo(Object o) {
		UserSession y = (UserSession)o;
		// Ascending order: the least recently active session comes first.
		return new Long(this.lastActiveTime).compareTo(new Long(y.lastActiveTime));
	}
}
