package com.alsara.core.msn;

/**
 * This adapter class provides a default implementation of the MsnListener interface.
 * 
 * <p>
 * The methods in this class are empty; the class is provided as a convenience for easily creating listeners by extending this class and overriding
 * only the methods of interest.
 * </p>
 * 
 */
public class MsnListenerAdapter implements MsnListener {

	/**
	 * Called when a group on an existing contact list was retrieved.
	 * 
	 * @param group
	 *            the group that was retrieved.
	 */
	@Override
	public void onExistingGroup(ContactGroup group) {
	}

	/**
	 * Called when a contact on our contact list comes online.
	 * 
	 * @param contact
	 *            the contact that has come online.
	 */
	@Override
	public void onContactOnline(MsnContact contact) {
	}

	/**
	 * Called when a contact on our contact list goes offline.
	 * 
	 * @param passportId
	 *            the contact's Passport Id.
	 */
	@Override
	public void onContactOffline(String passportId) {
	}

	/**
	 * Called when a contact on our contact list is online when we login.
	 * 
	 * @param contact
	 *            the contact that is online.
	 */
	@Override
	public void onContactAlreadyOnline(MsnContact contact) {
	}

	/**
	 * Called when the contact list is full.
	 */
	@Override
	public void onContactListFull() {
	}

	/**
	 * Called when a contact has added us to their contact list or we have been re-added to their contact list after being removed.
	 * 
	 * @param contact
	 *            the contact that added us.
	 */
	@Override
	public void onContactAddedMe(MsnContact contact) {
	}

	/**
	 * Called when we have been removed from a contact's contact list.
	 * 
	 * @param contact
	 *            the contact that removed us.
	 */
	@Override
	public void onContactRemovedMe(MsnContact contact) {
	}

	/**
	 * Called when a contact or group is added to our contact list.
	 * 
	 * @param contact
	 *            the contact that was added.
	 */
	@Override
	public void onContactListAdd(MsnContact contact) {
	}

	/**
	 * Called when a contact is renamed.
	 * 
	 * @param contact
	 *            the contact that was renamed.
	 */
	@Override
	public void onContactRenamed(MsnContact contact) {
	}

	/**
	 * Called when a switchboard session has started.
	 * 
	 * @param sw
	 *            the switchboard session that has started.
	 */
	@Override
	public void onSessionStarted(SwitchboardServer sw) {
	}

	/**
	 * Called when a switchboard session has stopped.
	 * 
	 * @param sw
	 *            the switchboard session that has stopped.
	 */
	@Override
	public void onSessionStopped(SwitchboardServer sw) {
	}

	/**
	 * Called when a contact joins our session.
	 * 
	 * @param sw
	 *            the switchboard session that the contact has joined.
	 * @param contact
	 *            the contact that joined our session.
	 */
	@Override
	public void onContactJoinedSession(SwitchboardServer sw, MsnContact contact) {
	}

	/**
	 * Called when a contact leaves our session.
	 * 
	 * @param sw
	 *            the switchboard session that the contact has left.
	 * @param passportId
	 *            the contact's Passport Id.
	 */
	@Override
	public void onContactLeftSession(SwitchboardServer sw, String passportId) {
	}

	/**
	 * Called when a contact is typing in our session.
	 * 
	 * @param sw
	 *            the switchboard session that the contact is typing in.
	 * @param contact
	 *            the contact who is typing.
	 * @param passportID
	 *            the contact's Passport Id.
	 */
	@Override
	public void onContactTyping(SwitchboardServer sw, MsnContact contact, String passportID) {
	}

	/**
	 * Called when an instant message is recieved in our session.
	 * 
	 * @param sw
	 *            the switchboard session that the contact has sent the message to.
	 * @param contact
	 *            the contact that has sent the message.
	 * @param im
	 *            the parsed InstantMessage.
	 */
	@Override
	public void onInstantMessage(SwitchboardServer sw, MsnContact contact, InstantMessage im) {
	}

	/**
	 * Called when a nudge is recieved in our session.
	 * 
	 * @param contact
	 *            the contact who has nudged us in our session.
	 */
	@Override
	public void onContactNudge(MsnContact contact) {
	}

	/**
	 * Called when the login succeeds.
	 * 
	 * @param passportId
	 *            the user Passport Id.
	 */
	@Override
	public void onLoginSucceed(String passportId) {
	}

	/**
	 * Called when the login fails for any reason.
	 * 
	 * @param errorCode
	 *            the error code sent by the server.
	 */
	@Override
	public void onLoginFailed(int errorCode) {
	}

	/**
	 * Called when the network is disconnected.
	 */
	@Override
	public void onDisconnected() {
	}
}
