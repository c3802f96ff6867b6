package designer.gui;

import javax.swing.ListModel;

import torn.acl.ACLList;

/**
 * Lista. Mo¿e grupowaæ swoje elementy.
 */
public class DesignerList extends ACLList
{
	//
	//	Konstruktor
	//

	/**
	 * Inicjuje listê.
	 */
	public DesignerList(ListModel listModel)
	{
		// Only passes the model to ACLList.
		super(listModel);
	}
}
