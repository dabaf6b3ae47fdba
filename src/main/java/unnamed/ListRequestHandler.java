/*
 * Replies to a list request with the sender's offline messages of one type. After resolving a
 * finished session and its group, it builds a filter from the "tp" param and the sender's name. It
 * then asks the group's store router for matching streams and returns a copy of the request with
 * one "m" child per stream.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListRequestHandler extends AbstractCommandHandler {

    protected ListRequestHandler(MessageValidator validator) {
        super(validator);
    }

    @Override
    public final void handle(ClientSession clientSession, Object object) {
        Message message = (Message)object;
        AbstractSession session = validator.resolveUser(clientSession, message);
        if(session == null){
            return;
        }

        if(!session.isFinished()){
            SessionActions.processConnection(clientSession);
            return;
        }

        ChatGroup group = session.getHandler().getServer();
        if(group == null){
            return;
        }

        String param = message.getParam("tp").getContent();
        // A non-numeric "tp" makes parseInt throw, so no reply is sent.
        int type = Integer.parseInt(param);

        OfflineMessageFilter event = new OfflineMessageFilter();
        event.setType(type);
        event.setUserName(session.getHandler().getName());
        session.getHandler().getUserLevel();
        GroupStoreRouter dispatcher = group.getStoreRouter();
        CopyOnWriteArrayList streams = dispatcher.getOfflineMessages(event);

        Message response = message.clone();
        Iterator iterator = streams.iterator();
        while(true){
            if(!iterator.hasNext()){
                session.trySend(response);
                return;
            }

            StreamInfo streamInfo = (StreamInfo)iterator.next();
            // Each child carries the start time as "id", the end time as "dt" and the owner
            // message inside: start 1000 and end 2000 give id="1000" dt="2000".
            Message message2 = new Message("m");
            message2.putParam("id", String.valueOf(streamInfo.getStartTime()));
            message2.putParam("dt", String.valueOf(streamInfo.getEndTime()));
            message2.addChild(streamInfo.getOwner());
            response.addChild(message2);
        }

    }

}
