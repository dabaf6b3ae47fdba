package unnamed;

public final class ChatMessageHandler2 extends SkinColorLookupHandler {
    private static final ChatMessageHandler2 instance = new ChatMessageHandler2(
        new InitSessionRouter());

    private ChatMessageHandler2(final MessageValidator filterList) {
        super(filterList);
    }

    public static ChatMessageHandler2 getInstance() {
        return instance;
    }
}
