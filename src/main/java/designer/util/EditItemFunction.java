/*
 * Forwards the call to the edit frame held by the proxy. That window must be a
 * GenericEditItemFrame, as the cast requires. Returns null.
 */
package designer.util;

import torn.gui.frame.WindowPopupProxy;
import torn.util.Function;

class EditItemFunction extends Function {

	private final WindowPopupProxy popupProxy;

	EditItemFunction(int number, WindowPopupProxy popupProxy){
		super(number);
		this.popupProxy = popupProxy;
	}

	public Object invoke(Object item) {
		((ActionFactory.GenericEditItemFrame) popupProxy.getWindow()).editItem(item);
		return null;
	}

}
