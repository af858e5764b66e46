package unnamed;

import android.support.v7.widget.ListPopupWindow;

public abstract class PopupProvider
{
	/**
	 * Returns the ListPopupWindow instance of the compatibility library.
	 */
	public abstract ListPopupWindow getPopup();
}
