package unnamed;

/**
 * Lets a registered user (the group admin) add a ban-list entry, kicks a banned member that is
 * online, logs the result and echoes it in "r".
 */
public final class BanHandler extends AbstractCommandHandler {
  private static final BanHandler INSTANCE = new BanHandler(new MainWindowValidator());

  /**
   * Indexed by the result code.
   */
  private static String[] BAN_RESULTS = {"BAN_USER_SUCCESS", "BAN_USER_ALLREADY_BAN", "BAN_USER_ERROR", "BAN_USER_IS_ADMIN"};

  public static BanHandler getInstance() {
    return INSTANCE;
  }

  private BanHandler(MessageValidator config) {
    super(config);
  }

  @Override
  public final void handle(ClientSession session, Object input) {
    Message message = (Message) input;

    AbstractSession client;

    // An unresolved connection gets no answer. An unfinished session has its connection torn down.
    if ((client = validator.resolveUser(session, message)) != null) {

      if (client.isFinished()) {

        // A request from an unregistered user is ignored without an answer.
        if (!client.getHandler().isRegistered()) {
          return;
        }

        ChatGroup group = client.getContext();
        int result;

        BanListEntry entry = BlacklistOperations.buildClientInfo(message, client.getHandler().getName(), client.getDescription());

        BanListKey range = BlacklistOperations.toBanListKey(entry);

        // A named admin cannot be banned (result 3). An entry with an empty username skips this
        // check.
        if (entry.getUsername().length() > 0 && group.isAdminUser(entry.getUsername())) {
          result = 3;
        } else if (!group.getBanList().putListener(range, entry)) {
          result = 1;
        } else if (!group.getStoreRouter().addBanUser(entry)) {
          group.getBanList().removeListener(range);
          result = 2;
        } else {
          result = 0;
          UserSession member;
          // Only a named entry kicks an online member; an entry without a username kicks nobody
          // here.
          if (entry.getUsername().length() > 0 && (member = group.getMember(entry.getUsername())) != null) {
            member.setCloseReason(SessionActions.bannedCode);
            SessionActions.processGroup(member);
          }
        }

        group.logEvent(client.getHandler().getName() + "[ip: " + client.getDescription() + "] " + "ban " + entry + " -- " + BAN_RESULTS[result]);

        Message reply = message.clone();

        reply.putParam("r", String.valueOf(result));

        client.trySend(reply);
      } else {
        SessionActions.processConnection(session);
      }
    }
  }
}
