/*
 * Presents the text column of a result set's rows as one input stream, walking the rows in result
 * order and returning their characters one at a time. Rows are joined with no separator. When no
 * rows remain the stream closes itself, which closes the result set, and every later read returns
 * -1. SQL errors are rethrown as IOException carrying only the message.
 */
package designer.functions;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

class ModuleSourceStream extends InputStream {

    // Reads the text column of the result rows one character at a time
    public int read() throws IOException {
        try {
            int res = -1;
            do {
                if(closed)
                    break;
                if(current != null && offset < current.length()) {
                    res = current.charAt(offset++);
                    break;
                }
                // The current row is used up, or its text was null; either way the loop moves on
                // to the next row, so null rows are skipped like empty ones.
                current = null;
                if(!resultSet.next())
                    break;
                current = resultSet.getString(2);
                offset = 0;
            } while(true);
            // Current is null here only when the rows ran out, so reaching the end closes the
            // stream and frees the result set.
            if(current == null)
                close();
            return res;
        }
        catch(SQLException sqle) {
            throw new IOException(sqle.getMessage());
        }
    }

    public void close() throws IOException {
        // Guarded so a second close, including the one made at end of data, does nothing.
        if(!closed) {
            try {
                resultSet.close();
            }
            catch(SQLException sqle) {
                throw new IOException(sqle.getMessage());
            }
            closed = true;
        }
    }

    private final ResultSet resultSet;
    String current;
    int offset;
    boolean closed;
    private final FunctionManager manager;

    ModuleSourceStream(FunctionManager fm, ResultSet rs) throws IOException {
        manager = fm;
        resultSet = rs;
        current = null;
        offset = 0;
        closed = false;
    }
}
