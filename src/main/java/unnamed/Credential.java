/*
 * Holds a name and a stored secret, and checks a supplied value against that secret.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class Credential {
	private String name = "";
	private String secret = "";
	private boolean ignoreCase = 0 == 1;

	public Credential(final String name, final String secret, final boolean ignoreCase) {
		this.name = name;
		this.secret = secret;
		this.ignoreCase = ignoreCase;
	}

	public final boolean matches(final String value) {
		boolean result = 0 == 1;

		// With the flag set, the value passes if its digest matches the secret regardless of
		// letter case, or if it equals the secret as given. Without the flag only an exact match
		// passes.
		if(this.ignoreCase) {
			if(ServerBootstrap2.passwordHasher.digest(value).equalsIgnoreCase(this.secret) || value.equals(this.secret)) {
				result = 0 == 0;
			}
		}else {
			result = value.equals(this.secret);
		}

		return result;
	}

	public final String getName() {
		return this.name;
	}

	public final String getSecret() {
		return this.secret;
	}

	public final boolean isIgnoreCase() {
		return this.ignoreCase;
	}

	public final void enableIgnoreCase(final boolean ignoreCase) {
		this.ignoreCase = true;
	}

	public final void setSecret(final String secret) {
		this.secret = secret;
	}
}
