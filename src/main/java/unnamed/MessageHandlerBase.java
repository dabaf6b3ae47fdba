/*
 * Handles a private message from a logged-in client. After the validator resolves the sender,
 * checkSendError classifies the send against the sender's contact folders, the target's presence
 * and block list, and stored offline messages. Code 0 delivers a copy tagged with "from" to an
 * online target and records it. Other codes route to the sender service or to a login lookup for
 * the target, and code 12 drops the message without a reply. Unfinished sessions go to
 * SessionActions.processConnection.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public abstract class MessageHandlerBase extends AbstractCommandHandler {
  protected MessageHandlerBase(MessageValidator validator) {
    super(validator);
  }

  @Override
  public final void handle(ClientSession session, final Object input) {
    Message message = (Message) input;

    AbstractSession client;

    if ((client = validator.resolveUser(session, message)) != null) {

      if (client.isFinished()) {

        ChatGroup server;
        if ((server = client.getHandler().getServer()) == null) {
          return;
        }

        // The "to" parameter must be present, unlike the optional "gn".
        String target = message.getParam("to").getContent();
        String groupName = "general";

        // not mandatory
        if (message.getParam("gn") != null) {
          groupName = message.getParam("gn").getContent().trim();

          if (groupName.length() == 0) {
            groupName = "general";
          }
        }

        final int errorCode = checkSendError(groupName, target, client.getHandler());

        // Built before the branches because both the offline-target path and the code 5 lookup
        // reply through it.
        final MessageSendTask sendTask =
          new MessageSendTask(this, client.getContext(), client.getHandler(), client, target, target, false, groupName, message);

        if (errorCode == 0) {

          UserSession targetUser = client.getContext().getMember(target);

          Message outgoing = MessageHandlerBase.withFromParam(client.getHandler(), message);

          if (targetUser != null) {
            StreamInfo streamInfo = new StreamInfo(0L, client.getContext().getGroupId(), System.currentTimeMillis(), client.getHandler().getName(), client.getHandler().getUserLevel(), targetUser.getName(), targetUser.getUserLevel(), 0, outgoing);

            client.getHandler().putMessage(target, streamInfo);

            targetUser.writeEntries(outgoing);

            // The key combines the sender's name, nickname and level with the target's name and
            // level; only an already existing pair also receives the copy.
            String pairKey = ChatPair.keyOf(new KeyValueEntry(client.getHandler().getName(), client.getHandler().getStatus().getNickname(), client.getHandler().getUserLevel()), new KeyValueEntry(targetUser.getName(), targetUser.getName(), targetUser.getUserLevel()));

            ChatPair colorSet = client.getContext().getPair(pairKey);

            if (colorSet != null) {
              colorSet.sendToSide(outgoing, 0, targetUser.getName(), true);
            }

          } else {

            final UserState failState = new UserState();

            // Level 1 makes sendTask record the message for the offline target instead of
            // delivering it.
            failState.setLevel(1);

            sendTask.handleResponse(failState);

            return;
          }

        } else {

          if (errorCode == 11) {

            // Code 11 means the target is online in the stranger folder; code 5 means the target
            // is not a member here, so a lookup starts and its reply lands in sendTask.
            getSenderService().sendOrQueue(message, client.getHandler().getServer(), client, client.getHandler().getName(), groupName, target, 0, false);

          } else if (errorCode == 5) {

            LoginRequestHandler.dispatch(client.getHandler().getServer(), null, target, target, false, client, true, sendTask);

          } else if (errorCode != 12) {
            getSenderService().sendNotification(client.getHandler(), groupName, target, client.getHandler().getName(), errorCode);
          }
        }
      } else {
        SessionActions.processConnection(session);
      }
    }
  }

  // returns 0 when the message may be sent, otherwise an error code
  private int checkSendError(String groupName, String target, UserSession user) {
    int code = 0;

    try {
      // A sender without a domain gets 3 at once.
      if (!user.isDomainEmpty()) {
        Roster contacts = user.getContacts();

        int count = 0;

        FriendFolder[] groups = contacts.getFolders();

        for (int i = 0; i < groups.length; i++) {
          FriendFolder protocol = groups[i];

          if (protocol.getName().equalsIgnoreCase("stranger")) {
            continue;
          }

          // temporary friends and entries with status 3 are not counted
          for (Friend entry : protocol.getFriends()) {

            if (!(entry instanceof TemporaryFriend)) {
              if (entry.getStatus() != 3) {
                count++;
              }
            }
          }
        }

        if (count >= 1000) {
          return 9;
        }

        // The checks run in a fixed order and the first match wins: missing folder 6, target
        // online in that folder 8, online among strangers 11, a message already recorded 10,
        // target not a member 5, sender blocked 12, target without domain 4, stored offline
        // messages 10.
        FriendFolder source = user.getContacts().getFolder(groupName);

        UserSession targetUser = user.getServer().getMember(target);

        if (source == null) {
          return 6;
        }

        if (source.isFriendOnline(target)) {
          return 8;
        }

        if (user.getContacts().getFolder("stranger").isFriendOnline(target)) {
          return 11;
        }

        if (user.getMessage(target) != null) {
          return 10;
        }

        if (targetUser == null) {
          return 5;
        }

        if (ServerBootstrap2.getBlockListOperations().isBlocked(targetUser.getBlockList(), user.getName())) {
          return 12;
        }

        if (targetUser.isDomainEmpty()) {
          return 4;
        }

        ChatGroup server = user.getServer();

        OfflineMessageFilter query = new OfflineMessageFilter();
        query.setOwner(user.getName());
        query.setTarget(target);
        query.setStatus(0);

        if (server.getStoreRouter().getOfflineMessages(query).size() > 0) {
          code = 10;
        }

        return code;

      } else {
        return 3;
      }

    } catch (Exception e) {
      // Any exception, such as a missing "stranger" folder, yields 2.
      code = 2;
    }

    return code;
  }

  abstract protected AbstractAddFriendReplyHandler getSenderService();

  public static Message withFromParam(UserSession source, Message message) {
    // The incoming message stays unchanged; only the clone gets "from" and the sender's XML
    // fields.
    Message copy = message.clone();

    copy.putParam("from", source.getName());

    source.fillXml(copy);

    return copy;
  }
}
