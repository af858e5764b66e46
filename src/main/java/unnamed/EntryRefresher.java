/*
 * Re-checks the diary entry being edited and updates the form's messages, instructions and chart.
 * run reads the current entry from the host, syncs the form fields, and stops unless the entry
 * changed or a change was flagged. It then starts a ChartLoadTask and checks, in order, for a
 * backdated entry, an existing entry at the same time and the basal rate test state; each check
 * that shows a message returns at once. Only when no check stops it does run refresh the basal
 * rate actions and post a PostRefreshRunnable, which adds setup instructions and starts the status
 * task.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.free.R;

import java.util.Date;

class EntryRefresher implements Runnable
{
	/**
	 * run reads and writes this fragment's lastEntry, entryChanged, asyncTask and dialog fields,
	 * which carry state from one pass to the next.
	 */
	final EditDiaryEntryFragment fragment;
	/**
	 * Used only to post the follow-up PostRefreshRunnable at the end of a full pass.
	 */
	final View view;

	EntryRefresher(EditDiaryEntryFragment fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run()
	{
		final Context context = fragment.getActivity();

		final EditDiaryEntryFragment2 state = fragment.getEntryHost();
		// The whole pass is skipped when the fragment is detached or has no host.
		if (context == null || state == null)
			return;
		final EntryForm views = fragment.viewHolder;

		final DiaryEntry entry = state.selectDefaultPage();

		// Form fields are synced before the change check, so they follow the entry even on passes
		// that stop early.
		fragment.updateEntryFields(entry, state);

		// Compares against the snapshot stored on the previous pass; a set entryChanged flag
		// forces a full pass even when the entries are equal.
		if (!fragment.entryChanged && entry.equals(fragment.lastEntry))
			// no change to the entry
			return;

		// The stored copy becomes the snapshot for the next comparison, and the change flag is
		// cleared once it has been acted on.
		fragment.lastEntry = entry.copy();
		fragment.entryChanged = false;

		final DataProvider provider = fragment.getIcon(context);

		int power = fragment.getBloodsugarStored(provider);

		// Each delay stays 0 unless its delayed reminder is set; both values go to the chart task
		// here and to the status task later.
		int eatDelay = 0;
		if (fragment.hasReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED))
			eatDelay = state.getReminderMinutes(ReminderType.EAT_CARBOHYDRATES_DELAYED);
		int injectDelay = 0;
		if (fragment.hasReminder(ReminderType.INJECT_INSULIN_DELAYED))
			injectDelay = state.getReminderMinutes(ReminderType.INJECT_INSULIN_DELAYED);

		if (views.bloodsugarChart != null)
		{
			// A chart task still in progress is cancelled so only the latest entry's chart is
			// applied; a cancelled AsyncTask gets onCancelled, which is empty, instead of
			// onPostExecute.
			if (fragment.asyncTask != null)
				fragment.asyncTask.cancel(true);
			fragment.asyncTask = new ChartLoadTask(fragment);
			ChartBuilder chartBuilder = fragment.getChartHelper();
			fragment.asyncTask.execute(new ChartTaskParams(chartBuilder, entry, eatDelay, injectDelay));
		}

		// clear previous messages
		fragment.clearInstructions();

		// Check for consistency
		final TextView information = views.information;
		// Example: at 12:00, an entry at 10:30 is flagged only if it is also earlier than the
		// previous entry's time, while an entry at 11:30 is never flagged.
		final long entryTime = entry.getTimeMillis();
		// warn if the entry lies more than an hour in the past and before the previous entry
		if (entryTime < System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS &&
			entryTime < DiaryEntry.getPreviousEntryTime(context, entry.getRowId()))
		{
			information.setText(R.string.coach_message_entry_in_past);
			information.setVisibility(View.VISIBLE);
			fragment.updateStatusView();
			fragment.updateInstructions();
			return;
		}

		// check if we already have a diary entry at that time
		final DiaryEntry previousEntry;

		// Only entries with a negative row id are looked up by time; an entry that already has a
		// row id skips the duplicate check.
		if (entry.getRowId() >= 0)
			previousEntry = null;
		else
			previousEntry = DiaryEntry.getEntryByTime(context, entryTime);

		// If the dialog is already showing, this block is skipped and the basal rate checks below
		// still run.
		if (previousEntry != null && (fragment.dialog == null || !fragment.dialog.isShowing()))
		{
			// No dismisses through EntryRefresherCancelClickListener; Merge hands the existing and
			// the edited entry to MergeClickListener.
			AlertDialog.Builder builder = BaseUtils.createDialogBuilder(context).setTitle(R.string.title_existing_diary_entry).setMessage(R.string.message_existing_diary_entry).setNegativeButton(android.R.string.no, new EntryRefresherCancelClickListener(this, views)).setPositiveButton(R.string.action_merge, new MergeClickListener(this, state, previousEntry, entry));

			fragment.dialog = builder.show();

			information.setText(R.string.message_diary_entry_exists);
			information.setVisibility(View.VISIBLE);
			fragment.updateStatusView();
			fragment.updateInstructions();
			return;
		}

		// basal rate test state: 2 = about to start, 1 = running, -1 = none
		int startStatus = state.getRequiredBloodsugar();
		// A pending or running test whose entry lies outside the target time shows the target date
		// and the allowed deviation.
		if (state.isOnTargetTime()
				&& (startStatus == 2 || startStatus == 1))
		{
			String time = DateFormat.getDateFormat(context).format(new Date(state.getTargetTime()));
			CharSequence offset = DurationFormatter.formatDurationWithFlags(context, state.getTargetTimeFuzziness(), 0);
			information.setText(context.getString(R.string.coach_message_basis_rate_test_diary_entry_time_out_of_range, time, offset));
			information.setVisibility(View.VISIBLE);
			fragment.updateStatusView();
			fragment.updateInstructions();
			return;
		}
		// Any state but none gives a message: no value asks for a measurement, a value the test
		// rejects warns of cancellation (too low when under the minimum, else too high), and an
		// accepted value says saving starts or continues the test.
		if (startStatus != -1)
		{
			int message = 0;

			if (!fragment.hasBloodsugarValue())
			{
				if (startStatus == 2)
				{
					message = R.string.coach_message_basis_rate_test_bloodsugar_entry_required_for_start;
					fragment.addInstruction(Instruction.measureBloodsugar());
				} else if (startStatus == 1)
				{
					message = R.string.coach_message_basis_rate_test_bloodsugar_entry_required;
					fragment.addInstruction(Instruction.measureBloodsugar());
				}
			} else if (!state.canStartTest((float) power)) // a bloodsugar value is present from here on
			{
				if (startStatus == 2)
				{
					if (power < state.getMinBloodsugar())
						message = R.string.coach_message_basis_rate_test_start_would_be_cancelled_too_low_bloodsugar;
					else
						message = R.string.coach_message_basis_rate_test_start_would_be_cancelled_too_high_bloodsugar;
				} else if (startStatus == 1)
				{
					if (power < state.getMinBloodsugar())
						message = R.string.coach_message_basis_rate_test_would_be_cancelled_too_low_bloodsugar;
					else
						message = R.string.coach_message_basis_rate_test_would_be_cancelled_too_high_bloodsugar;
				}
			} else if (startStatus == 2)
				message = R.string.coach_message_basis_rate_test_save_to_start;
			else if (startStatus == 1)
				message = R.string.coach_message_basis_rate_test_save_to_continue;

			// A message ends the pass here, so the basal rate refresh and the PostRefreshRunnable
			// are skipped.
			if (message != 0)
			{
				information.setText(context.getString(message));
				information.setVisibility(View.VISIBLE);
				fragment.updateStatusView();
				fragment.updateInstructions();
				return;
			}

			// Reached only for a state other than -1, 1 or 2, which sets no message, so the
			// information line is hidden.
			information.setVisibility(View.GONE);
			fragment.updateStatusView();
		}

		// update basal rates
		boolean hadBasalRateChange = entry.hasActions();
		entry.refreshActions(context, provider);
		if (views.useBasisRateChange != null && hadBasalRateChange != entry.hasActions())
		{
			// Listeners are suppressed around setChecked so the programmatic check is not handled
			// as a user edit, and the earlier flag value is put back afterwards.
			boolean suppressListeners = fragment.suppressListeners;
			fragment.suppressListeners = true;
			views.useBasisRateChange.setChecked(true);
			fragment.suppressListeners = suppressListeners;
			fragment.updateActionsView(entry);
		}

		fragment.updateInstructions();

		// Posting through the view defers the setup instructions and the status task until after
		// this pass.
		view.post(new PostRefreshRunnable(this, views, entry, injectDelay, eatDelay));
	}
}
