package unnamed;

/**
 * HTML text escaping for the HTML message logs and name checks: the markup characters become
 * named entities and every non-ASCII character a numeric reference (U+2002 gives "&#8194;").
 */
public final class HtmlUtil {

	private HtmlUtil() {
	}

	/**
	 * Null gives "". Escaping is per UTF-16 unit, so a surrogate pair becomes two references;
	 * apostrophes pass unchanged.
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				if (c > 127) {
					out.append("&#").append((int) c).append(';');
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/**
	 * Reverses the four named entities and decimal references; anything else, including an '&'
	 * with no later ';', is copied as is.
	 */
	public static String unescape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if (end > i) {
				String entity = text.substring(i + 1, end);
				String plain = null;
				if (entity.equals("amp")) {
					plain = "&";
				} else if (entity.equals("lt")) {
					plain = "<";
				} else if (entity.equals("gt")) {
					plain = ">";
				} else if (entity.equals("quot")) {
					plain = "\"";
				} else if (entity.startsWith("#") && entity.length() > 1) {
					try {
						// Decimal only, cut to one char: "&#65601;" gives 'A', and "&#x41;" is
						// left as text.
						plain = String.valueOf((char) Integer.parseInt(entity.substring(1)));
					} catch (NumberFormatException e) {
						plain = null;
					}
				}
				if (plain != null) {
					out.append(plain);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}
}
