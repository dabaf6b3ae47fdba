package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP dates (RFC 1123, GMT).
 */
public final class HttpDateFormatter {

	private HttpDateFormatter() {
	}

	/**
	 * A new formatter on every call, since SimpleDateFormat is not thread-safe.
	 */
	public static SimpleDateFormat getFormatter() {
		// Locale.US keeps day and month names in English whatever the default locale; the GMT zone
		// prints as "GMT".
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	public static String getHttpDate() {
		return getFormatter().format(new Date());
	}
}
