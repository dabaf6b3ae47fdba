/*
 * Wraps a mutable token string taken from the constructor's node argument; the text argument is
 * ignored.
 */
package unnamed;

public final class AuthToken {
	private String token = "";

	public AuthToken(String text, String node) {
		// text is unnecessary

		token = node;
	}

	public final String getToken() {
		return this.token;
	}

	public final void setToken(String token) {
		this.token = token;
	}
}
