package unnamed;

import android.view.View;
import android.view.ViewGroup;

class ToggleGroupClickListener implements View.OnClickListener
{
	final EditDiaryEntryFragment fragment;
	final ViewGroup group;

	ToggleGroupClickListener(EditDiaryEntryFragment fragment, ViewGroup group)
	{
		this.fragment = fragment;
		this.group = group;
	}

	@Override
	public void onClick(View v)
	{
		// Click handler body: asks the fragment to remove the medicament group it was created
		// with; the clicked view is not used.
		fragment.removeMedicament(group);
	}
}
