package unnamed;

/**
 * 删除用户数据
 */
public final class DeleteUserCommand extends AbstractCommandHandler {
    private static final DeleteUserCommand instance = new DeleteUserCommand(new DefaultConfig());

    public static DeleteUserCommand getInstance() {
        return instance;
    }

    private static String[] resultMessages = { "DELETE_USER_SUCCESS", "DELETE_USER_ERROR" };

    private DeleteUserCommand(MessageValidator validator) {
        super(validator);
    }

    @Override
    public final void handle(ClientSession client, Object data) {
        Connection2 sourceConnection;
        UserSession sourceSession;
        Message message = (Message) data;
        String targetUserName;
        Message response;
        int result = 0;

        if ((sourceConnection = (Connection2) validator.validate(client, message)) == null) {
            return;
        }

        if (!sourceConnection.isLoggedIn()) {
            SessionActions.processConnection(client);
            return;
        }

        sourceSession = sourceConnection.getUser();
        if (!sourceSession.isRegistered()) {
            return;
        }

        String userId = message.getParam("un").getContent().trim();
        String accessToken = userId;
        Connection2 connection = sourceConnection;
        String userName = accessToken;
        if (connection.getUser().getName().equalsIgnoreCase(userName)) {
            result = 1;
        } else {
            if (!connection.getGroup().getEventDispatcher().hasUser(userName)) {
                result = 1;
            } else {
                connection.removeUser(userName);
                connection.getUser().getServer().getEventDispatcher().deleteUser(userName);

                UserSession member;

                if ((member = connection.getUser().getServer().getMember(userName)) != null) {
                    member.setCloseReason(SessionActions.blockCode);
                    SessionActions.processGroup(member);
                }
            }
        }

        response = message.clone();
        response.putParam("r", String.valueOf(result));
        sourceConnection.send(response);

        sourceConnection.getGroup().logEvent(new StringBuilder(String.valueOf(sourceConnection.getUser().getName())).append("[ip: ").append(sourceConnection.getIp())
                .append("] delete user ").append(userId).append(" -- ").append(resultMessages[result]).toString());
    }
}
