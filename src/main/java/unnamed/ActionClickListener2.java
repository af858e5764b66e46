/*
 * Click handler that opens the guess dialog through GuessDialogs, passing the fragment's activity,
 * the fragment itself and the provider returned by getIcon for that activity.
 */
package unnamed;

import android.view.View;

class ActionClickListener2 implements View.OnClickListener
{
	final EditDiaryEntryFragment fragment;

	ActionClickListener2(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		GuessDialogs.showGuessDialog(fragment.getActivity(), fragment,
				fragment.getIcon(fragment.getActivity()));
	}
}
