/*
 * Static string helpers: a first-occurrence replace, a non-empty test and a dotted IPv4 check.
 */
package unnamed;

public final class StringUtils {
  /**
   * The argument order is target, replacement, source: replaceFirst("a", "x", "banana") gives
   * "bxnana". No match returns the source unchanged, and an empty target puts res at the front.
   */
  public static String replaceFirst(String target, String res, String source) {
    String result = source;

    final String original = source;

    int i = source.indexOf(target);

    // replace the first occurrence only
    if (i >= 0) {
      result = source.substring(0, i) + res + original.substring(i + target.length());
    }

    return result;
  }

  public static boolean isNotEmpty(String str) {
    return str != null && str.length() > 0;
  }

  /**
   * True for a dotted IPv4 address: four decimal parts from 0 to 255.
   */
  public static boolean isIpAddress(String str) {
    // Limit -1 keeps empty parts, so "1.2.3." gives four parts whose empty last one fails the
    // match.
    String[] parts = str.split("\\.", -1);
    if (parts.length != 4) {
      return false;
    }
    for (int i = 0; i < parts.length; i++) {
      if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255) {
        return false;
      }
    }
    return true;
  }

}
