/*
 * A zero-argument function that only pops up the proxied window and returns null. The window does
 * its own work, so CreateItemAction selects nothing afterwards.
 */
package designer.util;

import torn.gui.frame.WindowPopupProxy;
import torn.util.Function;

class ShowPopupFunction extends Function {

	private final WindowPopupProxy popupProxy;

	ShowPopupFunction(int number, WindowPopupProxy popupProxy){
		super(number);
		this.popupProxy = popupProxy;
	}

	public Object invoke() {
		popupProxy.popupWindow();
		return null;
	}

}
