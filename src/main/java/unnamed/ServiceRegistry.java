package unnamed;

import java.security.MessageDigest;

/**
 * Password hashing: the MD5 digest of the UTF-8 text as lower-case hex, the form the stored
 * passwords with md5="On" have.
 */
public final class ServiceRegistry {

	public final String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				// Each byte becomes two lower-case hex digits, high nibble first, so 0x0A gives
				// "0a" and the result is always 32 characters. The 0xF mask keeps negative bytes
				// from sign-extending.
				hex.append(Character.forDigit((hash[i] >> 4) & 0xF, 16)).append(Character.forDigit(hash[i] & 0xF, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null text also ends here, rethrown unchecked as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	// The same digest, under the names some callers use.

	public final String hash(String text) {
		return digest(text);
	}

	public final String encrypt(String text) {
		return digest(text);
	}
}
