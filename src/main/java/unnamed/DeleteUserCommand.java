package unnamed;

/**
 * 删除用户数据
 */
public final class DeleteUserCommand extends AbstractCommandHandler {
    private static final DeleteUserCommand instance = new DeleteUserCommand(new MainWindowValidator());

    public static DeleteUserCommand getInstance() {
        return instance;
    }

    /**
     * Indexed by result: 0 for success, 1 for error.
     */
    private static String[] resultMessages = { "DELETE_USER_SUCCESS", "DELETE_USER_ERROR" };

    private DeleteUserCommand(MessageValidator validator) {
        super(validator);
    }

    @Override
    public final void handle(ClientSession client, Object data) {
        AbstractSession sourceConnection;
        UserSession sourceSession;
        Message message = (Message) data;
        String targetUserName;
        Message response;
        int result = 0;

        // No reply is sent when no user can be resolved.
        if ((sourceConnection = validator.resolveUser(client, message)) == null) {
            return;
        }

        if (!sourceConnection.isFinished()) {
            SessionActions.processConnection(client);
            return;
        }

        sourceSession = sourceConnection.getHandler();
        if (!sourceSession.isRegistered()) {
            return;
        }

        String userName = message.getParam("un").getContent().trim();
        // Deleting one's own account always fails with result 1.
        if (sourceConnection.getHandler().getName().equalsIgnoreCase(userName)) {
            result = 1;
        } else {
            if (!sourceConnection.getContext().getStoreRouter().deleteUser(userName)) {
                result = 1;
            } else {
                // Friend entries are removed and an online member is closed only after the store
                // deletion succeeds.
                sourceConnection.getContext().getStoreRouter().deleteFriendByName(userName);

                UserSession member;

                if ((member = sourceConnection.getContext().getMember(userName)) != null) {
                    member.setCloseReason(SessionActions.accountDeletedCode);
                    SessionActions.processGroup(member);
                }
            }
        }

        // The reply echoes the request with the result added as "r".
        response = message.clone();
        response.putParam("r", String.valueOf(result));
        sourceConnection.trySend(response);

        sourceConnection.getContext().logEvent(new StringBuilder(String.valueOf(sourceConnection.getHandler().getName())).append("[ip: ").append(sourceConnection.getDescription())
                .append("] delete user ").append(userName).append(" -- ").append(resultMessages[result]).toString());
    }
}
