/*
 * Holds the account credentials and the owner's contact, tracks groups, contacts, online contacts
 * and switchboard sessions, and relays each listener callback to its registered observers after
 * updating that state. The notification server is built with this instance as its listener, and a
 * pending message queue is registered as the first observer, so it sees every relayed event. login
 * runs the notification server on its own thread and logout winds it and every known session down.
 * sendInstantMessage uses the contact-to-session map kept current by the join, leave and stop
 * callbacks, and otherwise queues the text and asks for a chat.
 */
package com.alsara.core.msn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>This class is the entry point.
 * It manages most notification server related tasks.</p>
 */
public class MsnMessenger implements MsnListener {
	
	/**
	 * Built once per messenger with this instance passed in as its listener; login and logout both
	 * act on this same object.
	 */
	private final NotificationServer notificationServer;
	private String passportId;
	private String password;
	/**
	 * Replaced by a fresh contact on every setAccount, so a display name, personal message or
	 * picture set before an account change is dropped.
	 */
	private MsnContact owner;
	
	/**
	 * Guards the check-then-create of loginThread so two concurrent login calls cannot both start
	 * a notification server thread.
	 */
	private final ReentrantLock loginLock = new ReentrantLock();
	private Thread loginThread = null;
	
	/**
	 * Keyed by group ID; contacts and onlineContacts below are keyed by passport ID.
	 */
	private final HashMap groups = new HashMap();
	private final HashMap contacts = new HashMap();
	private final HashMap onlineContacts = new HashMap();
	/**
	 * Notified in the order added, which puts pendingMessages ahead of any observer added later.
	 */
	private final ArrayList observers = new ArrayList();
	
	/**
	 * Keyed by session ID, filled in onSessionStarted and emptied only in onSessionStopped; its
	 * iterator does not throw ConcurrentModificationException if entries change while logout walks
	 * it.
	 */
	private final ConcurrentHashMap sessions = new ConcurrentHashMap();
	/**
	 * Maps a passport ID to the session that contact joined most recently; a later join overwrites
	 * an earlier one.
	 */
	private final ConcurrentHashMap contactSessions = new ConcurrentHashMap();
	private final PendingMessageQueue pendingMessages;
	/**
	 * Only read and written through its accessors and never derived from the size of contacts.
	 */
	private int numberOfContacts=0;

	/**
	 * Leaves passportId, password and owner null, so setAccount must come before login or any
	 * owner-based method.
	 */
	public MsnMessenger() {
		notificationServer = new NotificationServer(this, new ServerInfo("messenger.hotmail.com"));
		pendingMessages = new PendingMessageQueue();
		addObserver(pendingMessages);
	}
	
	public MsnMessenger(String passportId, String password) {
		notificationServer = new NotificationServer(this, new ServerInfo("messenger.hotmail.com"));
		doSetAccount(passportId, password);
		pendingMessages = new PendingMessageQueue();
		addObserver(pendingMessages);
	}
	
	public void setAccount(String passportId, String password) {
		doSetAccount(passportId, password);
	}
	
	public String getPassportID() {
		return this.passportId;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setAutoReconnect(boolean autoReconnect) {
		notificationServer.setAutoConnect(autoReconnect);
	}
	
	/**
	 * Open a new connection to the messenger network
	 * and spawns a notification server thread
	 */
	public Thread login() {
		// An already running thread is returned unchanged. For a passport ID without "@" a new
		// thread is created but never started, and the caller gets that unstarted thread back, so
		// isAlive tells the caller whether login actually began. Any exception inside leaves the
		// current loginThread as the result.
		try {
			loginLock.lock();
			if(loginThread==null || !loginThread.isAlive()) {
				
				loginThread = new Thread(notificationServer);
				// the thread is only started for a passport ID containing "@"
				if(passportId.indexOf("@")!=-1) {
					// The thread takes the notification server's name, which tells it apart when
					// threads are listed.
					loginThread.setName(notificationServer.getServerName());
					loginThread.start();
				}
			}
		}
		catch(Exception e) {
		}
		finally {
			// Released in finally so an exception cannot leave later login calls blocked.
			loginLock.unlock();
		}
		
		return loginThread;
	}
	
	public void logout() {
		// Auto-reconnect is switched off before the notification server logs out. Sessions are
		// only flagged here, and their entries leave sessions later, in onSessionStopped.
		setAutoReconnect(false);
		notificationServer.logout();
		Iterator it = sessions.keySet().iterator();
		while(it.hasNext()) {
			// A failure on one session is ignored so the remaining sessions are still flagged.
			try {
				SwitchboardServer session = (SwitchboardServer)sessions.get(it.next());
				session.setLogout(true);
			}
			catch(Exception e) {
			}
		}
	}
	
	/**
	 * Retrieves the messenger owner's contact information
	 */
	public MsnContact getOwner() {
		return owner;
	}
	
	/**
	 * Set the owner's new display name
	 */
	public void setDisplayName(String displayName) {
		// Relies on owner having been set by the account constructor or setAccount.
		getOwner().setDisplayName(displayName);
	}
	
	/**
	 * Retrieves the owner's display name
	 */
	public String getDisplayName() {
		return getOwner().getDisplayName();
	}
	
	public void setPersonalMessage(String personalMessage) {
		getOwner().setPersonalMessage(personalMessage);
	}
	
	/**
	 * Sets the path to the user desired display picture file.
	 * @throws FileNotFoundException
	 */
	public void setDisplayPicture(String path) throws FileNotFoundException {
		// Existence is checked only now and only the path is stored, so a file removed later is
		// not detected here.
		File file = new File(path);
		if(file.exists()) {
			getOwner().setDisplayPicture(path);
		}
		else {
			throw new FileNotFoundException(path);
		}
	}
	
	/**
	 * Retrieves the path to the user desired display picture file.
	 */
	public String getDisplayPicture() {
		return getOwner().getDisplayPicture();
	}
	
	public void addGroup(ContactGroup group) {
		groups.put(group.getGroupId(), group);
	}
	
	public void addContact(MsnContact contact) {
		contacts.put(contact.getPassportID(), contact);
	}
	
	/**
	 * Retrieves one of the contacts from the user contact list.
	 */
	public MsnContact getContact(String passportId) {
		// An unknown ID yields a new contact that is not stored, so repeated calls for it return
		// distinct objects.
		MsnContact contact = (MsnContact)contacts.get(passportId);
		if(contact==null) {
			contact = new MsnContact(passportId);
		}
		return contact;
	}
	
	/**
	 * Returns the live map, so a caller's changes alter the presence state used by
	 * sendInstantMessage.
	 */
	public HashMap getOnlineContacts() {
		return onlineContacts;
	}
	
	/**
	 * Monitor additional events from the notification server,
	 * so that you can respond to them properly.
	 */
	public void addObserver(MsnListener observer) {
		observers.add(observer);
	}
	
	/**
	 * Removes the given listener from notification server events list
	 */
	public void removeObserver(MsnListener observer) {
		observers.remove(observer);
	}
	
	/**
	 * Sends the messages through the contact's open session, or queues them
	 * for an online contact without one.
	 */
	public void sendInstantMessage(String contactId, List messages) throws UnsupportedEncodingException {
		// The session lookup is repeated per message. For an online contact without a session and
		// two messages, the first finds nothing pending, requests a chat and is queued, and the
		// second, provided hasPending now reports the first, is only queued, giving one chat
		// request. Messages for an offline contact without a session are dropped, and a null list
		// sends nothing.
		if(messages!=null) {
			for(Iterator iterator=messages.iterator(); iterator.hasNext();) {
				String message = (String)iterator.next();
				SwitchboardServer session = (SwitchboardServer)contactSessions.get(contactId);
				if(session!=null) {
					session.sendInstantMessage(new InstantMessage(message));
				}
				else {
					if(onlineContacts.containsKey(contactId)) {
						if(!pendingMessages.hasPending(contactId)) {
							notificationServer.requestChat(contactId);
						}
						pendingMessages.queueMessage(contactId, message);
					}
				}
			}
		}
		
	}
	
	public void requestAddContact(String passportId) {
		// The contacts map is not touched here; entries arrive through addContact or
		// onContactListAdd.
		notificationServer.requestAdd(passportId);
	}
	
	public void requestRemoveContact(String passportId) {
		// An ID not in contacts is ignored and no request is sent.
		MsnContact contact = (MsnContact)contacts.get(passportId);
		if(contact!=null) {
			notificationServer.requestRemove(contact);
		}
	}
	
	@Override
	public void onContactOnline(MsnContact contact) {
		
		String contactId = contact.getPassportID();
		// The map entry is replaced by the latest contact object every time, but observers hear of
		// it only on the change from offline to online.
		boolean isOnline = onlineContacts.containsKey(contactId);
		onlineContacts.put(contactId, contact);
		if(!isOnline) {
			for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
				MsnListener observer = (MsnListener)iterator.next();
				observer.onContactOnline(contact);
			}
		}
	}
	
	@Override
	public void onContactOffline(String contactId) {
		// Observers are told even if the contact was not in the map.
		onlineContacts.remove(contactId);
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactOffline(contactId);
		}
	}
	
	@Override
	public void onInstantMessage(SwitchboardServer server, MsnContact contact, InstantMessage message) {
		
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onInstantMessage(server, contact, message);
		}

	}

	@Override
	public void onContactNudge(MsnContact contact) {
		
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactNudge(contact);
		}

	}
	
	@Override
	public void onContactJoinedSession(SwitchboardServer server, MsnContact contact) {
		// Recorded before observers run, so an observer that sends from this callback reaches the
		// new session.
		contactSessions.put(contact.getPassportID(), server);
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactJoinedSession(server, contact);
		}
	}
	
	@Override
	public void onContactLeftSession(SwitchboardServer server, String passportId) {
		// Queued messages for a contact who left are discarded along with the contact's session
		// mapping, only when it maps to the session left.
		if(contactSessions.remove(passportId, server)) {
			pendingMessages.clearPending(passportId);
		}
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactLeftSession(server, passportId);
		}

	}
	
	@Override
	public void onLoginFailed(int errorCode) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onLoginFailed(errorCode);
		}
		// Observers hear of the failure first; logout then turns auto-reconnect off.
		logout();
	}
	
	@Override
	public void onLoginSucceed(String screenName) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onLoginSucceed(screenName);
		}
	}
	
	@Override
	public void onDisconnected() {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onDisconnected();
		}
	}
	
	@Override
	public void onSessionStarted(SwitchboardServer server) {
		sessions.put(server.getID(), server);
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onSessionStarted(server);
		}
	}
	
	@Override
	public void onSessionStopped(SwitchboardServer server) {
		// Every participant's mapping to this session is removed from contactSessions so that no
		// message is sent through a stopped session.
		sessions.remove(server.getID());
		MsnContact[] participants = server.getContacts();
		for(int i=0; i<participants.length; i++) {
			// The two-argument remove keeps the mapping of a participant who has since joined a
			// different session.
			contactSessions.remove(participants[i].getPassportID(), server);
		}
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onSessionStopped(server);
		}
	}
	
	@Override
	public void onContactListFull() {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactListFull();
		}
	}
	
	@Override
	public void onContactAddedMe(MsnContact contact) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactAddedMe(contact);
		}
	}
	
	@Override
	public void onContactAlreadyOnline(MsnContact contact) {
		// Stored without the offline-to-online check, so a later onContactOnline for the same ID
		// will not notify observers again.
		onlineContacts.put(contact.getPassportID(), contact);
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactAlreadyOnline(contact);
		}
	}
	
	@Override
	public void onContactListAdd(MsnContact contact) {
		// Stored before observers run, so they can already find it through getContact or
		// getContacts.
		contacts.put(contact.getPassportID(), contact);
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactListAdd(contact);
		}
	}
	
	@Override
	public void onContactRemovedMe(MsnContact contact) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactRemovedMe(contact);
		}
	}
	
	@Override
	public void onContactRenamed(MsnContact contact) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactRenamed(contact);
		}
	}
	
	@Override
	public void onContactTyping(SwitchboardServer server, MsnContact contact, String typingUser) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onContactTyping(server, contact, typingUser);
		}
	}
	
	@Override
	public void onExistingGroup(ContactGroup group) {
		for(Iterator iterator=observers.iterator(); iterator.hasNext();) {
			MsnListener observer = (MsnListener)iterator.next();
			observer.onExistingGroup(group);
		}
	}
	
	/**
	 * Shared by the account constructor and setAccount.
	 */
	private void doSetAccount(String passportId, String password) {
		this.passportId = passportId;
		this.password = password;
		this.owner = new MsnContact(passportId);
	}
	
	public HashMap getContacts()
	{
		// Returns the live map rather than a copy.
		return contacts;
	}
	public int getNumberOfContacts() {
		return numberOfContacts;
	}
	public void setNumberOfContacts(int numberOfContacts) {
		this.numberOfContacts = numberOfContacts;
	}

}
