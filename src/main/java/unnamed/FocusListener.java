package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Ensure that if the focused view changes, it is scrolled into view.
 */
class FocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener
{
	final EditDiaryEntryFragment fragment;

	FocusListener(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus)
	{
		if (fragment.keyboardVisible)
			fragment.scrollToFocusedField(newFocus);
	}
}
