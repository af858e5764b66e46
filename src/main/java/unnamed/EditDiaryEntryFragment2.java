/*
 * Edits one diary entry across a pager of child pages: a general form, a meal editor and a
 * nutrient view, with only the first two in landscape. It holds the shared working state: the
 * entry, its food list, appointment, basal rate and pending reminders, plus copies taken at load
 * time that later decide what counts as changed. onActivityCreated fills this state from the host
 * intent (by stored id or by parcel) or from saved instance state. The child pages push edits back
 * through updateFoods and onItemChanged, which recompute carbs and refresh the other pages.
 * Leaving or saving runs selectPreviousPage or the save item, then checkBasisRateTest, saveEntry,
 * handleReminders and finishEditing, and a dialog can stop the flow at several of these steps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.fragments.ViewPagerFragment.FragmentData;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Appointment;
import com.bralatia.diabetescoach.Reminder;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.diabetes.Action;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.fragments.FoodDetailsFragment;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.LastMeasurementAppWidgetProvider;
import com.bralatia.diabetescoach.providers.PrognosisNowAppWidgetProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;

/**
 * The child page references are weak and are re-bound whenever a page is selected, switched or
 * restored, so any of them may be null. Many queries below read the live form when the general
 * page is current (position 0) and fall back to the stored entry otherwise.
 */
public class EditDiaryEntryFragment2 extends ViewPagerFragment implements IconProvider, ResultListener {
    /**
     * Passed unchanged to saveWithAppointmentAndRate when the entry is saved; -1 until a caller
     * sets it.
     */
    private int pageIndex = -1;

    private int guessedBloodsugar = -1;

    /**
     * Working copy that the pages mutate. It stays null until onActivityCreated or setEntry runs,
     * and after onActivityCreated it is never null because an empty DiaryEntry replaces a missing
     * one.
     */
    @Nullable
    DiaryEntry entry;

    /**
     * Null means the entry has no food list, so its carb fields stand on their own. Whenever a
     * list is present, its carbs are written into the entry on each recompute.
     */
    @Nullable
    private ArrayList<FoodAmount> foods;

    @Nullable
    private Appointment appointment;

    @Nullable
    private BasisRate basisRate;

    /**
     * Snapshot taken at load. Null means nothing was loaded, which isNewEntry treats as new.
     * hasUnsavedChanges and the dose-change getters compare against it.
     */
    @Nullable
    private DiaryEntry originalEntry;

    /**
     * A new list holding the same FoodAmount objects, so later add or remove calls on foods do not
     * show up here.
     */
    @Nullable
    private ArrayList<FoodAmount> originalFoods;

    @Nullable
    private Appointment originalAppointment;

    @Nullable
    private BasisRate originalBasisRate;

    /**
     * A copy of the intent extras made on a fresh start and given to the general page each time it
     * is switched out. It stays null after a restore or when the intent has no extras.
     */
    private Bundle childArguments;

    /**
     * Holds a picked food and its amount when onActivityResult finds the meal page without an
     * activity, so the pick is not added at once.
     */
    @Nullable
    FullFoodData pendingFood;

    double pendingAmount;

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so the refresh runs
     * on that thread.
     */
    @NonNull
    private final Handler handler=new Handler();

    /**
     * Posted only through scheduleRefresh, which cancels any pending run first.
     */
    @NonNull
    private final Runnable refreshRunnable=new FoodDetailsRunnable(this);

    /**
     * Created lazily by getReminders, kept across restarts through the saved state, and used at
     * save time by handleReminders.
     */
    @Nullable
    protected ArrayList<Reminder> reminders=null;

    /**
     * Starts with an empty referent, so get() returns null until a page is bound.
     */
    @NonNull
    protected WeakReference<EditDiaryEntryFragment> generalFragment = new WeakReference<>(null);

    @NonNull
    protected WeakReference<EditMealFragment> foodFragment = new WeakReference<>(null);

    @NonNull
    protected WeakReference<FoodDetailsFragment> detailsFragment = new WeakReference<>(null);

    /**
     * Adds the action when status is 1 and removes it when status is -1; any other status returns
     * the set unchanged. Adding to a null set creates a new one, so callers must keep the returned
     * value. Removing from a null set returns null. Example: (null, A, 1) gives {A}, and ({A}, A,
     * -1) gives an empty set.
     */
    @Nullable
    static EnumSet<Action> updateActions(
            @Nullable EnumSet<Action> actions, @NonNull Action action, int status) {
        if (status == 1) {
            if (actions == null)
                actions = EnumSet.of(action);
            else
                actions.add(action);
        } else if (status == -1 && actions != null)
            actions.remove(action);
        return actions;
    }

    public EditDiaryEntryFragment2() {
        // Page order is relied on elsewhere: onActivityCreated reads restored child fragments by
        // index 0 = general and 1 = meal, and onResult maps ids 0, 1 and 2 to these classes.
        setFragments(
                new FragmentData(EditDiaryEntryFragment.class, R.string.title_general),
                new FragmentData(EditMealFragment.class, R.string.title_fragment_edit_meal),
                new FragmentData(FoodDetailsFragment.class, R.string.nutrients));

        // Landscape has no separate nutrient page, so onActivityCreated then finds the details
        // fragment through the meal page.
        setLandscapeFragments(new FragmentData(EditDiaryEntryFragment.class, R.string.title_general),
                new FragmentData(EditMealFragment.class, R.string.title_fragment_edit_meal));

        setPageTransition(1);
        // Required so the fragment receives the menu callbacks further down.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public DataProvider getPlaceholderIcon() {
        // The host activity supplies the icon when it implements IconProvider. Otherwise a plain
        // DataProvider is built, or null when the fragment is detached.
        Context context=getActivity();
        if (context instanceof IconProvider)
            return ((IconProvider)context).getPlaceholderIcon();
        return (context==null)?(null):(new DataProvider(context));
    }

    @NonNull
    @Override
    public DataProvider getIcon(@NonNull Context context) {
        // Same delegation as getPlaceholderIcon, but for the given context, so it never returns
        // null.
        if (context instanceof IconProvider)
            return ((IconProvider)context).getIcon(context);

        return new DataProvider(context);
    }


    @Nullable
    private Intent getHostIntent() {
        // Null while detached. Every intent getter below then returns its default.
        FragmentActivity activity=getActivity();
        return (activity==null)?(null):(activity.getIntent());
    }

    /**
     * Loads the entry's foods, appointment and basal rate and snapshots all four for change
     * detection. While detached it does nothing at all, so not even the entry is stored.
     */
    public void setEntry(@NonNull DiaryEntry entry) {
        Context context=getActivity();
        if (context!=null) {
            this.entry = entry;
            this.foods = entry.getFoodAmounts(context);
            this.appointment = entry.getAppointment(context);
            this.basisRate=entry.getBasisRate(context);
            this.originalEntry=entry.copy();
            // The snapshots are copies, so later edits to the working objects leave them intact.
            this.originalFoods=(foods==null)?(null):(new ArrayList<>(foods));
            this.originalAppointment=(appointment==null)?(null):(appointment.copy());
            this.originalBasisRate=(basisRate==null)?(null):(basisRate.copy());
        }
    }

    @NonNull
    public DiaryEntry selectDefaultPage() {
        if (entry == null)
            entry = new DiaryEntry();
        return entry;
    }

    public boolean ensureAdapter() {
        // True only when a non-empty food list is held.
        boolean error=(foods==null)||foods.isEmpty();
        return !error;
    }

    @Nullable
    public Meal buildMeal() {
        // The food list is cloned, so the Meal's list and this field can be added to or shortened
        // independently. Returns null while detached; a null list is passed through as null.
        FragmentActivity activity = getActivity();
        if (activity != null)
            return new Meal(activity, (foods == null) ? (null) : ((List<FoodAmount>) foods.clone()),
                    Settings.getInstance(activity).getFoodDatabase());
        else
            return null;
    }

    @Nullable
    public List<FoodAmount> getFoods() {
        return foods;
    }

    /**
     * Does nothing until an entry exists. Carbs are rewritten only when FoodEquality reports a
     * different list. With reload set, the general page gets the entry, the details page gets a
     * fresh meal, and a null list clears the meal page unless that page sent the update. This
     * avoids echoing the change back to its source. A debounced refresh is scheduled in every
     * case.
     */
    public void updateFoods(
            @Nullable ArrayList<FoodAmount> foods, boolean reload, @Nullable Fragment sender) {
        if (entry != null) {
            if (!FoodEquality.areAmountListsEqual(foods, this.foods)) {
                entry.setCarbsFromFoods(foods);
                // When the lists compare equal the field keeps its old list object, even though
                // the argument may be a different instance.
                this.foods = foods;
            }

            if (reload) {
                EditDiaryEntryFragment generalFragment = this.generalFragment.get();
                if (generalFragment != null) {
                    generalFragment.applyEntry(entry);
                }

                FoodDetailsFragment detailsFragment = this.detailsFragment.get();
                if (detailsFragment != null)
                    detailsFragment.setMeal(buildMeal());

                // Tests the argument, not the field.
                if (foods == null) {
                    EditMealFragment foodFragment = this.foodFragment.get();
                    if ((foodFragment != null) && (foodFragment != sender))
                        foodFragment.clearFoods();
                }
            }

            // Runs on every update, so a burst of edits leads to a single refresh.
            scheduleRefresh();
        }
    }

    public boolean hasBasisRate() {
        return (basisRate != null);
    }

    @Nullable
    public BasisRate getBasisRate() {
        return basisRate;
    }

    public void setBasisRate(@Nullable BasisRate basisRate) {
        this.basisRate = basisRate;
    }

    public boolean hasAppointment() {
        // Also requires isValid, so getAppointment can return an object while this returns false.
        return ((appointment != null) && appointment.isValid());
    }

    @Nullable
    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(@Nullable Appointment appointment) {
        this.appointment = appointment;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The blood sugar the user guessed before measuring, -1 if none. */
    public int getGuessedBloodsugar() {
        return guessedBloodsugar;
    }

    public void setGuessedBloodsugar(int guessedBloodsugar) {
        this.guessedBloodsugar = guessedBloodsugar;
    }

    public boolean hasReminders() {
        return ((reminders!=null)&&!reminders.isEmpty());
    }

    public boolean hasReminderOf(ReminderType type) {
        if ((reminders!=null)&&!reminders.isEmpty())
            for (Reminder reminder : reminders)
                if (reminder.getType() == type)
                    return true;
        return false;
    }

    @Nullable
    public Reminder takeReminder(ReminderType type) {
        if ((reminders!=null)&&!reminders.isEmpty()) {
            ListIterator<Reminder> iter=reminders.listIterator();
            while (iter.hasNext()) {
                Reminder reminder = iter.next();
                if (reminder.getType() == type) {
                    iter.remove();
                    return reminder;
                }
            }
        }

        return null;
    }

    @Nullable
    public Reminder findReminder(ReminderType type) {
        if ((reminders!=null)&&!reminders.isEmpty()) {
            for (Reminder reminder : reminders)
                if (reminder.getType() == type)
                    return reminder;
        }

        return null;
    }

    public int getReminderMinutes(ReminderType type) {
        // Gives the reminder's offset from the entry time in whole minutes, truncated toward zero.
        // It is 0 when the reminder or the entry is missing. Example: a target 90 s after the
        // entry gives 1, and 90 s before it gives -1.
        Reminder reminder=findReminder(type);
        if ((reminder==null)||(entry==null))
            return 0;
        long diff=reminder.getTargetTime()-entry.getTimeMillis();
        return (int)(diff/DateUtils.MINUTE_IN_MILLIS);
    }

    @NonNull
    public List<Reminder> getReminders() {
        // Created on demand so callers can add to the returned list directly; 5 is only the
        // starting capacity.
        if (reminders==null)
            reminders=new ArrayList<>(5);
        return reminders;
    }

    public int getRequiredBloodsugar() {
        // Each of these extras defaults to -1 when missing or detached. checkBasisRateTest and
        // saveEntry act on values 1 and 2 of this one.
        return (getHostIntent()==null)?(-1):getHostIntent().getIntExtra(
                "require_bloodsugar_for", -1);
    }

    public int getMinBloodsugar() {
        // A value of 0 or less counts as no lower bound in canStartTest.
        return (getHostIntent()==null)?(-1):getHostIntent().getIntExtra(
                "min_bloodsugar", -1);
    }

    public int getMaxBloodsugar() {
        return (getHostIntent()==null)?(-1):getHostIntent().getIntExtra(
                "max_bloodsugar", -1);
    }

    public long getTargetTime() {
        // Given in epoch milliseconds and compared with entry times; -1 means no target.
        return (getHostIntent()==null)?(-1L):getHostIntent().getLongExtra(
                "target_time", -1L);
    }

    public int getTargetTimeFuzziness() {
        // Compared with millisecond differences, so it is in milliseconds; the default is 0.
        return (getHostIntent()==null)?(0):getHostIntent().getIntExtra(
                "target_time_fuzziness", 0);
    }

    // True when a target time is given and the entry lies outside its allowed fuzziness
    public boolean isOnTargetTime() {
        long targetTime=getTargetTime();
        return (targetTime>=0L)&&(entry!=null)&&
                (Math.abs((int)(entry.getTimeMillis()-targetTime))>getTargetTimeFuzziness());
    }

    /**
     * True only when the general page is current, its blood sugar counts as measured, the value is
     * positive, and it lies within min and max. A bound of 0 or less is ignored. Example: min 80,
     * max 200 and 250 give false, while min 0, max 200 and 150 give true.
     */
    public boolean canStartTest(float bloodsugar) {
        EditDiaryEntryFragment generalFragment=this.generalFragment.get();
        int minBloodsugar=getMinBloodsugar();
        int maxBloodsugar=getMaxBloodsugar();

        return ((getCurrentPosition()==0)&&(generalFragment!=null)&&
                generalFragment.isBloodsugarMeasured())&&(bloodsugar>0.0F)&&
                ((minBloodsugar<=0)||(bloodsugar>=minBloodsugar))&&
                ((maxBloodsugar<=0)||(bloodsugar<=maxBloodsugar));
    }

    @Override
    public int getDefaultPosition() {
        int result=-1;
        Intent intent=getHostIntent();
        if ((intent!=null)&&intent.hasExtra("initial_fragment"))
            switch (intent.getIntExtra("initial_fragment", 0)) {
                case 1:
                    result=getFragmentIndex(EditMealFragment.class);
                    break;
                case 2:
                    result=getFragmentIndex(FoodDetailsFragment.class);
                    break;
                default:
                    result=getFragmentIndex(EditDiaryEntryFragment.class);
                    break;
            }
        else result = super.getDefaultPosition();

        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity=getActivity();
        Intent intent=getHostIntent();
        DiaryEntry entry=null;
        ArrayList<FoodAmount> foods=null;
        Appointment appointment=null;
        BasisRate basisRate=null;
        long targetTime=-1L;

        // Fresh start: the entry comes from storage by id when a valid id is given, otherwise from
        // a parcel in the intent.
        if (savedInstanceState==null) {
            long entryId = (intent == null) ? (-1L) : intent.getLongExtra(
                    "diary_entry_id", -1L);

            if (entryId >= 0L) {
                // An id that matches nothing leaves all four values null, and the empty-entry
                // fallback below then applies.
                entry = DiaryEntry.getEntryById(activity, entryId);
                foods = (entry == null) ? (null) : (entry.getFoodAmounts(activity));
                appointment = (entry == null) ? (null) : (entry.getAppointment(activity));
                basisRate = (entry == null) ? (null) : (entry.getBasisRate(activity));
            } else {
                entry = (intent == null) ? (null) : ((DiaryEntry) intent.getParcelableExtra(
                        "diary_entry"));
                if (entry != null) {
                    // A food list passed in the intent takes precedence and rewrites the entry's
                    // carbs; otherwise the list stored with the entry is used.
                    foods = intent.<FoodAmount>getParcelableArrayListExtra(
                            "diary_entry_food_list");

                    if (foods == null)
                        foods = entry.getFoodAmounts(activity);
                    else entry.setCarbsFromFoods(foods);

                    appointment = (Appointment) intent.getParcelableExtra("appointment");
                    if (appointment == null)
                        appointment = entry.getAppointment(activity);

                    basisRate = (BasisRate) intent.getParcelableExtra("new_basis_rate");
                    if (basisRate == null)
                        basisRate = entry.getBasisRate(activity);
                }
            }
            // Taken before the target time below changes the entry, so the snapshot keeps the time
            // the entry was loaded with.
            this.originalEntry=(entry==null)?(null):(entry.copy());
            this.originalFoods=(foods==null)?(null):(new ArrayList<>(foods));
            this.originalAppointment=(appointment==null)?(null):(appointment.copy());
            this.originalBasisRate=(basisRate==null)?(null):(basisRate.copy());

            Reminder reminder=(intent==null)?(null):(intent.<Reminder>getParcelableExtra(
                    "followed_reminder"));
            if (reminder!=null) {
                // The context is set before cancelling, which the reminder needs to reach its
                // notification.
                reminder.setContext(activity);
                reminder.cancelNotification();
            }
            // Read only on a fresh start, so a restored screen keeps the time the user last had.
            targetTime=getTargetTime();
        } else {
            // Restore path: every key mirrors one written in onSaveInstanceState, and
            // childArguments stays null.
            entry=savedInstanceState.<DiaryEntry>getParcelable("diary_entry");
            foods=savedInstanceState.<FoodAmount>getParcelableArrayList(
                    "diary_entry_food_list");
            appointment=savedInstanceState.<Appointment>getParcelable("appointment");
            basisRate=savedInstanceState.<BasisRate>getParcelable("new_basis_rate");
            this.originalEntry=savedInstanceState.<DiaryEntry>getParcelable(
                    "original_diary_entry");
            this.originalFoods=savedInstanceState.getParcelableArrayList(
                    "original_diary_entry_food_list");
            this.originalAppointment=savedInstanceState.getParcelable(
                    "original_appointment");
            this.originalBasisRate=savedInstanceState.getParcelable(
                    "original_new_basis_rate");
            reminders=savedInstanceState.getParcelableArrayList("reminders");
        }

        if (entry==null)
            entry=new DiaryEntry();
        // Only a strictly positive time is applied; the -1 default leaves the entry's time alone.
        if (targetTime>0L)
            entry.setTimeMillis(targetTime);

        this.entry=entry;
        this.foods=foods;
        this.appointment=appointment;
        this.basisRate=basisRate;

        // For an existing entry, the loaded entry, appointment and rate overwrite any extras under
        // the same keys, so the general page sees stored data. A new entry gets the extras
        // unchanged.
        if (savedInstanceState==null) {
            if ((intent!=null)&&(intent.getExtras()!=null)) {
                Bundle arguments=new Bundle(intent.getExtras());
                if (!isNewEntry()) {
                    arguments.putParcelable("diary_entry", entry);
                    arguments.putParcelable("appointment", appointment);
                    arguments.putParcelable("new_basis_rate", basisRate);
                }
                childArguments=arguments;
            }
        } else {
            // Re-binds the page references by position after a restore. This expects the list to
            // hold at least two fragments. In landscape, the details view is taken from the meal
            // page instead of a third page.
            List<Fragment> fragments=getChildFragmentManager().getFragments();

            if (fragments.get(0) instanceof EditDiaryEntryFragment)
                generalFragment=new WeakReference<>((EditDiaryEntryFragment)fragments.get(0));
            if (fragments.get(1) instanceof EditMealFragment)
                foodFragment=new WeakReference<>((EditMealFragment)fragments.get(1));
            if ((fragments.size()>2)&&(fragments.get(2) instanceof FoodDetailsFragment))
                detailsFragment=new WeakReference<>((FoodDetailsFragment)fragments.get(2));
            else if ((foodFragment.get()!=null)&&(foodFragment.get().getFoodDetailsFragment()!=null))
                detailsFragment=new WeakReference<>(foodFragment.get().getFoodDetailsFragment());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles a food picker result. It is ignored when cancelled, when there is no data, no
        // meal page, no food, or an amount of 0 or less.
        if ((resultCode != Activity.RESULT_CANCELED) && (data != null) && (foodFragment.get()!=null)) {
            FullFoodData food = data.getParcelableExtra("food");
            if (food!=null) {
                double amount = data.getDoubleExtra("amount", 0.0);
                if (!(amount <= 0.0)) {
                    EditMealFragment fragment = foodFragment.get();
                    if (fragment != null) {
                        int editingId = data.getIntExtra("editing_id", -1);
                        // A non-negative editing_id replaces that existing food amount. Otherwise
                        // the food is added, or held as pending while the meal page has no
                        // activity.
                        if (editingId >= 0)
                            fragment.updateFoodAmount(editingId, food, amount);
                        else {
                            if (fragment.getActivity() == null) {
                                pendingFood = food;
                                pendingAmount = amount;
                            } else fragment.addFood(food, amount);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here is read back by the restore branch of onActivityCreated;
        // reminders are restored there too.
        super.onSaveInstanceState(outState);

        outState.putParcelable("diary_entry", entry);
        outState.putParcelableArrayList("diary_entry_food_list", foods);
        outState.putParcelable("appointment", appointment);
        outState.putParcelable("new_basis_rate", basisRate);
        outState.putParcelable("original_diary_entry", originalEntry);
        outState.putParcelableArrayList("original_diary_entry_food_list", originalFoods);
        outState.putParcelable("original_appointment", originalAppointment);
        outState.putParcelable("original_new_basis_rate", originalBasisRate);

        outState.putParcelableArrayList("reminders", reminders);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean selectPreviousPage() {
        EditDiaryEntryFragment generalFragment=this.generalFragment.get();
        boolean handled;

        if ((getCurrentPosition() == 0) && (generalFragment != null)) {
            // Copies form values into the entry first, so the checks below see what is on screen.
            generalFragment.updateEntryFields(entry, this);
            FragmentActivity activity = getActivity();

            if (isNewEntry()) {
                int bloodsugarRequired = getRequiredBloodsugar();
                int minBloodsugar = getMinBloodsugar();
                int maxBloodsugar = getMaxBloodsugar();

                // Leaving without extra prompts is allowed when blood sugar is present, when no
                // blood sugar is required (-1), or when neither a min nor a max bound is set.
                if ((hasBloodsugarData())||
                        (bloodsugarRequired==-1)||((minBloodsugar<=0)&&(maxBloodsugar<=0))) {
                    // When isEntryEmpty returns false the activity finishes without saving;
                    // otherwise a discard confirmation is shown.
                    if (!isEntryEmpty()) {
                        getActivity().supportFinishAfterTransition();
                        return super.selectPreviousPage();
                    } else {
                        BaseUtils.createDialogBuilder(activity)
                                .setTitle(R.string.title_discard_new_diary_entry)
                                .setMessage(R.string.message_discard_new_diary_entry)
                                .setCancelable(false)
                                .setPositiveButton(R.string.action_discard,
                                        new ResultCancelListener(this))
                                .setNegativeButton(android.R.string.cancel, null).show();
                    }
                } else {
                    // Only required values 1 and 2 show the dialog. Any other value shows nothing
                    // and the back press is swallowed.
                    if ((bloodsugarRequired == 1) || (bloodsugarRequired == 2))
                        BaseUtils.createDialogBuilder(activity)
                                .setTitle(R.string.coach_title_bloodsugar_data_required_for_basis_rate_test)
                                .setMessage(R.string.coach_message_bloodsugar_data_required_for_basis_rate_test)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new FinishAfterFlushListener(this, activity))
                                .setNegativeButton(android.R.string.no, null).show();
                }
            } else {
                // For a stored entry, when isEntryEmpty returns false a dialog offers delete (yes)
                // or just finish (no).
                if (!isEntryEmpty())
                    BaseUtils.createDialogBuilder(activity)
                            .setTitle(R.string.title_all_diary_entry_data_removed)
                            .setMessage(R.string.message_all_diary_entry_data_removed)
                            .setPositiveButton(android.R.string.yes,
                                    new DeleteEntryListener(this, activity))
                            .setNegativeButton(android.R.string.no,
                                    new FinishListener(this)).show();
                else {
                    // With changes pending, the user chooses to save or discard. Without changes,
                    // checkBasisRateTest saves and the activity finishes only if it returns true.
                    if (hasUnsavedChanges())
                        BaseUtils.createDialogBuilder(activity)
                                .setTitle(R.string.title_save_modifications)
                                .setMessage(R.string.message_save_modifications)
                                .setPositiveButton(R.string.action_save, new ConfirmFinishListener(this))
                                .setNegativeButton(R.string.action_discard,
                                        new ResultCancelDialogListener(this)).show();
                    else if (checkBasisRateTest()) {
                        getActivity().supportFinishAfterTransition();
                        return super.selectPreviousPage();
                    }
                }
            }

            handled = false;
        } else {
            // Non-general pages: the pager handles the step back, and when it cannot, the activity
            // finishes.
            handled = super.selectPreviousPage();
            if (!handled)
                getActivity().supportFinishAfterTransition();
        }

        return handled;
    }

    /**
     * Carbs are recomputed from the food list when one exists, or when the entry has no carbs at
     * all. Carbs typed in without a food list are kept. Example: foods null and 30 g already
     * entered leaves the 30 g untouched.
     */
    public void onItemChanged(int fullChanges, int newPosition) {
        if (entry != null) {
            if ((foods != null) || !entry.hasAnyCarbs()) {
                entry.setCarbsFromFoods(foods);
            }

            EditDiaryEntryFragment generalFragment = this.generalFragment.get();
            if (generalFragment != null)
                generalFragment.applyEntry(entry);

            FoodDetailsFragment detailsFragment = this.detailsFragment.get();
            if (detailsFragment != null) {
                // The refresh is scheduled only if setMeal reports a change; with no details page
                // bound it is always scheduled.
                if (detailsFragment.setMeal(buildMeal()))
                    scheduleRefresh();
            } else
                scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        // Removing the pending run before posting means a burst of calls within 500 ms gives a
        // single run, 500 ms after the last call.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500L);
    }

    /**
     * For new entries only, it first applies the basis-rate-test gate and a high blood sugar
     * warning; stored entries go straight to saveEntry. It returns true only when saveEntry was
     * called, and saveEntry may still stop at its own dialogs.
     */
    protected boolean checkBasisRateTest() {
        if (isNewEntry()) {
            FragmentActivity activity=getActivity();
            DataProvider context=getPlaceholderIcon();
            int bloodsugar;
            float ketones;
            EditDiaryEntryFragment generalFragment=this.generalFragment.get();
            // Uses the live form when the general page is current, otherwise the stored entry,
            // where -1 stands for no value.
            if ((getCurrentPosition()==0)&&(generalFragment!=null)) {
                bloodsugar = generalFragment.getBloodsugarStored(context);
                ketones = generalFragment.getKetones();
            } else {
                bloodsugar=(entry.hasBloodSugar())?(entry.getBloodSugar()):(-1);
                ketones=(entry.hasKetones())?(entry.getKetones()):(-1f);
            }
            BloodSugarClassifier bounds=new BloodSugarClassifier(activity);
            KetoneRanges rangesK=new KetoneRanges(activity);
            BloodsugarLevel bloodsugarLevel=bounds.getLevel(bloodsugar);
            BloodsugarLevel ketoneLevel=rangesK.classify(ketones);
            Resources resources=getResources();
            int bloodsugarRequired = getRequiredBloodsugar();
            int minBloodsugar = getMinBloodsugar();
            int maxBloodsugar = getMaxBloodsugar();

            // The test is cancelled only when a requirement is set (not -1), a bound exists and
            // canStartTest fails. canStartTest also fails off the general page or when blood sugar
            // is unmeasured.
            if ((bloodsugarRequired!=-1)&&((minBloodsugar>0)||(maxBloodsugar>0))&&!canStartTest(bloodsugar)) {
                int messageResId=-1;
                // A value below min picks the too-low message, anything else the too-high one;
                // required 2 and 1 use different message sets. Example: min 80 and -1 (no value)
                // picks too low. Other required values skip the dialog and fall through.
                if (bloodsugarRequired==2)
                    messageResId=(bloodsugar<minBloodsugar)?
                            (R.string.coach_message_basis_rate_test_start_cancelled_too_low_bloodsugar):
                            (R.string.coach_message_basis_rate_test_start_cancelled_too_high_bloodsugar);
                else if (bloodsugarRequired==1)
                    messageResId=(bloodsugar<minBloodsugar)?
                            (R.string.coach_message_basis_rate_test_cancelled_too_low_bloodsugar):
                            (R.string.coach_message_basis_rate_test_cancelled_too_high_bloodsugar);

                if (messageResId!=-1) {
                    BaseUtils.createDialogBuilder(activity)
                            .setTitle(R.string.coach_title_basis_rate_test_cancelled)
                            .setMessage(String.format(resources.getString(messageResId),
                                    ExtUnitFormat.fromContext(activity).formatBloodsugarValue(
                                            bloodsugar)))
                            .setNeutralButton(R.string.close, new CloseDialogListener(this)).show();
                    // The stored test is cancelled and nothing is saved.
                    BasisRateTest.cancelStored(activity);

                    return false;
                }
            }

            AlertDialog.Builder builder=BaseUtils.createDialogBuilder(activity);
            boolean showDialog=false;

            // Of the levels that are not good, only MUCH_TOO_HIGH with no ketone measurement
            // raises a dialog; the others fall through to saving.
            if (bloodsugarLevel.isMeasured()&&bloodsugarLevel.isNotGood()) switch (bloodsugarLevel) {
                case TOO_HIGH:
                case TOO_LOW:
                case MUCH_TOO_LOW:
                    break;
                case MUCH_TOO_HIGH:
                    if (ketoneLevel==BloodsugarLevel.NO_MEASUREMENT) {
                        builder.setTitle(R.string.coach_title_very_high_bloodsugar_unknown_ketones)
                                .setMessage(Html.fromHtml(resources.getString(
                                        R.string.coach_message_very_high_bloodsugar)+" "+
                                        resources.getString(R.string.coach_message_unknown_ketones)))
                                .setPositiveButton(R.string.coach_instruction_title_measure_ketones,
                                        new FocusFirstItemListener(this));
                        showDialog=true;
                    }
                    break;
                default:
                    break;
            }

            // The entry is not saved. The positive button moves focus to the first item and the
            // negative one dismisses.
            if (showDialog) {
                builder.setNegativeButton(android.R.string.no, new DismissCloseListener(this)).show();
                return false;
            }
        }

        saveEntry();
        return true;
    }

    /**
     * Reads the form into the entry, checks plausibility, moves delayed parts out through
     * handleReminders, then saves and picks how to finish. Every step is skipped when there is no
     * entry.
     */
    final void saveEntry() {
        FragmentActivity context=getActivity();
        EditDiaryEntryFragment generalFragment=this.generalFragment.get();
        DiaryEntry entry = this.entry;

        if (entry!=null) {
            if ((getCurrentPosition() == 0) && (generalFragment != null)) {
                // Sends a focus loss to the focused EditText so its pending text is committed
                // before the fields are read.
                View focusedView = context.getCurrentFocus();
                if (focusedView instanceof EditText)
                    generalFragment.onFocusChange(focusedView, false);
                generalFragment.updateEntryFields(entry, this);
            }

            if (foods != null)
                entry.setCarbsFromFoods(foods);

            Appointment appointment = this.appointment;
            // With no data, foods, rate or appointment, only a toast is shown and editing
            // continues without saving.
            if (!entry.hasAnyData(context) && (foods == null) && (basisRate==null) && (appointment == null)) {
                Toast.makeText(context, R.string.toast_no_data_in_diary_entry, Toast.LENGTH_LONG)
                        .show();
            } else {
                // If a value fails the plausibility check, a dialog is shown and nothing is saved
                // here.
                if (isEntryPlausible(context, entry)) {
                    DataProvider contextIcon = getIcon(context);
                    boolean discarded = handleReminders(context, entry, contextIcon);
                    // If reminders took over the data and the entry has nothing left, editing
                    // finishes without writing the main entry.
                    if (discarded && !entry.hasAnyData(context))
                        finishEditing(false, false);
                    else {
                        // By this point handleReminders may have set foods to null and cleared
                        // carbs or insulin, so the main entry is saved without the parts moved
                        // into planned entries.
                        entry.saveWithAppointmentAndRate(context, foods, appointment, pageIndex,
                                basisRate, 1, contextIcon);
                        // Carbs or a non-empty food list schedule the basis rate test reminder.
                        if (entry.hasAnyCarbs() || ((foods != null) && !foods.isEmpty()))
                            Reminder.scheduleBasisRateTestReminder(context, 0L);
                        ((TrackingApplication) context.getApplication()).trackEvent(
                                context, isNewEntry() ? (TrackingApplication.addEntryEvent) :
                                        (TrackingApplication.editEntryEvent));

                        boolean remind = shouldRemindAppointment();
                        int bloodsugarRequired = getRequiredBloodsugar();
                        long timeMillis = getTargetTime();
                        // The test advances only for required 1 or 2, when blood sugar was newly
                        // entered, and when there is no target time or the entry lies within the
                        // fuzziness of it.
                        if (remind && ((bloodsugarRequired == 2)
                                || (bloodsugarRequired == 1))
                                && ((timeMillis < 0L) ||
                                (Math.abs((int) (entry.getTimeMillis() - timeMillis)) <= getTargetTimeFuzziness())))
                            BasisRateTest.advance(context, entry);

                        // A future entry asks whether to set a reminder, and the listener finishes
                        // editing afterwards. A past entry finishes here, passing remind on.
                        if (entry.isInFuture()) {
                            if (entry.hasMeasurements())
                                Toast.makeText(context, R.string.toast_future_entries_cannot_contain_measurements,
                                        Toast.LENGTH_SHORT).show();

                            ReminderSaveListener listener = new ReminderSaveListener(this,
                                    context, entry, remind);
                            BaseUtils.createDialogBuilder(context)
                                    .setTitle(R.string.coach_title_remind_diary_entry)
                                    .setMessage((appointment == null) ?
                                            (R.string.coach_message_remind_diary_entry) :
                                            (R.string.coach_message_remind_appointment))
                                    .setPositiveButton(R.string.yes, listener)
                                    .setNegativeButton(R.string.no, listener).show();
                        } else finishEditing(false, remind);
                    }
                }
            }
        }
    }

    private void showSuspiciousDataDialog(@Nullable Context context, @Nullable String message) {
        // The value text is formatted into the resource message. Save goes on through
        // CloseFoodDialogListener, and cancel keeps the user editing.
        BaseUtils.createDialogBuilder(context).setTitle(R.string.save).
                setMessage(context.getString(R.string.diary_entry_contains_suspicious_data,
                message)).setPositiveButton(R.string.save,
                new CloseFoodDialogListener(this)).setNegativeButton(android.R.string.cancel,
                null).show();
    }

    private boolean isEntryPlausible(@NonNull Context context, @NonNull DiaryEntry entry) {
        // Checks fields in a fixed order and shows a dialog for the first value above its limit,
        // so later fields are not checked. It returns true only when every check passes. Example:
        // blood sugar 1200 shows the blood sugar dialog even if carbs exceed 5000 too.
        boolean valid=false;

        if (entry.getBloodSugar()>1000)
            showSuspiciousDataDialog(context, context.getString(R.string.bloodsugar)+" = "+
                    new ExtUnitFormat(context).formatBloodsugarValue(entry.getBloodSugar()));
        else if (entry.getKetones()>100f)
            showSuspiciousDataDialog(context, context.getString(R.string.ketones)+" = "+
                    new ExtUnitFormat(context).formatBloodsugarMgdl(entry.getKetones()));
        else if (entry.getEffectiveBolus()>100f)
            showSuspiciousDataDialog(context, context.getString(R.string.bolus)+" = "+
                    new ExtUnitFormat(context).formatInsulin(entry.getEffectiveBolus()));
        else if (entry.getEffectiveCorrection()>100f)
            showSuspiciousDataDialog(context, context.getString(R.string.correction)+" = "+
                    new ExtUnitFormat(context).formatInsulin(entry.getEffectiveCorrection()));
        else if (entry.getBasal()>100f)
            showSuspiciousDataDialog(context, context.getString(R.string.basis)+" = "+
                    new ExtUnitFormat(context).formatInsulin(entry.getBasal()));
        else if (entry.getCarbs()>5000f)
            showSuspiciousDataDialog(context, context.getString(R.string.carbohydrates)+" = "+
                    new ExtUnitFormat(context).formatNutrient((double) entry.getCarbs()));
        else if (entry.getWeight()>1000f)
            showSuspiciousDataDialog(context, context.getString(R.string.weight)+" = "+
                    new ExtUnitFormat(context).formatWeightFloat(entry.getWeight()));
        else if (entry.getPulse()>500)
            showSuspiciousDataDialog(context, context.getString(R.string.pulse)+" = "+
                    new ExtUnitFormat(context).formatFrequency(entry.getPulse()));
        else if (entry.hasBloodPressure()&&((entry.getBloodPressureSys()>1000)||
                (entry.getBloodPressureDia()>1000)))
            showSuspiciousDataDialog(context, context.getString(R.string.blood_pressure)+" = "+
                    new ExtUnitFormat(context).formatBloodPressure(entry.getBloodPressureSys(),
                    entry.getBloodPressureDia()));
        else valid=true;

        return valid;
    }

    // Moves delayed meal and insulin data into separate planned entries; reminders due at the
    // same time as the current planned entry are merged into it
    private boolean handleReminders(@NonNull Context context, DiaryEntry entry,
                                    DataProvider contextIcon) {
        // Becomes true whenever the list is non-empty, even when it holds only types that are just
        // scheduled.
        boolean entryDiscarded=false;
        if ((reminders!=null)&&!reminders.isEmpty()) {
            entryDiscarded=true;
            DiaryEntry delayedEntry = null;
            ArrayList<FoodAmount> delayedFoods = null;
            DiaryEntry otherEntry = null;

            for (Reminder reminder : reminders) {
                DiaryEntry currentEntry;

                switch (reminder.getType()) {
                    case EAT_CARBOHYDRATES_DELAYED:
                        Date targetDate = new Date(reminder.getTargetTime());
                        // The field's list is taken when present, otherwise a carb-only entry is
                        // built from the three GI carb values.
                        delayedFoods = foods;
                        if (delayedFoods == null)
                            currentEntry = DiaryEntry.createCarbEntry(targetDate,
                                    entry.getCarbsLowGi(), entry.getCarbsMediumGi(), entry.getCarbsHighGi());
                        else currentEntry = DiaryEntry.createFoodEntry(targetDate, delayedFoods);

                        // A reminder at the same time as the current planned entry is merged into
                        // it. At a different time, the earlier entry moves to otherEntry and the
                        // new one takes its place. Only these two slots exist.
                        if (delayedEntry == null)
                            delayedEntry = currentEntry;
                        else if (delayedEntry.getTimeMillis() == reminder.getTargetTime())
                            delayedEntry.mergeFrom(currentEntry);
                        else {
                            otherEntry = delayedEntry;
                            delayedEntry = currentEntry;
                        }

                        // Carbs and the food field are cleared so the main entry is saved without
                        // them; saveEntry reads foods again after this returns.
                        entry.setCarbsHighGi((Integer) null);
                        entry.setCarbsMediumGi((Integer) null);
                        entry.setCarbsLowGi((Integer) null);
                        foods = null;
                        break;
                    case INJECT_INSULIN_DELAYED:
                        // Uses the manual bolus and correction when present, otherwise the pump
                        // values, along with the pump delay and percentage.
                        currentEntry = DiaryEntry.createMeasurementEntry(
                                new Date(reminder.getTargetTime()),
                                entry.hasBolus() ? (entry.getBolus()) : (entry.getPumpBolus()),
                                entry.hasCorrection() ? (entry.getCorrection()) : (entry.getPumpCorrection()),
                                entry.getPumpDelay(), entry.getPumpDelayedPercentage());

                        if (delayedEntry == null)
                            delayedEntry = currentEntry;
                        else if (delayedEntry.getTimeMillis() == reminder.getTargetTime())
                            delayedEntry.mergeFrom(currentEntry);
                        else
                            otherEntry = currentEntry;

                        // The insulin values move to the planned entry, so they are cleared from
                        // the main one.
                        entry.setBolus((Float) null);
                        entry.setCorrection((Float) null);
                        entry.setPumpDelay((Integer) null);
                        entry.setPumpDelayedPercentage((Integer) null);
                        break;
                    default:
                        // Other reminder types are not merged; each is scheduled on its own.
                        reminder.scheduleAlarm();
                        break;
                }
            }

            if (delayedEntry != null) {
                // The planned entry is saved with the delayed foods and gets its own alarm.
                delayedEntry.saveWithAppointmentAndRate(context, delayedFoods, null, -1, null,
                        1, contextIcon);
                Reminder.createPlannedDiaryEntry(context, delayedEntry).scheduleAlarm();
            }

            if (otherEntry != null) {
                // otherEntry is always saved without a food list.
                otherEntry.saveWithAppointmentAndRate(context, null, null, -1, null,
                        1, contextIcon);
                Reminder.createPlannedDiaryEntry(context, otherEntry).scheduleAlarm();
            }
        }

        return entryDiscarded;
    }
    
    protected void finishEditing(boolean discardChanges, boolean setNewBasal) {
        // Discarding only finishes the activity. Otherwise it opens a checklist dialog for supply
        // actions, records dose usage, and finishes unless the dialog stays active, in which case
        // the dialog's listener takes over. Widgets are updated on both paths.
        FragmentActivity activity=getActivity();
        if (discardChanges)
            activity.supportFinishAfterTransition();
        else {
            DiaryEntry entry = this.entry;
            if (entry==null)
                return;

            ChecklistDialog dialog = new ChecklistDialog(activity, new ActionChangeListener(this, entry, activity));

            // Each supply action already set on the entry is preselected in the dialog, using the
            // dialog's own field names.
            if (entry.getActions() != null) {
                if (entry.getActions().contains(Action.CARTRIDGE_BOLUS_CHANGE))
                    dialog.defaultValue = 1;
                if (entry.getActions().contains(Action.CARTRIDGE_BASIS_CHANGE))
                    dialog.valueTwo = 1;
                if (entry.getActions().contains(Action.CARTRIDGE_CORRECTION_CHANGE))
                    dialog.valueOne = 1;
                if (entry.getActions().contains(Action.CARTRIDGE_PUMP_CHANGE))
                    dialog.valueFive = 1;
                if (entry.getActions().contains(Action.NEEDLE_CHANGE))
                    dialog.valueB = 1;
                if (entry.getActions().contains(Action.LANCET_CHANGE))
                    dialog.valueA = 1;
            }

            SupplyStock stock=new SupplyStock(activity);
            // setNewBasal arrives as the remind flag from saveEntry, which is true when blood
            // sugar was newly entered.
            if (setNewBasal)
                stock.useLancet(activity, dialog);
            // With an active pump, the separate amounts are zeroed and bolus plus correction go
            // into delayedChange. Example: bolus change 4 and correction change 1 give a delayed
            // change of 5. basalReplaced is set if either dose is new.
            boolean suspendPump = Settings.getInstance(activity).isUseInsulinPump()&&
                    entry.isPumpActiveNow(activity);
            boolean bolusReplaced=hasNewBolus();
            boolean correctionReplaced=hasNewCorrection();
            boolean basalReplaced=suspendPump&&(bolusReplaced||correctionReplaced);
            float bolusChange=suspendPump?0.0f:getBolusChange();
            float correctionChange=suspendPump?0.0f:getCorrectionChange();
            float basalChange= suspendPump?0.0f:getBasalChange();
            float delayedChange=suspendPump?(getBolusChange()+getCorrectionChange()):0.0f;
            stock.recordDoses(activity, bolusReplaced&&!suspendPump, bolusChange,
                    correctionReplaced&&!suspendPump, correctionChange,
                    hasNewBasal()&&!suspendPump, basalChange, basalReplaced, delayedChange, dialog);
            // Finishes directly when the dialog did not stay open.
            if (!dialog.isActive())
                activity.supportFinishAfterTransition();
        }

        if (setNewBasal)
            LastMeasurementAppWidgetProvider.updateWidgets(activity);
        // The prognosis widgets are always updated; the last-measurement widgets only when
        // setNewBasal is set.
        PrognosisNowAppWidgetProvider.updateAllWidgets(activity);
    }

    private void deleteEntry() {
        // Deletes the stored entry and logs the event; without an entry nothing happens.
        if (entry!=null) {
            entry.delete(getActivity());
            ((TrackingApplication) getActivity().getApplication()).trackEvent(
                    getActivity(), TrackingApplication.deleteEntryEvent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResult(int listenerId, @Nullable Bundle result, boolean success) {
        // Listener ids 0, 1 and 2 switch to the general, meal and nutrient page; other ids do
        // nothing.
        switch (listenerId) {
            case 0:
                setCurrentPosition(getFragmentIndex(EditDiaryEntryFragment.class));
                break;
            case 1:
                setCurrentPosition(getFragmentIndex(EditMealFragment.class));
                break;
            case 2:
                setCurrentPosition(getFragmentIndex(FoodDetailsFragment.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentSelected(@NonNull Fragment fragment) {
        // Re-binds the reference for the selected page. The nutrient page also gets a fresh meal
        // each time it is selected.
        if (fragment instanceof EditDiaryEntryFragment)
            generalFragment = new WeakReference<>((EditDiaryEntryFragment) fragment);
        else if (fragment instanceof EditMealFragment)
            foodFragment = new WeakReference<>((EditMealFragment) fragment);
        else if (fragment instanceof FoodDetailsFragment) {
            FoodDetailsFragment detailsFragment = (FoodDetailsFragment) fragment;
            detailsFragment.setMeal(buildMeal());
            this.detailsFragment = new WeakReference<>(detailsFragment);
        }
        super.onFragmentSelected(fragment);
    }

    @Override
    public void onFragmentSwitched(@NonNull Fragment oldFragment, @Nullable Fragment newFragment) {
        // The outgoing page gets arguments so it can rebuild from the current shared state: the
        // general page gets the intent extras, the meal page the current food list, and the
        // nutrient page the meal plus its display flags.
        if (oldFragment instanceof EditDiaryEntryFragment) {
            oldFragment.setArguments(childArguments);
            generalFragment=new WeakReference<>((EditDiaryEntryFragment)oldFragment);
        }
        else if (oldFragment instanceof EditMealFragment) {
            Bundle args=new Bundle(1);
            args.putParcelableArrayList("food_list", foods);
            oldFragment.setArguments(args);
            foodFragment=new WeakReference<>((EditMealFragment)oldFragment);
        }
        else if (oldFragment instanceof FoodDetailsFragment) {
            // The capacity of 3 is only a starting size; the four values still fit.
            Bundle args=new Bundle(3);
            args.putParcelable("com.example.base/meal", buildMeal());
            args.putBoolean("com.example.base/show_title", false);
            args.putBoolean("com.example.base/absorber_enabled", false);
            args.putInt("com.example.base/menu_mode", 0);
            oldFragment.setArguments(args);
            detailsFragment=new WeakReference<>((FoodDetailsFragment)oldFragment);
        }

        super.onFragmentSwitched(oldFragment, newFragment);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Fragment parent=getParentFragment();

        // Inflates only when not nested in a pager, or when this is that pager's current page, so
        // a nested copy does not add a second menu.
        if (!(parent instanceof ViewPagerFragment) ||
                ((ViewPagerFragment)parent).isCurrentFragment(this, true))
            inflater.inflate(R.menu.activity_edit_diary_entry, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem saveItem=menu.findItem(R.id.action_save);
        MenuItem cancelItem=menu.findItem(R.id.action_cancel);
        MenuItem deleteItem=menu.findItem(R.id.action_delete);
        MenuItem eatLaterItem=menu.findItem(R.id.action_eat_later);
        MenuItem injectLaterItem=menu.findItem(R.id.action_inject_later);
        MenuItem showChartItem=menu.findItem(R.id.action_show_chart);
        MenuItem configChartItem=menu.findItem(R.id.action_configure_chart);
        MenuItem showMoreItem=menu.findItem(R.id.action_show_more_information);
        MenuItem showSavedAgainItem=menu.findItem(R.id.action_show_save_button_again);
        MenuItem showActionsItem=menu.findItem(R.id.action_calculation_details);
        Fragment currentFragment=getCurrentFragment();
        // Button 0 and button 1 are the page's floating buttons. A visible button hides the
        // matching menu item.
        boolean buttonsVisible=(currentFragment instanceof ActionButtonHolder)&&
                ((ActionButtonHolder)currentFragment).isButtonVisible(0);
        boolean otherButtonVisible=(currentFragment instanceof ActionButtonHolder)&&
                ((ActionButtonHolder)currentFragment).isButtonVisible(1);
        EditDiaryEntryFragment generalFragment=this.generalFragment.get();
        boolean generalFragmentVisible=(getCurrentPosition()==0)&&(generalFragment!=null);

        if (saveItem!=null)
            saveItem.setVisible(!buttonsVisible&&generalFragmentVisible);
        if (showSavedAgainItem!=null)
            showSavedAgainItem.setVisible(!buttonsVisible&&
                    (currentFragment instanceof EditDiaryEntryFragment));

        boolean newEntry=isNewEntry();

        // When the menu has no cancel item, the other items are not touched. When it does, the
        // delete and later items are expected to exist as well.
        if (cancelItem==null) {
            super.onPrepareOptionsMenu(menu);
            return;
        }

        cancelItem.setVisible(newEntry&&generalFragmentVisible&&!otherButtonVisible);
        deleteItem.setVisible(!newEntry&&generalFragmentVisible);

        // The chart and later items need the general page with a graph container; otherwise they
        // are all hidden.
        if (!generalFragmentVisible||(generalFragment.getGraphContainer()==null)) {
            eatLaterItem.setVisible(false);
            injectLaterItem.setVisible(false);
            showChartItem.setVisible(false);
            configChartItem.setVisible(false);
            showMoreItem.setVisible(false);
            showActionsItem.setVisible(false);
        } else {
            DiaryEntry entry=this.entry;

            eatLaterItem.setChecked(hasReminderOf(ReminderType.EAT_CARBOHYDRATES_DELAYED));
            // Eat later needs carbs above 0; inject later needs any bolus or correction value,
            // manual or pump.
            eatLaterItem.setEnabled(entry.getCarbs()>0.0F);
            eatLaterItem.setVisible(true);
            injectLaterItem.setChecked(hasReminderOf(ReminderType.INJECT_INSULIN_DELAYED));
            injectLaterItem.setEnabled(entry.hasBolus()||entry.hasCorrection()||
                    entry.hasPumpBolus()||entry.hasPumpCorrection());
            injectLaterItem.setVisible(true);
            showChartItem.setChecked(generalFragment.isGraphVisible());
            showChartItem.setVisible(true);
            configChartItem.setVisible(generalFragment.isGraphVisible());
            showMoreItem.setChecked(generalFragment.isDetailedMode());
            showMoreItem.setVisible(true);
            showActionsItem.setVisible(generalFragment.hasInstructionText());
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        DiaryEntry entry = this.entry;
        boolean handled=true;
        FragmentActivity activity=getActivity();

        EditDiaryEntryFragment generalFragment=this.generalFragment.get();
        List<Instruction> instructions;
        boolean checked;

        switch (item.getItemId()) {
            case android.R.id.home:
                selectPreviousPage();
                break;
            case R.id.instruction_1:
                assert generalFragment!=null;
                // The first pending instruction is removed from the returned list before it is
                // followed; instruction_2 does the same with the second.
                instructions=generalFragment.getPendingInstructions();
                if (instructions.size()>=1) {
                    Instruction instruction=instructions.get(0);
                    instructions.remove(0);
                    generalFragment.followInstruction(instruction);
                }
                break;
            case R.id.instruction_2:
                assert generalFragment!=null;
                instructions=generalFragment.getPendingInstructions();
                if (instructions.size()>=2) {
                    Instruction instruction=instructions.get(1);
                    instructions.remove(1);
                    generalFragment.followInstruction(instruction);
                }
                break;
            case R.id.action_show_more_information:
                if ((getCurrentPosition()==0)&&(generalFragment!=null)) {
                    checked=!item.isChecked();
                    item.setChecked(checked);
                    generalFragment.setDetailedMode(activity, checked);
                }
                break;
            case R.id.action_calculation_details:
                if (generalFragment!=null)
                    BaseUtils.createDialogBuilder(activity).setTitle(R.string.action_show_calculation_details_short).setMessage(generalFragment.getInstructionHtml()).setPositiveButton(android.R.string.ok, null).show();
                break;
            case R.id.action_save:
                // Saving goes through checkBasisRateTest, so the test gate and warnings apply to
                // menu saves as well.
                checkBasisRateTest();
                break;
            case R.id.action_cancel:
                finishEditing(true, false);
                break;
            case R.id.action_delete:
                // Deletes the stored entry, then leaves without saving.
                deleteEntry();
                finishEditing(true, false);
                break;
            case R.id.action_eat_later:
                // Without a general page, a reminder is added directly at the entry time plus 30 ×
                // 60 × 1000 = 1,800,000 ms. With the page, the request goes through an
                // instruction. Unchecking removes the first reminder of the type and hides the
                // page's eat-later row.
                checked=!item.isChecked();
                item.setChecked(checked);
                if (checked) {
                    if (generalFragment==null)
                        getReminders().add(new Reminder(activity,
                                ReminderType.EAT_CARBOHYDRATES_DELAYED,
                                entry.getTimeMillis()+30L*60L*1000L, entry.getCarbs()));
                    else generalFragment.followInstruction(Instruction.eatLater(entry.getCarbs(), null));
                } else if (reminders!=null) {
                    takeReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED);
                    if (generalFragment!=null)
                        generalFragment.setEatLaterVisible(false);
                }
                break;
            case R.id.action_inject_later:
                checked=!item.isChecked();
                item.setChecked(checked);
                // Same as eat later, carrying bolus and correction data, with pump values used
                // when no manual values exist.
                if (checked) {
                    if (generalFragment==null)
                        getReminders().add(new Reminder(activity,
                                ReminderType.INJECT_INSULIN_DELAYED,
                                entry.getTimeMillis()+30L*60L*1000L,
                                new Reminder.InsulinInjectionData((entry.hasBolus())?(
                                        entry.getBolus()):(entry.getPumpBolus()),
                                        (entry.hasCorrection())?(entry.getCorrection()):(
                                                entry.getPumpCorrection()))));
                    else generalFragment.followInstruction(Instruction.injectLater(
                            new Reminder.InsulinInjectionData((entry.hasBolus())?(
                                    entry.getBolus()):(entry.getPumpBolus()),
                                    (entry.hasCorrection())?(entry.getCorrection()):(
                                            entry.getPumpCorrection())), null));
                } else if (reminders!=null) {
                    takeReminder(ReminderType.INJECT_INSULIN_DELAYED);
                    if (generalFragment!=null)
                        generalFragment.setInjectLaterVisible(false);
                }
                break;
            case R.id.action_show_chart:
                if ((getCurrentPosition()==0)&&(generalFragment!=null)&&
                        (generalFragment.getGraphContainer()!=null)) {
                    checked=!item.isChecked();
                    item.setChecked(checked);
                    BaseUtils.setViewVisible(generalFragment.getGraphContainer(), checked);
                    // The chart choice is also stored in settings.
                    Settings.getInstance(activity).setEditDiaryEntryShowChart(checked);
                }
                break;
            case R.id.action_configure_chart:
                if ((getCurrentPosition()==0)&&(generalFragment!=null)&&
                        (generalFragment.getGraphContainer()!=null))
                    generalFragment.showCurveSelector();
                break;
            case R.id.action_show_save_button_again:
                if (generalFragment!=null) {
                    // Shows button 0 of the general page again if it was swiped out.
                    CircleButton saveButton = generalFragment.getActionButton(0);
                    if (saveButton != null)
                        SwipeOutHandler.showSwipedOutView2(saveButton, getCurrentFragmentContainer());
                }
                break;
            case R.id.action_configure_insulin_types:
                // Opens the pump settings when a pump is in use and active for this entry,
                // otherwise the insulin settings.
                boolean pumpConfigRequired=Settings.getInstance(activity).isUseInsulinPump()&&
                        entry.isPumpActiveNow(activity);

                startActivity(new Intent(activity, SettingsActivity.class).putExtra(
                        PreferenceActivity.EXTRA_SHOW_FRAGMENT, pumpConfigRequired?
                                (SettingsActivity.InsulinPumpPreferenceFragment.class.getName()):
                                (SettingsActivity.InsulinPreferenceFragment.class.getName())));
                break;
            default:
                handled=super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * With no entry, nothing is unsaved. Without a snapshot, any data in the entry or a filled
     * form counts as unsaved. Otherwise the appointment, then the basal rate, then the foods and
     * the entry are compared with their snapshots. Example: an appointment present now but absent
     * before is unsaved.
     */
    public boolean hasUnsavedChanges() {
        boolean dirty=true;

        if (entry==null)
            dirty=false;
        else {
            DiaryEntry originalEntry=this.originalEntry;
            if (originalEntry==null) {
                EditDiaryEntryFragment generalFragment=this.generalFragment.get();
                if (entry.hasAnyData(getActivity())||
                        ((generalFragment!=null)&&generalFragment.isAdded()&&generalFragment.isFormFilled()))
                    return true;
            }

            List<FoodAmount> foods=this.foods;
            ArrayList<FoodAmount> originalFoods=this.originalFoods;
            Appointment appointment=this.appointment;
            Appointment originalAppointment=this.originalAppointment;
            BasisRate basisRate=this.basisRate;
            BasisRate originalBasisRate=this.originalBasisRate;

            // Dirty when either side exists and the current one is missing or unequal. Two nulls
            // count as unchanged.
            if (((appointment!=null)||(originalAppointment!=null))&&
                    ((appointment==null)||!appointment.equals(originalAppointment)))
                dirty=true;
            else if (((basisRate!=null)||(originalBasisRate!=null))&&
                    ((basisRate==null)||!basisRate.equals(originalBasisRate)))
                dirty=true;
            else {
                // With no original food list, any foods on the meal page or in the field count as
                // a change. If there is no snapshot either, nothing else is compared.
                if (originalFoods==null) {
                    EditMealFragment fragment=foodFragment.get();
                    if (((fragment!=null)&&fragment.isAdded()&&fragment.hasFoods())||
                            ((foods!=null)&&!foods.isEmpty()))
                        return true;
                    if (originalEntry==null)
                        return false;
                }

                // A list that was removed (now null, before present) counts as a change, as does
                // any difference by list equality.
                dirty=!entry.equals(originalEntry)||((foods==null)&&(originalFoods!=null))||
                        ((foods!=null)&&!foods.equals(originalFoods));
            }
        }

        return dirty;
    }

    public boolean isNewEntry() {
        // New when there is no snapshot or the snapshot was never saved.
        return ((originalEntry==null)||!originalEntry.isSaved());
    }

    public boolean isEntryEmpty() {
        // Returns false with no entry. Otherwise it returns the form's isFormFilled when the
        // general page is current, and the entry's hasAnyData on other pages.
        boolean empty;

        if (entry==null)
            empty=false;
        else {
            EditDiaryEntryFragment generalFragment=this.generalFragment.get();
            if ((getCurrentPosition()==0)&&(generalFragment!=null))
                empty=generalFragment.isFormFilled();
            else
                empty=entry.hasAnyData(getActivity());
        }

        return empty;
    }

    public boolean shouldRemindAppointment() {
        // True when blood sugar is present and the entry is new or previously had none. Editing an
        // entry that already had blood sugar gives false.
        return hasBloodsugarData()&&(isNewEntry()||(originalEntry==null)||
                !originalEntry.hasBloodSugar());
    }

    public boolean hasNewBolus() {
        // Counts a bolus as new when present now and the entry is new or had neither a manual nor
        // a pump bolus.
        return hasBolusData()&&(isNewEntry()||(originalEntry==null)||
                (!originalEntry.hasBolus()&&!originalEntry.hasPumpBolus()));
    }

    public boolean hasNewCorrection() {
        return hasCorrectionData()&&(isNewEntry()||(originalEntry==null)||
                (!originalEntry.hasCorrection()&&!originalEntry.hasPumpCorrection()));
    }

    public boolean hasNewBasal() {
        return hasBasalData()&&(isNewEntry()||(originalEntry==null)||
                !originalEntry.hasBasal());
    }

    public boolean hasBloodsugarData() {
        // Reads the form when the general page is current, otherwise the stored entry.
        boolean flag;

        if (entry==null)
            flag=false;
        else {
            EditDiaryEntryFragment diaryEntryFragment = generalFragment.get();
            if ((getCurrentPosition() == 0) && (diaryEntryFragment!=null))
                flag=diaryEntryFragment.hasBloodsugarValue();
            else
                flag=entry.hasBloodSugar();
        }

        return flag;
    }

    public boolean hasBolusData() {
        boolean flag;

        if (entry==null)
            flag=false;
        else {
            EditDiaryEntryFragment diaryEntryFragment = generalFragment.get();
            if ((getCurrentPosition() == 0) && (diaryEntryFragment!=null))
                flag=diaryEntryFragment.hasBolusInputValue();
            else
                flag=entry.hasBolus()||entry.hasPumpBolus();
        }

        return flag;
    }

    public boolean hasCorrectionData() {
        boolean flag;

        if (entry==null)
            flag=false;
        else {
            EditDiaryEntryFragment diaryEntryFragment = generalFragment.get();
            if ((getCurrentPosition() == 0) && (diaryEntryFragment!=null))
                flag=diaryEntryFragment.hasCorrectionValue();
            else
                flag=entry.hasCorrection()||entry.hasPumpCorrection();
        }

        return flag;
    }

    public boolean hasBasalData() {
        boolean flag;
        // Unlike the other checks, there is no entry null guard here, so off the general page this
        // expects an entry.
        EditDiaryEntryFragment diaryEntryFragment = generalFragment.get();

        if ((getCurrentPosition() == 0) && (diaryEntryFragment!=null))
            flag=diaryEntryFragment.hasBasalValue();
        else
            flag=entry.hasBasal();

        return flag;
    }

    /**
     * Gives the new bolus minus the stored one, with manual values taking precedence over pump
     * values. Example: stored 4, now 6 gives 2. Clearing a stored 4 gives -4. A new entry of 5
     * gives 5.
     */
    public float getBolusChange() {
        float bolusChange=0.0F;
        DiaryEntry originalEntry =this.originalEntry;

        if (hasBolusData()) {
            DiaryEntry entry = this.entry;

            // The form may report a value that updateEntryFields has not yet copied over. The
            // amount then starts at 0 before the original is subtracted.
            if (entry.hasBolus())
                bolusChange = entry.getBolus();
            else if (entry.hasPumpBolus())
                bolusChange = entry.getPumpBolus();

            if (!isNewEntry() && (originalEntry != null) &&
                    (originalEntry.hasBolus() || originalEntry.hasPumpBolus()))
                bolusChange -= (originalEntry.hasBolus()) ? (originalEntry.getBolus()) :
                        (originalEntry.getPumpBolus());
        } else if ((originalEntry != null) && (originalEntry.hasBolus() || originalEntry.hasPumpBolus())) {
            if (originalEntry.hasBolus())
                bolusChange = -originalEntry.getBolus();
            else
                bolusChange = -originalEntry.getPumpBolus();
        }

        return bolusChange;
    }

    /**
     * Same rule as the bolus change, applied to correction or pump correction.
     */
    public float getCorrectionChange() {
        float correctionChange=0.0F;
        DiaryEntry originalEntry =this.originalEntry;

        if (hasCorrectionData()) {
            DiaryEntry entry = this.entry;

            if (entry.hasCorrection())
                correctionChange = entry.getCorrection();
            else if (entry.hasPumpCorrection())
                correctionChange = entry.getPumpCorrection();

            if (!isNewEntry() && (originalEntry != null) &&
                    (originalEntry.hasCorrection() || originalEntry.hasPumpCorrection()))
                correctionChange -= (originalEntry.hasCorrection()) ? (originalEntry.getCorrection()) :
                        (originalEntry.getPumpCorrection());
        } else if ((originalEntry != null) && (originalEntry.hasCorrection() ||
                originalEntry.hasPumpCorrection())) {
            if (originalEntry.hasCorrection())
                correctionChange = -originalEntry.getCorrection();
            else
                correctionChange = -originalEntry.getPumpCorrection();
        }

        return correctionChange;
    }

    /**
     * Same rule for the basal dose, which has no pump variant.
     */
    public float getBasalChange() {
        float basalChange=0.0F;

        if (hasBasalData()) {
            if (entry.hasBasal())
                basalChange = entry.getBasal();

            if (!isNewEntry() && (originalEntry != null) && originalEntry.hasBasal())
                basalChange -= originalEntry.getBasal();
        } else if ((originalEntry != null) && originalEntry.hasBasal())
            basalChange = -originalEntry.getBasal();

        return basalChange;
    }
}
