/*
 * Works out coach advice for the edited entry in the background and shows it on the form.
 * computeStatus loads activity impacts at the entry time and asks CoachAdvice for warnings and
 * important information only. It returns that advice if it needs attention, a prompt to fill in
 * measurements when the bolus input is empty, or null. showStatus then sets or hides the
 * information line, adds any reminders as instructions, and refreshes the status view on every
 * call.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.List;

public class EntryStatusTask extends AsyncTask<StatusTaskParams, Void, CoachAdvice>
{
	final EditDiaryEntryFragment fragment;

	public EntryStatusTask(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected @Nullable CoachAdvice doInBackground(StatusTaskParams... params)
	{
		return computeStatus(params);
	}

	@Override
	protected void onPostExecute(CoachAdvice message)
	{
		showStatus(message);
	}

	protected void showStatus(CoachAdvice message)
	{
		EntryForm views = fragment.viewHolder;
		// Views are touched only while the form is bound; the status view is refreshed either way.
		if (views.isBound())
		{
			if (message == null)
			{
				if (views.information != null)
					views.information.setVisibility(View.GONE);
			} else
			{
				if (views.information != null)
				{
					// An advice with an empty message hides the line, but its reminders are still
					// added below.
					if (TextUtils.isEmpty(message.message))
						views.information.setVisibility(View.GONE);
					else
					{
						views.information.setText(message.message);
						views.information.setVisibility(View.VISIBLE);
					}
				}

				if (message.reminders != null)
				{
					// mainText is replaced by the advice details only when the advice carries
					// reminders.
					fragment.mainText = message.details;
					for (Instruction i : message.reminders)
					{
						fragment.addInstruction(i);
					}
					fragment.updateInstructions();
				}
			}
		}
		fragment.updateStatusView();
	}

	@Nullable
	protected CoachAdvice computeStatus(StatusTaskParams... params)
	{
		CoachAdvice message = null;

		// No parameters gives null, which showStatus handles by hiding the information line.
		if (params == null || params.length == 0)
			return null;

		StatusTaskParams timeParams = params[0];
		long entryStart = timeParams.entry.getTimeMillis();
		Long2IntAVLTreeMap results = new Long2IntAVLTreeMap();
		// The entry time is passed as both time bounds, and results is filled by the same call.
		Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts =
			ActivityImpact.loadImpacts(timeParams.context, entryStart,
				entryStart, -1L, results, timeParams.provider);
		// If no impacts are loaded, the result stays null and the information line is hidden.
		if (impacts != null)
		{
			CoachAdvice warning =
				CoachAdvice.createAdvice(timeParams.context, timeParams.entry, timeParams.eatDelay,
					timeParams.injectDelay, DetailLevel.WARNINGS_AND_IMPORTANT_INFORMATION_ONLY,
					ColorMode.NO_COLORS, impacts, timeParams.provider, true);
			if (warning.needsAttention())
				message = warning;
			else if (!fragment.hasBolusInputValue())
			{
				// advise user to at least fill in the most important fields
				message = new CoachAdvice(CoachStatus.ALL_GOOD, timeParams.context.getString(R.string.fill_in_measurements));
			}
		}
		return message;
	}
}
