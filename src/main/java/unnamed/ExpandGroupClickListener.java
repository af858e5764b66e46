/*
 * Click handler that asks the fragment to edit the medicament in the ViewGroup it was created
 * with; the clicked view is not used.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

class ExpandGroupClickListener implements View.OnClickListener
{
	final EditDiaryEntryFragment fragment;
	final ViewGroup group;

	ExpandGroupClickListener(EditDiaryEntryFragment fragment, ViewGroup group)
	{
		this.fragment = fragment;
		this.group = group;
	}

	@Override
	public void onClick(View v)
	{
		fragment.editMedicament(group);
	}
}
