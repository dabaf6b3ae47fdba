package unnamed;

public final class ChatWindowSkinColorHandler extends SkinColorLookupHandler {
    /**
     * Eager single instance built with an InitSessionRouter validator.
     */
    private static final ChatWindowSkinColorHandler instance = new ChatWindowSkinColorHandler(
        new InitSessionRouter());

    private ChatWindowSkinColorHandler(final MessageValidator filterList) {
        super(filterList);
    }

    public static ChatWindowSkinColorHandler getInstance() {
        return instance;
    }
}
