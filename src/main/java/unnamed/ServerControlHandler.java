/*
 * Handles a control message that changes the server status held by ServerBootstrap2. It acts only
 * while that status is active and the sender resolves to a finished session. The r parameter
 * selects the action: 0 deactivates the status, 2 sets user level -4, 1 resets the status and sets
 * level -1, and -1 adds one day to oneDayMillis.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public abstract class ServerControlHandler extends AbstractCommandHandler {

    protected ServerControlHandler(MessageValidator config) {
        super(config);
    }

    @Override
    public final void handle(ClientSession connection, Object object) {
        if (ServerBootstrap2.getServerStatus().getConfig().isActive()) {
            AbstractSession session;
            Message request = (Message) object;
            if ((session = validator.resolveUser(connection, request)) == null) {
                return;
            }
            if (!session.isFinished()) {
                SessionActions.processConnection(connection);
                return;
            } else {
                // An r that is missing, non-numeric or outside -1..2 falls back to 1, so invalid
                // input takes the reset branch.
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
                    ServerBootstrap2.getServerStatus().getConfig().setActive(false);
                    return;
                }
                if (replyCode == 2) {
                    ServerBootstrap2.getServerStatus().getConfig().setUserLevel(-4);
                    return;
                }


                if (replyCode == 1) {
                    ServerBootstrap2.getServerStatus().reset();
                    ServerBootstrap2.getServerStatus().getConfig().setUserLevel(-1);
                    return;
                }

                if(replyCode == -1){
                    // 24*60*60*1000 is 86,400,000 milliseconds, which fits in int before being
                    // added.
                    ServerBootstrap2.oneDayMillis = ServerBootstrap2.oneDayMillis + 24*60*60*1000;
                }

            }
        }

    }
    
}
