package unnamed;

import java.util.List;

/**
 * Accepts an upload whose content fits the size limit (in KB) and whose file name has one of the
 * accepted extensions; a null extension list accepts every name.
 */
public final class FileExtensionFilter implements Matcher {

	private final int maxFileSize;
	private final List extensions;

	/**
	 * maxFileSize is in KB, so 500 allows 512,000 chars.
	 */
	public FileExtensionFilter(int maxFileSize, List extensions) {
		this.maxFileSize = maxFileSize;
		this.extensions = extensions;
	}

	@Override
	public final boolean matches(TaskOutcome outcome) {
		String name = outcome.getName();
		Object value = outcome.getValue();
		if (name == null || value == null) {
			return false;
		}
		// The content is kept one char per byte (ISO-8859-1), so its length is the file size.
		if (value.toString().length() > maxFileSize * 1024L) {
			return false;
		}
		// An empty list, unlike null, accepts nothing.
		if (extensions == null) {
			return true;
		}
		String ext = MimeTypeMap.extensionOf(name);
		if (ext == null) {
			return false;
		}
		for (int i = 0; i < extensions.size(); i++) {
			// Entries are written as "*.jpg", ".jpg" or "jpg".
			String accepted = extensions.get(i).toString();
			// An entry with no dot is kept whole, since lastIndexOf gives -1 and substring starts
			// at 0. "*.jpg" becomes "jpg".
			accepted = accepted.substring(accepted.lastIndexOf('.') + 1);
			if (accepted.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
}
