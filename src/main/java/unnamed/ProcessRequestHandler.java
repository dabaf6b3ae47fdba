/*
 * Singleton command handler that, for a logged-in registered user, passes a copy of the request
 * through the group settings' process method with the group config and sends the result back.
 * Unregistered users get no reply, and unfinished sessions go to SessionActions.processConnection.
 */
package unnamed;

public final class ProcessRequestHandler extends AbstractCommandHandler {
  private static final ProcessRequestHandler INSTANCE = new ProcessRequestHandler(new MainWindowValidator());

  public static ProcessRequestHandler getInstance() {
    return INSTANCE;
  }

  private ProcessRequestHandler(MessageValidator config) {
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

        Message reply = message.clone();

        reply = client.getContext().getSettings().process(reply, client.getContext().getSettings().getConfig());

        client.trySend(reply);
      } else {
        SessionActions.processConnection(session);
      }
    }
  }
}
