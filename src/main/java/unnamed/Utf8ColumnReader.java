/*
 * A ChatGroupStore variant that reads a column as a string and returns its UTF-8 bytes. A SQL NULL
 * column gives a null string, so getBytes throws.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Utf8ColumnReader extends ChatGroupStore {

    public Utf8ColumnReader(DbAccess config) {
        super(config);
    }

    @Override
    protected final byte[] readBytes(ResultSet resultSet, String columnName) throws UnsupportedEncodingException, SQLException {
        String value = resultSet.getString(columnName);
        byte[] content = value.getBytes("UTF-8");
        return content;
    }
}
