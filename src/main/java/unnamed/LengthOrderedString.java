/*
 * Wraps a string so that sorting orders by length only; strings of equal length compare as equal,
 * whatever their characters.
 */
package unnamed;

public final class LengthOrderedString implements Comparable {
  private String value;

  public LengthOrderedString(String value) {
    this.value = value;
  }

  public final String getValue() {
    return value;
  }

  @Override
  public final int compareTo(Object o) {
    LengthOrderedString s = (LengthOrderedString) o;
    return (new Integer(value.length())).compareTo(new Integer(s.value.length()));
  }
}
