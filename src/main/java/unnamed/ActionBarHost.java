/*
 * Lets callers obtain a host's toolbar view and background drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ActionBarHost {
	View getToolbarView();
	Drawable getBackgroundDrawable();
}
