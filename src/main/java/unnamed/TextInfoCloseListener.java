/*
 * On click, moves the task that holds the fragment's activity to the back. Passing true lets this
 * work even when that activity is not the task's root.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

class TextInfoCloseListener implements View.OnClickListener
{
	final TextInfoFragment fragment;

	TextInfoCloseListener(TextInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Activity activity = fragment.getActivity();
		activity.moveTaskToBack(true);
	}
}
