/*
 * Merge button handler of the existing-entry dialog: it makes the stored entry the host's current
 * entry, merges the edited entry into it, loads the merged result into the form and refreshes all
 * info.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;

class MergeClickListener implements DialogInterface.OnClickListener
{
	final EntryRefresher parent;
	final EditDiaryEntryFragment2 state;
	final DiaryEntry entry;
	final DiaryEntry existing;

	/**
	 * existing comes before entry in the parameters, matching the call in EntryRefresher, while
	 * the fields are stored in the other order.
	 */
	MergeClickListener(EntryRefresher parent, EditDiaryEntryFragment2 state, DiaryEntry existing,
					   DiaryEntry entry)
	{
		this.parent = parent;
		this.state = state;
		this.entry = entry;
		this.existing = existing;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// switch to the existing entry and merge the edited one into it
		state.setEntry(existing);
		DiaryEntry mergedEntry = existing.mergeFrom(entry);
		parent.fragment.applyEntry(mergedEntry);
		parent.fragment.updateAllInfo();
	}
}
