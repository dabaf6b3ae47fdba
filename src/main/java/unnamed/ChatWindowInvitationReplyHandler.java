package unnamed;

public final class ChatWindowInvitationReplyHandler extends InvitationReplyHandler {
    /**
     * Eager single instance built with an InitSessionRouter validator.
     */
    private static final ChatWindowInvitationReplyHandler instance = new ChatWindowInvitationReplyHandler(
        new InitSessionRouter());

    private ChatWindowInvitationReplyHandler(final MessageValidator validator) {
        super(validator);
    }

    public static ChatWindowInvitationReplyHandler getInstance() {
        return instance;
    }
}
