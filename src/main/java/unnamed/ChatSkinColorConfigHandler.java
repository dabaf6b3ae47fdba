package unnamed;

public final class ChatSkinColorConfigHandler extends SkinColorLookupHandler {
    private static final ChatSkinColorConfigHandler instance = new ChatSkinColorConfigHandler(
        new InitSessionRouter());

    private ChatSkinColorConfigHandler(final MessageValidator filterList) {
        super(filterList);
    }

    public static ChatSkinColorConfigHandler getInstance() {
        return instance;
    }
}
