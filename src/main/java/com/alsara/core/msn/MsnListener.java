package com.alsara.core.msn;

/**
 * An <code>MsnListener</code> represents a listener for a typical MSN conversations.
 * 
 * 
 */
public interface MsnListener {

	/**
	 * Called when the login succeeds.
	 * 
	 * @param passportId the user Passport Id.
	 */
	public abstract void onLoginSucceed(String passportId);

	/**
	 * Called when the login fails for any reason.
	 * 
	 * @param errorCode the error code sent by the server.
	 */
	public abstract void onLoginFailed(int errorCode);

	/**
	 * Called when the network is disconnected.
	 */
	public abstract void onDisconnected();

	/**
	 * Called when a group on an existing contact list was retrieved.
	 * 
	 * @param group the group that was retrieved.
	 */
	public abstract void onExistingGroup(ContactGroup group);

	/**
	 * Called when a contact on our contact list comes online.
	 * 
	 * @param contact the contact that has come online.
	 */
	public abstract void onContactOnline(MsnContact contact);

	/**
	 * Called when a contact on our contact list goes offline.
	 * 
	 * @param passportId the contact's Passport Id.
	 */
	public abstract void onContactOffline(String passportId);

	/**
	 * Called when a contact on our contact list is online when we login.
	 * 
	 * @param contact the contact that is online.
	 */
	public abstract void onContactAlreadyOnline(MsnContact contact);

	/**
	 * Called when a contact or group is added to our contact list.
	 * 
	 * @param contact the contact that was added.
	 */
	public abstract void onContactListAdd(MsnContact contact);

	/**
	 * Called when a switchboard session has started.
	 * 
	 * @param sw the switchboard session that has started.
	 */
	public abstract void onSessionStarted(SwitchboardServer sw);

	/**
	 * Called when a switchboard session has stopped.
	 * 
	 * @param sw the switchboard session that has stopped.
	 */
	public abstract void onSessionStopped(SwitchboardServer sw);

	/**
	 * Called when a contact joins our session.
	 * 
	 * @param sw the switchboard session that the contact has joined.
	 * @param contact the contact that joined our session.
	 */
	public abstract void onContactJoinedSession(SwitchboardServer sw, MsnContact contact);

	/**
	 * Called when a contact leaves our session.
	 * 
	 * @param sw the switchboard session that the contact has left.
	 * @param passportId the contact's Passport Id.
	 */
	public abstract void onContactLeftSession(SwitchboardServer sw, String passportId);

	/**
	 * Called when a contact is typing in our session.
	 * 
	 * @param sw the switchboard session that the contact is typing in.
	 * @param contact the contact who is typing.
	 * @param passportID the contact's Passport Id.
	 */
	public abstract void onContactTyping(SwitchboardServer sw, MsnContact contact, String passportID);

	/**
	 * Called when an instant message is recieved in our session.
	 * 
	 * @param sw the switchboard session that the contact has sent the message to.
	 * @param contact the contact that has sent the message.
	 * @param im the parsed InstantMessage.
	 */
	public abstract void onInstantMessage(SwitchboardServer sw, MsnContact contact, InstantMessage im);

	/**
	 * Called when a nudge is recieved in our session.
	 * 
	 * @param contact the contact who has nudged us in our session.
	 */
	public abstract void onContactNudge(MsnContact contact);

	/**
	 * Called when a contact has added us to their contact list or we have been re-added to their contact list after being removed.
	 * 
	 * @param contact the contact that added us.
	 */
	public abstract void onContactAddedMe(MsnContact contact);

	/**
	 * Called when we have been removed from a contact's contact list.
	 * 
	 * @param contact the contact that removed us.
	 */
	public abstract void onContactRemovedMe(MsnContact contact);

	/**
	 * Called when the contact list is full.
	 */
	public abstract void onContactListFull();

	/**
	 * Called when a contact is renamed.
	 * 
	 * @param contact the contact that was renamed.
	 */
	public abstract void onContactRenamed(MsnContact contact);
}
