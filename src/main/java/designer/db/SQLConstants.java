/*
 * Vendor error codes that are matched against SQLException.getErrorCode, as DBContext does when
 * probing for a table.
 */
package designer.db;

public interface SQLConstants
{
	int TABLE_DOES_NOT_EXIST = 942;
	int TABLE_ALREADY_EXIST = 955;
}
