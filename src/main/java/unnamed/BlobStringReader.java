/*
 * Gives ChatGroupStore the bytes of a result column by reading the column as a string and encoding
 * it as UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class BlobStringReader extends ChatGroupStore {
    public BlobStringReader(DbAccess config) {
    super(config);
  }

  @Override
  protected final byte[] readBytes(ResultSet rs, String col) throws UnsupportedEncodingException, SQLException {
    String result = rs.getString(col);
    return result.getBytes("UTF-8");
  }
}
