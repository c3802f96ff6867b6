package designer.tools.export;

import torn.bo.DBException;
import torn.util.FileFormatException;

/** Takes the records read by ExportUtils.importRecords, one by one. */
public interface RecordConsumer {
    /**
     * A thrown exception ends importRecords. Records consumed before it stay consumed.
     */
    void consumeRecord(Record record) throws DBException, FileFormatException;
}
