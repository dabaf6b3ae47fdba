/*
 * Handles a request to replace a chat group's filter word list. handle swaps the FilterWords
 * element in the group's stored config under the group lock and saves it. On success it rebuilds
 * the group's word filter through setFilterPatterns; on failure it puts the old element back. The
 * outcome goes out as an EDTFLTWD message with r set to 0 or 1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class EditFilterWordsCommand extends AbstractCommandHandler {
    /**
     * Indexed by the status code, 0 or 1, to build the log line.
     */
    private static String[] messages = { "EDIT_FILTER_WORDS_SUCCESS",
            "EDIT_FILTER_WORDS_ERROR"
        };
    private static final EditFilterWordsCommand instance = new EditFilterWordsCommand(
        new MainWindowValidator());

    private EditFilterWordsCommand(final MessageValidator config) {
        super(config);
    }

    public static EditFilterWordsCommand getInstance() {
        return instance;
    }

    @Override
    public final void handle(final ClientSession conn, final Object message) {
        final Message cmd = (Message) message;
        Message response = null;

        AbstractSession session = null;

        // Requests from unresolved sessions or unregistered handlers are dropped without a reply;
        // unfinished sessions are handed to processConnection instead.
        if ((session = validator.resolveUser(conn, cmd)) == null) {
            return;
        }

        if (!session.isFinished()) {
            SessionActions.processConnection(conn);

            return;
        }

        if (!session.getHandler().isRegistered()) {
            return;
        }

        int statusCode = 0;
        // The rplc parameter is required; it becomes the filter's replacement pattern and the new
        // element's replace attribute.
        String sessionReplace = cmd.getParam("rplc").getContent();

        synchronized (session.getContext().getLock()) {
            Message storedWords = null;
            // A copy of the current list is kept so it can be restored if saving fails.
            storedWords = session.getContext().getConfigStore().loadConfig(true).findChild("FilterWords").clone();
            session.getContext().getConfigStore().loadConfig(true).removeChildByName("FilterWords");

            Message sessionWord = new Message("FilterWords");
            sessionWord.putParam("replace", sessionReplace);

            // Each child of the request contributes its vl value as one word element.
            Iterator sessionWordList = cmd.getChildren().iterator();

            while (sessionWordList.hasNext()) {
                Message sessionTempWord = (Message) sessionWordList.next();
                String sessionTempWordVl = sessionTempWord.getParam("vl").getContent();
                Message sessionClientWord = new Message("word");
                sessionClientWord.setContent(sessionTempWordVl);
                sessionWord.addChild(sessionClientWord);
            }

            session.getContext().getConfigStore().loadConfig(true).addChild(sessionWord);

            if (session.getContext().getConfigStore().saveConfig(
                        session.getContext().getConfigStore().loadConfig(true))) {
                session.getContext().getWordFilter().setPattern(sessionReplace);
                setFilterPatterns(session.getContext(), sessionWord);
            } else {
                // Saving failed: put the previous word list back
                statusCode = 1;
                session.getContext().getConfigStore().loadConfig(true).removeChild(sessionWord);
                session.getContext().getConfigStore().loadConfig(true).addChild(storedWords);
            }
        }

        response = new Message("EDTFLTWD");
        response.putParam("r", String.valueOf(statusCode));

        // A success reply is sent through the group's chat router; a failure reply goes only to
        // the requesting session.
        if (statusCode == 0) {
            session.getContext().getChatRouter().send(response);
        } else {
            session.trySend(response);
        }

        session.getContext().logEvent(
            session.getHandler().getName() + "[ip: " +
            session.getDescription() + "] edit filter words -- " +
            messages[statusCode]);
    }

    /**
     * Rebuilds the word filter from a FilterWords element. Words of 1 to 512 characters are
     * wrapped in LengthOrderedString, sorted by its natural order and then reversed. Each word
     * then gets a case-insensitive pattern, so the allowed and blocked lists stay index-aligned.
     */
    public static void setFilterPatterns(final ChatGroup vh,
        final Message filterWords) {
        ArrayList allowedAL = new ArrayList();
        ArrayList blockedAL = new ArrayList();

        Message wordMessage = null;
        String word = null;

        Iterator iterator = filterWords.getChildren().iterator();
        while (iterator.hasNext()) {
            wordMessage = (Message) iterator.next();
            word = wordMessage.getContent();

            if ((word.length() <= 0) || (word.length() > 512)) {
                continue;
            }

            allowedAL.add(new LengthOrderedString(word));
        }

        Collections.sort(allowedAL);
        Collections.reverse(allowedAL);

        Pattern p = null;
        word = null;

        iterator = allowedAL.iterator();

        while (iterator.hasNext()) {
            word = ((LengthOrderedString) iterator.next()).getValue();
            p = null;

            try {
                boolean wasAsterisk = false;
                char c = 0x0000;
                StringBuffer regExBuffer = new StringBuffer();
                int length = word.length();

                // Collapse runs of '*' into a single ".*" wildcard
                for (int q = 0; q < length; q++) {
                    c = word.charAt(q);

                    if (c == '*') {
                        if (!wasAsterisk) {
                            regExBuffer.append(".*");
                        }

                        wasAsterisk = true;

                        continue;
                    }

                    // Other characters, regex metacharacters included, are copied unchanged, so
                    // "b**d" becomes "b.*d".
                    regExBuffer.append(c);
                    wasAsterisk = false;
                }

                word = regExBuffer.toString();

                // A literal dot before a star becomes a double dot, which is folded back; for
                // example, "a.*" gives "a..*" and then "a.*".
                int pos = word.indexOf("..*");

                if (pos != -1) {
                    word = word.replaceAll("\\.\\.\\*", ".*");
                }

                p = Pattern.compile(word,
                        Pattern.CASE_INSENSITIVE
                       );
            } catch (Exception badPatternError) {
                // If the result isn't a valid regex, such as "ab(", the transformed text is quoted
                // and matched literally.
                word = Pattern.quote(word);
                p = Pattern.compile(word,
                        Pattern.CASE_INSENSITIVE
                       );
            }

            blockedAL.add(p);
        }

        vh.getWordFilter().setAllowed(allowedAL);
        vh.getWordFilter().setBlocked(blockedAL);
    }
}
