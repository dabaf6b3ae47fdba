/*
 * Reply handler for a login lookup on a message target. Levels 0, 5, 1 and 2 record a copy of the
 * message tagged with "from" in the sender's session, with 0 as the target's level; any other
 * level sends the sender a notification with code 7. MessageHandlerBase uses it both for code 0
 * sends to offline targets and for code 5 lookups.
 */
package unnamed;

public final class MessageSendTask extends AsyncAuthUrlParser {
  private String target;
  private String groupName;
  private Message message;
  private MessageHandlerBase handler;

  public MessageSendTask(MessageHandlerBase handler, ChatGroup group, UserSession user, AbstractSession session, String target, String name, boolean secure, String groupName, Message message) {
    super(group, user, session, name);
    this.handler = handler;
    this.target = target;
    this.groupName = groupName;
    this.message = message;
  }

  @Override
  public final void handleResponse(UserState state) {
    if (state.getLevel() == 0 || state.getLevel() == 5 || state.getLevel() == 1 || state.getLevel() == 2) {
      final Message outgoing = MessageHandlerBase.withFromParam(getUser(), message);

      final StreamInfo streamInfo = new StreamInfo(0L, getServer().getGroupId(), System.currentTimeMillis(), getUser().getName(), getUser().getUserLevel(), target, 0, 0, outgoing);

      getUser().putMessage(target, streamInfo);

    } else {
      handler.getSenderService().sendNotification(getUser(), groupName, target, getUser().getName(), 7);
    }
  }
}
