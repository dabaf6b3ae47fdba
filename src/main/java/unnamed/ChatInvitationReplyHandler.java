package unnamed;

public final class ChatInvitationReplyHandler extends InvitationReplyHandler {
    private static final ChatInvitationReplyHandler instance = new ChatInvitationReplyHandler(
        new InitSessionRouter());

    private ChatInvitationReplyHandler(final MessageValidator validator) {
        super(validator);
    }

    public static ChatInvitationReplyHandler getInstance() {
        return instance;
    }
}
