/*
 * An immutable key, value and level triple, sorted by key. Keys are lowercased, so sorting ignores
 * case. A blank value falls back to the key as given: ("Foo", " ") stores key "foo" and value
 * "Foo".
 */
package unnamed;

public final class KeyValueEntry implements Comparable {
   private final String key;
   private final String value;
   private final int level;
   
   public KeyValueEntry(String key, String value, int mode) {
      this.key = key.toLowerCase();
      if (value.trim().length() == 0) {
         this.value = key;
      } else {
         this.value = value;
      }

      this.level = ChatGroup.normalizeMode(mode);
   }

   public final String getKey() {
      return this.key;
   }

   public final String getValue() {
      return this.value;
   }

   public final int getLevel() {
      return this.level;
   }

   @Override
   public final int compareTo(Object object) {
      KeyValueEntry other = (KeyValueEntry)object;
      return this.key.compareTo(other.key);
   }
}
