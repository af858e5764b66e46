/*
 * Callback for an activity that wants to hear when a fragment, or its view, is ready.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentEventListener
{
	void onFragmentReady(Fragment fragment);
	void onFragmentViewReady(Fragment fragment, View view);
}
