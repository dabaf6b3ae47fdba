/*
 * Keeps a list of lowercased host fragments and tests whether a URL's host contains any of them;
 * an empty list lets every URL pass.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class AddressFilterList {
	private ArrayList patterns = null;

	public AddressFilterList() {
		patterns = new ArrayList();
	}

	public final boolean matches(String url) {
		if (url == null) {
			return true;
		}

		try {
			url = url.trim();
			if (url.length() == 0 || patterns.size() == 0) {
				return true;
			}

			Iterator patternIterator = patterns.iterator();
			String pattern = null;
			while (patternIterator.hasNext()) {
				pattern = (String) patternIterator.next();
				// Host is the text after the first "//" up to '/', '?' or '#'; with no "//",
				// indexOf gives -1, so only the first character is dropped.
				String host = url.substring(url.indexOf("//") + 2);
				int end = host.length();
				for (int i = 0; i < host.length(); i++) {
					char c = host.charAt(i);
					if (c == '/' || c == '?' || c == '#') {
						end = i;
						break;
					}
				}
				host = host.substring(0, end);

				if (host.indexOf(pattern) > -1) {
					return true;
				}
			}

			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	public final void clear() {
		patterns.clear();
	}

	public final void add(String add) {
		try {
			add = add.trim();
			if (add.length() <= 0) {
				return;
			}

			if (add.equalsIgnoreCase("*")) {
				return;
			}

			// A '*' and the character after it are cut, so "*.example.com" is stored as
			// "example.com".
			int p = add.indexOf("*");

			if (p > -1) {
				add = add.substring(p + 2);
			}

			if (add.length() <= 0) {
				return;
			}

			patterns.add(add.toLowerCase());
		}
		catch (Exception e) {
		}
	}
}
