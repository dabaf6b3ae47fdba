package unnamed;

public final class StringUtils {
  /**
   * Replaces only the first match of target in source; when target is absent, source comes back
   * unchanged.
   */
  public static String replaceFirst(String target, String res, String source) {
    String result = source;

    final String original = source;

    int i = source.indexOf(target);

    // replace the first occurrence only
    if (i >= 0) {
      // Example: replaceFirst("ab", "X", "cabab") gives "cXab".
      result = source.substring(0, i) + res + original.substring(i + target.length());
    }

    return result;
  }

}
