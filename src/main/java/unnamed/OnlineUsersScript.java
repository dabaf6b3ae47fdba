/*
 * Renders one page of online users as a JavaScript statement, var onlineusers={...};, and sends it
 * as the HTTP response. The page object carries the page size, page number, page count and total.
 * It then holds one "u" entry per user on the page, with name, state, addresses, countries and
 * whiteboard flag.
 */
package unnamed;

import java.util.ArrayList;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.json.JSONObject;

public final class OnlineUsersScript extends AbstractUserListHandler {

    private static final OnlineUsersScript instance = new OnlineUsersScript();

    public static OnlineUsersScript getInstance() {
        return instance;
    }

    @Override
    protected final void writeUserList(HttpConnection context, HttpResponse response, Pagination pagination, ArrayList onlineUsers) {
        try {
            JSONObject page = new JSONObject();
            page.accumulate("rpp", pagination.getPageSize());
            page.accumulate("pn", pagination.getPageIndex());
            page.accumulate("tpn", pagination.getPageCount());
            page.accumulate("trn", pagination.getTotal());
            // Rows run from getOffset up to getEnd exclusive, and getEnd must not exceed the list
            // size.
            for (int i = pagination.getOffset(); i < pagination.getEnd(); ++i) {
                JSONObject entry = new JSONObject();
                UserSession user = (UserSession) onlineUsers.get(i);
                entry.accumulate("n", user.getName());
                entry.accumulate("st", user.getState());
                entry.accumulate("ip", user.getIpAddresses());
                entry.accumulate("country", user.getCountries());
                entry.accumulate("wbcm", user.isWhiteboard() ? "1" : "0");
                // "cp" appears only when a city is set.
                if (user.getStatus().getCityProvince().length() > 0) {
                    entry.accumulate("cp", user.getStatus().getCityProvince());
                }
                // accumulate stores a single user as a plain object under "u" and turns it into an
                // array from the second user on. An empty page has no "u" key.
                page.accumulate("u", entry);
            }

            String content = "var onlineusers=" + page.toString() + ";";
            HttpUtil.setContentTypeFromName(response, "onlineusers.js");
            response.setContent(ChannelBuffers.wrappedBuffer(content.getBytes("UTF-8")));
            context.send(response, true);
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged as an unchecked throw.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
