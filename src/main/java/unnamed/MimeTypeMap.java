package unnamed;

import org.mortbay.io.Buffer;
import org.mortbay.jetty.MimeTypes;

/**
 * Content types by file extension, from Jetty's table; xml is served as text/xml.
 */
public final class MimeTypeMap {

	private final MimeTypes types = new MimeTypes();

	public MimeTypeMap() {
		types.addMimeMapping("xml", "text/xml");
	}

	/**
	 * Returns null for an unknown or missing extension.
	 */
	public final String lookup(String extension) {
		if (extension == null) {
			return null;
		}
		// The dot makes the extension read as a file name for Jetty's lookup; "xml" gives
		// "text/xml" from the constructor.
		Buffer type = types.getMimeByExtension("." + extension);
		return type == null ? null : type.toString();
	}

	/**
	 * The text after the last dot of the name, or null when there is none.
	 */
	public static String extensionOf(String fileName) {
		// "a.tar.gz" gives "gz", "name." gives "", and "README" gives null; a null name throws
		// NullPointerException.
		int dot = fileName.lastIndexOf('.');
		return dot == -1 ? null : fileName.substring(dot + 1);
	}
}
