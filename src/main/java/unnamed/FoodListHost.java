package unnamed;

import android.support.v4.app.Fragment;

/**
 * An activity showing the food pages: it updates its action bar (title,
 * subtitle, icon) when one of the food pages changes or comes up.
 */
public interface FoodListHost
{
	void onFragmentChanged( Fragment fragment );
}
