/*
 * Renders one page of online user sessions as an onlineusers XML message and sends it as the HTTP
 * response. The handler is a single instance created eagerly in a static block.
 */
package unnamed;

import java.util.ArrayList;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;

public final class OnlineUsersHandler extends AbstractUserListHandler {
	
	private static final OnlineUsersHandler instance;
	
	public static OnlineUsersHandler getInstance() {
		return instance;
	}
	
	static {
		instance = new OnlineUsersHandler();
	}
	
	@Override
	protected final void writeUserList(HttpConnection ctx, HttpResponse response, 
			Pagination page, ArrayList list) {
		// The page size, page index, page count and total count from the Pagination are written as
		// string params on the root message.
		Message users = new Message("onlineusers");
		users.putParam("rpp", String.valueOf(page.getPageSize()));
		users.putParam("pn", String.valueOf(page.getPageIndex()));
		users.putParam("tpn", String.valueOf(page.getPageCount()));
		users.putParam("trn", String.valueOf(page.getTotal()));
		UserSession ss = null;
		Message online = null;
		// Only the slice from getOffset up to, but not including, getEnd is written. Every element
		// in that range must be a UserSession, since each one is cast.
		for (int i = page.getOffset(); i < page.getEnd(); i++) {
			ss = (UserSession)list.get(i);
			online = new Message("u");
			online.putParam("n", ss.getName());
			online.putParam("st", String.valueOf(ss.getState()));
			online.putParam("ip", ss.getIpAddresses());
			online.putParam("country", ss.getCountries());
			online.putParam("wbcm", ss.isWhiteboard() ? "1" : "0");
			// The cp param is added only when the profile's city/province string is non-empty.
			if (ss.getStatus().getCityProvince().length() > 0) {
				online.putParam("cp", ss.getStatus().getCityProvince());
			}
			users.addChild(online);
		}

		HttpUtil.setContentTypeFromName(response, "onlineusers.xml");
		ChannelBuffer buffer = ChannelBuffers.wrappedBuffer(users.toString().getBytes());
		if (buffer != null) {
			response.setContent(buffer);
			ctx.send(response, true);
		}
	}
}
