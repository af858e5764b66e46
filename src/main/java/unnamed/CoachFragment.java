/*
 * Shows one coach message in a summary text view and keeps it current. refreshPreferences cancels
 * any running CoachMessageTask, starts a new one with the host activity and, while the view
 * exists, queues the next refresh on refreshHandler five minutes out. Messages on that handler
 * have what 1 and carry this fragment; onResume sends one right away. Changes to the three unit
 * preferences also trigger a refresh. A content observer on the diary URI is registered in
 * onCreate and onResume and unregistered in onPause and onDestroy.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.free.R;

public class CoachFragment extends BaseFragment
{
	/**
	 * Messages posted here carry this fragment as obj; scheduleRefresh also clears any pending
	 * what 2 messages.
	 */
	@NonNull
	protected final Handler refreshHandler;

	/**
	 * Set to null in onDestroy; showSummary checks it, so a result arriving after that is dropped.
	 */
	protected TextView summaryView;

	protected ContentObserver diaryObserver;

	/**
	 * The running task, kept so the next refresh can cancel it.
	 */
	@Nullable
	protected CoachMessageTask loadTask;

	public CoachFragment()
	{
		super();

		refreshHandler = new UpdateHandler();
	}

	@Override
	public int getCount()
	{
		return -1;
	}

	@Override
	public String getCacheKey()
	{
		return "Coach Screen"; //$NON-NLS-1$
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @NonNull String key)
	{
		// Only the unit preferences start a reload; all other keys are ignored. key must not be
		// null, or equals throws.
		if (key.equals("default_bloodsugar_unit") || key.equals("default_carbohydrates_unit") || key.equals("default_hba1c_unit")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			refreshPreferences();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_coach, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		summaryView = (TextView) view.findViewById(android.R.id.summary);

		Fragment parent = getParentFragment();
		// Only when nested in a ViewPagerFragment; posting runs the scroll on a later pass of the
		// UI thread, after onViewCreated returns.
		if (parent instanceof ViewPagerFragment)
		{
			//noinspection ConstantConditions
			view.post(((ViewPagerFragment) parent).createScrollRunnable(view, R.id.content, true, false));
		}
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		// register content observer to watch for diary updates
		diaryObserver = new DiaryContentObserver(this, new Handler());
		getActivity().getContentResolver().registerContentObserver(DiaryProvider.Diary.CONTENT_URI, false, diaryObserver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		summaryView = null;

		// unregister content observer
		getActivity().getContentResolver().unregisterContentObserver(diaryObserver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().getContentResolver().registerContentObserver(DiaryProvider.Diary.CONTENT_URI, false, diaryObserver);
		// drop a pending refresh and refresh right away
		refreshHandler.removeMessages(1);
		refreshHandler.sendMessage(refreshHandler.obtainMessage(1, this));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(diaryObserver);
	}

	@Override
	@Nullable
	public ViewGroup getContainer()
	{
		View v = getView();
		// Null when there is no view yet or its root is not a ViewGroup; findViewById can also
		// return null.
		return v instanceof ViewGroup ? (ViewGroup)v.findViewById(R.id.content_scroll_container) : null;
	}

	@Override
	protected final void refreshPreferences()
	{
		FragmentActivity host = getActivity();
		// Does nothing while detached, so no task starts and no refresh is queued.
		if (host != null)
		{
			if (loadTask != null)
			{
				// true allows the old task's thread to be interrupted; a cancelled AsyncTask then
				// delivers no result to onPostExecute.
				loadTask.cancel(true);
			}
			loadTask = new CoachMessageTask(this);
			loadTask.execute(new ContextHolder(host));

			// Without a view there is nothing to show, so no follow-up refresh is queued; onResume
			// starts the cycle again.
			if (getView() != null)
			{
				scheduleRefresh(host);
			}
		}
	}

	protected void scheduleRefresh(Context activity)
	{
		// schedule the next refresh in 5 minutes
		refreshHandler.removeMessages(1);
		refreshHandler.removeMessages(2);
		// 5 * 60 * 1000 = 300000 ms; removing pending messages first means this method leaves at
		// most one queued refresh.
		refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1, this), 5 * 60 * 1000);
	}

	protected void showSummary(CoachMessage message)
	{
		if (summaryView != null)
		{
			summaryView.setTypeface(TypefaceCache.getTypeface(getActivity(), 2));
			summaryView.setText(message.text);
		}
	}
}
