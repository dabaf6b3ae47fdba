package unnamed;

public final class ChatCommandHandler extends InvitationReplyHandler {
    private static final ChatCommandHandler instance = new ChatCommandHandler(
        new InitSessionRouter());

    private ChatCommandHandler(final MessageValidator validator) {
        super(validator);
    }

    public static ChatCommandHandler getInstance() {
        return instance;
    }
}
