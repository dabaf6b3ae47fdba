/*
 * Singleton command handler that lets a logged-in, registered user remove entries from the group's
 * ban list. With "a" equal to "1" it clears the whole list; otherwise it removes the entry built
 * from the request. The numeric result is logged with its label from UNBAN_RESULTS and returned in
 * a copy of the request as "r".
 */
package unnamed;

public final class UnbanUserHandler extends AbstractCommandHandler {
  private static final UnbanUserHandler INSTANCE = new UnbanUserHandler(new MainWindowValidator());

  /**
   * Indexed by the result code, so codes must stay within 0 to 3; a larger one would throw while
   * logging, before any reply is sent.
   */
  private static String[] UNBAN_RESULTS = {"UNBAN_USER_SUCCESS", "UNBAN_USER_ALLREADY_BAN", "UNBAN_USER_ERROR", "UNBAN_USER_NOT_IN_BANLIST"};

  public static UnbanUserHandler getInstance() {
    return INSTANCE;
  }

  private UnbanUserHandler(MessageValidator config) {
    super(config);
  }

  @Override
  public final void handle(ClientSession session, Object input) {
    Message message = (Message) input;

    AbstractSession client;

    if ((client = validator.resolveUser(session, message)) != null) {

      if (client.isFinished()) {

        if (!client.getHandler().isRegistered()) {
          return;
        }

        int result;
        Message reply = null;

        boolean flag = false;

        // An absent "a" or any value but "1" means a single-entry removal.
        if (message.getParam("a") != null) {
          flag = message.getParam("a").getContent().equals("1");
        }

        // unban all users
        if (flag) {
          result = BlacklistOperations.clearAll(client.getContext().getBanList());

          client.getContext().logEvent(client.getHandler().getName() + "[ip: " + client.getDescription() + "] " + "unban all users " + " -- " + UNBAN_RESULTS[result]);

        } else {

          // unban specified user
          BanListEntry entry = BlacklistOperations.buildClientInfo(message, client.getHandler().getName(), client.getDescription());

          BanListKey range = BlacklistOperations.toBanListKey(entry);

          result = BlacklistOperations.removeEntry(client.getContext().getBanList(), range);

          client.getContext().logEvent(client.getHandler().getName() + "[ip: " + client.getDescription() + "] " + "unban " + entry + " -- " + UNBAN_RESULTS[result]);
        }

        reply = message.clone();

        reply.putParam("r", String.valueOf(result));

        client.trySend(reply);
      } else {
        SessionActions.processConnection(session);
      }
    }
  }
}
