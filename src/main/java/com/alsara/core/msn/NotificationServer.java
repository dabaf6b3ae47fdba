/*
 * Drives the notification-server side of a session: init sends VER, and the process handlers
 * answer received commands so that login proceeds VER, CVR, USR TWN I, passport authentication,
 * USR TWN S and then USR OK. After login, the first MSG triggers one SYN, its reply sends GCF, and
 * the GCF reply sends CHG, whose reply sends UUX. Other handlers update contacts, groups and the
 * owner on the shared messenger. Chats start through requestChat, which records an XFR transaction
 * ID in pendingChats until processXFR launches a SwitchboardServer on the session pool; processRNG
 * does the same for invitations. destroy resets the per-connection state.
 */
package com.alsara.core.msn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;

public class NotificationServer extends AbstractServer
{
  private static final Logger logger = Logger.getLogger(AbstractServer.class);

  /**
   * Five core and five maximum threads with an unbounded queue: at most five switchboard sessions
   * run at once, and further ones wait in the queue.
   */
  private final ThreadPoolExecutor sessionExecutor;

  /**
   * Keeps run() alive after the base loop returns; cleared through setAutoConnect.
   */
  private boolean autoConnect;
  /**
   * Makes sendSYN act once per connection; destroy clears it.
   */
  private boolean synSent;
  /**
   * Numbers switchboard names as "SS@1", "SS@2" and so on; destroy restarts the count at 1.
   */
  private int sessionCounter;
  /**
   * Contact built by the latest LST line. processBPR applies to it, so a BPR line must come after
   * the LST it belongs to.
   */
  private MsnContact lastContact;
  // transaction ID of a pending XFR request -> passport ID to call
  private final ConcurrentHashMap pendingChats;

  public NotificationServer(MsnMessenger messenger)
  {
    this(messenger, null, 1);
  }

  public NotificationServer(MsnMessenger messenger, ServerInfo serverInfo)
  {
    this(messenger, serverInfo, 1);
  }

  public NotificationServer(MsnMessenger messenger, ServerInfo serverInfo, int initialTransactionId)
  {
    super(messenger, serverInfo, initialTransactionId);
    this.autoConnect = true;

    this.synSent = false;
    this.sessionCounter = 1;

    this.pendingChats = new ConcurrentHashMap();

    this.sessionExecutor = new ThreadPoolExecutor(5, 5, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    setServerName("NS");
  }

  @Override
  protected void destroy() {
    // Tells the messenger first, then resets the SYN flag, the session numbering and the pending
    // chats, so a new connection starts the sequence from scratch.
    getMessenger().onDisconnected();

    this.synSent = false;
    this.sessionCounter = 1;
    this.pendingChats.clear();
  }

  @Override
  public void run()
  {
    super.run();
    // The loop condition is only checked after each 10-second sleep, so setAutoConnect(false) can
    // take up to that long to end the thread. Interruptions are swallowed and do not end it.
    while (this.autoConnect)
      try {
        Thread.sleep(10000L);
      }
      catch (InterruptedException e) {
      }
  }

  public void setAutoConnect(boolean value)
  {
    this.autoConnect = value;
  }

  @Override
  protected void init()
  {
    // The transaction counter is reset before VER is marked, so each connection's handshake starts
    // from the first ID. As with every command built in this class, the line ending rides on the
    // last argument.
    resetTransactionID();
    MsnArgumentCommand command = new MsnArgumentCommand("VER");
    markTransactionID(command);
    command.addArgument("MSNP12 MSNP11 MSNP10");
    command.addArgument("CVR0\r\n");
    sendMessage(command);
  }

  public void processADC(IncomingCommand command) throws UnsupportedEncodingException
  {
    // Argument 0 names the list. The later arguments are matched by their N=, F= and C= prefixes
    // in any order, and only F= is URL-decoded.
    String type = command.getArgument(0);

    String passportID = null;
    String displayName = null;
    String uuid = null;

    int count = command.getArgumentCount();
    for (int i = 1; i < count; i++) {
      String argument = command.getArgument(i);

      if (argument.startsWith("N=")) {
        passportID = argument.substring(2);
      } else if (argument.startsWith("F=")) {
        displayName = URLDecoder.decode(argument.substring(2), "UTF-8");
      } else if (argument.startsWith("C=")) {
        uuid = argument.substring(2);
      }
    }

    // On RL a new contact is reported as having added the owner. On FL the messenger's existing
    // contact is reused when it has one, then given the name and UUID and added. Other list types
    // are ignored.
    if (type.equals("RL")) {
      MsnContact contact = new MsnContact(passportID);
      contact.setDisplayName(displayName);
      getMessenger().onContactAddedMe(contact);
    } else if (type.equals("FL")) {
      UUID uuidObj = UUID.fromString(uuid);
      MsnContact contact = getMessenger().getContact(passportID);
      if (contact == null) {
        contact = new MsnContact(passportID);
      }
      contact.setDisplayName(displayName);
      contact.setUuid(uuidObj);
      getMessenger().addContact(contact);
    }
  }

  public void processBPR(IncomingCommand command) {
    String type = command.getArgument(0);
    if (type.equals("HSB")) {
      // Only HSB with value 1 sets the flag; any other value or type leaves the contact unchanged.
      int value = Integer.parseInt(command.getArgument(1));
      if (value == 1) {
        this.lastContact.setBlogUpdated(true);
      }
    }
  }

  public void processCHG(IncomingCommand command) throws UnsupportedEncodingException
  {
    // The PSM is inserted as stored, without escaping. With an empty message the payload is
    // "<Data><PSM></PSM><CurrentMedia></CurrentMedia></Data>", which is 53 bytes.
    StringBuffer nowPlaying = new StringBuffer();
    nowPlaying.append("<Data>");

    nowPlaying.append("<PSM>");
    String psm = getMessenger().getOwner().getPersonalMessage();
    if ((psm != null) && (psm.length() > 0)) {
      nowPlaying.append(psm);
    }
    nowPlaying.append("</PSM>");

    nowPlaying.append("<CurrentMedia></CurrentMedia>");

    nowPlaying.append("</Data>");

    MsnArgumentCommand uuxCommand = new MsnArgumentCommand("UUX");
    markTransactionID(uuxCommand);
    // The length counts UTF-8 bytes rather than characters, so a non-ASCII letter such as "é" adds
    // 2.
    uuxCommand.addIntArgument(nowPlaying.toString().getBytes("UTF-8").length);
    uuxCommand.addArgument("\r\n" + nowPlaying.toString());
    sendMessage(uuxCommand);
  }

  public void processCHL(IncomingCommand command)
  {
    // The trimmed challenge is digested by DigestCalculator. QRY then carries a fixed payload
    // length of 32 ahead of the digest.
    String challenge = command.getArgument(0).trim();
    String response = DigestCalculator.computeDigest(challenge);

    MsnArgumentCommand qryCommand = new MsnArgumentCommand("QRY");
    markTransactionID(qryCommand);
    qryCommand.addArgument("YOUR_PRODUCT_ID");
    qryCommand.addArgument("32\r\n" + response);
    sendMessage(qryCommand);
  }

  public void processCVR(IncomingCommand command)
  {
    MsnArgumentCommand usrCommand = new MsnArgumentCommand("USR");
    markTransactionID(usrCommand);
    usrCommand.addArgument("TWN");
    usrCommand.addArgument("I");
    usrCommand.addArgument(getMessenger().getPassportID() + "\r\n");
    sendMessage(usrCommand);
  }

  public void processFLN(IncomingCommand command)
  {
    String passportID = command.getArgument(0);
    getMessenger().onContactOffline(passportID);
  }

  public void processGCF(IncomingCommand command) throws IOException, NoSuchAlgorithmException
  {
    // Argument 1 is the payload length passed to readWithLength, which takes the payload off the
    // stream before CHG is sent; the payload itself is not kept.
    int length = Integer.parseInt(command.getArgument(1));
    readWithLength(length);

    sendCHG();
  }

  public void processILN(IncomingCommand command) throws UnsupportedEncodingException {
    // Fields sit at fixed positions: status, passport ID, URL-decoded name, client version parsed
    // as a long, and URL-decoded object string. The contact must already be known to the
    // messenger.
    String status = command.getArgument(0);
    String passportID = command.getArgument(1);
    String displayName = URLDecoder.decode(command.getArgument(2), "UTF-8");
    long clientVersion = Long.parseLong(command.getArgument(3));
    String msnObj = URLDecoder.decode(command.getArgument(4), "UTF-8");

    MsnContact contact = getMessenger().getContact(passportID);
    contact.setStatus(status);
    contact.setDisplayName(displayName);
    contact.setClientVersion(clientVersion);
    contact.setMsnObj(msnObj);
    getMessenger().onContactAlreadyOnline(contact);
  }

  public void processLSG(IncomingCommand command) throws UnsupportedEncodingException
  {
    String name = URLDecoder.decode(command.getArgument(0), "UTF-8");
    String id = command.getArgument(1);

    // UUID.fromString throws IllegalArgumentException when the ID is not in UUID form.
    UUID uuid = UUID.fromString(id);

    ContactGroup group = new ContactGroup(name, uuid);
    getMessenger().onExistingGroup(group);
  }

  public void processLST(IncomingCommand command) throws UnsupportedEncodingException
  {
    String passportID = null;
    String displayName = null;
    UUID uuid = null;

    int count = command.getArgumentCount();
    // Unlike processADC, the scan starts at argument 0, and fields that are absent stay null on
    // the new contact.
    for (int i = 0; i < count; i++) {
      String argument = command.getArgument(i);
      if (argument.startsWith("N=")) {
        passportID = argument.substring(2);
      }
      if (argument.startsWith("F=")) {
        displayName = URLDecoder.decode(argument.substring(2), "UTF-8");
      }
      if (argument.startsWith("C=")) {
        uuid = UUID.fromString(argument.substring(2));
      }
    }

    this.lastContact = new MsnContact(passportID);
    this.lastContact.setDisplayName(displayName);
    this.lastContact.setUuid(uuid);

    getMessenger().onContactListAdd(this.lastContact);
  }

  public void processMSG(IncomingCommand command) throws IOException
  {
    // Argument 2 is the payload length. The payload is read off and dropped, and only the first
    // MSG of a connection leads to a SYN.
    int length = Integer.parseInt(command.getArgument(2));
    readWithLength(length);

    sendSYN();
  }

  public void processNLN(IncomingCommand command) throws UnsupportedEncodingException {
    String status = command.getArgument(0);
    String passportID = command.getArgument(1);
    String displayName = URLDecoder.decode(command.getArgument(2), "UTF-8");
    long clientVersion = Long.parseLong(command.getArgument(3));
    String msnObj = URLDecoder.decode(command.getArgument(4), "UTF-8");

    MsnContact contact = getMessenger().getContact(passportID);
    // A failure in setStatus is logged rather than thrown, so the name, version and object are
    // still updated and onContactOnline still fires.
    try {
      contact.setStatus(status);
    } catch (Exception e) {
      LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 2));
    }
    contact.setDisplayName(displayName);
    contact.setClientVersion(clientVersion);
    contact.setMsnObj(msnObj);
    getMessenger().onContactOnline(contact);
  }

  public void processOUT(IncomingCommand command) {
    String reason = command.getArgument(0);
    // Only the OTH reason is logged; other reasons are accepted without action here.
    if (reason.equalsIgnoreCase("OTH"))
      LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "The bot has been logged in somewhere else!", 2));
  }

  public void processPRP(IncomingCommand command)
    throws UnsupportedEncodingException
  {
    String type = command.getArgument(0);
    if (type.equals("MFN")) {
      MsnContact owner = getMessenger().getOwner();
      String newDisplayName = URLDecoder.decode(command.getArgument(1), "UTF-8");

      String oldDisplayName = owner.getDisplayName();
      // A server-reported name is adopted when the owner has none yet. When the owner already has
      // one that differs, the owner's name is sent back URL-encoded. Example: owner "Bot A" and
      // reported "Other" send "PRP MFN Bot+A". MBE, WWE and any other type do nothing.
      if (oldDisplayName == null) {
        owner.setDisplayName(newDisplayName);
        return;
      }
      // the server reports another name than ours: push our own name back
      if (!newDisplayName.equals(oldDisplayName)) {
        String encodedDisplayName = null;
        MsnArgumentCommand prpCommand = new MsnArgumentCommand("PRP");
        markTransactionID(prpCommand);
        prpCommand.addArgument("MFN");
        try {
          encodedDisplayName = URLEncoder.encode(oldDisplayName, "UTF-8");
          prpCommand.addArgument(String.format("%s\r\n", encodedDisplayName));
        } catch (UnsupportedEncodingException e) {
          LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), e, 2));
        }
        sendMessage(prpCommand);
      }
    } else if (type.equals("MBE")) {
      return;
    }if (type.equals("WWE"))
      return;
  }

  public void processQRY(IncomingCommand command)
  {
    LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Challenge succeeded", 3));
  }

  public void processREM(IncomingCommand command) {
    String type = command.getArgument(0);
    String passportID = command.getArgument(1);

    if (type.equals("RL")) {
      MsnContact contact = new MsnContact(passportID);
      getMessenger().onContactRemovedMe(contact);
    }
  }

  public void processRNG(IncomingCommand command)
    throws UnsupportedEncodingException, MalformedURLException
  {
    // Argument 0 is the session ID, argument 1 the host and port, and argument 3 the cookie. The
    // new switchboard is not marked as host, so its init answers the invitation with ANS.
    String sessionID = command.getArgument(0);
    ServerInfo serverInfo = parseHostPort(command.getArgument(1));

    String tmp = command.getArgument(2);

    String cookie = command.getArgument(3);

    tmp = command.getArgument(4);

    tmp = URLDecoder.decode(command.getArgument(5), "UTF-8");

    SwitchboardServer sb = new SwitchboardServer(getMessenger(), serverInfo);
    sb.setSessionID(sessionID);
    sb.setCookie(cookie);
    sb.setServerName("SS@" + Integer.toString(this.sessionCounter++));

    // The session runs on the pool, so onSessionStarted can fire before it has connected.
    this.sessionExecutor.execute(sb);

    getMessenger().onSessionStarted(sb);
  }

  public void processSBS(IncomingCommand command)
  {
  }

  public void processSYN(IncomingCommand command)
  {
    // Argument 2 is stored as the contact count. GCF is sent at once, and its reply leads to CHG.
    int numberOfContacts = Integer.parseInt(command.getArgument(2));

    MsnArgumentCommand gcfCommand = new MsnArgumentCommand("GCF");
    markTransactionID(gcfCommand);
    gcfCommand.addArgument("Shields.xml\r\n");
    sendMessage(gcfCommand);

    getMessenger().setNumberOfContacts(numberOfContacts);
  }

  public void processUBX(IncomingCommand command) throws IOException
  {
    String passportID = command.getArgument(0);
    int length = Integer.parseInt(command.getArgument(1));
    String nowPlaying = readWithLength(length);

    // The 5 skips the "<PSM>" tag itself. Example: "<Data><PSM>hi</PSM>…" gives begin 11 and end
    // 13, so "hi". The contact must already be known to the messenger.
    int beginPos = nowPlaying.indexOf("<PSM>") + 5;
    int endPos = nowPlaying.indexOf("</PSM>", beginPos);

    String psm = nowPlaying.substring(beginPos, endPos);

    MsnContact contact = getMessenger().getContact(passportID);
    contact.setPersonalMessage(psm);
  }

  public void processUSR(IncomingCommand command)
  {
    String type = command.getArgument(0);
    // On TWN, argument 2 is the challenge for the passport exchange and its token goes back in USR
    // TWN S. An authentication failure reports its code and is logged, with no retry. On OK,
    // argument 1 is the primary email.
    if (type.equals("TWN")) {
      String challenge = command.getArgument(2);
      PassportAuthenticator authenticator = new PassportAuthenticator(getMessenger().getPassportID(), getMessenger().getPassword(), challenge);
      try
      {
        String token = authenticator.authenticate();

        MsnArgumentCommand usrCommand = new MsnArgumentCommand("USR");
        markTransactionID(usrCommand);
        usrCommand.addArgument("TWN");
        usrCommand.addArgument("S");
        usrCommand.addArgument(token);
        usrCommand.addArgument("\r\n");
        sendMessage(usrCommand);
      }
      catch (MsnAuthException ex) {
        getMessenger().onLoginFailed(ex.getCode());
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), ex, 2));
      }
    } else if (type.equals("OK")) {
      String primaryEmail = command.getArgument(1);
      getMessenger().onLoginSucceed(primaryEmail);
      LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Login succeeded!", 3));
    }
  }

  public void processUUX(IncomingCommand command)
  {
  }

  public void processVER(IncomingCommand command) {
    // Answers the server's version reply with a fixed client description followed by the passport
    // ID.
    MsnArgumentCommand cvrCommand = new MsnArgumentCommand("CVR");
    markTransactionID(cvrCommand);
    cvrCommand.addArgument("0x0804 winnt 5.1 i386 MSNMSGR 7.5.0299 msmsgs");

    cvrCommand.addArgument(getMessenger().getPassportID() + "\r\n");

    sendMessage(cvrCommand);
  }

  public void processXFR(IncomingCommand command) throws IOException {
    String type = command.getArgument(0);
    ServerInfo serverInfo = parseHostPort(command.getArgument(1));
    // NS redirects the connection: the new address replaces the current one and setUp is called
    // with it. SB answers an earlier requestChat, and removing the pending entry by the reply's
    // transaction ID both finds the passport to call and lets later requests for it send again.
    if (type.equals("NS")) {
      setServerInfo(serverInfo);
      setUp();
    } else if (type.equals("SB")) {
      String cookie = command.getArgument(3);

      SwitchboardServer sb = new SwitchboardServer(getMessenger(), serverInfo);
      sb.setCookie(cookie);
      sb.setIsHost();
      sb.setServerName("SS@" + Integer.toString(this.sessionCounter++));
      // Keys are boxed Integers on both put and remove, so lookup matches by value.
      sb.addContactToCall((String)this.pendingChats.remove(new Integer(command.getTransactionId())));

      this.sessionExecutor.execute(sb);

      getMessenger().onSessionStarted(sb);
    }
  }

  public void process210(IncomingCommand command)
  {
    getMessenger().onContactListFull();
  }

  public void requestAdd(String contact)
  {
    // Two ADC commands are sent: AL with the address, then FL with the address also used as the
    // display name.
    MsnArgumentCommand command = new MsnArgumentCommand("ADC");
    markTransactionID(command);
    command.addArgument("AL");
    command.addArgument(String.format("N=%s\r\n", contact));
    sendMessage(command);

    command = new MsnArgumentCommand("ADC");
    markTransactionID(command);
    command.addArgument("FL");
    command.addArgument(String.format("N=%s F=%s\r\n", contact, contact));
    sendMessage(command);
  }

  public void requestRemove(MsnContact contact)
  {
    UUID uuid = contact.getUuid();
    // The FL removal needs the contact's UUID, so it is sent only when one is known. The AL
    // removal by passport ID is sent every time.
    if (uuid != null) {
      MsnArgumentCommand command = new MsnArgumentCommand("REM");
      markTransactionID(command);
      command.addArgument("FL");
      command.addArgument(String.format("%s\r\n", uuid.toString()));
      sendMessage(command);
    }

    MsnArgumentCommand command = new MsnArgumentCommand("REM");
    markTransactionID(command);
    command.addArgument("AL");
    command.addArgument(String.format("%s\r\n", contact.getPassportID()));
    sendMessage(command);
  }

  public void requestChat(String passportID)
  {
    // Only one XFR may be pending per passport. The entry stays until the XFR SB reply removes it
    // or destroy clears the map, and until then repeat requests for that passport send nothing.
    if (!this.pendingChats.containsValue(passportID)) {
      MsnArgumentCommand command = new MsnArgumentCommand("XFR");
      markTransactionID(command);
      command.addArgument("SB\r\n");
      this.pendingChats.put(new Integer(command.getTransactionId()), passportID);
      sendMessage(command);

    }
  }

  public void logout() {
    // OUT is sent, and the logout flag is set before tearDown runs.
    sendMessage(new MsnArgumentCommand("OUT\r\n"));
    setLogout(true);
    tearDown();
  }

  private void sendCHG()
    throws IOException, NoSuchAlgorithmException
  {
    MsnArgumentCommand command = new MsnArgumentCommand("CHG");
    markTransactionID(command);
    command.addArgument("NLN");

    String pictureFile = getMessenger().getDisplayPicture();
    if ((pictureFile != null) && (!pictureFile.equals("")))
    {
      // The same fixed number is the last argument when no picture is set, and here is followed by
      // the encoded object.
      command.addArgument("1342488620");

      String creator = getMessenger().getPassportID();
      String fileLocation = pictureFile;
      String category = "3";
      File datFile = new File(fileLocation);
      if (!datFile.exists()) {
        throw new FileNotFoundException(fileLocation);
      }

      MsnObject msnObject = new MsnObject();
      msnObject.setCreator(creator);
      msnObject.setType(category);
      msnObject.setLocation(datFile.getName());

      FileInputStream fis = new FileInputStream(datFile);
      byte[] buffer = new byte[fis.available()];
      int read = fis.read(buffer, 0, buffer.length);
      fis.close();

      msnObject.setSize(buffer.length);

      // SHA1D: hash of the picture data
      MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
      // SHA1D is the Base64 of the SHA-1 of the raw picture bytes.
      byte[] encodedSHA1C = messageDigest.digest(buffer);
      msnObject.setSha1D(new String(Base64.getEncoder().encode(encodedSHA1C)));

      // SHA1C: hash over the msnobj fields
      StringBuffer sb = new StringBuffer();
      sb.append("Creator");
      sb.append(msnObject.getCreator());
      sb.append("Size");
      sb.append(msnObject.getSize());
      sb.append("Type");
      sb.append(msnObject.getType());
      sb.append("Location");
      sb.append(msnObject.getLocation());
      sb.append("FriendlyAAA=SHA1D");
      sb.append(msnObject.getSha1D());

      String sha1C = sb.toString();
      // Reusing the digest is fine because MessageDigest.digest resets it after each call.
      encodedSHA1C = messageDigest.digest(sha1C.getBytes());
      msnObject.setSha1C(new String(Base64.getEncoder().encode(encodedSHA1C)));

      sb = new StringBuffer();
      sb.append("<msnobj Creator=\"");
      sb.append(msnObject.getCreator());
      sb.append("\" Size=\"");
      sb.append(msnObject.getSize());
      sb.append("\" Type=\"");
      sb.append(msnObject.getType());
      sb.append("\" Location=\"");
      sb.append(msnObject.getLocation());
      sb.append("\" Friendly=\"");
      sb.append("AAA=");
      sb.append("\" SHA1D=\"");
      sb.append(msnObject.getSha1D());
      sb.append("\" SHA1C=\"");
      sb.append(msnObject.getSha1C());
      sb.append("\"/>");

      // The whole msnobj element is URL-encoded so that it travels as a single argument.
      String client = URLEncoder.encode(sb.toString(), "UTF-8");
      command.addArgument(client + "\r\n");
    } else {
      command.addArgument("1342488620\r\n");
    }
    sendMessage(command);
  }

  private void sendSYN() {
    // Guarded by synSent, so repeated MSG commands on one connection send SYN only once.
    if (!this.synSent) {
      MsnArgumentCommand command = new MsnArgumentCommand("SYN");
      markTransactionID(command);
      command.addArgument("0 0\r\n");
      sendMessage(command);
      this.synSent = true;
    }
  }
}
