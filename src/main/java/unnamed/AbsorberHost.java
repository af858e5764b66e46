package unnamed;

import android.view.View;

/**
 * An Activity/Fragment with an absorber view implements this interface.
 */
public interface AbsorberHost {
	
	/** @return The view to be used as an absorber. Can be <code>null</code>. */
	View getAbsorberView();
	
	boolean hasAbsorber();
}
