package unnamed;

import java.util.Iterator;

/**
 * Answers a registered user (the group admin) with the group's ban list: one "u" child per entry,
 * with the attributes BanHandler reads (un, nk, ip, pspt, dr, rs) plus the start time (st) and
 * the operator (op).
 */
public final class BanListHandler extends AbstractCommandHandler {
  /**
   * Eager single instance with a MainWindowValidator; the private constructor keeps it the only
   * one.
   */
  private static final BanListHandler INSTANCE = new BanListHandler(new MainWindowValidator());

  public static BanListHandler getInstance() {
    return INSTANCE;
  }

  private BanListHandler(MessageValidator config) {
    super(config);
  }

  @Override
  public final void handle(ClientSession session, Object input) {
    Message message = (Message) input;

    AbstractSession client;

    // A request whose user cannot be resolved gets no reply at all.
    if ((client = validator.resolveUser(session, message)) != null) {

      if (client.isFinished()) {

        // Only a registered handler gets the list; anyone else is silently ignored.
        if (!client.getHandler().isRegistered()) {
          return;
        }

        // The reply is a copy of the request; an empty ban list gives a reply with no "u"
        // children.
        Message reply = message.clone();

        for (Iterator iter = client.getContext().getBanList().getListeners().values().iterator(); iter.hasNext();) {
          BanListEntry entry = (BanListEntry) iter.next();
          Message u = new Message("u");
          u.putParam("un", entry.getUsername());
          u.putParam("nk", entry.getEmail());
          u.putParam("ip", entry.getUserIp());
          u.putParam("pspt", entry.getSessionId());
          u.putParam("st", String.valueOf(entry.getCreateTime()));
          u.putParam("dr", String.valueOf(entry.getLastActiveTime()));
          u.putParam("rs", entry.getNickname());
          u.putParam("op", entry.getRole());
          reply.addChild(u);
        }

        client.trySend(reply);
      } else {
        // A client that has not finished connecting gets no list; the session goes to
        // processConnection instead.
        SessionActions.processConnection(session);
      }
    }
  }
}
