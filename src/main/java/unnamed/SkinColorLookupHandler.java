package unnamed;

/**
 * Answers a colour lookup with a copy of the request plus the colour element. Unlike the status
 * and search handlers, it also answers a session that has not finished logging in.
 */
public class SkinColorLookupHandler extends AbstractCommandHandler {

    public SkinColorLookupHandler(MessageValidator validator) {
        super(validator);
    }

    @Override
    public final void handle(ClientSession clientSession, Object object) {
        final Message message = (Message) object;
        AbstractSession session = validator.resolveUser(clientSession, message);
        if (session == null) {
            return;
        }

        Message response = message.clone();
        // A null lookup result gives a reply with no child.
        Message child = lookup(message, session);
        if (child != null) {
            // The child is cloned so the reply does not share a node with the tracker's data.
            response.addChild(child.clone());
        }

        session.trySend(response);
    }

    /**
     * Looks up "ndn" in the theme colours, using the "n" param as the name. A missing or blank
     * "n" falls back to the sender's default name. A missing "ndn" throws.
     */
    public static Message lookup(Message message, AbstractSession session) {
        String param = message.getParam("ndn").getContent();
        String name = "";
        if (message.getParam("n") != null) {
            name = message.getParam("n").getContent();
        }

        if (name.trim().length() == 0) {
            name = session.getContext().getClientConfigLoader().getSkin();
        }

        // true lets lookup return an element it built before for this module.
        return session.getContext().getThemeColors().lookup(param, name, true);
    }
}
