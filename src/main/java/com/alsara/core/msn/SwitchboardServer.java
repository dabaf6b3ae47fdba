/*
 * Runs one chat session whose role is chosen before it starts. A host session, created from an XFR
 * reply, sends USR with its cookie and calls each queued contact when the USR reply arrives. A
 * non-host session, created from an invitation, answers with ANS using its cookie and session ID.
 * Participants are tracked from JOI and IRO and dropped on BYE, and the session turns itself
 * inactive when the last one leaves. Incoming MSG payloads are parsed into InstantMessage objects
 * and passed to messenger callbacks by type.
 */
package com.alsara.core.msn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SwitchboardServer extends AbstractServer
{
  /**
   * Random per instance, so sessions can be told apart independent of any server value.
   */
  private final UUID uuid;

  private String sessionID;
  private String cookie;
  /**
   * init reads this flag, so setIsHost must be called before the session starts running.
   */
  private boolean host;
  private final ArrayList<MsnContact> contacts;
  /**
   * Filled before the session starts and called on the USR reply. Duplicates are refused, and the
   * list is not cleared after calling.
   */
  private final ArrayList<String> contactsToCall;

  public SwitchboardServer(MsnMessenger messenger, ServerInfo serverInfo)
  {
    super(messenger, serverInfo, 1);
    this.host = false;

    this.contacts = new ArrayList();
    this.contactsToCall = new ArrayList();
    this.uuid = UUID.randomUUID();
    setServerName("SS");
  }

  @Override
  protected void init()
  {
    if (this.host)
      sendUSR();
    else
      answerCall();
  }

  @Override
  protected void destroy()
  {
    getMessenger().onSessionStopped(this);
  }

  public void setIsHost() {
    this.host = true;
  }

  public void setCookie(String cookie) {
    this.cookie = cookie;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public String getSessionID() {
    return this.sessionID;
  }

  public UUID getID() {
    return this.uuid;
  }

  public void addContactToCall(String passportID) {
    if (!this.contactsToCall.contains(passportID))
      this.contactsToCall.add(passportID);
  }

  public void callContact(String passportID)
  {
    // CAL is skipped for anyone already listed among the session's participants.
    if (!isContactInSession(passportID)) {
      MsnArgumentCommand command = new MsnArgumentCommand("CAL");
      markTransactionID(command);
      command.addArgument(passportID + "\r\n");
      sendMessage(command);
    }
  }

  public MsnContact[] getContacts() {
    // Returns a new array, so callers cannot change the participant list through it.
    return this.contacts.toArray(new MsnContact[0]);
  }

  public void sendInstantMessage(InstantMessage message) throws UnsupportedEncodingException {
    MsnArgumentCommand msgCommand = new MsnArgumentCommand("MSG");
    markTransactionID(msgCommand);
    msgCommand.addArgument("N");

    byte[] buffer = message.toBytes();

    StringBuffer sb = new StringBuffer();
    // The declared length is the byte count of message.toBytes(), and the body is those bytes
    // decoded as UTF-8, placed after a CRLF.
    sb.append(Integer.toString(buffer.length));
    sb.append("\r\n");
    sb.append(new String(message.toBytes(), "UTF-8"));

    msgCommand.addArgument(sb.toString());
    sendMessage(msgCommand);
  }

  public void processCAL(IncomingCommand command) {
  }

  public void processUSR(IncomingCommand command) {
    // Reached in host sessions once the server accepts USR, and calls every queued passport.
    Iterator it = this.contactsToCall.iterator();
    while (it.hasNext()) {
      String passport = (String)it.next();
      callContact(passport);
    }
  }

  public void processJOI(IncomingCommand command) {
    String passportID = command.getArgument(0);
    // The display name is used as received here, while processIRO URL-decodes it.
    String displayName = command.getArgument(1);

    addContact(passportID, displayName);

    MsnMessenger messenger = getMessenger();
    messenger.onContactJoinedSession(this, messenger.getContact(passportID));
  }

  public void processIRO(IncomingCommand command) throws UnsupportedEncodingException
  {
    // IRO lists the participants already present when an invitation is answered; each entry is
    // added and announced like a JOI.
    int numberOfParticipents = Integer.parseInt(command.getArgument(0));
    int position = Integer.parseInt(command.getArgument(1));
    String passportID = command.getArgument(2);
    String displayName = URLDecoder.decode(command.getArgument(3), "UTF-8");

    addContact(passportID, displayName);

    MsnMessenger messenger = getMessenger();
    messenger.onContactJoinedSession(this, messenger.getContact(passportID));
  }

  public void processMSG(IncomingCommand command) throws IOException
  {
    String passportID = command.getArgument(0);
    String displayName = URLDecoder.decode(command.getArgument(1), "UTF-8");
    MsnContact contact = getMessenger().getContact(passportID);

    int length = Integer.parseInt(command.getArgument(2));
    String rawMessage = readWithLength(length);

    InstantMessage message = new InstantMessage();
    message.parseHeaders(rawMessage);

    // Type 0 is a message and 1 is a typing notice naming the TypingUser header. Type 6 reports a
    // nudge and then falls into the empty cases 2 to 4. Type 5 and any other type do nothing.
    switch (message.getMessageType())
    {
    case 0:
      getMessenger().onInstantMessage(this, contact, message);
      break;
    case 1:
      String typingUser = message.getHeader("TypingUser");
      getMessenger().onContactTyping(this, contact, typingUser);
      break;
    case 5:
      break;
    case 6:
      getMessenger().onContactNudge(contact);
    case 2:
    case 3:
    case 4:
    }
  }

  public void processBYE(IncomingCommand command) {
    // The leaving participant is dropped before the messenger is told.
    String userName = command.getArgument(0);
    removeContact(userName);
    getMessenger().onContactLeftSession(this, userName);
  }

  private void sendUSR()
  {
    MsnArgumentCommand command = new MsnArgumentCommand("USR");
    markTransactionID(command);
    command.addArgument(getMessenger().getPassportID());
    command.addArgument(this.cookie + "\r\n");
    sendMessage(command);
  }

  private void answerCall()
  {
    MsnArgumentCommand command = new MsnArgumentCommand("ANS");
    markTransactionID(command);
    command.addArgument(getMessenger().getPassportID());
    command.addArgument(this.cookie);
    command.addArgument(this.sessionID + "\r\n");
    sendMessage(command);
  }

  private boolean isContactInSession(String passportID) {
    boolean contactInSession = false;
    Iterator it = this.contacts.iterator();
    while (it.hasNext()) {
      if (passportID.equals(((MsnContact)it.next()).getPassportID())) {
        contactInSession = true;
        break;
      }
    }
    return contactInSession;
  }

  private void addContact(String passportID, String displayName) {
    // Prefers the messenger's existing contact object, and builds one with the given name only
    // when the messenger has none.
    MsnContact contact = getMessenger().getContact(passportID);
    if (contact == null) {
      contact = new MsnContact(passportID);
      contact.setDisplayName(displayName);
    }
    this.contacts.add(contact);
  }

  private void removeContact(String passportID) {
    // pos ends at the index of the first participant with that passport ID. Example: with [a, b],
    // BYE b removes index 1 and the session stays active, and BYE a then empties the list and
    // deactivates it.
    int pos = 0;
    Iterator it = this.contacts.iterator();
    while (it.hasNext()) {
      MsnContact contact = (MsnContact)it.next();
      if (contact.getPassportID().equals(passportID))
        break;
      pos++;
    }

    this.contacts.remove(pos);
    if (this.contacts.isEmpty())
      setActive(false);
  }
}
