package unnamed;

import java.security.MessageDigest;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Only user level 3 lets remote access control decide; every other level is refused outright.
 */
public abstract class AdminAccessFilter extends ApiPasswordAuthFilter {

	@Override
	protected final boolean accepts(HttpConnection context, ChatGroup group) {
		if (ServerBootstrap2.getServerStatus().getConfig().getUserLevel() == 3) {
			return ServerBootstrap2.getRemoteAccessControl().accepts(context);
		}
		return false;
	}

	@Override
	protected final boolean checkApiPassword(QueryStringDecoder context, ChatGroup group) {
		boolean accepts = false;
		// An empty configured password accepts every request. Otherwise the trimmed apipwd must
		// match it byte for byte, a missing apipwd compares as empty, and any exception leaves the
		// request refused.
		if (ServerBootstrap2.getRemoteAccessControl().getApiPassword().length() > 0) {
			try {
				String apiPwd = "";
				if (context.getParameters().get("apipwd") != null) { 
					apiPwd = context.getParameters().get("apipwd").get(0).toString().trim();
				}
				if (MessageDigest.isEqual(ServerBootstrap2.getRemoteAccessControl().getApiPassword().getBytes("UTF-8"), apiPwd.getBytes("UTF-8"))) {
					accepts = true;
				}
			} catch (Exception ex) {
				//Ignore
			}
		} else
			accepts = true;
		return accepts;
	}
}
