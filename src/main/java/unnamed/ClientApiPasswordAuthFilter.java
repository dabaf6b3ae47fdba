package unnamed;

import java.security.MessageDigest;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Base of the group "push" APIs (.api names that change a group): the request must carry the
 * group's data-api push-allow-access-from password in "apipwd" and come from one of its addresses.
 */
public abstract class ClientApiPasswordAuthFilter extends BaseHttpHandler {

	protected boolean accepts(HttpConnection context, ChatGroup group) {
		// The address check is separate from checkApiPassword; both come from the group's push-API
		// access settings.
		return group.getPushApiAccess().accepts(context);
	}

	/**
	 * An empty configured password lets every request pass; otherwise only the first "apipwd"
	 * value, trimmed, is compared.
	 */
	protected boolean checkApiPassword(QueryStringDecoder decoder, ChatGroup group) {
		return matchApiPassword(decoder, group.getPushApiAccess().getApiPassword());
	}

	static boolean matchApiPassword(QueryStringDecoder decoder, String password) {
		if (password == null || password.length() == 0) {
			return true;
		}
		try {
			String apiPwd = "";
			// An absent "apipwd" compares as "", which never matches a non-empty password.
			if (decoder.getParameters().get("apipwd") != null) {
				apiPwd = decoder.getParameters().get("apipwd").get(0).toString().trim();
			}
			// MessageDigest.isEqual compares in time that does not depend on where the bytes first
			// differ.
			return MessageDigest.isEqual(password.getBytes("UTF-8"), apiPwd.getBytes("UTF-8"));
		} catch (Exception ex) {
			// Any failure during the comparison refuses the request.
			return false;
		}
	}
}
