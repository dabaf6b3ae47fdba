/*
 * Holds the per-connection state of a chat group member: timestamps, a priority used for ordering,
 * free-form tags, a handler, an action message and the owning ChatGroup, with process() left to
 * subclasses. Priority, last-active time, creation time and the counter are AtomicLong fields,
 * while the other fields are plain and unsynchronized. A shared monitor is exposed through getLock
 * for callers that need one. trySend pushes a message through the attached ClientSession.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractSession implements Comparable {

	
	/**
	 * Plain, non-volatile flag. The handlers shown branch on it: login is rejected once it is
	 * true, and other commands send the connection to processConnection while it is false.
	 */
	private boolean finished = false;

	
	/**
	 * Stays null until setConnection is called; getConnection returns it as is.
	 */
	private ClientSession connection = null;

	
	/**
	 * Sole key read by compareTo, so sorting sessions puts them in ascending priority.
	 */
	private AtomicLong priority = new AtomicLong(0);

	
	private AtomicLong lastActive = new AtomicLong(0);

	
	private AtomicLong createdTime = new AtomicLong(0);

	
	private String displayName = "Unknown";

	
	private String description = "";

	
	private String sessionKey = null;

	
	private AtomicLong counter = new AtomicLong(0);

	
	private long reserved = 0;

	
	/**
	 * Final monitor handed out by getLock; AbstractSession itself never synchronizes on it.
	 */
	private final Object lock = new Object();

	private UserSession handler = null;

	private Message action = null;

	/**
	 * Duplicates are kept: adding "x" twice gives getTagCount 2. hasTag matches with equals.
	 */
	private ArrayList tags = new ArrayList();
	
	
	private final int type;
	
	private final ChatGroup context;
	
	/**
	 * lastActive and createdTime take the same clock reading, so a new session starts with zero
	 * idle time.
	 */
	public AbstractSession(final String key, final int type, final ChatGroup context) {
		final long now = System.currentTimeMillis();

		this.sessionKey = key;
		this.type = type;
		this.context = context;
		
		setLastActive(now);
		createdTime.set(now);

	}
	
	
	
	
	public final UserSession getHandler() {
		return this.handler;
	}
	public final void setHandler(final UserSession handler){
		this.handler = handler;
	}

	/**
	 * The reason sent when the connection is closed (a SessionActions code).
	 */
	public final Message getAction() {
		return this.action;
	}

	public final void setAction(final Message action) {
		this.action = action;
	}

	
	
	public final void setLastActive(final long last) {
		this.lastActive.set(last);
	}

	
	
	public final long getLastActive() {
		return lastActive.get();
	}

	
	public final void setPriority(final long priority) {
		this.priority.set(priority);
	}

	
	public final long getPriority() {
		return priority.get();
	}

	
	public final ClientSession getConnection() {
		return connection;
	}

	
	public final void setDisplayName(final String name) {
		displayName = name;
	}

	
	public final void setDescription(final String desc) {
		description = desc;
	}

	
	public final String getDisplayName() {
		return displayName;
	}

	
	public final String getDescription() {
		return description;
	}

	public final void setFinished(final boolean flag) {
		this.finished = flag;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	
	public abstract void process();

	public final String getSessionKey() {
		return sessionKey;
	}

	public final void setConnection(final ClientSession c) {
		connection = c;
	}

	/**
	 * Atomic, so the first call on a new session returns 1 and concurrent calls never get the same
	 * value.
	 */
	public final long incrementCounter() {
		return counter.incrementAndGet();
	}

	public final boolean hasTag(final String s) {
		return tags.contains(s);
	}

	public final int getTagCount() {
		return tags.size();
	}

	public final void clearTags() {
		tags.clear();
	}

	public final void addTag(final String s) {
		tags.add(s);
	}

	public final Object getLock() {
		return lock;
	}

	public final ChatGroup getContext() {
		return context;
	}	
	
	
	/**
	 * Returns true only when isOpen() reports true and the call does not throw; any exception,
	 * including a null connection, yields false.
	 */
	public final boolean trySend(final Message message) {
		try {
			if (connection.isOpen()) {
				connection.getAttribute(message, false);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public int compareTo(final Object other) {
		// Casts without a type check, so comparing with anything that is not an AbstractSession
		// throws ClassCastException.
		final AbstractSession otheritem = (AbstractSession) other;
		// Boxes both priorities and compares them, e.g. 3 against 7 gives a negative result.
		return (new Long(this.priority.get())).compareTo(new Long(
				otheritem.priority.get()));
	}
	
	public final int getType(){
		return this.type;
	}
}
