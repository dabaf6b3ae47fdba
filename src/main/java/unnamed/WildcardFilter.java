/*
 * Holds a text pattern that defaults to "**", plus two lists, allowed and blocked, which are
 * reached only through setters, iterators and clear methods. The later methods are aliases over
 * the same fields, so a value set through setReplacement is what getPattern returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class WildcardFilter {
    private String pattern = "**";

    public final void setPattern(String newPattern) {
	pattern = newPattern;
    }

    public final String getPattern() {
	return pattern;
    }

    private ArrayList allowed = new ArrayList();

    /**
     * Stores the caller's list itself rather than a copy, so clearAllowed or clearWords also
     * empties that list.
     */
    public final void setAllowed(ArrayList allowed) {
	this.allowed = allowed;
    }

    public final Iterator iterateAllowed() {
	return allowed.iterator();
    }

    public final void clearAllowed() {
	allowed.clear();
    }

    private ArrayList blocked = new ArrayList();

    public final void setBlocked(ArrayList blocked) {
	this.blocked = blocked;
    }

    public final Iterator iterateBlocked() {
	return blocked.iterator();
    }

    public final void clearBlocked() {
	blocked.clear();
    }

    // The same fields under the names the group start and the filter-word replies use: the
    // replacement text, the words (LengthOrderedString) and their patterns.

    public final void setReplacement(String replacement) {
        setPattern(replacement);
    }

    public final String getValue() {
        return getPattern();
    }

    /**
     * getItems walks the allowed list, and clearPatterns empties the blocked one.
     */
    public final Iterator getItems() {
        return iterateAllowed();
    }

    public final void clearWords() {
        clearAllowed();
    }

    public final void clearPatterns() {
        clearBlocked();
    }
}
