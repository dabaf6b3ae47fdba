package unnamed;

import com.alsara.jchat.ChatServer;

public abstract class ServerControlHandler extends AbstractCommandHandler {

    protected ServerControlHandler(ServiceConfig config) {
        super(config);
    }

    @Override
    public final void handle(ClientConnection connection, Object object) {
        if (ChatServer.getServerStatus().getControl().isEnabled()) {
            AbstractSession session;
            Message request = (Message) object;
            if ((session = validator.resolveUser(connection, request)) == null) {
                return;
            }
            if (!session.isFinished()) {
                SessionActions.processConnection(connection);
                return;
            } else {
                int replyCode = -1;
                try {
                    replyCode = Integer.parseInt(request.getParam("r").getContent());
                    if (replyCode < -1 || replyCode > 2) {
                        throw new Exception();
                    }
                } catch (Exception ex) {
                    replyCode = 1;
                }
                if (replyCode == 0) {
                    ChatServer.getServerStatus().getControl().setRunning(false);
                    return;
                }
                if (replyCode == 2) {
                    ChatServer.getServerStatus().getControl().setStatusCode(-4);
                    return;
                }


                if (replyCode == 1) {
                    ChatServer.getServerStatus().restart();
                    ChatServer.getServerStatus().getControl().setStatusCode(-1);
                    return;
                }

                if(replyCode == -1){
                    ChatServer.oneDayMillis = ChatServer.oneDayMillis + 24*60*60*1000;
                }

            }
        }

    }
    
}
