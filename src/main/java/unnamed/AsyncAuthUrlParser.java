/*
 * Turns an authentication reply into a level and a name on a UserState; the reply is a decimal
 * level, optionally followed by '|' and a name. Its getters give subclasses the group, user,
 * context and prefix passed at construction, and subclasses supply handleResponse.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public abstract class AsyncAuthUrlParser implements ResponseParser {

    private final ChatGroup server;
    private final UserSession user;
    private final AbstractSession context;
    protected static final org.apache.log4j.Logger logger = Logger.getLogger(AsyncAuthUrlParser.class);

    protected final String prefix;

    public AsyncAuthUrlParser(ChatGroup server, UserSession user, AbstractSession context, String prefix) {
        super();
        this.server = server;
        this.user = user;
        this.context = context;
        this.prefix = prefix;
    }

    public final ChatGroup getServer() {
        return server;
    }

    public final UserSession getUser() {
        return user;
    }

    public final AbstractSession getContext() {
        return context;
    }

    @Override
    public UserState parseResponse(byte[] content, String requestUrl, String charsetName, UserState state) throws UnsupportedEncodingException {
        // Roster requests skip level parsing and are handled by the packet itself.
        if (state instanceof RosterPacket) {
            return ((RosterPacket) state).readRoster(new String(content, charsetName));
        }
        String name = "";
        String response = new String(content, charsetName).trim();
        String countStr = response;
        int index = response.indexOf('|');
        if (index > 0) {
            countStr = response.substring(0, index);
        }

        int level;
        try {
            level = Integer.parseInt(countStr);
            // A name is kept only for levels 0 and 5, checked before clamping: "5|alice" yields
            // level 5 and name "alice", while "25|x" becomes level 3 with no name.
            if ((level == 0 || level == 5) && index > 0) {
                name = response.substring(index + 1);
            }

            if (level > 19 || level < 0) {
                level = 3;
            }

            // With an empty prefix the level collapses to 2 or 4: "1" gives 2, and "7" gives 4.
            if (prefix.length() == 0) {
                if (level == 0 || level == 1 || level == 2 || level == 5) {
                    level = 2;
                } else {
                    level = 4;
                }
            }
        } catch (Exception e) {
            // Unparsable text such as "abc" or "|5" sets level 14, and this path skips the
            // empty-prefix remapping.
            level = 14;
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "AsyncAuthUrl parseResponse catched error: " + e + " -- " + requestUrl, 2));
        }

        state.setLevel(level);
        state.setName(name);
        return state;
    }

}
