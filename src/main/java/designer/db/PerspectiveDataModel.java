/*
 * Receives a Perspective as the root of the data it presents.
 */
package designer.db;

import torn.bo.Perspective;

public interface PerspectiveDataModel
{
	void setRoot(Perspective perspective);
}
