package unnamed;

import java.net.URLEncoder;

/**
 * A group's "integrated user data" settings: the site URL that serves and takes the users' friend
 * lists, its charset, and whether changes are sent to it as they happen.
 */
public final class IntegratedUserData {
	private boolean enabled = false;

	/**
	 * Empty until set; buildUrl then returns an empty string.
	 */
	private String url = "";

	private String charset = "UTF-8";

	private boolean liveUpdate = false;

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getCharset() {
		return charset;
	}

	public final void setCharset(String charset) {
		this.charset = charset;
	}

	public final boolean isLiveUpdate() {
		return liveUpdate;
	}

	public final void setLiveUpdate(boolean liveUpdate) {
		this.liveUpdate = liveUpdate;
	}

	/**
	 * The request URL: %action% (0 asks for the friend list, the others send a change), %username%,
	 * %friendname% and %nickname% filled in, URL-encoded in the charset.
	 */
	public final String buildUrl(int action, String userName, String friendName, String nickName) {
		// With url "x?a=%action%&u=%username%", action 0 and user "a b", the result is
		// "x?a=0&u=a+b".
		String result = this.url;
		try {
			// A null name or an unknown charset stops the replacing there, leaving the later
			// placeholders in the URL.
			result = result.replace("%action%", String.valueOf(action));
			result = result.replace("%username%", URLEncoder.encode(userName, charset));
			result = result.replace("%friendname%", URLEncoder.encode(friendName, charset));
			result = result.replace("%nickname%", URLEncoder.encode(nickName, charset));
		} catch (Exception e) {
			// on failure return what was built so far
		}
		return result;
	}
}
