/*
 * Runnable that refreshes the fragment's sports information from its current diary entry and does
 * nothing when there is no entry.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;

class EntryLoadRunnable implements Runnable
{
	final EditDiaryEntryFragment fragment;

	EntryLoadRunnable(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		DiaryEntry entry = fragment.getDiaryEntry();

		if (entry != null)
			fragment.updateSportsInfo(entry);
	}
}
