/*
 * A HashMap-backed DataStore keyed by field id. importData copies every field of a source,
 * overwriting values under the same ids and keeping the others.
 */
package designer.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import torn.plug.DataSource;
import torn.plug.DataStore;

public class Data implements DataStore {
	private final HashMap content = new HashMap(17);
	
	public Data() {}
	
	public Data(DataSource from) {
		importData(from);
	}
	
	public Collection getFields() {
		// Returns the map's live key view, so later setField or importData calls show through it.
		return content.keySet();
	}
	
	public Object getField(Object fieldId) {
		return content.get(fieldId);
	}
	
	public void setField(Object fieldId, Object val) {
		content.put(fieldId, val);
	}
	
	public void importData(DataSource source) {
		for (Iterator fields = source.getFields().iterator(); fields.hasNext();) {
			Object fieldId = fields.next();
			content.put(fieldId, source.getField(fieldId));
		}
	}
}
