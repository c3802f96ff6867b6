package designer.tools.export;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One exported object: named text fields (id, name, description, tag), in the order they were
 * set; a field that was never set reads as null.
 */
public class Record {
    /**
     * Insertion order gives the export order. Setting a field again changes its value but keeps
     * its place.
     */
    final LinkedHashMap fields = new LinkedHashMap();

    public String getFieldValue(String name) {
        return (String)fields.get(name);
    }

    /**
     * Only this package sets fields.
     */
    void setFieldValue(String name, String value) {
        fields.put(name, value);
    }

    Map getFields() {
        return fields;
    }
}
