/*
 * Callback that turns a table name and row id into a description string.
 */
package designer.util;

public interface DescriptionResolver {
	String describe(String tableName, Object id);
}
