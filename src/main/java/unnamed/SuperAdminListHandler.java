/*
 * Sends the configured super administrators as XML over HTTP: one user element per account name,
 * under a superadminlist root.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

public final class SuperAdminListHandler extends HttpResponder {

    @Override
    protected final void fillResponse(HttpConnection ctx, HttpResponse response) {
        Message element = new Message("superadminlist");
        Credential accounts[] = ServerBootstrap2.getSuperAdmins();
        for (int i = 0; i < accounts.length; i++) {
            // A failure on one account skips only that account, so the list can be shorter than
            // the array.
            try {
                Credential account = accounts[i];
                Message child = new Message("user");
                child.putParam("name", account.getName());
                element.addChild(child);
            }
            catch (Exception ex) {}
        }
        // The content type is chosen from the file name superadminlist.xml rather than set
        // directly.
        HttpUtil.setContentTypeFromName(response, "superadminlist.xml");
        // getBytes uses the platform default charset.
        ChannelBuffer buffer = ChannelBuffers.wrappedBuffer(element.toString().
            getBytes());
        if (buffer != null) {
            response.setContent(buffer);
            ctx.send(response, true);
        }
    }

}
