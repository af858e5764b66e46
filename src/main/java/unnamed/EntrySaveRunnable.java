/*
 * Runnable that refreshes the fragment's symptoms view from its current diary entry and does
 * nothing when there is no entry.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;

class EntrySaveRunnable implements Runnable
{
	final EditDiaryEntryFragment fragment;

	EntrySaveRunnable(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		DiaryEntry entry = fragment.getDiaryEntry();

		if (entry != null)
			fragment.updateSymptomsView(entry);
	}
}
