/*
 * Static helpers that pass fragment readiness events on to the fragment's activity when that
 * activity implements FragmentEventListener.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class FragmentEvents
{
	static public void notifyFragmentReady(Fragment fragment)
	{
		FragmentActivity activity = fragment.getActivity();
		
		// When the fragment has no activity, getActivity returns null and instanceof is false, so
		// no call is made, just as for an activity that does not implement the interface.
		if(activity instanceof FragmentEventListener)
		{
			((FragmentEventListener) activity).onFragmentReady(fragment);
		}
	}
	
	static public void notifyFragmentViewReady(Fragment fragment, View view)
	{
		FragmentActivity activity = fragment.getActivity();
		
		if(activity instanceof FragmentEventListener)
		{
			((FragmentEventListener) activity).onFragmentViewReady(fragment, view);
		}
	}
}
