/*
 * Answers a client request with the session's word filter: after resolving the sender and checking
 * that its session is finished, it sends back a message holding the filter's replacement value and
 * its words. Subclasses only choose the response tag, through getTagName.
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractFilterWordsHandler extends AbstractCommandHandler {

    protected AbstractFilterWordsHandler(MessageValidator validator) {
        super(validator);
    }

    @Override
    public final void handle(ClientSession clientSession, Object object) {
        Message message = (Message)object;
        AbstractSession session = validator.resolveUser(clientSession, message);
        if(session == null){
            return;
        }

        // A session that has not finished its setup goes back to connection processing and gets no
        // word list.
        if(!session.isFinished()){
            SessionActions.processConnection(clientSession);
            return;
        }

        // Sends the words' replacement as "rplc", plus one "wd" child for each non-empty item,
        // under the tag named by the subclass.
        Message response = new Message(this.getTagName());
        response.putParam("rplc", session.getContext().getWordFilter().getValue());
        Iterator words = session.getContext().getWordFilter().getItems();
        while (words.hasNext()) {
            String str = ((LengthOrderedString) words.next()).getValue();
            if (str.length() > 0) {
                Message word = new Message("wd");
                word.putParam("vl", str);
                response.addChild(word);
            }
        }

        session.trySend(response);
    }

    protected abstract String getTagName();
}
