/*
 * Shows the diary as a list fed by a CursorLoader over the diary content provider, newest entry
 * first, and offers editing, deleting, nutrient and basis rate views for its rows. The lifecycle
 * callbacks set up list padding, ad views, the adapter and one floating add button, in that order
 * across onViewCreated and onActivityCreated. On Honeycomb and later, row actions go through a
 * multi-choice action mode handled by DiaryMultiChoiceListener, which reads the same adapter
 * field. Older devices use a long-press context menu instead. The loader callbacks swap cursors
 * into that adapter, and the unit preferences trigger a redraw only between onStart and onStop,
 * while the listener is registered.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.Meal;
import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

/**
 * Provides exactly one action button, at position 0, through the ActionButtonHolder methods at the
 * end of the class.
 */
public class DiaryListFragment extends NestedListFragment
                               implements SharedPreferences.OnSharedPreferenceChangeListener,
                                          LoaderManager.LoaderCallbacks<Cursor>,
                                          ActionButtonHolder, CountProvider {
    /**
     * Package-visible so DiaryMultiChoiceListener can read it; it stays null until
     * onActivityCreated, so every use checks it first.
     */
    @Nullable DiaryAdapter adapter = null;
    /**
     * Set in onActivityCreated and cleared in onDestroyView, so getActionButton returns null once
     * the view is gone.
     */
    @Nullable private CircleButton addButton = null;
    /**
     * Stays null when AdViewManager.create returns null; every pause, resume and destroy call is
     * guarded for that case.
     */
    @Nullable private AdViewManager decorator = null;

    public DiaryListFragment() { }

    /**
     * Passed to the application's onSuccess in each onStart.
     */
    public String getScreenName() {
        return "Diary Screen";
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // Always one, independent of how many rows the cursor holds.
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pad the list so it scrolls below the action bar overlay and its end stays clear of the add button.
        Context context = view.getContext();
        int actionBarOverlaySize = ViewPagerFragment.getActionBarOverlaySize(context);
        // Applied only when an overlay exists. For example, with a 56 px overlay, a 56 px button
        // diameter and a 16 px margin, top padding grows by 56 and bottom padding by 56 + 2*16 =
        // 88.
        if (actionBarOverlaySize > 0) {
            ListView list = (ListView)view.findViewById(android.R.id.list);
            int padLeft = list.getPaddingLeft();
            int padTop = list.getPaddingTop() + actionBarOverlaySize;
            int padRight = list.getPaddingRight();
            int padBottom = list.getPaddingBottom() + context.getResources().getDimensionPixelOffset(R.dimen.action_button_diameter)
                          + 2*context.getResources().getDimensionPixelOffset(R.dimen.action_button_margin);

            list.setPadding(padLeft, padTop, padRight, padBottom);
            // Lets rows scroll through the padded area instead of being cut off at it.
            list.setClipToPadding(false);
        }

        // Created for each view; it is paused and resumed with the fragment and destroyed in
        // onDestroyView.
        decorator = AdViewManager.create(view.getContext());
        if (decorator != null)
            decorator.addAdViews(ProRestrictions.getAdViewsForList(view.getContext(), getListView()));
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity context = getActivity();

        setEmptyText(context.getResources().getString(R.string.no_diary_entries));

        // Prepare the loader.  Either re-connect with an existing one or start a new one.
        getLoaderManager().initLoader(0, null, this);

        // Starts without a cursor; rows appear once the loader delivers one through setCursor.
        adapter = new DiaryAdapter(context, null);
        setListAdapter(adapter);

        ListView list = getListView();
        list.setFastScrollEnabled(true);

        // Multi-choice modal mode needs API 11. Older devices fall back to onCreateContextMenu and
        // onContextItemSelected below.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setMultiChoiceModeListener(new DiaryMultiChoiceListener(this, adapter));
        } else {
            registerForContextMenu(list);
        }

        // Stays hidden until setCursor shows it after a load finishes.
        setListShown(false); // The list starts out hidden

        // Index 0 matches the single position used by getActionButton, isButtonVisible and
        // getButtonTitle.
        addButton = ActionButtonHelper.createButton(this, 0,
                R.layout.add_diary_entry_button, R.id.add_diary_entry_button, null, new AddEntryClickListener(this));

        // Remember that the diary list has been shown in portrait mode.
        if (context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
            Settings.getInstance2(context).setDiaryListEverEnabledInPortrait();
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        Activity context = getActivity();
        // Paired with unregistration in onStop, so unit changes redraw rows only while the
        // fragment is started.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        ((TrackingApplication) context.getApplication()).onSuccess(context, getScreenName());
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        if (decorator != null)
            decorator.pause2();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.showFragmentIn(getActivity(), this);
        if (decorator != null)
            decorator.resume2();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        // Destroys the ad views before the superclass tears down the view hierarchy.
        if (decorator != null)
            decorator.destroy2();
        super.onDestroyView();
        addButton = null;
    }

    // --- Receive updates to preferences ------------------

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, @NonNull String key) {
        // if the units have changed we should redraw the diary, to show the correct units
        if ((key.equals("default_bloodsugar_unit") || key.equals("default_carbohydrates_unit"))
                && adapter != null )
            adapter.notifyDataSetChanged();
    }

    // --- Context menu callbacks ---------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only reached where the context menu was registered, that is below Honeycomb; without an
        // adapter no row can be resolved.
        if (adapter == null)
            return;

        Activity activity = getActivity();
        activity.getMenuInflater().inflate(R.menu.diary_context, menu);

        // Details is always hidden; the remaining visibility checks need a valid cursor row.
        MenuItem item = menu.findItem(R.id.action_show_details);
        if (item != null) item.setVisible(false);

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // Maps the list position to a cursor position. A negative result means the row has no
        // diary entry, and the menu keeps its inflated visibility.
        position = adapter.toCursorPosition(position);
        if (position < 0)
            return;

        Cursor c = (Cursor)adapter.getItem(position);
        if (c == null || c.isAfterLast() || c.isBeforeFirst())
            return;

        // Column 0 of the cursor serves as the entry id for both lookups.
        item = menu.findItem(R.id.action_show_new_basis_rate);
        if (item != null)
            item.setVisible(BasisRate.exists(v.getContext(), c.getLong(0)));

        item = menu.findItem(R.id.action_show_nutrients);
        if (item != null)
            item.setVisible(FoodAmount.exists(v.getContext(), c.getLong(0), DiaryFoodContract2.contentUri));
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null || adapter == null)
            return false;

        // Same position mapping and cursor checks as onCreateContextMenu, since the menu info
        // carries only a list position.
        int position = adapter.toCursorPosition(info.position);
        if (position < 0)
            return false;

        Cursor cursor = (Cursor) adapter.getItem(position);

        if (cursor == null || cursor.isAfterLast() || cursor.isBeforeFirst())
            return false;

        FragmentActivity activity = getActivity();
        long entryId = cursor.getLong(0);

        switch (item.getItemId()) {
        case R.id.action_edit: {
            Intent i = new Intent(activity, EditDiaryEntryActivity.class);
            // Builds the entry from the current cursor row, so the cursor must still be positioned
            // on the selected row.
            i.putExtra("diary_entry", DiaryEntry.fromCursor2(cursor));
            startActivity(i);
            return true;
        }
        case R.id.action_delete: {
            // Nothing is deleted here; the captured entryId is handed to DeleteConfirmListener,
            // which runs only on the positive button.
            BaseUtils.createDialogBuilder(activity)
                    .setTitle(getResources().getQuantityString(R.plurals.title_delete_diary_entries, 1,  1))
                    .setMessage(getResources().getQuantityString(R.plurals.message_delete_diary_entries, 1))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.action_delete, new DeleteConfirmListener(this, activity, entryId))
                    .show();
            return true;
        }
        case R.id.action_show_nutrients:
            showNutrients(activity, getChildFragmentManager(), entryId);
            return true;
        case R.id.action_show_new_basis_rate:
            showBasisRate(activity, entryId);
            return true;
        default:
            return false;
        }
    }

    /**
     * Static so the action-mode listener can call it too; does nothing when no meal is found for
     * the entry.
     */
    public static void showNutrients(@NonNull Context context, @NonNull FragmentManager fm, long entryId) {
        Meal m = DiaryEntry.getMealAt(context, entryId);
        if (m == null)
            return;
        Bundle args = new Bundle(1);
        args.putParcelable("meal", m);
        MealDetailsFragment mealDetails = new MealDetailsFragment();
        mealDetails.setArguments(args);
        mealDetails.show(fm, "meal nutrients");
    }

    /**
     * Shows the hourly rates of the rate found for this id; shows no dialog when none is found.
     */
    public static void showBasisRate(@NonNull Context context, long entryId) {
        BasisRate r = BasisRate.findById(context, entryId);
        if (r != null) {
            new BasisRateDialog(context, 0, null, r.getHourlyRates(), false).show();
        }
    }


    // --- Callbacks for Cursor Loader --------------------------------

    @Override
    @SuppressLint("NewApi")
    @Nullable
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        if (getView() != null) // Hide the list until the data is ready, but only once the view exists.
            setListShown(false);
        // Requests every diary row with all columns, ordered by time descending so the newest
        // entry comes first.
        return new CursorLoader(getActivity(), Diary.CONTENT_URI, Diary.allColumns, null, null, "time DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Delegates so the same cursor handling can also be invoked directly through the public
        // setCursor.
        setCursor(loader, data);
    }

    /**
     * Unlike changeCursor, swapCursor leaves the previous cursor open; the loader that produced it
     * remains responsible for closing it.
     */
    public void setCursor(Loader<Cursor> loader, Cursor data) {
        if (adapter != null)
            adapter.swapCursor(data);
        // The list should now be shown.
        if (this.getView() != null)
            setListShown(true);
    }

    /**
     * Drops the adapter's reference so the list no longer reads a cursor the loader is about to
     * release.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoaderReset(Loader loader) {
        // This is called when a previously created loader is reset, making the data unavailable
        if (adapter != null)
            adapter.swapCursor(null);
    }

    // ------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Fragment parent = getParentFragment();
        // When hosted in a ViewPagerFragment, only the current page adds its items, so off-screen
        // pages don't duplicate toolbar actions.
        if (parent instanceof ViewPagerFragment && !((ViewPagerFragment)parent).isCurrentFragment(this, true))
            return;
        inflater.inflate(R.menu.add_diary_entry, menu);
        inflater.inflate(R.menu.show_add_button, menu);
        inflater.inflate(R.menu.diary_list, menu);
    }

    /** {@inheritDoc} */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu's add items show only while the floating add button is hidden, so the add
        // action isn't offered twice.
        MainActivity.setAddButtonsVisible(menu, !isButtonVisible(0));
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared items are handled first; anything not consumed falls through to the grid switch
        // and then to the superclass.
        if (MainActivity.handleDefaultOptionsItem(item, getActivity(), this, this))
            return true;

        if (item.getItemId() == R.id.action_show_diary_as_grid) {
            MainActivity a = (MainActivity) getActivity();
            if (a != null) {
                // Stores the grid choice for the current configuration, then asks the activity to
                // rebuild its navigation fragment. If the activity is null, the item falls through
                // to the superclass.
                Settings.getInstance2(getActivity()).setDiaryGridEnabled(getResources().getConfiguration(), true);
                a.updateNavigationFragment();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /** {@inheritDoc} */
    @Override
    public int getButtonFlags(int position) {
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public int getButtonCount() {
        return 1;
    }

    /** {@inheritDoc} */
    @SuppressLint("NewApi")
    @Override
    public boolean isButtonVisible(int position) {
        return position == 0 && SwipeOutHandler.isShowing(addButton);
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public CircleButton getActionButton(int position) {
        return position == 0 ? addButton : null;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public CharSequence getButtonTitle(int position) {
        return (position == 0) ? getText(R.string.action_add_diary_entry) : null;
    }

}
