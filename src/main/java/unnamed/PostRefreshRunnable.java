/*
 * Second stage of an entry refresh, posted by EntryRefresher. It adds insulin setup and therapy
 * actions as instructions, depending on the data provider's settings and whether the form uses
 * alternateUnits. It then starts an EntryStatusTask with the same entry and delays.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.Action;

class PostRefreshRunnable implements Runnable
{
	final EntryRefresher refresher;
	final EntryForm views;
	final DiaryEntry entry;
	final int injectDelay;
	final int eatDelay;

	PostRefreshRunnable(EntryRefresher refresher, EntryForm views, DiaryEntry entry,
						int injectDelay, int eatDelay)
	{
		this.refresher = refresher;
		this.views = views;
		this.entry = entry;
		this.injectDelay = injectDelay;
		this.eatDelay = eatDelay;
	}

	@Override
	public void run()
	{
		FragmentActivity activity = refresher.fragment.getActivity();
		EditDiaryEntryFragment2 state = refresher.fragment.getEntryHost();
		// Returns when the fragment was detached or lost its host between posting and running.
		if (activity == null || state == null)
			return;
		DataProvider provider = refresher.fragment.getIcon(refresher.fragment.getActivity());

		// With alternateUnits, a negative fourth setting asks for pump insulin setup and a
		// deactivate-pump action is always offered; otherwise a negative first or third setting,
		// or a negative second one while feature one is on, asks for insulin types, and an
		// activate-pump action is offered when feature two is on.
		if (views.alternateUnits)
		{
			if (provider.getSettingFourth() < 0L)
				refresher.fragment.addInstruction(Instruction.configurePumpInsulinType());
			refresher.fragment.addInstruction(Instruction.addAction(Action.THERAPY_DEACTIVATE_PUMP));
		} else
		{
			if (provider.getSettingFirst() < 0L || provider.getSettingThird() < 0L
					|| (provider.isFeatureOneEnabled() && provider.getSettingSecond() < 0L))
				refresher.fragment.addInstruction(Instruction.configureInsulinTypes());
			if (provider.isFeatureTwoEnabled())
				refresher.fragment.addInstruction(Instruction.addAction(Action.THERAPY_ACTIVATE_PUMP));
		}

		refresher.fragment.updateInstructions();
		// Delays are passed as injectDelay then eatDelay, the same order in which this runnable
		// received them.
		new EntryStatusTask(refresher.fragment).execute(new StatusTaskParams(activity, provider,
				entry, injectDelay, eatDelay));
	}
}
