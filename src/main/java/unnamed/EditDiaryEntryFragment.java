package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bralatia.base.activities.ActionBarAutoHideActivity;
import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Reminder;
import com.bralatia.diabetescoach.Reminder.CarbohydrateIntakeData;
import com.bralatia.diabetescoach.Reminder.InsulinInjectionData;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.diabetes.Action;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;
import it.unimi.dsi.fastutil.ints.IntArraySet;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Fragment to edit a diary entry
 */
public class EditDiaryEntryFragment extends BaseFragment
		implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener,
		TextView.OnEditorActionListener, GuessCallback, AbsorberHost, ActionButtonHolder,
		PaddingSpecProvider {

	/**
	 * Field ids that updateFieldVisibility checks one by one: each is shown, hidden or disabled
	 * according to isFieldAvailable and isFieldConfigurable. The ids are the same integers that
	 * views carry in their R.id.field tag, so getFieldForButton resolves 3 to the bolus field and
	 * 6 to the basis field.
	 */
	protected static final IntSet editableFieldIds = new IntArraySet();
	/**
	 * Field ids whose enabled state updateFieldVisibility sets straight from the pump flag, after
	 * the general pass over editableFieldIds. A field listed in both sets therefore ends up
	 * enabled only while the pump is active.
	 */
	protected static final IntSet pumpOnlyFieldIds = new IntArraySet();
	/**
	 * Field ids that onDateChanged disables for entries in the future, unchecking their toggle
	 * buttons. Id 0 is blood sugar and 17 is the measure-tag spinner, which showMeasureTag tags
	 * with 17.
	 */
	protected static final IntSet measurementFieldIds = new IntArraySet();

	static {
		// Filled once when the class loads and never modified afterwards; instances only iterate
		// these sets.
		editableFieldIds.add(6);
		editableFieldIds.add(5);
		editableFieldIds.add(15);
		editableFieldIds.add(14);
		editableFieldIds.add(3);
		editableFieldIds.add(4);

		pumpOnlyFieldIds.add(15);
		pumpOnlyFieldIds.add(14);

		measurementFieldIds.add(0);
		measurementFieldIds.add(17);
		measurementFieldIds.add(1);
		measurementFieldIds.add(7);
		measurementFieldIds.add(8);
		measurementFieldIds.add(9);
		measurementFieldIds.add(11);
		measurementFieldIds.add(12);
	}

	/**
	 * Map from time to impact lists, loaded by getCurves together with cachedValues in the same
	 * call to ActivityImpact.loadImpacts. getCurves reloads whenever either of the two is null, so
	 * they are always replaced as a pair.
	 */
	@Nullable
	private Long2ReferenceAVLTreeMap<List<ActivityImpact>> cachedCurves;
	@Nullable
	private Long2IntAVLTreeMap cachedValues;
	/**
	 * Derived from cachedCurves by getEffectSummary. It must be cleared whenever the curves are
	 * cleared, otherwise it would describe the old time; onDateChanged and onDestroy clear all
	 * four caches together.
	 */
	@Nullable
	private InsulinEffectSummary cachedSummary;
	/**
	 * Prognosis computed by getBloodsugarPrognosis. A null result is stored as well, but because
	 * the cache test is for null, a missing prognosis is recomputed on every call until one is
	 * found.
	 */
	@Nullable
	private Reading cachedReading;
	/**
	 * Formatter built on first use from getPlaceholderIcon and kept until onDestroy, so the units
	 * it formats with are those in effect when it was first requested.
	 */
	@Nullable
	private ExtUnitFormat cachedFormat;

	// instruction texts
	@Nullable
	String mainText;
	/**
	 * carbsText, bolusText and correctionText are set by updateInstructionText for the matching
	 * instruction types and cleared by clearInstructions and onDestroyView. Only these three
	 * decide hasInstructionText; mainText is appended by getInstructionHtml but cannot make that
	 * method return a result on its own.
	 */
	@Nullable
	private String carbsText;
	@Nullable
	private String bolusText;
	@Nullable
	private String correctionText;

	/**
	 * Created when the instruction bar is first inflated, before any button is bound, and then
	 * shared by every instruction button through bindInstructionButton.
	 */
	@Nullable
	private View.OnClickListener instructionClickListener;
	/**
	 * When false, every update*Info method hides its label instead of computing it. It is loaded
	 * from Settings in setupListeners and changed, and stored back, by setDetailedMode.
	 */
	private boolean detailedMode;
	/**
	 * Built lazily by getChartHelper with the mask current at that time; setCurveVisible drops it
	 * so the next call builds one for the new mask.
	 */
	@Nullable
	private ChartBuilder chartHelper;
	@Nullable
	XYMultipleSeriesRenderer chartRenderer;
	private XYMultipleSeriesDataset chartDataset;

	/**
	 * Instructions waiting to be shown, appended by addInstruction with duplicates and already
	 * satisfied ones skipped. setInstructionBarVisible sorts this list in place before binding it.
	 */
	@NonNull
	protected final List<Instruction> pendingInstructions = new ArrayList<>(5);
	/**
	 * Mirror of what the instruction buttons currently show, rebuilt by bindInstructionButtons and
	 * addInstructionButton. setInstructionBarVisible compares it with pendingInstructions by
	 * equals to skip a rebind when nothing changed.
	 */
	@NonNull
	protected final List<Instruction> shownInstructions = new ArrayList<>(5);

	@Nullable
	DiaryEntry currentEntry = null;
	/**
	 * Copy of the entry as last written to the views, taken at the end of applyEntry. diffFields
	 * compares against it, and setting it to null (onDestroyView, ensureViews) makes the next
	 * applyEntry rewrite every field.
	 */
	@Nullable
	DiaryEntry lastEntry = null;
	/**
	 * Bit mask of chart series; 1023 has the ten lowest bits set, so every series in getCurveIds
	 * is on. onCreateView replaces it with the value stored in Settings and setCurveVisible writes
	 * changes back.
	 */
	private int chartCurveMask = 1023;
	/**
	 * Set by nearly every path that changes a view or the entry, including reminder changes; it
	 * records that the entry differs from what was loaded.
	 */
	boolean entryChanged = false;
	/**
	 * True while the instruction bar is shown; getPaddingSpec adds the bar's height to the top
	 * padding only in that state, and updateStatusView reapplies padding with the same value.
	 */
	private boolean scrollPending = false;
	boolean keyboardVisible = false;
	boolean changeIgnored = false;
	/**
	 * Guard set around programmatic setChecked and setText calls. The listener methods check it
	 * and skip their user-input handling. Callers save the old value and restore it instead of
	 * writing false, so nested calls do not clear an outer guard.
	 */
	boolean suppressListeners = false;
	/**
	 * Dialog dismissed and released in onDestroyView so it does not outlive the view.
	 */
	@Nullable
	protected Dialog dialog = null;
	/**
	 * Holder of the bound form views. Many of them come from ViewStubs and stay null until
	 * inflated, which is why so many methods test isBound or a single view for null first.
	 */
	@NonNull
	protected final EntryForm viewHolder = new EntryForm();
	@Nullable
	private View absorberView = null;
	@Nullable
	CircleButton primaryButton = null;
	@Nullable
	CircleButton secondaryButton = null;
	/**
	 * Created on first postRefresh with the view current then and reused afterwards; onDestroy
	 * drops it.
	 */
	@Nullable
	private Runnable refreshRunnable = null;
	/**
	 * These runnables are each posted by one post* method, which removes any pending copy from the
	 * handler first, so a burst of edits leads to a single run 250 ms after the last one.
	 */
	@NonNull
	final Runnable reloadRunnable = new ReloadRunnable(this);
	@NonNull
	private final Runnable updateRunnable = new UpdateRunnable(this);
	@NonNull
	private final Runnable carbsRunnable = new RefreshRunnable(this);
	@NonNull
	private final Runnable bolusRunnable = new BolusInfoRunnable(this);
	@NonNull
	private final Runnable correctionRunnable = new ReloadRunnable2(this);
	@NonNull
	private final Runnable basisRunnable = new RefreshRunnable2(this);
	@NonNull
	private final Runnable sportsRunnable = new EntryLoadRunnable(this);
	@NonNull
	private final Runnable symptomsRunnable = new EntrySaveRunnable(this);
	/**
	 * Registered on the view tree in onViewCreated and removed again in onDestroyView.
	 */
	@NonNull
	private final ViewTreeObserver.OnGlobalFocusChangeListener globalFocusListener = new FocusListener(this);
	/**
	 * Only created on JELLY_BEAN and later, where removeOnGlobalLayoutListener exists to
	 * unregister it in onDestroyView.
	 */
	@Nullable
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * Handler for the debounced info runnables; it is created with the fragment and is bound to
	 * the looper of the thread that constructs the fragment.
	 */
	@NonNull
	final Handler handler = new Handler();
	/**
	 * Deferred setup run from onViewCreated, either posted to the view or run at once depending on
	 * the platform version.
	 */
	@NonNull
	private final Runnable initRunnable = new DetachedSafeRunnable(this);
	/**
	 * Chart loading task; onDestroyView cancels it with interruption allowed and forgets it.
	 */
	@Nullable
	ChartLoadTask asyncTask = null;

	/**
	 * Change the state of the detailed mode
	 * 
	 * @param context
	 *            the Context of this call, may not be null.
	 * @param detailed
	 *            <code>true</code> for the detailed mode, <code>false</code> otherwise
	 */
	public void setDetailedMode(@NonNull Context context, boolean detailed) {
		// The mode is stored before updateFields so that the info runnables it posts read the new
		// value; the setting is saved afterwards so the next fragment starts in the same mode.
		detailedMode = detailed;
		updateFields();
		Settings settings = Settings.getInstance(context);
		settings.setEditDiaryEntryShowMoreInformation(detailed);
	}

	/**
	 * Always reports an absorber, which getAbsorberView looks up from the inflated absorber stub.
	 */
	@Override
	public boolean hasAbsorber() {
		return true;
	}

	@Nullable
	@Override
	public View getAbsorberView() {
		// The lookup is cached only once it finds something; while the view does not exist yet the
		// method returns null and the next call searches again.
		View absorber = this.absorberView;
		if (absorber == null) {
			View view = getView();
			absorber = view == null ? null : view.findViewById(R.id.absorber);
			this.absorberView = absorber;
		}
		return absorber;
	}

	@Nullable
	@Override
	public ViewGroup getContainer() {
		return viewHolder.contentScrollContainer;
	}

	@Nullable
	public View getInstructionView() {
		return viewHolder.instructionsView;
	}

	/**
	 * Builds padding from the visible instruction bar and the visible action button. Flag 0 pads
	 * both top and bottom, flag 2 only the top and flag 1 or any other value none. Example: a 120
	 * px bar and a 56 px primary button with flag 0 give PaddingSpec(120, 4, 56, 8); the constants
	 * 4 and 8 are passed through unchanged.
	 */
	@NonNull
	@Override
	public PaddingSpec getPaddingSpec(int flags) {
		PaddingSpec padding;
		CircleButton button = null;
		// The instruction bar counts only while scrollPending is set; a hidden bar yields null and
		// KeyboardUtils.heightOf receives that null.
		View instructions = scrollPending ? getInstructionView() : null;
		// The primary button wins when both are showing, so only one button height is ever added.
		if (isButtonVisible(0)) {
			button = primaryButton;
		} else if (isButtonVisible(1)) {
			button = secondaryButton;
		}
		int instructionsHeight = KeyboardUtils.heightOf(instructions);
		int buttonHeight = KeyboardUtils.heightOf(button);
		switch (flags) {
		case 0:
			padding = new PaddingSpec(instructionsHeight, 4, buttonHeight, 8);
			break;
		case 2:
			padding = new PaddingSpec(instructionsHeight, 4);
			break;
		case 1:
		default:
			padding = PaddingSpec.NONE;
		}
		return padding;
	}

	/**
	 * No special flags for either button.
	 */
	@Override
	public int getButtonFlags(int button) {
		return 0;
	}

	/**
	 * Button 0 is save and button 1 is cancel, matching getButtonTitle and getActionButton.
	 */
	@Override
	public int getButtonCount() {
		return 2;
	}

	@Nullable
	@Override
	public CharSequence getButtonTitle(int which) {
		switch (which) {
		case 0:
			return getText(R.string.save);

		case 1:
			return getText(android.R.string.cancel);

		default:
			return null;
		}
	}

	@Override
	public boolean isButtonVisible(int which) {
		switch (which) {
		case 0:
			return SwipeOutHandler.isShowing(primaryButton);

		case 1:
			return SwipeOutHandler.isShowing(secondaryButton);

		default:
			return false;
		}
	}

	@Nullable
	@Override
	public CircleButton getActionButton(int which) {
		switch (which) {
		case 0:
			return primaryButton;

		case 1:
			return secondaryButton;

		default:
			return null;
		}
	}

	/* SportsPicker */

	protected void showSportsPicker() {
		// Labels follow the order of SportType.values(), and the same array goes to
		// ChoiceItemListener so a clicked position maps back to its sport type.
		final SportType[] sportTypes = SportType.values();
		int count = sportTypes.length;
		CharSequence[] descriptions = new CharSequence[count];
		FragmentActivity context = getActivity();
		for (int i = 0; i < count; i++) {
			descriptions[i] = sportTypes[i].getLabel(context);
		}
		BaseUtils.createDialogBuilder(context)
				.setTitle(R.string.title_edit_sports)
				.setItems(descriptions, new ChoiceItemListener(this, sportTypes)).show();
	}

	/**
	 * The two string arrays are parallel: the listener receives the values array and uses the
	 * clicked position of descriptions to pick from it, so both resources must have the same
	 * length.
	 */
	protected void showSportsDurationPicker(final SportType sportType) {
		DiaryEntry entry = getDiaryEntry();
		if (entry != null) {
			Resources res = getResources();
			String[] descriptions = res.getStringArray(R.array.sports_durations);
			String[] values = res.getStringArray(R.array.sports_durations_values);
			Context context = getActivity();
			BaseUtils.createDialogBuilder(context)
					.setTitle(R.string.title_edit_sports_duration)
					.setItems(descriptions, new ApplyChoiceListener(this, entry, sportType, values))
					.show();
		}
	}

	/* SymptomsPicker */

	protected void showSymptomsPicker() {
		// Nothing is shown when no entry is available, for example while detached from the host.
		DiaryEntry entry = getDiaryEntry();
		if (entry != null) {
			final Symptom[] symptoms = Symptom.values();
			int count = symptoms.length;
			CharSequence[] descriptions = new CharSequence[count];
			boolean[] values = new boolean[count];
			FragmentActivity context = getActivity();
			for (int i = 0; i < count; i++) {
				Symptom symptom = symptoms[i];
				descriptions[i] = symptom.getCapitalizedLabel(context);
				// getSymptoms may be null for an entry without symptoms, which leaves every item
				// unchecked.
				values[i] = entry.getSymptoms() != null && entry.getSymptoms().contains(symptom);
			}
			BaseUtils.createDialogBuilder(context)
					.setTitle(R.string.title_edit_symptoms)
					.setMultiChoiceItems(descriptions, values,
							new MultiChoiceListener(this, symptoms, entry))
					.setPositiveButton(R.string.close,
							new UncheckIfUnsetListener(this, entry)).show();
		}
	}

	/* ActionsPicker */

	protected void showActionsPicker() {
		// The action list depends on whether an insulin pump is used and, if so, on whether the
		// pump is active at the entry's time.
		DiaryEntry entry = getDiaryEntry();
		if (entry != null) {
			FragmentActivity context = getActivity();
			Settings settings = Settings.getInstance(context);
			boolean pump = settings.isUseInsulinPump();
			// Evaluated only when a pump is used; without one the activity check is skipped and
			// active stays false.
			boolean active = pump && DiaryEntry.isPumpActiveAt(context, entry.getTimeMillis());
			// work on a copy, the shared sets must stay complete
			EnumSet<Action> actions = EnumSet.copyOf(pump ? Action.PUMP_ACTIONS : Action.OTHER_ACTIONS);
			if (pump) {
				// mutually exclusive
				actions.remove(active ? Action.THERAPY_ACTIVATE_PUMP : Action.THERAPY_DEACTIVATE_PUMP);
			}
			// Converted to an array so a dialog position maps back to its Action; an EnumSet
			// iterates in ordinal order, so labels appear in declaration order.
			Action[] actionArray = new Action[actions.size()];
			actions.toArray(actionArray);
			int count = actionArray.length;
			CharSequence[] descriptions = new CharSequence[count];
			boolean[] values = new boolean[count];
			for (int i = 0; i < count; i++) {
				Action action = actionArray[i];
				descriptions[i] = action.getLabel(context);
				values[i] = entry.getActions() != null && entry.getActions().contains(action);
			}
			BaseUtils.createDialogBuilder(context)
					.setTitle(R.string.title_edit_actions)
					.setMultiChoiceItems(descriptions, values,
							new ActionMultiChoiceListener(this, actionArray, entry))
					.setPositiveButton(R.string.close,
							new UncheckSecondIfUnsetListener(this, entry)).show();
		}
	}

	/* BolusDelayPicker */

	protected void showBolusDelayPicker() {
		// The delay descriptions and values are parallel arrays; SetValueListener picks the value
		// at the clicked position.
		Resources res = getResources();
		String[] descriptions = res.getStringArray(R.array.bolus_delays);
		String[] values = res.getStringArray(R.array.bolus_delays_values);
		FragmentActivity context = getActivity();
		BaseUtils.createDialogBuilder(context)
				.setTitle(R.string.title_edit_bolus_delay)
				.setItems(descriptions, new SetValueListener(this, values))
				.show();
	}

	/**
	 * The chosen delay is passed to SetPairListener so that, after a percentage is picked, both
	 * can be set on the entry together.
	 */
	protected void showBolusDelayPercentagePicker(final int delay) {
		DiaryEntry entry = getDiaryEntry();
		if (entry != null) {
			Resources res = getResources();
			String[] descriptions = res.getStringArray(R.array.bolus_delay_percentages);
			String[] values = res.getStringArray(R.array.bolus_delay_percentages_values);
			FragmentActivity context = getActivity();
			BaseUtils.createDialogBuilder(context)
					.setTitle(R.string.title_edit_bolus_delayed_percentage)
					.setItems(descriptions, new SetPairListener(this, entry, delay, values))
					.show();
		}
	}

	/**
	 * Inflates the temporary basis rate editor and preselects its widgets from the entry before
	 * the dialog shows.
	 */
	protected void showTemporaryBasisRateDialog() {
		DiaryEntry entry = getDiaryEntry();
		if (entry != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.temporary_basis_rate_change, null, false);
			RadioGroup group = (RadioGroup) view.findViewById(R.id.change_type_group);
			ExtendedEditText changeAbsolute = (ExtendedEditText) view
					.findViewById(R.id.basis_rate_change_absolute);
			Spinner changePercentaged = (Spinner) view
					.findViewById(R.id.basis_rate_change_percentaged);
			Spinner durationSpinner = (Spinner) view.findViewById(R.id.basis_rate_change_duration);
			String[] durations = getResources().getStringArray(R.array.basis_rate_change_duration_values);
			String[] percentages = getResources().getStringArray(R.array.basis_rate_change_percentages_values);
			// Kind 0 is handled as a percentage change: the stored value is multiplied by 100 and
			// truncated to an int string, so 0.5 becomes "50", which is then looked up among the
			// spinner values. When no value matches, the spinner keeps its default selection.
			if (entry.getPumpTempRateKind() == 0) {
				group.check(R.id.change_type_percentaged);
				String percentage = Integer.toString((int) (100.0f * entry.getPumpTempRateValue()));
				int length = percentages.length;
				for (int i = 0; i < length; i++) {
					if (percentages[i].equals(percentage)) {
						changePercentaged.setSelection(i);
						break;
					}
				}
			} else {
				// Any other kind is edited as an absolute value, so the text field replaces the
				// percentage spinner.
				group.check(R.id.change_type_absolute);
				changeAbsolute.setText(Float.toString(entry.getPumpTempRateValue()));
				changePercentaged.setVisibility(View.GONE);
				changeAbsolute.setVisibility(View.VISIBLE);
			}
			// The duration spinner is preselected the same way, by matching the minutes as a
			// string against the resource values; no match keeps the default.
			String minutes = Integer.toString(entry.getPumpTempRateMinutes());
			int length = durations.length;
			for (int i = 0; i < length; i++) {
				if (durations[i].equals(minutes)) {
					durationSpinner.setSelection(i);
					break;
				}
			}
			// Listener that switches between the absolute field and the percentage spinner when
			// the change type is toggled.
			group.setOnCheckedChangeListener(new BasisRateTypeListener(this, durationSpinner,
					changePercentaged, durations, changeAbsolute, percentages, entry));
			// The OK listener reads the widgets back into the entry; closing the dialog any other
			// way leaves the entry as it was.
			BaseUtils.createDialogBuilder(getActivity())
					.setTitle(R.string.title_edit_tempoarary_basis_rate)
					.setView(view)
					.setPositiveButton(android.R.string.ok,
							new BasisRateConfirmListener(this, durationSpinner, changePercentaged,
									durations, group, entry, changeAbsolute)).show();
		}
	}

	/**
	 * Opens the basis rate editor prefilled with the host's hourly rates, or with no rates when
	 * the host has no basis rate yet.
	 */
	protected void showBasisRatePicker() {
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null) {
			BasisRate basisRate = host.getBasisRate();
			new BasisRateDialog(getActivity(), 0, new BasisRateCallback(this, basisRate, host),
					basisRate == null ? null : basisRate.getHourlyRates(), true).show();
		}
	}

	/**
	 * Appointment selection is delegated to DoctorListAdapter with this fragment's loader manager.
	 */
	protected void showAppointmentPicker() {
		DoctorListAdapter.showAppointmentDialog(getActivity(), getLoaderManager(),
				new AppointmentSelectListener(this), new DismissSyncListener(this));
	}

	/**
	 * Rebuilds the sports banner: an italic description plus coach messages joined by ". ". If the
	 * entry has no sports but another sport is active at its time, only that notice is shown.
	 */
	protected void updateSportsInfo(@NonNull DiaryEntry entry) {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			boolean suppress = suppressListeners;
			suppressListeners = true;
			// Looks up a sport active at the entry's time among diary entries, giving a notice
			// even when this entry has no sports of its own.
			BolusEntry activeSport = DiaryQueries.getSportAt(context, DiaryProvider.Diary.CONTENT_URI,
					entry.getTimeMillis());
			String currently;
			if (activeSport == null) {
				currently = null;
			} else {
				currently = context.getString(R.string.currently_active_sports,
						activeSport.getDescription(context));
			}
			// The check box is set while suppressListeners is true, so onCheckedChanged does not
			// open the sports picker again.
			if (entry.hasSports()) {
				form.useSports.setChecked(true);
				String description = "<i>"
						+ SportType.formatDescription(context, entry.getSports(),
								entry.getSportsDuration())
						+ "</i>";
				StringBuilder builder = new StringBuilder(256);
				// Energy is computed from sport, duration and the latest stored value before the
				// entry time; DiaryProvider.Diary.getLatestValue is given 70.0f as its third
				// argument. Only a positive result is shown.
				int calories = SportsUtils.calculateEnergy(entry.getSports(),
						entry.getSportsDuration(),
						DiaryProvider.Diary.getLatestValue(context, entry.getTimeMillis(), 70.0f));
				if (calories > 0) {
					builder.append(
							context.getString(R.string.burns_energy, getUnitFormat(context).formatEnergyValue(calories)));
				}
				int bloodsugar = getCurrentBloodsugar();
				// A negative sports glucose factor at the current blood sugar replaces the
				// expected drop with the advice not to exercise.
				if (ActivityImpact.glucoseFactorFor(ActionKind.SPORTS, bloodsugar) < 0.0f) {
					if (builder.length() > 0) {
						builder.append(". ");
					}
					builder.append(context
							.getString(R.string.coach_message_recommend_no_sports_on_high_bloodsugar));
				} else {
					// Otherwise the expected decrease is the offset of the day part's correction
					// data times the sports intensity, converted from mg/dL to the display unit.
					// Example: an offset of 40 and intensity 0.5 give 20 mg/dL, shown as "-20" in
					// a mg/dL setup.
					DataProvider provider = getPlaceholderIcon();
					BloodsugarCorrection.Data rates = BloodsugarCorrection.getDataForPart(
							Settings.getInstance(context),
							provider.getInsulinRules().getDayPart(entry.getTimeMillis()));
					float intensity = ActivityImpact.sportsEffect(entry.getSports(),
							entry.getSportsDuration());
					float delta = rates.offset * intensity;
					double decrease = UnitConverter.convertFromMgDl(delta, provider.getBloodsugarUnit());
					if (decrease > 0.0) {
						if (builder.length() > 0) {
							builder.append(". ");
						}
						builder.append(context.getString(R.string.bloodsugar_will_decrease,
								"-" + getUnitFormat(context).formatBloodsugarValue(decrease)));
					}
				}
				// The active-sport notice goes after the other messages on its own line.
				if (!TextUtils.isEmpty(currently)) {
					if (builder.length() > 0) {
						builder.append(".<br />");
					}
					builder.append(currently);
				}
				updateBannerText(Html.fromHtml(description), Html.fromHtml(builder.toString()));
			} else {
				// The check box is cleared under the same guard so onCheckedChanged does not clear
				// the entry's sports a second time.
				form.useSports.setChecked(false);
				if (TextUtils.isEmpty(currently)) {
					BaseUtils.hideView(form.sports);
				} else {
					updateBannerText(null, Html.fromHtml(currently));
					BaseUtils.showView(form.sports);
				}
			}
			// The previous guard value is restored before posting, so the debounced updates treat
			// later changes as user input again.
			suppressListeners = suppress;
			entryChanged = true;
			postRefresh();
			postUpdate();
		}
	}

	/**
	 * Hides the sports section when both texts are empty; otherwise it shows it, and the click
	 * listener is attached only when setSports returns true.
	 */
	protected void updateBannerText(@Nullable CharSequence description,
			@Nullable CharSequence coachMessage) {
		EntryForm form = viewHolder;
		if (form.sports != null) {
			if (TextUtils.isEmpty(description) && TextUtils.isEmpty(coachMessage)) {
				BaseUtils.hideView(form.sports);
			} else {
				if (form.setSports(description, coachMessage)) {
					form.setSportsClickListener(new ActionClickListener(this));
				}
				BaseUtils.showView(form.sports);
			}
		}
	}

	/**
	 * Symptoms and the overall state are refreshed through the debounced runnables rather than in
	 * place.
	 */
	protected void onEntryChanged(@NonNull DiaryEntry entry) {
		postSymptomsInfo();
		postUpdate();
	}

	/**
	 * Builds the symptoms section: an italic list of symptoms plus a coach message about their
	 * common cause, checked against the measured blood sugar or, without one, the prognosis.
	 */
	protected void updateSymptomsView(@NonNull DiaryEntry entry) {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			boolean suppress = suppressListeners;
			suppressListeners = true;
			if (entry.hasSymptoms()) {
				EnumSet symptoms = entry.getSymptoms();
				// Symptom.getCommonCause must not return null, as a switch on a null enum throws a
				// NullPointerException.
				BloodsugarTrend trend = Symptom.getCommonCause(symptoms);
				String description = "<i>" + Symptom.joinLabels(context, symptoms) + "</i>";
				StringBuilder builder = new StringBuilder(256);
				// HIGH_BLOODSUGAR and LOW_BLOODSUGAR mirror each other: a classification on the
				// matching side confirms the cause, GOOD or the other side contradicts it. MIXED
				// adds a fixed message and checks no value.
				switch (trend) {
				case HIGH_BLOODSUGAR:
					builder.append(context.getString(
							R.string.coach_message_symptoms_indicate_high_bloodsugar));
					if (entry.hasBloodSugar()) {
						int bloodsugar = entry.getBloodSugar();
						// A measured value is classified by the ketone rules and quoted with
						// formatIntDefault.
						switch (getIcon(context).getKetoneRules().classify(bloodsugar)) {
						case MUCH_TOO_LOW:
						case TOO_LOW:
						case GOOD:
							builder.append(' ').append(context.getString(
									R.string.coach_message_measured_bloodsugar_contradicts_symptom_cause,
									getUnitFormat(context).formatIntDefault(bloodsugar)));
							break;

						case TOO_HIGH:
						case MUCH_TOO_HIGH:
							builder.append(' ').append(context.getString(
									R.string.coach_message_measured_bloodsugar_confirms_symptom_cause,
									getUnitFormat(context).formatIntDefault(bloodsugar)));
							break;

						default:
							break;
						}
					} else {
						// Without a measurement, the rounded clamped prognosis level is used, and
						// formatIntWithError shows the prognosis slope as its uncertainty; an
						// unusable prognosis adds nothing.
						Reading prognosis = getBloodsugarPrognosis();
						if (prognosis != null && prognosis.isUsable()) {
							int bloodsugar = Math.round(prognosis.getClampedLevel());
							switch (getIcon(context).getKetoneRules().classify(bloodsugar)) {
							case MUCH_TOO_LOW:
							case TOO_LOW:
							case GOOD:
								builder.append(' ').append(context.getString(
										R.string.coach_message_bloodsugar_prognosis_contradicts_symptom_cause,
										getUnitFormat(context).formatIntWithError(bloodsugar,
												prognosis.getSlope())));
								// When the prognosis start time exceeds two hours (7,200,000 ms)
								// the message also asks for a new measurement.
								if (prognosis.getStartTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
									builder.append(' ').append(context.getString(
											R.string.coach_message_measure_bloodsugar_again));
								}
								break;

							case TOO_HIGH:
							case MUCH_TOO_HIGH:
								builder.append(' ').append(context.getString(
										R.string.coach_message_bloodsugar_prognosis_confirms_symptom_cause,
										getUnitFormat(context).formatIntWithError(bloodsugar,
												prognosis.getSlope())));
								if (prognosis.getStartTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
									builder.append(' ').append(context.getString(
											R.string.coach_message_measure_bloodsugar_again));
								}
								break;

							default:
								break;
							}
						}
					}
					break;

				// Low symptoms: only TOO_LOW and MUCH_TOO_LOW confirm the cause; GOOD counts as a
				// contradiction here, unlike the high branch where GOOD contradicts a high cause.
				case LOW_BLOODSUGAR:
					builder.append(
							context.getString(R.string.coach_message_symptoms_indicate_low_bloodsugar));
					if (entry.hasBloodSugar()) {
						int bloodsugar = entry.getBloodSugar();
						switch (getIcon(context).getKetoneRules().classify(bloodsugar)) {
						case MUCH_TOO_LOW:
						case TOO_LOW:
							builder.append(' ').append(context.getString(
									R.string.coach_message_measured_bloodsugar_confirms_symptom_cause,
									getUnitFormat(context).formatIntDefault(bloodsugar)));
							break;

						case GOOD:
						case TOO_HIGH:
						case MUCH_TOO_HIGH:
							builder.append(' ').append(context.getString(
									R.string.coach_message_measured_bloodsugar_contradicts_symptom_cause,
									getUnitFormat(context).formatIntDefault(bloodsugar)));
							break;

						default:
							break;
						}
					} else {
						Reading prognosis = getBloodsugarPrognosis();
						if (prognosis != null && prognosis.isUsable()) {
							int bloodsugar = Math.round(prognosis.getClampedLevel());
							switch (getIcon(context).getKetoneRules().classify(bloodsugar)) {
							case MUCH_TOO_LOW:
							case TOO_LOW:
								builder.append(' ').append(context.getString(
										R.string.coach_message_bloodsugar_prognosis_confirms_symptom_cause,
										getUnitFormat(context).formatIntWithError(bloodsugar,
												prognosis.getSlope())));
								if (prognosis.getStartTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
									builder.append(' ').append(context.getString(
											R.string.coach_message_measure_bloodsugar_again));
								}
								break;

							case GOOD:
							case TOO_HIGH:
							case MUCH_TOO_HIGH:
								builder.append(' ').append(context.getString(
										R.string.coach_message_bloodsugar_prognosis_contradicts_symptom_cause,
										getUnitFormat(context).formatIntWithError(bloodsugar,
												prognosis.getSlope())));
								if (prognosis.getStartTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
									builder.append(' ').append(context.getString(
											R.string.coach_message_measure_bloodsugar_again));
								}
								break;

							default:
								break;
							}
						}
					}
					break;

				// Mixed symptoms get a general message without looking at any blood sugar value.
				case MIXED:
					builder.append(context.getString(R.string.coach_message_symptoms_mixed));
					break;

				default:
					break;
				}
				// The click listener is attached only when setSymptoms returns true.
				if (form.setSymptoms(Html.fromHtml(description),
						Html.fromHtml(builder.toString()))) {
					form.setSymptomsClickListener(new OptionsClickListener(this));
				}
				BaseUtils.showView(form.symptoms);
				form.useSymptoms.setChecked(true);
			} else {
				BaseUtils.hideView(form.symptoms);
				form.useSymptoms.setChecked(false);
			}
			// The guard is restored and the entry marked changed; this method posts nothing
			// itself, unlike updateSportsInfo.
			suppressListeners = suppress;
			entryChanged = true;
		}
	}

	/**
	 * Shows the entry's actions in italics or hides the section. It then recomputes field
	 * visibility with toasts enabled and posts both update and refresh, as the actions can change
	 * which fields updateFieldVisibility shows.
	 */
	protected void updateActionsView(@NonNull DiaryEntry entry) {
		EntryForm form = viewHolder;
		boolean suppress = suppressListeners;
		suppressListeners = true;
		if (entry.hasActions()) {
			if (form.setActions(Html.fromHtml("<i>"
					+ Action.joinLabels(getActivity(), entry.getActions()) + "</i>"), null)) {
				form.setActionsClickListener(new PresetClickListener(this));
			}
			BaseUtils.showView(form.actions);
			form.useActions.setChecked(true);
		} else {
			BaseUtils.hideView(form.actions);
			form.useActions.setChecked(false);
		}
		suppressListeners = suppress;
		FragmentActivity context = getActivity();
		updateFieldVisibility(context, entry, Settings.getInstance(context), true);
		entryChanged = true;
		postUpdate();
		postRefresh();
	}

	/**
	 * Shows the pump bolus delay as a percentage and a duration, or hides the section when the
	 * entry has no delay.
	 */
	protected void updateBolusDelayView(@NonNull DiaryEntry entry) {
		EntryForm form = viewHolder;
		boolean suppress = suppressListeners;
		suppressListeners = true;
		if (entry.hasPumpDelay()) {
			// The delayed percentage is divided by 10 with integer division, so 755 shows as 75;
			// the delay in minutes is turned into milliseconds for the duration formatter.
			String info = getString(R.string.bolus_delay_description,
					Integer.valueOf(entry.getPumpDelayedPercentage() / 10),
					DurationFormatter.formatDurationWithFlags(getActivity(),
							entry.getPumpDelay() * DateUtils.MINUTE_IN_MILLIS, 0));
			info = "<i>" + info + "</i>";
			form.bolusDelay.setText(Html.fromHtml(info));
			BaseUtils.showView(form.bolusDelay);
			form.useBolusDelay.setChecked(true);
		} else {
			BaseUtils.hideView(form.bolusDelay);
			form.useBolusDelay.setChecked(false);
		}
		suppressListeners = suppress;
		entryChanged = true;
		postUpdate();
	}

	/**
	 * Prefers the host's basis rate and otherwise loads the latest stored one; it still returns
	 * null when neither exists.
	 */
	protected BasisRate getBasisRateOrDefault() {
		EditDiaryEntryFragment2 host = getEntryHost();
		BasisRate basisRate = null;
		if (host != null) {
			basisRate = host.getBasisRate();
		}
		return basisRate == null ? BasisRate.findLatest(getActivity()) : basisRate;
	}

	/**
	 * Enables the temporary basis rate check box only when a basis rate exists, feature two is on
	 * and the pump is active for the host's entry. Without a basis rate it is unchecked under the
	 * guard and disabled.
	 */
	protected void updateBasisRateButton() {
		FragmentActivity context = getActivity();
		EditDiaryEntryFragment2 host = getEntryHost();
		if (context != null && host != null) {
			EntryForm form = viewHolder;
			BasisRate basisRate = getBasisRateOrDefault();
			if (form.isBound()) {
				// Unchecked under suppressListeners so onCheckedChanged does not clear the entry's
				// temporary rate as if the user had done so.
				if (basisRate == null) {
					boolean suppress = suppressListeners;
					suppressListeners = true;
					form.useTemporaryBasisRateChange.setChecked(false);
					suppressListeners = suppress;
					form.useTemporaryBasisRateChange.setEnabled(false);
				} else {
					DiaryEntry entry = host.selectDefaultPage();
					DataProvider provider = getIcon(getActivity());
					form.useTemporaryBasisRateChange.setEnabled(provider.isFeatureTwoEnabled()
							&& DiaryEntry.isPumpActiveFor(context, entry));
				}
			}
		}
	}

	/**
	 * Shows the temporary basis rate change as an inline image drawn by IconImageGetter from a
	 * source string, or hides the section when there is no change or no basis rate to draw
	 * against.
	 */
	protected void updateBasisRateChangeView(@NonNull DiaryEntry entry) {
		EntryForm form = viewHolder;
		boolean suppress = suppressListeners;
		suppressListeners = true;
		if (entry.hasPumpTempRate()) {
			BasisRate basisRate = getBasisRateOrDefault();
			if (basisRate == null) {
				BaseUtils.hideView(form.temporaryBasisRateChange);
				form.useTemporaryBasisRateChange.setChecked(false);
			} else {
				// The source string carries the serialized hourly rates, a '/' and the current
				// hour of the device clock (not the entry's hour), then minutes, kind and value
				// separated by ';'.
				String info = "<img src='basisRateChange:"
						+ BasisRate.serializeHourly(basisRate.getHourlyRates())
						+ "/"
						+ Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
						+ ";"
						+ entry.getPumpTempRateMinutes()
						+ ";"
						+ entry.getPumpTempRateKind()
						+ ";"
						+ entry.getPumpTempRateValue()
						+ "'/>";
				// The image getter is sized from the basisRateChange view's text size.
				form.temporaryBasisRateChange.setText(Html.fromHtml(info, new IconImageGetter(getActivity(),
						form.basisRateChange.getTextSize()), null));
				BaseUtils.showView(form.temporaryBasisRateChange);
				form.useTemporaryBasisRateChange.setChecked(true);
			}
		} else {
			BaseUtils.hideView(form.temporaryBasisRateChange);
			form.useTemporaryBasisRateChange.setChecked(false);
		}
		suppressListeners = suppress;
		entryChanged = true;
		postUpdate();
	}

	/**
	 * Shows the basis rate image or hides the section, then refreshes the temporary-rate button,
	 * whose enabled state depends on whether a basis rate exists.
	 */
	protected void updateBasisRateView(@Nullable BasisRate basisRate) {
		EntryForm form = viewHolder;
		boolean suppress = suppressListeners;
		suppressListeners = true;
		if (basisRate == null) {
			BaseUtils.hideView(form.basisRateChange);
			form.useBasisRateChange.setChecked(false);
		} else {
			String info = "<img src='basisRate:"
					+ BasisRate.serializeHourly(basisRate.getHourlyRates())
					+ "'/>";
			form.basisRateChange.setText(Html.fromHtml(info, new IconImageGetter(getActivity(),
					form.basisRateChange.getTextSize()), null));
			BaseUtils.showView(form.basisRateChange);
			form.useBasisRateChange.setChecked(true);
		}
		suppressListeners = suppress;
		entryChanged = true;
		updateBasisRateButton();
		postUpdate();
	}

	/**
	 * Shows the appointment label and the doctor's contact info, or hides the section for null;
	 * the listener is attached only when setAppointment returns true.
	 */
	protected void updateAppointmentView(@Nullable DiaryProvider.Diary.Appointment appointment) {
		FragmentActivity context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			boolean suppress = suppressListeners;
			suppressListeners = true;
			if (appointment == null) {
				BaseUtils.hideView(form.appointment);
				form.useAppointment.setChecked(false);
			} else {
				Doctor doctor = appointment.getDoctor(context);
				if (form.setAppointment(appointment.formatLabel(context, 0),
						doctor == null ? null : doctor.getContactInfo())) {
					form.setAppointmentClickListener(new ResetClickListener(this));
				}
				BaseUtils.showView(form.appointment);
				form.useAppointment.setChecked(true);
			}
			suppressListeners = suppress;
			entryChanged = true;
			postUpdate();
		}
	}

	/**
	 * Inflates the layout and the absorber stub, binds the form and restores the chart mask. Field
	 * visibility is computed without toasts, so nothing pops up while the view is being built.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_diary_entry, container, false);
		if (view != null) {
			ViewStub absorber = (ViewStub) view.findViewById(R.id.absorber_stub);
			absorber.inflate();
			EntryForm form = viewHolder;
			form.bindViews(view);
			Context context = inflater.getContext();
			chartCurveMask = Settings.getInstance(context).getLastPrognosisSeriesEdit();
			DiaryEntry entry = getDiaryEntry();
			if (entry != null) {
				updateFieldVisibility(context, entry, Settings.getInstance(context), false);
			}
		} else {
			// A null inflation result is treated as a programming error rather than returned.
			throw new IllegalStateException(
					"Could not inflate layout fragment_edit_diary_entry");
		}
		return view;
	}

	/**
	 * Runs the deferred init and attaches the focus listener and, where available, the keyboard
	 * visibility listener.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Removes a pending copy first so a recreated view does not run the init twice.
		view.removeCallbacks(initRunnable);
		// From KITKAT on the init waits for the view's message queue; on older versions it runs at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.post(initRunnable);
		} else {
			initRunnable.run();
		}
		// Forced so the bar is rebuilt for the new view even when the instruction list has not
		// changed.
		setInstructionBarVisible(true);
		ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalFocusChangeListener(globalFocusListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Kept in a field because onDestroyView needs the same instance to unregister it.
			KeyboardVisibilityListener listener = new KeyboardVisibilityListener(this, view);
			layoutListener = listener;
			view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Releases the cached calculation and chart data; chartHelper is kept.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		refreshRunnable = null;
		cachedCurves = null;
		cachedValues = null;
		cachedFormat = null;
		cachedSummary = null;
		cachedReading = null;
		chartDataset = null;
		chartRenderer = null;
	}

	@Override
	public void onDestroyView() {
		// Listeners are removed while getView still returns the view, before super.onDestroyView.
		View view = getView();
		if (view != null) {
			if (globalFocusListener != null) {
				ViewTreeObserver observer = view.getViewTreeObserver();
				observer.removeOnGlobalFocusChangeListener(globalFocusListener);
			}
			if (layoutListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			}
		}
		primaryButton = null;
		secondaryButton = null;
		absorberView = null;
		lastEntry = null;
		viewHolder.reset();
		// The task is cancelled with interruption allowed so it cannot deliver results to views
		// that are gone.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		correctionText = null;
		bolusText = null;
		carbsText = null;
		mainText = null;
		// The instruction texts are cleared before the view goes away; pendingInstructions is not
		// touched.
		super.onDestroyView();
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs after the framework has restored widget state, so values from the entry are written
		// over restored text wherever diffFields reports a change.
		applyEntry(getDiaryEntry());
	}

	/**
	 * Reports this screen to the application object under getCacheKey.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((TrackingApplication) getActivity().getApplication()).onSuccess(getActivity(), getCacheKey());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity is told first, then a refresh is posted and field visibility recomputed
		// with toasts, so a missing insulin configuration is reported every time the screen
		// resumes.
		EditDiaryEntryActivity.notifyFragmentResumed(getActivity(), this);
		FragmentActivity context = getActivity();
		postRefresh();
		updateFieldVisibility(context, getDiaryEntry(), Settings.getInstance(context), true);
	}

	/* listeners */

	@Override
	public void onCheckedChanged(@NonNull CompoundButton button, boolean checked) {
		// Handles a toggle of any check box. Inside suppressListeners only the bolus delay state
		// and the overall update are refreshed. Otherwise the related field is shown or stashed,
		// the value is applied, the matching info text is posted, and checking opens the matching
		// picker while unchecking clears the entry data.
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null) {
			entryChanged = true;
			EntryForm form = viewHolder;
			// Programmatic changes still need the bolus delay state updated, as it depends on
			// whether bolus or correction is checked.
			if (suppressListeners) {
				// we are already inside another handler, don't recurse
				if (button == form.useBolus || button == form.useCorrection) {
					updateBolusDelayEnabled();
				}
				postUpdate();
			} else {
				// Computed only for the food box: when ensureAdapter returns true the food field
				// is not restored or focused, and its text is not edited directly.
				boolean hasFoods = button == form.useFood && host.ensureAdapter();
				TextView field = getFieldForButton(button);
				if (field != null) {
					TextView counterpart = getCounterpartField(field);
					if (counterpart != null) {
						// For blood pressure both the systolic and diastolic fields are shown or
						// stashed together.
						setFocusState(counterpart, checked && !hasFoods);
					}
					setFocusState(field, checked && !hasFoods);
					// Unchecking food does not apply the field here; that case continues in the
					// useFood branch further down.
					if (button != form.useFood || checked) {
						onFieldChanged((View) field);
					}
				}
				// Each insulin and food box posts its own debounced info text.
				if (button == form.useFood) {
					postCarbsInfo();
				} else if (button == form.useBolus) {
					postBolusInfo();
				} else if (button == form.useCorrection) {
					postCorrectionInfo();
				} else if (button == form.useBasis) {
					postBasisInfo();
				}

				// Bolus and correction need no picker; for them only the bolus delay availability
				// changes.
				if (button != form.useBolus && button != form.useCorrection) {
					if (checked) {
						// Checking blood sugar shows the measure tag spinner. Without a stored
						// tag, the meal tag for the entry time is computed and stored in the entry
						// so later saves keep it.
						if (button == form.useBloodsugar) {
							DiaryEntry entry = host.selectDefaultPage();
							if (entry == null) {
								setEntryMeasureTag(true, 0);
							} else {
								int tag;
								if (entry.hasMeasureTag()) {
									tag = entry.getMeasureTag();
								} else {
									tag = entry.getMealTag(getActivity(), entry.getTimeMillis());
									entry.setMeasureTag(Integer.valueOf(tag));
								}
								setEntryMeasureTag(true, tag);
							}
						} else if (button == form.useSymptoms) {
							showSymptomsPicker();
						} else if (button == form.useActions) {
							showActionsPicker();
						} else if (button == form.useBolusDelay) {
							showBolusDelayPicker();
						} else if (button == form.useTemporaryBasisRateChange) {
							showTemporaryBasisRateDialog();
						} else if (button == form.useBasisRateChange) {
							showBasisRatePicker();
						} else if (button == form.useSports) {
							showSportsPicker();
						} else if (button == form.useAppointment) {
							showAppointmentPicker();
						} else if (button == form.useMedicaments && !host.selectDefaultPage().hasMedications()) {
							showAddMedicamentDialog();
						}
					} else if (button == form.useBloodsugar) {
						// Unchecking blood sugar hides the measure tag spinner; the -1 tag is
						// ignored when hiding.
						setEntryMeasureTag(false, -1);
					} else if (button == form.useSymptoms) {
						DiaryEntry entry = host.selectDefaultPage();
						// Clearing symptoms goes through onEntryChanged so the debounced symptoms
						// and update runnables run.
						entry.setSymptoms((EnumSet) null);
						onEntryChanged(entry);
					} else if (button == form.useActions) {
						DiaryEntry entry = host.selectDefaultPage();
						// Unchecking actions recomputes them. If actions remain afterwards the box
						// is checked again and a toast explains it; the view is refreshed in both
						// cases.
						entry.refreshActions(getActivity());
						if (entry.hasActions()) {
							form.useActions.setChecked(true);
							Toast.makeText(getActivity(),
									R.string.toast_automatic_actions_added, Toast.LENGTH_SHORT).show();
						}
						updateActionsView(entry);
					} else if (button == form.useBolusDelay) {
						DiaryEntry entry = host.selectDefaultPage();
						// Delay and percentage are cleared together; the entry holds either both
						// or neither.
						entry.setPumpDelay((Integer) null);
						entry.setPumpDelayedPercentage((Integer) null);
						updateBolusDelayView(entry);
					} else if (button == form.useTemporaryBasisRateChange) {
						DiaryEntry entry = host.selectDefaultPage();
						entry.clearPumpTempRate();
						updateBasisRateChangeView(entry);
					} else if (button == form.useBasisRateChange) {
						// The basis rate lives on the host, not on the entry.
						host.setBasisRate((BasisRate) null);
						updateBasisRateView((BasisRate) null);
					} else if (button == form.useSports) {
						DiaryEntry entry = host.selectDefaultPage();
						entry.setSports((SportType) null);
						entry.setSportsDuration((Integer) null);
						postSportsInfo();
					} else if (button == form.useAppointment) {
						host.setAppointment((DiaryProvider.Diary.Appointment) null);
						updateAppointmentView((DiaryProvider.Diary.Appointment) null);
					} else if (button == form.useMedicaments) {
						// Clearing medications also empties their views and sets the count to
						// zero.
						host.selectDefaultPage().setMedications((List) null);
						form.medicamentsLayout.removeAllViews();
						updateMedicamentCount(0, 0);
					} else if (button == form.useFood) {
						// Without a food list there is nothing to confirm, and the method returns
						// here without posting the overall update.
						if (!hasFoods) {
							return;
						}
						// With a food list, removal needs confirmation; the negative answer checks
						// the box again through CheckOnConfirmListener.
						BaseUtils.createDialogBuilder(getActivity())
								.setTitle(R.string.action_remove_meal)
								.setMessage(R.string.message_remove_meal)
								.setPositiveButton(android.R.string.yes,
										new ClearEntryListener(this, form, field))
								.setNegativeButton(android.R.string.no,
										new CheckOnConfirmListener(this, button)).show();
					}
				} else {
					// Bolus and correction only change whether the bolus delay can be used.
					updateBolusDelayEnabled();
				}
				postUpdate();
			}
		}
	}

	/**
	 * On focus loss, syncs the check box with whether the field (or its blood pressure partner)
	 * holds text, reformats weight and applies the value.
	 */
	@Override
	public void onFocusChange(@NonNull View field, boolean hasFocus) {
		// Focus gain and programmatic changes are ignored; only losing focus commits the field.
		if (!suppressListeners && !hasFocus) {
			if (field instanceof TextView) {
				TextView editText = (TextView) field;
				CompoundButton button = getButtonFor(editText);
				if (button != null) {
					boolean suppress = suppressListeners;
					suppressListeners = true;
					// Set under the guard so onCheckedChanged does not stash or restore the text
					// the user just entered.
					button.setChecked(hasValue(editText));
					suppressListeners = suppress;
				}
				// Weight text is normalised by the field's WeightInputFilter once editing ends.
				if (field == viewHolder.weight) {
					CharSequence input = editText.getText();
					if (!TextUtils.isEmpty(input)) {
						InputFilter[] filters = editText.getFilters();
						WeightInputFilter filter = null;
						// The loop keeps the last WeightInputFilter found among the filters;
						// without one the text stays as typed.
						for (InputFilter inputFilter : filters) {
							filter = inputFilter instanceof WeightInputFilter
									? (WeightInputFilter) inputFilter
									: filter;
						}
						if (filter != null) {
							editText.setText(filter.format(input.toString()));
						}
					}
				}
			}
			onFieldChanged(field);
		}
	}

	/**
	 * Commits a field when an IME action is performed, with the same check box sync as on focus
	 * loss.
	 */
	@Override
	public boolean onEditorAction(@NonNull TextView textView, int actionId, KeyEvent event) {
		if (!suppressListeners && getEntryHost() != null) {
			CompoundButton button = getButtonFor(textView);
			if (button != null) {
				boolean suppress = suppressListeners;
				suppressListeners = true;
				button.setChecked(hasValue(textView));
				suppressListeners = suppress;
			}
			onFieldChanged((View) textView);
		}
		// Returns false so the default handling of the IME action, such as moving focus, still
		// takes place.
		return false;
	}

	/**
	 * Once the keyboard appears, the focused field is scrolled into view and the action bar
	 * refreshed; when it hides, the action bar is made visible again.
	 */
	protected void onKeyboardVisibilityChanged(boolean visible) {
		View view = getView();
		if (view != null) {
			if (visible) {
				scrollToFocusedField(view.findFocus());
			}
			FragmentActivity activity = getActivity();
			if (activity instanceof ToolbarHost) {
				if (visible) {
					((ToolbarHost) activity).refreshActionBar();
				} else {
					((ToolbarHost) activity).setActionBarVisible(true);
				}
			}
		}
	}

	/**
	 * Applies one field to the host's entry and posts the info texts that depend on it.
	 */
	void onFieldChanged(@NonNull View field) {
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null) {
			applyFieldValue(field, host.selectDefaultPage(), host);
			EntryForm form = viewHolder;
			// Comments do not influence the calculations, so only other fields post a refresh.
			if (field != form.comments) {
				postRefresh();
			}
			if (field == form.food) {
				postCarbsInfo();
			} else if (field == form.bolus) {
				postBolusInfo();
			} else if (field == form.correction) {
				postCorrectionInfo();
			} else if (field == form.basis) {
				postBasisInfo();
			} else if (field == form.bloodsugar) {
				postSportsInfo();
				postSymptomsInfo();
			}
			postUpdate();
		}
	}

	/**
	 * Update all views with the data stored in the bound {@link EditDiaryEntryFragment2}.
	 */
	public void updateFields() {
		// Writes all views into the entry first so the posted info texts read current values.
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null) {
			updateEntryFields(host.selectDefaultPage(), host);
			updateAllInfo();
		}
	}

	/**
	 * The last-measurement line is updated synchronously; everything else goes through the
	 * debounced runnables.
	 */
	public void updateAllInfo() {
		postRefresh();
		updateLastMeasurementInfo();
		postCarbsInfo();
		postBolusInfo();
		postCorrectionInfo();
		postBasisInfo();
		postSportsInfo();
		postSymptomsInfo();
		postUpdate();
	}

	/**
	 * Process an instruction like changing the carbohydrates, injecting insulin or measuring blood
	 * sugar.
	 * 
	 * @param instruction
	 *            the instruction to process
	 */
	public void followInstruction(@NonNull Instruction instruction) {
		// Carries out one instruction by filling the matching field (or entry values) and focusing
		// it, adding a reminder for the "later" types, then re-applying the field and updating the
		// instruction bar. Configuration types only open settings and return.
		EditDiaryEntryFragment2 host = getEntryHost();
		DiaryEntry entry = host == null ? null : host.selectDefaultPage();
		if (host != null && entry != null) {
			// ensureViews inflates the edit content stub if needed, so the form fields used below
			// exist.
			EntryForm form = ensureViews();
			FragmentActivity context = getActivity();
			View inputField;
			switch (instruction.getType()) {
			case EAT_CARBOHYDRATES: {
				inputField = form.food;
				CarbohydrateIntakeData payload = (CarbohydrateIntakeData) instruction.getPayload();
				// Without a payload the instruction value is truncated to an int and stored
				// entirely as medium GI carbohydrates, with high and low GI cleared.
				if (payload == null) {
					entry.setCarbsHighGi((Integer) null);
					entry.setCarbsMediumGi(Integer.valueOf((int) instruction.getValue()));
					entry.setCarbsLowGi((Integer) null);
					applyEntry(entry);
				} else if (payload.getFoodAmounts() == null) {
					entry.setCarbsHighGi(Integer.valueOf(payload.getQuickCarbohydrates()));
					entry.setCarbsMediumGi(Integer.valueOf(payload.getMediumCarbohydrates()));
					entry.setCarbsLowGi(Integer.valueOf(payload.getSlowCarbohydrates()));
					applyEntry(entry);
				} else {
					host.updateFoods(payload.getFoodAmounts(), true, null);
				}
			}
				break;

			case EAT_LATER:
				inputField = form.food;
				// The value is converted to the display unit and rounded to one decimal: a
				// converted 12.34 gives round(123.4) = 123, and 123 / 10.0f = 12.3. A reminder is
				// set 30 minutes after the entry time.
				setCheckedValue(form.useFood, form.food, Float.valueOf(Math.round(10.0
						* UnitConverter.toDisplayUnit(getIcon(getActivity()),
								instruction.getValue())) / 10.0f));
				addReminder(new Reminder(context, ReminderType.EAT_CARBOHYDRATES_DELAYED,
						host.selectDefaultPage().getTimeMillis() + 30 * DateUtils.MINUTE_IN_MILLIS,
						Float.valueOf(instruction.getValue())));
				break;

			case INJECT_LATER: {
				inputField = form.bolus;
				InsulinInjectionData payload = (InsulinInjectionData) instruction.getPayload();
				// A null payload or non-positive units pass null, which unchecks the field;
				// otherwise the value is rounded to one decimal. The correction field receives the
				// payload's basis units.
				setCheckedValue(form.useBolus, form.bolus, payload != null
						&& !(payload.getBolusUnits() <= 0.0f)
								? Float.valueOf(Math.round(10.0f * payload.getBolusUnits()) / 10.0f)
								: null);
				setCheckedValue(form.useCorrection, form.correction, payload != null
						&& !(payload.getBasisUnits() <= 0.0f)
								? Float.valueOf(Math.round(payload.getBasisUnits() * 10.0f) / 10.0f)
								: null);
				addReminder(new Reminder(context, ReminderType.INJECT_INSULIN_DELAYED,
						host.selectDefaultPage().getTimeMillis() + 30 * DateUtils.MINUTE_IN_MILLIS,
						instruction.getPayload()));
			}
				break;

			// Doing sports later removes sports from this entry; there is no input field to apply.
			case DO_SPORTS_LATER:
				inputField = null;
				form.useSports.setChecked(false);
				break;

			case INJECT_BASIS_INSULIN:
				inputField = form.basis;
				entry.setBasal(Float.valueOf(instruction.getValue()));
				setCheckedValue(form.useBasis, form.basis, Float.valueOf(instruction.getValue()));
				onFieldChanged((View) form.basis);
				break;

			case INJECT_BOLUS_INSULIN:
				inputField = form.bolus;
				entry.setBolus(Float.valueOf(instruction.getValue()));
				setCheckedValue(form.useBolus, form.bolus, Float.valueOf(instruction.getValue()));
				onFieldChanged((View) form.bolus);
				break;

			case INJECT_CORRECTION_INSULIN:
				// When correction insulin is switched off in the settings, the value goes to the
				// bolus field instead.
				if (Settings.getInstance(context).isUseCorrectionInsulin()) {
					inputField = form.correction;
					entry.setCorrection(Float.valueOf(instruction.getValue()));
					setCheckedValue(form.useCorrection, form.correction,
							Float.valueOf(instruction.getValue()));
				} else {
					inputField = form.bolus;
					entry.setBolus(Float.valueOf(instruction.getValue()));
					setCheckedValue(form.useBolus, form.bolus, Float.valueOf(instruction.getValue()));
				}
				// onFieldChanged runs on the correction field in both branches.
				onFieldChanged((View) form.correction);
				break;

			case MEASURE_BLOODSUGAR:
				inputField = form.bloodsugar;
				// NoValue checks the box and focuses the field without changing its text.
				setCheckedValue(form.useBloodsugar, form.bloodsugar, new NoValue());
				onFieldChanged((View) form.bloodsugar);
				break;

			case MEASURE_KETONES:
				inputField = form.ketones;
				setCheckedValue(form.useKetones, form.ketones, new NoValue());
				onFieldChanged((View) form.ketones);
				break;

			case MEASURE_WEIGHT:
				inputField = form.weight;
				setCheckedValue(form.useWeight, form.weight, new NoValue());
				onFieldChanged((View) form.weight);
				break;

			case ADD_ACTION: {
				Object payload = instruction.getPayload();
				// A non-Action payload ends the call without touching the instruction bar.
				if (payload instanceof Action) {
					entry.addAction((Action) payload);
					updateActionsView(entry);
					inputField = form.actions;
					Toast.makeText(context, ((Action) payload).getLabel(context), Toast.LENGTH_LONG).show();
				} else {
					return;
				}
			}
				break;

			// Both configure types leave the screen for the settings page and skip the updates
			// below.
			case CONFIGURE_INSULIN_TYPES:
				startActivity(new Intent(context, SettingsActivity.class)
						.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
								SettingsActivity.InsulinPreferenceFragment.class.getName()));
				return;

			case CONFIGURE_PUMP_INSULIN_TYPE:
				startActivity(new Intent(context, SettingsActivity.class)
						.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
								SettingsActivity.InsulinPumpPreferenceFragment.class.getName()));
				return;

			// Every instruction type must be handled above; an unknown type is treated as a
			// programming error.
			default:
				throw new IllegalArgumentException(
						"Unexpected instruction type " + instruction.getType());
			}
			// Only a positive value with a target field is applied a second time to the host's
			// entry; a zero value leaves the entry as the switch left it.
			if (instruction.getValue() > 0.0f && inputField != null) {
				entryChanged = true;
				applyFieldValue(inputField, host.selectDefaultPage(), host);
				postRefresh();
			}
			// Always runs for handled types so a satisfied instruction can disappear from the bar.
			updateInstructions();
			postUpdate();
		}
	}

	/**
	 * Records whether the bar is shown and reapplies the padding of the scroll container and both
	 * action buttons.
	 */
	protected void updatePadding(@Nullable View view, boolean scroll) {
		this.scrollPending = scroll;
		ViewGroup container = viewHolder.contentScrollContainer;
		if (container != null) {
			// A bar that has not been measured yet (height 0) would add no padding, so the update
			// is retried after the view's next pass.
			if (view != null && view.getHeight() == 0 && scroll) {
				view.post(new UpdatePaddingRunnable(this, view));
			} else {
				// Content may scroll under the padding, which keeps it reachable behind the
				// instruction bar and the buttons.
				container.setClipToPadding(false);
				ContentPadding.applyPaddingSpec(this, container, 0);
				ContentPadding.applyPaddingSpecWithFlags(this, primaryButton, 2, 1);
				ContentPadding.applyPaddingSpecWithFlags(this, secondaryButton, 2, 1);
			}
		}
	}

	/**
	 * Reset the cached calculations and show the date of the current entry. Measurements are
	 * disabled for entries in the future.
	 */
	protected void onDateChanged() {
		// Runs after the entry time changes: it clears the time-dependent caches, shows the new
		// date and time, and disables measurement fields for entries in the future.
		DiaryEntry entry = getDiaryEntry();
		// The curves, values, summary and prognosis all depend on the entry time, so all four are
		// dropped together.
		cachedCurves = null;
		cachedValues = null;
		cachedSummary = null;
		cachedReading = null;
		if (entry != null) {
			Date date = entry.getDate();
			FragmentActivity activity = getActivity();
			EntryForm form = viewHolder;
			form.date.setText(DateFormat.getLongDateFormat(activity).format(date));
			form.time.setText(DateFormat.getTimeFormat(activity).format(date));
			postRefresh();
			// Entries in the future cannot hold measurements: each measurement field is disabled
			// and its box unchecked.
			boolean future = entry.isInFuture();
			IntIterator iterator = measurementFieldIds.iterator();
			boolean unchecked = false;
			while (iterator.hasNext()) {
				int fieldId = iterator.nextInt();
				form.setFieldEnabled(fieldId, !future);
				CompoundButton button = form.getToggleButton(fieldId);
				// Unchecking happens with the listeners active, so onCheckedChanged also clears
				// the value from the entry.
				if (future && button != null && button.isChecked()) {
					button.setChecked(false);
					unchecked = true;
				}
			}
			// One toast for all unchecked fields, shown only when something was actually
			// unchecked.
			if (unchecked) {
				Toast.makeText(activity, R.string.toast_future_entries_cannot_contain_measurements,
						Toast.LENGTH_LONG).show();
			}
			// The chart is moved to the new time only when its renderer exists.
			if (chartRenderer != null) {
				HomeScreenFragment.setTimeRange(chartRenderer, date.getTime());
				if (form.spareChart != null) {
					((PrognosisChart) form.spareChart.getChart()).setTime(date.getTime());
					form.spareChart.invalidate();
				}
			}
		}
	}

	/**
	 * The delay values array runs parallel to the descriptions; the listener receives the entry
	 * time to compute the reminder's new target.
	 */
	void showReminderDelayPicker(@NonNull Reminder reminder) {
		DiaryEntry entry = getDiaryEntry();
		if (entry != null) {
			long time = entry.getTimeMillis();
			Resources res = getResources();
			String[] descriptions = res.getStringArray(R.array.do_later_delays);
			String[] values = res.getStringArray(R.array.do_later_delays_values);
			BaseUtils.createDialogBuilder(getActivity())
					.setTitle(R.string.title_edit_eat_later_delay)
					.setItems(descriptions, new ReminderDelayListener(this, values, reminder, time))
					.show();
		}
	}

	protected void onContentReady() {}

	/**
	 * Wires up the form after binding: it reads the detailed mode, applies the entry, registers
	 * listeners and typefaces, sets units and suffixes, builds the chart and posts the rest of the
	 * setup. It requires a host, as it calls selectDefaultPage without a null check.
	 */
	protected void setupListeners() {
		View view = getView();
		if (view != null) {
			Context context = getActivity();
			Settings settings = Settings.getInstance(context);
			detailedMode = settings.isEditDiaryEntryShowMoreInformation();
			EditDiaryEntryFragment2 host = getEntryHost();
			// applyEntry runs before the check box listeners are registered, so filling the fields
			// here fires none of them.
			DiaryEntry entry = host.selectDefaultPage();
			applyEntry(entry);
			EntryForm form = viewHolder;
			View bloodPressureView = view.findViewById(R.id.bloodPressureView);
			ExtendedEditText bloodsugar = form.bloodsugar;
			ExtendedEditText ketones = form.ketones;
			ExtendedEditText food = form.food;
			View sportsSection = form.sports;
			View symptomsSection = form.symptoms;
			View actionsSection = form.actions;
			View appointmentSection = form.appointment;
			TextView bolusDelay = form.bolusDelay;
			TextView basisRate = form.basisRateChange;
			TextView basisRateChange = form.temporaryBasisRateChange;
			TextView dateTime = form.information;
			// Each pair registers this fragment as the check box listener and sets the shared
			// typeface on the box and, where it is a TextView, on the field.
			setupCheckedListener(form.useFood, food);
			setupCheckedListener(form.useBloodsugar, bloodsugar);
			setupCheckedListener(form.useKetones, ketones);
			setupCheckedListener(form.useBloodPressure, bloodPressureView);
			setupCheckedListener(form.usePulse, form.pulse);
			setupCheckedListener(form.useWeight, form.weight);
			setupCheckedListener(form.useBolus, form.bolus);
			setupCheckedListener(form.useBolusDelay, form.bolusDelay);
			setupCheckedListener(form.useCorrection, form.correction);
			setupCheckedListener(form.useBasis, form.basis);
			setupCheckedListener(form.useSports, sportsSection);
			setupCheckedListener(form.useSymptoms, symptomsSection);
			setupCheckedListener(form.useActions, actionsSection);
			setupCheckedListener(form.useMedicaments, form.medicamentsLayout);
			if (form.useBolusDelay != null) {
				setupCheckedListener(form.useBolusDelay, bolusDelay);
			}
			if (form.useBasisRateChange != null) {
				setupCheckedListener(form.useBasisRateChange, basisRate);
			}
			if (form.useTemporaryBasisRateChange != null) {
				setupCheckedListener(form.useTemporaryBasisRateChange, basisRateChange);
			}
			if (form.spareSpinner != null) {
				form.spareSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
			}
			setupCheckedListener(form.useAppointment, appointmentSection);
			setupCheckedListener(form.useComments, form.comments);
			// Text watchers are attached only to the six numeric fields that getButtonFor maps to
			// a box and that feed calculations.
			bloodsugar.addTextChangedListener(createTextWatcher(bloodsugar));
			ketones.addTextChangedListener(createTextWatcher(ketones));
			form.bolus.addTextChangedListener(createTextWatcher(form.bolus));
			form.correction.addTextChangedListener(createTextWatcher(form.correction));
			form.basis.addTextChangedListener(createTextWatcher(form.basis));
			food.addTextChangedListener(createTextWatcher(food));
			// Editor-action and focus listeners cover every text field including blood pressure,
			// pulse, weight and comments.
			bloodsugar.setOnEditorActionListener(this);
			ketones.setOnEditorActionListener(this);
			form.bloodPressureSys.setOnEditorActionListener(this);
			form.bloodPressureDia.setOnEditorActionListener(this);
			form.pulse.setOnEditorActionListener(this);
			form.weight.setOnEditorActionListener(this);
			form.bolus.setOnEditorActionListener(this);
			form.correction.setOnEditorActionListener(this);
			form.basis.setOnEditorActionListener(this);
			food.setOnEditorActionListener(this);
			form.comments.setOnEditorActionListener(this);
			bloodsugar.setOnFocusChangeListener(this);
			ketones.setOnFocusChangeListener(this);
			form.bloodPressureSys.setOnFocusChangeListener(this);
			form.bloodPressureDia.setOnFocusChangeListener(this);
			form.pulse.setOnFocusChangeListener(this);
			form.weight.setOnFocusChangeListener(this);
			form.bolus.setOnFocusChangeListener(this);
			form.correction.setOnFocusChangeListener(this);
			form.basis.setOnFocusChangeListener(this);
			food.setOnFocusChangeListener(this);
			form.comments.setOnFocusChangeListener(this);
			Typeface typeface = TypefaceCache.getTypeface(context, 2);
			if (dateTime != null) {
				dateTime.setTypeface(typeface);
			}
			if (basisRate != null) {
				basisRate.setTypeface(typeface);
			}
			if (basisRateChange != null) {
				basisRateChange.setTypeface(typeface);
			}
			form.useMedicaments.setTypeface(typeface);
			form.useBloodPressure.setTypeface(typeface);
			form.bloodPressureSys.setTypeface(typeface);
			form.bloodPressureDia.setTypeface(typeface);
			if (form.pointsInformation != null) {
				form.pointsInformation.setTypeface(typeface);
			}
			// Runs after the check box listeners exist, so unchecking measurements on a future
			// entry also clears their values.
			onDateChanged();
			dateTime.setOnClickListener(new EllipsizedTextClickListener(this, dateTime, context));
			Resources res = getResources();
			DataProvider provider = getIcon(context);
			BloodsugarUnit bloodsugarUnit = provider.getBloodsugarUnit();
			setupBloodsugarInput(bloodsugar, provider);
			updateFieldVisibility(context, entry, settings, true);
			CarbohydratesUnit carbsUnit = provider.getCarbohydratesUnit();
			String suffix = carbsUnit.getLabel(context);
			// For carbohydrates counted by weight the suffix is the unit label followed by the
			// short carbohydrate label.
			if (carbsUnit == CarbohydratesUnit.WEIGHT) {
				suffix = new StringBuilder().append(suffix).append(' ')
						.append(context.getString(R.string.carbohydrates_short))
						.toString();
			}
			food.setSuffix(suffix);
			food.setHint(suffix);
			// The chart container follows the saved chart setting.
			if (form.bloodsugarChart != null) {
				form.bloodsugarChart.setVisibility(settings.isEditDiaryEntryShowChart() ? View.VISIBLE : View.GONE);
				// getChartHelper must run first because it creates the dataset and renderer the
				// PrognosisChart is built on.
				getChartHelper();
				PrognosisChart chart = new PrognosisChart(context, chartDataset, chartRenderer, 0);
				chart.setTime(entry.getTimeMillis());
				form.spareChart = new GraphicalView(context, chart);
				form.bloodsugarChart.addView(form.spareChart);
			}
			// The remaining setup is posted to run after the view's current pass, with all locals
			// it needs passed along.
			view.post(new FormSetupRunnable(this, form, context, provider, res, bloodsugar, bloodsugarUnit,
					ketones, sportsSection, symptomsSection, actionsSection, bolusDelay, basisRateChange,
					basisRate, appointmentSection, host, view));
		}
	}

	/**
	 * Uses the fragment arguments and falls back to the activity's intent extras when there are
	 * none.
	 */
	@Nullable
	final Bundle getArgumentsOrExtras() {
		Bundle arguments = getArguments();
		return arguments == null && getActivity().getIntent() != null
				? getActivity().getIntent().getExtras()
				: arguments;
	}

	/**
	 * The watcher checks the field's box as the user types; getButtonFor maps each of the six
	 * fields it is used for to a box.
	 */
	@NonNull
	private TextWatcher createTextWatcher(@NonNull ExtendedEditText field) {
		CompoundButton button = getButtonFor((TextView) field);
		return new CheckOnTextChangeWatcher(this, button);
	}

	@Override
	public void onGuessed(int guess) {
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null) {
			// A negative guess resets both the host's stored guess and the hint.
			if (guess < 0) {
				host.setGuessedBloodsugar(-1);
				viewHolder.bloodsugar.setHint(R.string.hint_bloodsugar);
			}
			host.setGuessedBloodsugar(guess);
			viewHolder.bloodsugar.setHint(guess < 0 ? getString(R.string.hint_bloodsugar)
					: getString(R.string.guessed_x, getUnitFormat(getActivity()).formatIntDefault(guess)));
		}
	}

	/**
	 * Keeps the guess button and measure tag in step with the blood sugar value, and reports how
	 * close a guess was once a first measurement is entered.
	 */
	private void updateBloodsugarGuess(DiaryEntry entry, @Nullable Integer measurement,
			@Nullable Integer previous) {
		EntryForm form = viewHolder;
		if (form.guessBloodsugar != null) {
			// The guess button is only offered while no measurement exists.
			form.guessBloodsugar.setVisibility(measurement == null ? View.VISIBLE : View.GONE);
			EditDiaryEntryFragment2 host = getEntryHost();
			// The dialog appears only when a measurement appears where there was none and the host
			// holds a positive guess. Example: a guess of 140 and a measurement of 115 give a
			// difference of 25.
			if (measurement != null && previous == null && host != null
					&& host.getGuessedBloodsugar() > 0.0f) {
				int difference = Math.abs(host.getGuessedBloodsugar() - measurement.intValue());
				BaseUtils.createDialogBuilder(getActivity())
						.setTitle(R.string.coach_title_guess_bloodsugar_result)
						.setMessage(BloodsugarGuessMessages.buildGuessResultText(getActivity(), measurement.intValue(),
								difference))
						.setPositiveButton(android.R.string.ok, null).show();
			}
		}
		// Without an entry tag 0 is used; otherwise a missing tag is derived from the meal tag and
		// stored in the entry.
		if (entry == null) {
			setEntryMeasureTag(measurement != null, 0);
		} else {
			int tag;
			if (entry.hasMeasureTag()) {
				tag = entry.getMeasureTag();
			} else {
				tag = entry.getMealTag(getActivity(), entry.getTimeMillis());
				entry.setMeasureTag(Integer.valueOf(tag));
			}
			setEntryMeasureTag(measurement != null, tag);
		}
	}

	/**
	 * Shows the spinner with the given tag or hides it; the tag is ignored when hiding.
	 */
	private void setEntryMeasureTag(boolean visible, int tag) {
		if (visible) {
			showMeasureTag(tag);
		} else {
			hideOptionalView(viewHolder.spareSpinner);
		}
	}

	/**
	 * Shows the food information label, inflating it on first use, or hides it if it exists.
	 */
	private void setFoodInfoVisible(boolean visible) {
		if (visible) {
			showFoodInfo();
		} else {
			hideOptionalView(viewHolder.spareLabel4);
		}
	}

	public void setEatLaterVisible(boolean visible) {
		if (visible) {
			showEatLaterReminder();
		} else {
			hideOptionalView(viewHolder.spareGroup2);
		}
	}

	public void setInjectLaterVisible(boolean visible) {
		if (visible) {
			showInjectLaterReminder();
		} else {
			hideOptionalView(viewHolder.spareGroup1);
		}
	}

	/**
	 * Optional views come from stubs and stay null until inflated, so null is accepted and
	 * ignored.
	 */
	private static void hideOptionalView(@Nullable View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the measure tag spinner on first use and tags it with field id 17, which
	 * applyFieldValue maps to the entry's measure tag.
	 */
	private void showMeasureTag(int tag) {
		EntryForm form = viewHolder;
		Spinner measureTag = form.spareSpinner;
		// A ViewStub can be inflated only once; the spinner is kept in the form so later calls
		// reuse it.
		if (measureTag == null) {
			measureTag = (Spinner) form.bloodsugarTagStub.inflate();
			if (measureTag != null) {
				measureTag.setTag(R.id.field, Integer.valueOf(17));
			}
			form.spareSpinner = measureTag;
		}
		if (measureTag != null) {
			// A negative tag keeps the current selection while still showing the spinner.
			if (tag >= 0) {
				measureTag.setSelection(tag);
			}
			measureTag.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates the food information label once and makes it visible; its text is set elsewhere.
	 */
	private void showFoodInfo() {
		EntryForm form = viewHolder;
		TextView foodInfo = form.spareLabel4;
		if (foodInfo == null) {
			foodInfo = (TextView) form.foodInformationStub.inflate();
			form.spareLabel4 = foodInfo;
			foodInfo.setTypeface(TypefaceCache.getTypefaceWithStyle(getActivity(), 2, foodInfo.getTypeface()));
		}
		foodInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * @return <code>true</code> when there is some instruction text, <code>false</code> otherwise
	 */
	public boolean hasInstructionText() {
		// Only the bolus, correction and carbohydrate texts count; mainText alone does not.
		return !TextUtils.isEmpty(bolusText) || !TextUtils.isEmpty(correctionText)
				|| !TextUtils.isEmpty(carbsText);
	}

	/**
	 * Get the current instruction text as HTML.
	 * 
	 * @return the text built from the instructions, or <code>null</code> if there is none
	 */
	@Nullable
	public CharSequence getInstructionHtml() {
		// Joins main, bolus, correction and carbohydrate texts in that order, with a blank line
		// between the non-empty parts, then parses the result as HTML.
		if (!hasInstructionText()) {
			return null;
		}
		StringBuilder builder = new StringBuilder(512);
		if (!TextUtils.isEmpty(mainText)) {
			builder.append(mainText);
		}
		if (!TextUtils.isEmpty(bolusText)) {
			if (builder.length() > 0) {
				builder.append("<br /><br />");
			}
			builder.append(bolusText);
		}
		if (!TextUtils.isEmpty(correctionText)) {
			if (builder.length() > 0) {
				builder.append("<br /><br />");
			}
			builder.append(correctionText);
		}
		if (!TextUtils.isEmpty(carbsText)) {
			if (builder.length() > 0) {
				builder.append("<br /><br />");
			}
			builder.append(carbsText);
		}
		return Html.fromHtml(builder.toString());
	}

	/**
	 * Fills the carbohydrate info label in detailed mode with the insulin factor for the next
	 * three hours, the expected rise from the entered carbohydrates and the carbohydrates still
	 * active from earlier entries.
	 */
	final void updateCarbsInfo() {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			TextView carbsInfo = form.spareLabel2;
			// Outside detailed mode nothing is calculated and the label is hidden.
			if (!detailedMode) {
				BaseUtils.hideView(carbsInfo);
			} else {
				Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves = getCurves();
				boolean hasCurves = curves != null && !curves.isEmpty();
				boolean checked = form.useFood.isChecked();
				// Without curves and without food there is nothing to say, so the label stays
				// hidden.
				if (!hasCurves && !checked) {
					BaseUtils.hideView(carbsInfo);
				} else {
					DataProvider provider = getPlaceholderIcon();
					DiaryEntry entry = getDiaryEntry();
					StringBuilder builder = new StringBuilder(256);
					Resources res = context.getResources();
					if (checked) {
						provider.prepare();
						// Correction data for the range from entry.getDayNumber() to that value
						// plus 180, wrapped by TimeUtils.wrapMinutes; provider.prepare() is called
						// first.
						BloodsugarCorrection.Data rates = provider.getDataRange(entry.getDayNumber(),
								TimeUtils.wrapMinutes(entry.getDayNumber() + 180));
						float carbs = entry.getCarbs();
						// The rise is the range's amount times the entry's carbohydrates. Example:
						// an amount of 4 and 30 carbohydrates give 120 mg/dL before conversion.
						// Only a positive rise is shown.
						float delta = rates.amount * carbs;
						double increase = UnitConverter.convertFromMgDl(delta, provider.getBloodsugarUnit());
						if (increase > 0.0) {
							// The range's rate is converted to carbohydrate grams and then into
							// the configured insulin factor unit for display.
							float factor = (float) provider.getCarbohydratesUnit().toCarbohydrateGrams(
									rates.rate, provider.getSecondarySettings());
							float displayFactor = (float) InsulinFactorUnit.INSULIN_PER_CARBS_UNIT
									.convert(provider.getInsulinFactorUnit(), factor);
							ExtUnitFormat format = getUnitFormat(context);
							builder.append(res.getString(R.string.insulin_factor_over_next_three_hours,
									provider.getInsulinFactorUnit().formatSummaryWith(context, provider, displayFactor)))
									.append(". ")
									.append(res.getString(R.string.bloodsugar_increase_by_carbohydrates,
											format.formatNutrient((double) carbs),
											"+" + format.formatBloodsugarValue(increase)));
						}
					}
					// Active carbohydrates below 0.1 are left out to avoid showing a zero.
					if (hasCurves) {
						InsulinEffectSummary summary = getEffectSummary();
						float active;
						if (summary == null) {
							active = 0.0f;
						} else {
							active = summary.getCarbTotal();
						}
						if (active >= 0.1f) {
							if (builder.length() > 0) {
								builder.append(", ");
							}
							builder.append(res.getString(R.string.active_carbohydrates,
									getUnitFormat(context).formatNutrient((double) active)));
						}
					}
					if (builder.length() == 0) {
						BaseUtils.hideView(carbsInfo);
					} else {
						// The label is inflated from its stub only when there is text to show.
						if (carbsInfo == null) {
							carbsInfo = (TextView) form.insulinFactorStub.inflate();
							form.spareLabel2 = carbsInfo;
							carbsInfo.setTypeface(TypefaceCache.getTypeface(context, 2));
						}
						carbsInfo.setText(Html.fromHtml(builder.toString()));
						BaseUtils.showView(carbsInfo);
					}
				}
			}
		}
	}

	/**
	 * Loads the curves and values around the entry time once and caches both; it returns null
	 * while detached or without an entry.
	 */
	@Nullable
	private Long2ReferenceAVLTreeMap<List<ActivityImpact>> getCurves() {
		FragmentActivity activity = getActivity();
		DiaryEntry entry = getDiaryEntry();
		Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves;
		if (activity != null && entry != null) {
			curves = cachedCurves;
			if (curves == null || cachedValues == null) {
				// One millisecond before the entry time is passed as all three time arguments, and
				// values is passed in to be filled by loadImpacts.
				long time = entry.getTimeMillis() - 1L;
				Long2IntAVLTreeMap values = new Long2IntAVLTreeMap();
				curves = ActivityImpact.loadImpacts(activity, time, time, time, values, getIcon(activity));
				cachedCurves = curves;
				cachedValues = values;
			}
		} else {
			curves = null;
		}
		return curves;
	}

	/**
	 * Fetching the values loads the curves if needed, since both are produced by the same call.
	 */
	@Nullable
	public Long2IntAVLTreeMap getValues() {
		Long2IntAVLTreeMap values = cachedValues;
		if (values == null) {
			getCurves();
			values = cachedValues;
		}
		return values;
	}

	/**
	 * Summarises the cached curves at the entry time; it returns null when there are no curves,
	 * and the summary is cached until the curves are dropped.
	 */
	@Nullable
	private InsulinEffectSummary getEffectSummary() {
		DataProvider provider = getPlaceholderIcon();
		DiaryEntry entry = getDiaryEntry();
		Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves = getCurves();
		InsulinEffectSummary summary;
		if (provider != null && entry != null && curves != null && !curves.isEmpty()) {
			summary = cachedSummary;
			if (summary == null) {
				summary = ActivityImpact.summarize(entry.getTimeMillis(), curves, provider);
				cachedSummary = summary;
			}
		} else {
			summary = null;
		}
		return summary;
	}

	/**
	 * Computes the prognosis at the entry time from the cached values and curves.
	 */
	@Nullable
	protected Reading getBloodsugarPrognosis() {
		Reading prognosis = cachedReading;
		if (prognosis == null) {
			DiaryEntry entry = getDiaryEntry();
			Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves = getCurves();
			Long2IntAVLTreeMap values = getValues();
			if (entry != null && curves != null && values != null) {
				prognosis = InsulinCurveCalculator.calculateStatusFromMaps(entry.getTimeMillis(), values, curves,
						getIcon(getActivity()));
			} else {
				prognosis = null;
			}
			// The result is stored even when null, which keeps it in step with the caches that
			// onDateChanged clears.
			cachedReading = prognosis;
		}
		return prognosis;
	}

	/**
	 * Uses the measured value, else the rounded clamped prognosis level, else 0 when neither is
	 * usable.
	 */
	protected int getCurrentBloodsugar() {
		DiaryEntry entry = getDiaryEntry();
		int bloodsugar;
		if (entry != null && entry.hasBloodSugar()) {
			bloodsugar = entry.getBloodSugar();
		} else {
			Reading prognosis = getBloodsugarPrognosis();
			bloodsugar = prognosis != null && prognosis.isUsable() ? Math.round(prognosis.getClampedLevel()) : 0;
		}
		return bloodsugar;
	}

	/**
	 * The formatter is created on first use and reused for every later call.
	 */
	@NonNull
	public ExtUnitFormat getUnitFormat(@NonNull Context context) {
		ExtUnitFormat format = cachedFormat;
		if (format == null) {
			format = new ExtUnitFormat(context, getPlaceholderIcon());
			cachedFormat = format;
		}
		return format;
	}

	/**
	 * Shows the last blood sugar measurement before the entry time, with a relative time such as
	 * minutes or hours ago, in detailed mode only.
	 */
	private void updateLastMeasurementInfo() {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			DiaryEntry entry = getDiaryEntry();
			if (form.isBound() && entry != null) {
				TextView lastMeasurement = form.spareLabel6;
				if (!detailedMode) {
					BaseUtils.hideView(lastMeasurement);
				} else {
					DiaryEntry last = DiaryEntry.getLastMeasurementBefore(context, entry.getTimeMillis());
					if (last == null) {
						BaseUtils.hideView(lastMeasurement);
					} else {
						// The label is inflated once and only when a previous measurement exists.
						if (lastMeasurement == null && form.bloodsugarInformationStub != null) {
							lastMeasurement = (TextView) form.bloodsugarInformationStub.inflate();
							form.spareLabel6 = lastMeasurement;
							lastMeasurement.setTypeface(TypefaceCache.getTypeface(context, 2));
						}
						if (lastMeasurement != null) {
							// Relative time against the current clock with a five-minute
							// resolution.
							lastMeasurement.setText(context.getString(R.string.last_measurement,
									getUnitFormat(context).formatIntDefault(last.getBloodSugar()) + " "
											+ DateUtils.getRelativeTimeSpanString(last.getTimeMillis(),
													System.currentTimeMillis(), 5 * DateUtils.MINUTE_IN_MILLIS)));
							BaseUtils.showView(lastMeasurement);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the bolus info label in detailed mode with the expected drop from the entered bolus,
	 * the still-active bolus insulin and a hint when blood sugar is high.
	 */
	final void updateBolusInfo() {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			DiaryEntry entry = getDiaryEntry();
			if (form.isBound() && entry != null) {
				TextView bolusInfo = form.spareLabel1;
				if (!detailedMode) {
					BaseUtils.hideView(bolusInfo);
				} else {
					Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves = getCurves();
					boolean hasCurves = curves != null && !curves.isEmpty();
					boolean checked = form.useBolus.isChecked();
					if (!hasCurves && !checked) {
						BaseUtils.hideView(bolusInfo);
					} else {
						DataProvider provider = getIcon(context);
						StringBuilder builder = new StringBuilder(256);
						Resources res = context.getResources();
						if (checked) {
							// The drop is the offset of the next three hours' range times the
							// bolus amount. Example: an offset of 30 and 2 units give 60 mg/dL
							// before conversion. Only a positive result is shown.
							float delta = provider.getDataRange(entry.getDayNumber(),
									TimeUtils.wrapMinutes(entry.getDayNumber() + 180)).offset
									* entry.calculateBolusAmount(provider);
							double decrease = UnitConverter.convertFromMgDl(delta, provider.getBloodsugarUnit());
							if (decrease > 0.0) {
								ExtUnitFormat format = getUnitFormat(context);
								builder.append(res.getString(R.string.bloodsugar_decrease_by_insulin,
										format.formatInsulin(entry.getEffectiveBolus()),
										"-" + format.formatBloodsugarValue(decrease)));
							}
						}
						if (hasCurves) {
							InsulinEffectSummary summary = getEffectSummary();
							float active;
							if (summary == null) {
								active = 0.0f;
							} else {
								active = summary.getBolusTotal();
							}
							if (active >= 0.1f) {
								if (builder.length() > 0) {
									builder.append(", ");
								}
								builder.append('+')
										.append(res.getString(R.string.active_insulin,
												getUnitFormat(context).formatInsulin(active),
												res.getString(R.string.insulin_bolus)));
							}
						}
						// Uses the measured blood sugar, or else the clamped level from the base
						// cache, compared with 150 in the stored unit; above that the high blood
						// sugar hint is appended.
						if ((entry.hasBloodSugar() ? entry.getBloodSugar()
								: getCacheHolder(context).getBaseCache().getResult().getClampedLevel()) > 150.0f) {
							builder.append(". ")
									.append(res.getString(R.string.high_bloodsugar_may_require_more_insulin));
						}
						if (builder.length() == 0) {
							BaseUtils.hideView(bolusInfo);
						} else {
							if (bolusInfo == null && form.bolusInsulinFactorStub != null) {
								bolusInfo = (TextView) form.bolusInsulinFactorStub.inflate();
								form.spareLabel1 = bolusInfo;
								bolusInfo.setTypeface(TypefaceCache.getTypeface(context, 2));
							}
							if (bolusInfo != null) {
								// The text is set as plain text, unlike the carbohydrate label,
								// which parses HTML.
								bolusInfo.setText(builder.toString());
								BaseUtils.showView(bolusInfo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same structure as updateBolusInfo for the correction field, using the correction amount and
	 * the still-active correction insulin.
	 */
	final void updateCorrectionInfo() {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			DiaryEntry entry = getDiaryEntry();
			if (form.isBound() && entry != null) {
				TextView correctionInfo = form.spareLabel5;
				if (!detailedMode) {
					BaseUtils.hideView(correctionInfo);
				} else {
					Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves = getCurves();
					boolean hasCurves = curves != null && !curves.isEmpty();
					boolean checked = form.useCorrection.isChecked();
					if (!hasCurves && !checked) {
						BaseUtils.hideView(correctionInfo);
					} else {
						DataProvider provider = getIcon(context);
						StringBuilder builder = new StringBuilder(256);
						Resources res = context.getResources();
						if (checked) {
							// The drop is the range's offset times the correction amount; only a
							// positive result is shown.
							float delta = provider.getDataRange(entry.getDayNumber(),
									TimeUtils.wrapMinutes(entry.getDayNumber() + 180)).offset
									* entry.calculateCorrectionAmount(provider);
							double decrease = UnitConverter.convertFromMgDl(delta, provider.getBloodsugarUnit());
							if (decrease > 0.0) {
								ExtUnitFormat format = getUnitFormat(context);
								builder.append(res.getString(R.string.bloodsugar_decrease_by_insulin,
										format.formatInsulin(entry.getEffectiveCorrection()),
										"-" + format.formatBloodsugarValue(decrease)));
							}
						}
						if (hasCurves) {
							InsulinEffectSummary summary = getEffectSummary();
							float active;
							if (summary == null) {
								active = 0.0f;
							} else {
								active = summary.getCorrectionTotal();
							}
							if (active >= 0.1f) {
								if (builder.length() > 0) {
									builder.append(", ");
								}
								builder.append('+')
										.append(res.getString(R.string.active_insulin,
												getUnitFormat(context).formatInsulin(active),
												res.getString(R.string.insulin_correction)));
							}
						}
						// Same high blood sugar check as for the bolus, against 150 in the stored
						// unit.
						if ((entry.hasBloodSugar() ? entry.getBloodSugar()
								: getCacheHolder(context).getBaseCache().getResult().getClampedLevel()) > 150.0f) {
							builder.append(". ")
									.append(res.getString(R.string.high_bloodsugar_may_require_more_insulin));
						}
						if (builder.length() == 0) {
							BaseUtils.hideView(correctionInfo);
						} else {
							if (correctionInfo == null && form.correctionInsulinFactorStub != null) {
								correctionInfo = (TextView) form.correctionInsulinFactorStub.inflate();
								form.spareLabel5 = correctionInfo;
								correctionInfo.setTypeface(TypefaceCache.getTypeface(context, 2));
							}
							if (correctionInfo != null) {
								correctionInfo.setText(builder.toString());
								BaseUtils.showView(correctionInfo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the basis info label in detailed mode with how long the entered basis insulin acts and
	 * the still-active basis insulin.
	 */
	final void updateBasisInfo() {
		Context context = getActivity();
		if (context != null) {
			EntryForm form = viewHolder;
			DiaryEntry entry = getDiaryEntry();
			if (form.isBound() && entry != null) {
				TextView basisInfo = form.spareLabel3;
				if (!detailedMode) {
					BaseUtils.hideView(basisInfo);
				} else {
					Long2ReferenceAVLTreeMap<List<ActivityImpact>> curves = getCurves();
					boolean hasCurves = curves != null && !curves.isEmpty();
					// The duration is shown only when basis is checked and the entry holds a basal
					// value.
					boolean showDuration = form.useBasis.isChecked() && entry.hasBasal();
					if (!hasCurves && !showDuration) {
						BaseUtils.hideView(basisInfo);
					} else {
						StringBuilder builder = new StringBuilder(256);
						Resources res = context.getResources();
						if (showDuration) {
							Insulin profile = Insulin.getById(context,
									Settings.getInstance(context).getBasisInsulinType());
							if (profile != null) {
								// The entry's weight is used if present, otherwise the latest
								// stored value before the entry time.
								float weight = entry.hasWeight() ? entry.getWeight()
										: DiaryProvider.Diary.getLatestValue(context, entry.getTimeMillis(), 70.0f);
								CurvePoint effect = profile.curvePointAt(entry.getBasal(), weight);
								if (effect != null) {
									// The end of the effect in minutes is rounded to whole hours:
									// 1350 minutes gives 22.5 and Math.round gives 23.
									int hours = Math.round(effect.getEndMinutes() / 60.0f);
									builder.append(res.getString(
											R.string.coach_message_insulin_effectivity_duration_short_for_low_amounts,
											getResources().getQuantityString(R.plurals.hours, hours,
													Integer.valueOf(hours))));
								}
							}
						}
						// Active basis insulin below 0.1 is left out.
						if (hasCurves) {
							InsulinEffectSummary summary = getEffectSummary();
							float active;
							if (summary == null) {
								active = 0.0f;
							} else {
								active = summary.getBasalTotal();
							}
							if (active >= 0.1f) {
								if (builder.length() > 0) {
									builder.append(", ");
								}
								builder.append('+')
										.append(res.getString(R.string.active_insulin,
												getUnitFormat(context).formatInsulin(active),
												res.getString(R.string.insulin_basis)));
							}
						}
						if (builder.length() == 0) {
							BaseUtils.hideView(basisInfo);
						} else {
							if (basisInfo == null && form.basisInformationStub != null) {
								basisInfo = (TextView) form.basisInformationStub.inflate();
								form.spareLabel3 = basisInfo;
								basisInfo.setTypeface(TypefaceCache.getTypeface(context, 2));
							}
							if (basisInfo != null) {
								basisInfo.setText(builder.toString());
								BaseUtils.showView(basisInfo);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the eat-later reminder row, inflating it and wiring its edit and remove buttons on
	 * first use.
	 */
	final void showEatLaterReminder() {
		EntryForm form = viewHolder;
		ViewGroup group = form.spareGroup2;
		TextView text;
		// Buttons are wired only at inflation; later calls just look up the text view again.
		if (group == null) {
			group = (ViewGroup) form.foodEatLaterStub.inflate();
			form.spareGroup2 = group;
			text = (TextView) group.findViewById(android.R.id.text1);
			text.setTypeface(TypefaceCache.getTypefaceWithStyle(getActivity(), 2, text.getTypeface()));
			group.findViewById(R.id.edit_reminder).setOnClickListener(new EatReminderClickListener(this));
			group.findViewById(R.id.remove_reminder).setOnClickListener(new EatReminderRemoveClickListener(this));
		} else {
			text = (TextView) group.findViewById(android.R.id.text1);
		}
		DiaryEntry entry = getDiaryEntry();
		Reminder reminder = getReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED);
		// The text gives the reminder target relative to the entry time at minute resolution.
		// Without a reminder or entry the previous text stays while the row is shown.
		if (reminder != null && entry != null) {
			text.setText(getString(R.string.carbohydrates_planned_to_eat_later,
					DateUtils.getRelativeTimeSpanString(reminder.getTargetTime(), entry.getTimeMillis(),
							DateUtils.MINUTE_IN_MILLIS)));
		}
		group.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as showEatLaterReminder for the delayed insulin reminder row.
	 */
	final void showInjectLaterReminder() {
		EntryForm form = viewHolder;
		ViewGroup group = form.spareGroup1;
		TextView text;
		if (group == null) {
			group = (ViewGroup) form.injectLaterStub.inflate();
			form.spareGroup1 = group;
			text = (TextView) group.findViewById(android.R.id.text1);
			text.setTypeface(TypefaceCache.getTypefaceWithStyle(getActivity(), 2, text.getTypeface()));
			group.findViewById(R.id.edit_reminder).setOnClickListener(new InjectReminderClickListener(this));
			group.findViewById(R.id.remove_reminder).setOnClickListener(new InjectReminderRemoveClickListener(this));
		} else {
			text = (TextView) group.findViewById(android.R.id.text1);
		}
		DiaryEntry entry = getDiaryEntry();
		Reminder reminder = getReminder(ReminderType.INJECT_INSULIN_DELAYED);
		if (reminder != null && entry != null) {
			text.setText(getString(R.string.insulin_planned_to_inject_later,
					DateUtils.getRelativeTimeSpanString(reminder.getTargetTime(), entry.getTimeMillis(),
							DateUtils.MINUTE_IN_MILLIS)));
		}
		group.setVisibility(View.VISIBLE);
	}

	/**
	 * Decides per editable field whether it is shown, enabled or hidden, depending on whether the
	 * pump is active and which insulins are configured, then switches the bolus and correction
	 * icons between pump and pen.
	 */
	public void updateFieldVisibility(@NonNull Context context, @NonNull DiaryEntry entry,
			@NonNull Settings settings, boolean showToasts) {
		EntryForm form = viewHolder;
		if (form.isBound()) {
			DataProvider provider = getIcon(getActivity());
			boolean pump;
			// The pump counts only if feature two is on and the pump is active now.
			if (provider.isFeatureTwoEnabled() && entry.isPumpActiveNow(context)) {
				pump = true;
			} else {
				pump = false;
			}
			// alternateUnits stores the pump flag for updateHints and updateBolusDelayEnabled.
			form.alternateUnits = pump;
			form.updateHints(provider);
			IntIterator iterator = editableFieldIds.iterator();
			while (iterator.hasNext()) {
				int fieldId = iterator.nextInt();
				if (form.hasField(fieldId)) {
					boolean available = isFieldAvailable(fieldId, pump, provider);
					// Configurable fields stay visible and are only disabled, while the others are
					// hidden outright when not available.
					if (isFieldConfigurable(fieldId, pump, provider)) {
						form.setFieldVisibility(fieldId, View.VISIBLE);
						form.setFieldEnabled(fieldId, available);
					} else {
						form.setFieldVisibility(fieldId, toVisibility(available));
					}
					// showToasts lets view creation recompute silently and resume report the
					// missing configuration.
					if (showToasts && !available) {
						showFieldUnavailableToast(fieldId, pump, provider);
					}
				}
			}
			// Pump-only fields get their enabled state from the pump flag last, overriding the
			// pass above.
			IntIterator pumpIterator = pumpOnlyFieldIds.iterator();
			while (pumpIterator.hasNext()) {
				int fieldId = pumpIterator.nextInt();
				if (form.hasField(fieldId)) {
					form.setFieldEnabled(fieldId, pump);
				}
			}
			// The icons come from theme attributes; the TypedArray is recycled right after
			// reading, as the framework requires.
			TypedArray array = context.obtainStyledAttributes(pump
					? new int[] {R.attr.iconInsulinPumpBolus, R.attr.iconInsulinPumpCorrection}
					: new int[] {R.attr.iconInsulinPenBolus, R.attr.iconInsulinPenCorrection});
			Drawable bolusIcon = array.getDrawable(0);
			Drawable correctionIcon = array.getDrawable(1);
			array.recycle();
			ViewCompatFactory.impl.setCompoundDrawables(form.useBolus, bolusIcon, null, null, null);
			ViewCompatFactory.impl.setCompoundDrawables(form.useCorrection, correctionIcon, null, null, null);
			updateBasisRateButton();
		}
	}

	protected static int toVisibility(boolean visible) {
		return visible ? View.VISIBLE : View.GONE;
	}

	/**
	 * Returns whether a field can hold data in the current mode; every field is unavailable while
	 * detached.
	 */
	protected boolean isFieldAvailable(int fieldId, boolean pump, @NonNull DataProvider provider) {
		boolean available = true;
		if (getActivity() == null) {
			available = false;
		} else {
			switch (fieldId) {
			// These ids are always available: measurements, food, blood pressure, sports,
			// symptoms, actions, appointment, comments, measure tag and medications.
			case 0:
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
				break;
			// Bolus (3) needs the pen setting read by getSettingFirst without a pump, or the one
			// read by getSettingFourth with a pump, to be zero or more.
			case 3:
				if (!pump && provider.getSettingFirst() >= 0L || pump && provider.getSettingFourth() >= 0L) {
					break;
				}
				available = false;
				break;
			// Correction (4) also needs feature one; it then uses getSettingSecond without a pump
			// and getSettingFourth with one.
			case 4:
				if (provider.isFeatureOneEnabled() && (!pump && provider.getSettingSecond() >= 0L
						|| pump && provider.getSettingFourth() >= 0L)) {
					break;
				}
				available = false;
				break;
			// Bolus delay (5) exists only with an active pump.
			case 5:
				available = pump;
				break;
			// Basis (6) needs getSettingThird to be zero or more and is never available with a
			// pump.
			case 6:
				if (provider.getSettingThird() >= 0L && !pump) {
					break;
				}
				available = false;
				break;
			case 14:
			case 15:
				available = pump;
				break;
			// Unknown ids are never available.
			default:
				available = false;
				break;
			}
		}
		return available;
	}

	/**
	 * Configurable fields stay visible while unavailable: bolus always, correction when feature
	 * one is on and basis without a pump. Every other field is hidden instead.
	 */
	protected static boolean isFieldConfigurable(int fieldId, boolean pump, @NonNull DataProvider provider) {
		boolean configurable = true;
		switch (fieldId) {
		case 3:
			break;
		case 4:
			configurable = provider.isFeatureOneEnabled();
			break;
		case 6:
			if (pump) {
				configurable = false;
			}
			break;
		default:
			configurable = false;
			break;
		}
		return configurable;
	}

	/**
	 * Shows why a field is unavailable. Only bolus, correction (with feature one) and basis
	 * (without a pump) produce a toast; other ids stay silent.
	 */
	protected void showFieldUnavailableToast(int fieldId, boolean pump, @NonNull DataProvider provider) {
		int pumpMessage = R.string.toast_no_pump_insulin_configured;
		FragmentActivity activity = getActivity();
		DiaryEntry entry = getDiaryEntry();
		if (activity != null && entry != null) {
			switch (fieldId) {
			case 3:
				Toast.makeText(activity,
						!pump ? R.string.toast_no_bolus_insulin_configured : pumpMessage, Toast.LENGTH_LONG)
						.show();
				break;
			case 4:
				if (provider.isFeatureOneEnabled()) {
					Toast.makeText(activity,
							!pump ? R.string.toast_no_correction_insulin_configured : pumpMessage,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 6:
				if (!pump) {
					Toast.makeText(activity,
							R.string.toast_no_basis_insulin_configured, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The host is the parent fragment, and only if it is an EditDiaryEntryFragment2; otherwise
	 * null.
	 */
	@Nullable
	public EditDiaryEntryFragment2 getEntryHost() {
		Fragment parentFragment = getParentFragment();
		return parentFragment instanceof EditDiaryEntryFragment2
				? (EditDiaryEntryFragment2) parentFragment
				: null;
	}

	@Nullable
	public DiaryEntry getDiaryEntry() {
		EditDiaryEntryFragment2 host = getEntryHost();
		return host == null ? null : host.selectDefaultPage();
	}

	@Override
	public int getCount() {
		return 0;
	}

	/**
	 * Constant key reported to the application in onStart.
	 */
	@Override
	public String getCacheKey() {
		return "Edit diary entry";
	}

	/**
	 * Is the chart visible?
	 * 
	 * @return the chart state
	 */
	public boolean isGraphVisible() {
		// Requires the chart container to be bound; a null container throws.
		return viewHolder.bloodsugarChart.getVisibility() == View.VISIBLE;
	}

	/**
	 * Is the detailed mode (additional information and charts) enabled?
	 * 
	 * @return <code>true</code> if it is, <code>false</code> otherwise
	 */
	public boolean isDetailedMode() {
		return detailedMode;
	}

	/**
	 * Get the chart container.
	 * 
	 * @return the {@link FrameLayout} holding the chart view
	 */
	public FrameLayout getGraphContainer() {
		return viewHolder.bloodsugarChart;
	}

	/**
	 * Was blood sugar measured?
	 * 
	 * @return <code>true</code> when the blood sugar indicator is checked
	 */
	public boolean isBloodsugarMeasured() {
		return viewHolder.useBloodsugar.isChecked();
	}

	/**
	 * Get the measured blood sugar value in the stored unit.
	 * 
	 * @param provider
	 *            the provider to use for the unit conversion
	 * 
	 * @return the blood sugar value or -1 if there was no measurement
	 */
	public int getBloodsugarStored(@NonNull DataProvider provider) {
		// Parses the field only while blood sugar is checked; empty or unparsable input falls back
		// to -1.
		float result = -1.0f;
		if (viewHolder.useBloodsugar != null && viewHolder.useBloodsugar.isChecked()) {
			result = NumberParser.parseFloat(viewHolder.bloodsugar, -1.0f);
		}
		// A negative result stays -1; otherwise the display value is converted to the stored unit
		// and rounded.
		return result < 0.0f ? -1 : (int) Math.round(UnitConverter.toStoredBloodsugarUnit(provider, result));
	}

	/**
	 * Get the measured ketones value.
	 * 
	 * @return the ketones value or -1 if there was no measurement
	 */
	public float getKetones() {
		// Returns the typed ketones, or -1 when unchecked or unparsable.
		return viewHolder.useKetones != null && viewHolder.useKetones.isChecked()
				? NumberParser.parseFloat(viewHolder.ketones, -1.0f)
				: -1.0f;
	}

	/**
	 * Delegates to the form's own notion of filled.
	 */
	public boolean isFormFilled() {
		return viewHolder.hasData();
	}

	/**
	 * Was blood sugar measured and a value entered?
	 * 
	 * @return <code>true</code> when the blood sugar indicator is checked and a positive value
	 *         was entered, <code>false</code> otherwise
	 */
	public boolean hasBloodsugarValue() {
		// A zero value does not count, since the parsed value must be above 0.
		EntryForm form = viewHolder;
		return form.useBloodsugar != null && form.useBloodsugar.isChecked()
				&& NumberParser.parseFloat(form.bloodsugar.getText(), -1.0f) > 0.0f;
	}

	/**
	 * Was a bolus entered?
	 * 
	 * @return <code>true</code> when the bolus indicator is checked and a positive value was
	 *         entered, <code>false</code> otherwise
	 */
	public boolean hasBolusInputValue() {
		EntryForm form = viewHolder;
		return form.useBolus != null && form.useBolus.isChecked()
				&& NumberParser.parseFloat(form.bolus.getText(), -1.0f) > 0.0f;
	}

	/**
	 * Was a correction entered?
	 * 
	 * @return <code>true</code> when the correction indicator is checked and a positive value
	 *         was entered, <code>false</code> otherwise
	 */
	public boolean hasCorrectionValue() {
		EntryForm form = viewHolder;
		return form.useCorrection != null && form.useCorrection.isChecked()
				&& NumberParser.parseFloat(form.correction.getText(), -1.0f) > 0.0f;
	}

	/**
	 * Was basis insulin entered?
	 * 
	 * @return <code>true</code> when the basis indicator is checked and a positive value was
	 *         entered, <code>false</code> otherwise
	 */
	public boolean hasBasalValue() {
		EntryForm form = viewHolder;
		return form.useBasis != null && form.useBasis.isChecked()
				&& NumberParser.parseFloat(form.basis.getText(), -1.0f) > 0.0f;
	}

	/**
	 * Get the list of pending instructions.
	 * 
	 * @return the current list of instructions
	 */
	@NonNull
	public List<Instruction> getPendingInstructions() {
		return pendingInstructions;
	}

	/**
	 * Returns whether the form already fulfils an instruction. Every case reads the views, not the
	 * entry, and an unbound form never satisfies anything.
	 */
	public boolean isInstructionSatisfied(@NonNull Instruction instruction) {
		boolean satisfied = false;
		EntryForm form = viewHolder;
		if (form.isBound()) {
			switch (instruction.getType()) {
			// Compares the entered amount in grams with the payload total or the instruction
			// value, allowing half a display unit converted to grams. With amounts already in
			// grams, an instruction of 45 accepts 44.5 to 45.5.
			case EAT_CARBOHYDRATES: {
				Editable value = form.food.getText();
				if (form.useFood.isChecked() && !TextUtils.isEmpty(value)) {
					float amount = NumberParser.parseFloat(value, 0.0f);
					DataProvider provider = getIcon(getActivity());
					CarbohydratesUnit type = provider.getCarbohydratesUnit();
					UnitSystem unitSystem = provider.getPrimarySettings();
					float carbohydrates = (float) UnitConversions.carbohydrateUnitsToGrams(amount, type,
							unitSystem);
					// allow error
					float error = (float) UnitConversions.carbohydrateUnitsToGrams(0.5, type,
							unitSystem);
					satisfied = (instruction.getPayload() instanceof CarbohydrateIntakeData
							? Math.abs(((CarbohydrateIntakeData) instruction.getPayload())
									.getTotalCarbohydrates() - carbohydrates)
							: Math.abs(instruction.getValue() - carbohydrates)) <= error;
				}
				break;
			}

			// Satisfied when no food is entered, the amount is zero, or an eat-later reminder
			// exists.
			case EAT_LATER: {
				Editable value = form.food.getText();
				satisfied = !form.useFood.isChecked()
						|| NumberParser.parseFloat(value, 0.0f) == 0.0f
						|| hasReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED);
				break;
			}

			// Unsatisfied only when a non-zero bolus or correction is entered without an
			// inject-later reminder.
			case INJECT_LATER: {
				Editable bolus = form.bolus.getText();
				Editable correction = form.correction.getText();
				satisfied = !((form.useBolus.isChecked() && !TextUtils.isEmpty(bolus)
						&& NumberParser.parseFloat(bolus, 0.0f) != 0.0f
						|| form.useCorrection.isChecked() && !TextUtils.isEmpty(correction)
								&& NumberParser.parseFloat(correction, 0.0f) != 0.0f)
						&& !hasReminder(ReminderType.INJECT_INSULIN_DELAYED));
				break;
			}

			// Satisfied once sports are unchecked, matching what followInstruction does for this
			// type.
			case DO_SPORTS_LATER:
				satisfied = !form.useSports.isChecked();
				break;

			// Insulin amounts must match within 0.5 units. An instruction carrying an
			// InsulinInjectionData payload is never satisfied by this field.
			case INJECT_BASIS_INSULIN: {
				Editable value = form.basis.getText();
				if (form.useBasis.isChecked() && !TextUtils.isEmpty(value)
						&& !(instruction.getPayload() instanceof InsulinInjectionData)) {
					satisfied = Math.abs(instruction.getValue() - NumberParser.parseFloat(value, 0.0f)) <= 0.5f;
				}
				break;
			}

			case INJECT_BOLUS_INSULIN: {
				Editable value = form.bolus.getText();
				if (form.useBolus.isChecked() && !TextUtils.isEmpty(value)
						&& !(instruction.getPayload() instanceof InsulinInjectionData)) {
					satisfied = Math.abs(instruction.getValue() - NumberParser.parseFloat(value, 0.0f)) <= 0.5f;
				}
				break;
			}

			case INJECT_CORRECTION_INSULIN: {
				Editable value = form.correction.getText();
				if (form.useCorrection.isChecked() && !TextUtils.isEmpty(value)
						&& !(instruction.getPayload() instanceof InsulinInjectionData)) {
					satisfied = Math.abs(instruction.getValue() - NumberParser.parseFloat(value, 0.0f)) <= 0.5f;
				}
				break;
			}

			// Any positive blood sugar value satisfies the instruction.
			case MEASURE_BLOODSUGAR: {
				Editable value = form.bloodsugar.getText();
				satisfied = form.useBloodsugar.isChecked() && NumberParser.parseFloat(value, -1.0f) > 0.0f;
				break;
			}

			// Ketones and weight only need some text in a checked field.
			case MEASURE_KETONES: {
				Editable value = form.ketones.getText();
				satisfied = form.useKetones.isChecked() && !TextUtils.isEmpty(value);
				break;
			}

			case MEASURE_WEIGHT: {
				Editable value = form.weight.getText();
				satisfied = form.useWeight.isChecked() && !TextUtils.isEmpty(value);
				break;
			}

			// Satisfied when actions are checked and the host's entry contains the requested
			// action.
			case ADD_ACTION: {
				EditDiaryEntryFragment2 host = getEntryHost();
				satisfied = form.useActions.isChecked() && host != null && instruction != null
						&& host.selectDefaultPage().containsAction(instruction.getAction());
				break;
			}

			// Configuration instructions cannot be satisfied from the form and stay pending.
			case CONFIGURE_INSULIN_TYPES:
			case CONFIGURE_PUMP_INSULIN_TYPE:
				break;

			// Every type must be covered above; an unknown type is treated as a programming error.
			default:
				throw new IllegalArgumentException(
						"Unexpected instruction type  " + instruction.getType());
			}
		}
		return satisfied;
	}

	/**
	 * Writes date and time to the views when they differ from lastEntry, and updates lastEntry's
	 * date as well so the shown state keeps matching the views.
	 */
	public void updateDateTime(@NonNull Date date) {
		DiaryEntry entry = lastEntry;
		// Without a lastEntry the views are always rewritten.
		if (entry == null || !entry.getDate().equals(date)) {
			FragmentActivity activity = getActivity();
			EntryForm form = viewHolder;
			if (form.date != null && form.time != null) {
				form.date.setText(DateFormat.getLongDateFormat(activity).format(date));
				form.time.setText(DateFormat.getTimeFormat(activity).format(date));
				if (entry != null) {
					entry.setDate(date);
				}
			}
		}
	}

	/**
	 * Determine the ids of the fields that differ between two entries.
	 * 
	 * @param oldEntry
	 *            the previously shown entry, or <code>null</code> to mark all fields as changed
	 * @param newEntry
	 *            the entry to show
	 * @return the set of changed field ids
	 */
	@NonNull
	protected static IntSet diffFields(@Nullable DiaryEntry oldEntry, @NonNull DiaryEntry newEntry) {
		// Collects the ids whose values differ between the two entries; each id matches the
		// numbering used by applyFieldValue.
		IntSet changedFields = new IntAVLTreeSet();
		// Without a previous entry every id from 0 to 18 counts as changed, so applyEntry fills
		// the whole form.
		if (oldEntry == null) {
			changedFields.add(0);
			changedFields.add(1);
			changedFields.add(2);
			changedFields.add(3);
			changedFields.add(4);
			changedFields.add(5);
			changedFields.add(6);
			changedFields.add(7);
			changedFields.add(8);
			changedFields.add(9);
			changedFields.add(10);
			changedFields.add(11);
			changedFields.add(12);
			changedFields.add(13);
			changedFields.add(14);
			changedFields.add(15);
			changedFields.add(16);
			changedFields.add(17);
			changedFields.add(18);
		} else {
			// Paired values are grouped under one id: bolus with pump bolus, correction with pump
			// correction, the delay with its percentage, systolic with diastolic and the sports
			// type with its duration.
			if (oldEntry.getBloodSugar() != newEntry.getBloodSugar()) {
				changedFields.add(0);
			}
			if (oldEntry.getKetones() != newEntry.getKetones()) {
				changedFields.add(1);
			}
			if (oldEntry.getCarbs() != newEntry.getCarbs()) {
				changedFields.add(2);
			}
			if (oldEntry.getBolus() != newEntry.getBolus()
					|| oldEntry.getPumpBolus() != newEntry.getPumpBolus()) {
				changedFields.add(3);
			}
			if (oldEntry.getCorrection() != newEntry.getCorrection()
					|| oldEntry.getPumpCorrection() != newEntry.getPumpCorrection()) {
				changedFields.add(4);
			}
			if (oldEntry.getPumpDelay() != newEntry.getPumpDelay()
					|| oldEntry.getPumpDelayedPercentage() != newEntry.getPumpDelayedPercentage()) {
				changedFields.add(5);
			}
			if (oldEntry.getBasal() != newEntry.getBasal()) {
				changedFields.add(6);
			}
			if (oldEntry.getBloodPressureSys() != newEntry.getBloodPressureSys()
					|| oldEntry.getBloodPressureDia() != newEntry.getBloodPressureDia()) {
				changedFields.add(7);
			}
			if (oldEntry.getPulse() != newEntry.getPulse()) {
				changedFields.add(8);
			}
			if (oldEntry.getWeight() != newEntry.getWeight()) {
				changedFields.add(9);
			}
			if (oldEntry.getSports() != newEntry.getSports()
					|| oldEntry.getSportsDuration() != newEntry.getSportsDuration()) {
				changedFields.add(10);
			}
			// Sets and lists are compared with equals, treating two nulls as equal.
			if (oldEntry.getSymptoms() != null ? !oldEntry.getSymptoms()
					.equals(newEntry.getSymptoms()) : newEntry.getSymptoms() != null) {
				changedFields.add(11);
			}
			if (oldEntry.getActions() != null ? !oldEntry.getActions()
					.equals(newEntry.getActions()) : newEntry.getActions() != null) {
				changedFields.add(12);
			}
			// The temporary basis rate compares kind, minutes, thousandths and kind-or-zero under
			// id 14. Ids 13 and 15 appear only in the null case; appointment and basis rate live
			// on the host and applyEntry sets them every time.
			if (oldEntry.getPumpTempRateKind() != newEntry.getPumpTempRateKind()
					|| oldEntry.getPumpTempRateMinutes() != newEntry.getPumpTempRateMinutes()
					|| oldEntry.getPumpTempRateThousandths() != newEntry.getPumpTempRateThousandths()
					|| oldEntry.getPumpTempRateKindOrZero() != newEntry.getPumpTempRateKindOrZero()) {
				changedFields.add(14);
			}
			if (!TextUtils.equals(oldEntry.getComment(), newEntry.getComment())) {
				changedFields.add(16);
			}
			if (oldEntry.getMeasureTag() != newEntry.getMeasureTag()) {
				changedFields.add(17);
			}
			if (oldEntry.getMedications() != null ? !oldEntry.getMedications()
					.equals(newEntry.getMedications()) : newEntry.getMedications() != null) {
				changedFields.add(18);
			}
		}
		return changedFields;
	}

	/**
	 * Applies the changed fields of the entry to the views.
	 * 
	 * @param entry
	 *            the entry to show
	 */
	public void applyEntry(@Nullable DiaryEntry entry) {
		// Writes the entry to the views, restricted to fields diffFields reports as changed. It
		// runs only while attached and bound, then refreshes all info texts and keeps a copy of
		// the entry as the new baseline.
		if (entry != null) {
			// An entry equal to lastEntry changes nothing, and the whole update, including the
			// info refresh, is skipped.
			IntSet changedFields = diffFields(lastEntry, entry);
			if (!changedFields.isEmpty()) {
				EntryForm form = viewHolder;
				Context context = getActivity();
				if (context != null && form.isBound()) {
					// Called before lastEntry is replaced, so updateDateTime still compares
					// against the previous baseline.
					updateDateTime(entry.getDate());
					DataProvider provider = getIcon(getActivity());

					// Every setText and setChecked below runs under the guard so none of them is
					// taken as user input or written back into the entry.
					boolean wasSuppressed = suppressListeners;
					suppressListeners = true;

					ExtUnitFormat formatter = getUnitFormat(context);
					if (entry.hasBloodSugar()) {
						if (changedFields.contains(0)) {
							form.bloodsugar.setText(formatter.formatDecimal(UnitConverter
									.toDisplayUnit(provider, entry.getBloodSugar()), 1));
							form.useBloodsugar.setChecked(true);
						}
						// A missing measure tag is derived from the meal tag and stored in the
						// entry, which changes the entry while it is being shown.
						if (changedFields.contains(17)) {
							int measureTag;
							if (entry.hasMeasureTag()) {
								measureTag = entry.getMeasureTag();
							} else {
								measureTag = entry.getMealTag(context, entry.getTimeMillis());
								entry.setMeasureTag(Integer.valueOf(measureTag));
							}
							showMeasureTag(measureTag);
						}
					}
					if (entry.hasKetones() && changedFields.contains(1)) {
						form.ketones.setText(formatter.formatDecimal((double) entry.getKetones(), 1));
						form.useKetones.setChecked(true);
					}
					// Pen values are preferred over pump values for bolus and correction.
					if ((entry.hasBolus() || entry.hasPumpBolus()) && changedFields.contains(3)) {
						form.bolus.setText(formatter.formatDecimal(entry.hasBolus()
								? (double) entry.getBolus() : entry.getPumpBolus(), 1));
						form.useBolus.setChecked(true);
					}
					if ((entry.hasCorrection() || entry.hasPumpCorrection()) && changedFields.contains(4)) {
						form.correction.setText(formatter.formatDecimal(entry.hasCorrection()
								? (double) entry.getCorrection() : entry.getPumpCorrection(), 1));
						form.useCorrection.setChecked(true);
					}
					if (entry.hasBasal() && changedFields.contains(6)) {
						form.basis.setText(formatter.formatDecimal((double) entry.getBasal(), 1));
						form.useBasis.setChecked(true);
					}
					// Food is the one field cleared when its value is absent; for the other fields
					// a missing value leaves the view unchanged.
					if (entry.hasAnyCarbs()) {
						if (changedFields.contains(2)) {
							form.food.setText(formatter.formatDecimal(
									UnitConverter.toDisplayUnit(provider, entry.getCarbs()), 1));
							form.useFood.setChecked(true);
						}
					} else {
						form.food.setText(null);
						form.useFood.setChecked(false);
					}
					if (entry.hasBloodPressure() && changedFields.contains(7)) {
						form.bloodPressureSys.setText(Integer.toString(entry.getBloodPressureSys()));
						form.bloodPressureDia.setText(Integer.toString(entry.getBloodPressureDia()));
						form.useBloodPressure.setChecked(true);
					}
					if (entry.hasPulse() && changedFields.contains(8)) {
						form.pulse.setText(Integer.toString(entry.getPulse()));
						form.usePulse.setChecked(true);
					}
					// SI weights are shown in kilograms with one decimal; other unit systems
					// receive grams (kg × 1000, so 70 kg gives 70000) and format with their own
					// weight units.
					if (entry.hasWeight() && changedFields.contains(9)) {
						UnitSystem unitSystem = provider.getPrimarySettings();
						if (unitSystem == UnitSystem.SI) {
							form.weight.setText(formatter.formatDecimal((double) entry.getWeight(), 1));
							form.useWeight.setChecked(true);
						} else {
							PoundWeight weight = PoundWeight.ofValue(entry.getWeight() * 1000.0f,
									unitSystem);
							form.weight.setText(weight.format(context,
									unitSystem.getBaseWeightUnit(),
									unitSystem.getCommonWeightUnits()));
							form.useWeight.setChecked(true);
						}
					}
					// Sports info is posted whenever the sports field changed, including when
					// sports were removed.
					if (changedFields.contains(10)) {
						if (entry.hasSports()) {
							form.useSports.setChecked(true);
						}
						postSportsInfo();
					}
					if (entry.hasSymptoms() && changedFields.contains(11)) {
						form.useSymptoms.setChecked(true);
						onEntryChanged(entry);
					}
					if (entry.hasActions() && changedFields.contains(12)) {
						form.useActions.setChecked(true);
						updateActionsView(entry);
					}
					if (entry.hasPumpDelay() && changedFields.contains(5)) {
						form.useBolusDelay.setChecked(true);
						updateBolusDelayView(entry);
					}
					if (entry.hasPumpTempRate() && changedFields.contains(14)) {
						form.useTemporaryBasisRateChange.setChecked(true);
						updateBasisRateChangeView(entry);
					}
					if (entry.hasMedications() && changedFields.contains(18)) {
						setMedicaments(entry.getMedications());
						form.useMedicaments.setChecked(true);
					}
					if (entry.hasComment() && changedFields.contains(16)) {
						form.comments.setText(entry.getComment());
						form.useComments.setChecked(true);
					}
					// Host-level data such as basis rate, appointment and guess hint is re-applied
					// on every call, because diffFields does not compare it for an existing
					// baseline.
					EditDiaryEntryFragment2 host = getEntryHost();
					if (host != null) {
						form.useBasisRateChange.setChecked(host.hasBasisRate());
						updateBasisRateView(host.getBasisRate());
						form.useAppointment.setChecked(host.hasAppointment());
						updateAppointmentView(host.getAppointment());
						if (host.getGuessedBloodsugar() > 0) {
							form.bloodsugar.setHint(context.getString(R.string.guessed_x,
									formatter.formatIntDefault(host.getGuessedBloodsugar())));
						}
					}
					// The previous guard is restored before updateAllInfo so its posted runnables
					// run under the caller's state.
					suppressListeners = wasSuppressed;
					updateAllInfo();
					// A copy, so later edits to the live entry show up as differences on the next
					// call.
					lastEntry = entry.copy();
				}
			}
		}
	}

	/**
	 * Store the values of all input fields into the provided {@link DiaryEntry}.
	 * 
	 * @param entry
	 *            the entry to update, may not be null
	 * @param host
	 *            the {@link EditDiaryEntryFragment2} of this call
	 */
	public void updateEntryFields(@NonNull DiaryEntry entry, @NonNull EditDiaryEntryFragment2 host) {
		// Writes every bound input into the given entry, in the same way each field is committed
		// after editing.
		EntryForm form = viewHolder;
		// useBloodsugar serves as the marker that the edit content has been inflated and bound.
		if (isAdded() && form.useBloodsugar != null) {
			applyFieldValue(form.bloodsugar, entry, host);
			applyFieldValue(form.spareSpinner, entry, host);
			applyFieldValue(form.ketones, entry, host);
			applyFieldValue(form.bolus, entry, host);
			applyFieldValue(form.correction, entry, host);
			applyFieldValue(form.basis, entry, host);
			applyFieldValue(form.food, entry, host);
			applyFieldValue(form.bloodPressureSys, entry, host);
			applyFieldValue(form.bloodPressureDia, entry, host);
			applyFieldValue(form.pulse, entry, host);
			applyFieldValue(form.weight, entry, host);
			applyFieldValue(form.comments, entry, host);
		}
	}

	/**
	 * Writes one view into the entry, picking the field by the integer in its R.id.field tag;
	 * views without such a tag are ignored.
	 */
	private void applyFieldValue(@Nullable View field, @NonNull DiaryEntry entry,
			@NonNull EditDiaryEntryFragment2 host) {
		EntryForm form = viewHolder;
		if (isAdded() && form.isBound() && field != null) {
			// The tag is the same field id that diffFields and getFieldForButton use.
			Object tag = field.getTag(R.id.field);
			if (tag instanceof Integer) {
				int fieldId = (Integer) tag;
				DataProvider provider = getIcon(getActivity());
				switch (fieldId) {
				// The blood sugar guess is updated only when the stored value actually changed,
				// with the null check done in both directions.
				case 0: {
					Integer previous = entry.getBloodSugarOrNull();
					if (form.useBloodsugar.isChecked()) {
						entry.setBloodSugar(TextUtils.isEmpty(form.bloodsugar.getText()) ? null
								: Integer.valueOf(getBloodsugarStored(provider)));
					} else {
						entry.setBloodSugar((Integer) null);
					}
					Integer measurement = entry.getBloodSugarOrNull();
					if (measurement != null && !measurement.equals(previous)
							|| previous != null && !previous.equals(measurement)) {
						updateBloodsugarGuess(entry, measurement, previous);
					}
					break;
				}

				case 1:
					entry.setKetones(form.useKetones.isChecked()
							? NumberParser.parseFloatOrNull(form.ketones)
							: (Float) null);
					break;

				// When the host has foods, the food field is disabled and its text is not parsed,
				// so the carbohydrates come from the food list.
				case 2:
					if (form.useFood.isChecked()) {
						boolean hasFoods = host.ensureAdapter();
						form.food.setEnabled(!hasFoods);
						setFoodInfoVisible(hasFoods);
						setEatLaterVisible(hasReminder(ReminderType.EAT_CARBOHYDRATES_DELAYED));
						if (!hasFoods) {
							// A manually typed amount is stored entirely as medium GI after
							// conversion to the stored unit and rounding; empty or invalid text
							// (-1) clears all three parts.
							float carbohydrates = NumberParser.parseFloat(form.food, -1.0f);
							if (carbohydrates < 0.0f) {
								entry.setCarbsLowGi((Integer) null);
								entry.setCarbsMediumGi((Integer) null);
								entry.setCarbsHighGi((Integer) null);
							} else {
								entry.setCarbsLowGi((Integer) null);
								entry.setCarbsMediumGi(Integer.valueOf((int) Math
										.round(UnitConverter.toStoredUnit(provider, carbohydrates))));
								entry.setCarbsHighGi((Integer) null);
							}
						}
					} else {
						// Unchecking food clears all carbohydrates, enables the field and clears
						// the host's foods.
						entry.setCarbsLowGi((Integer) null);
						entry.setCarbsMediumGi((Integer) null);
						entry.setCarbsHighGi((Integer) null);
						form.food.setEnabled(true);
						hideOptionalView(form.spareLabel4);
						host.updateFoods(null, false, this);
					}
					break;

				// Unchecking bolus clears both the pen and pump values; the inject-later row stays
				// while a correction remains.
				case 3:
					if (form.useBolus.isChecked()) {
						entry.setBolus(NumberParser.parseFloatOrNull(form.bolus));
						setInjectLaterVisible(hasReminder(ReminderType.INJECT_INSULIN_DELAYED));
					} else {
						entry.setBolus((Float) null);
						entry.setPumpBolus((Float) null);
						// The inject-later row is shared by bolus and correction, so it hides only
						// when neither holds a value.
						if (!entry.hasCorrection() && !entry.hasPumpCorrection()) {
							hideOptionalView(form.spareGroup1);
						}
					}
					break;

				case 4:
					if (form.useCorrection.isChecked()) {
						entry.setCorrection(NumberParser.parseFloatOrNull(form.correction.getText()));
						setInjectLaterVisible(hasReminder(ReminderType.INJECT_INSULIN_DELAYED));
					} else {
						entry.setCorrection((Float) null);
						entry.setPumpCorrection((Float) null);
						if (!entry.hasBolus() && !entry.hasPumpBolus()) {
							hideOptionalView(form.spareGroup1);
						}
					}
					break;

				// The delay values are set by the picker; this case only clears them when
				// unchecked.
				case 5:
					if (!form.useBolusDelay.isChecked()) {
						entry.setPumpDelay((Integer) null);
						entry.setPumpDelayedPercentage((Integer) null);
					}
					break;

				case 6:
					if (form.useBasis.isChecked()) {
						entry.setBasal(NumberParser.parseFloatOrNull(form.basis.getText()));
					} else {
						entry.setBasal((Float) null);
					}
					break;

				case 7:
					if (form.useBloodPressure.isChecked()) {
						entry.setBloodPressureSys(NumberParser.parseInteger(form.bloodPressureSys));
						entry.setBloodPressureDia(NumberParser.parseInteger(form.bloodPressureDia));
					} else {
						entry.setBloodPressureSys((Integer) null);
						entry.setBloodPressureDia((Integer) null);
					}
					break;

				case 8:
					entry.setPulse(form.usePulse.isChecked() ? NumberParser.parseInteger(form.pulse)
							: (Integer) null);
					break;

				// Without a WeightInputFilter in non-SI mode the stored weight stays unchanged.
				case 9:
					if (!form.useWeight.isChecked()) {
						entry.setWeight((Float) null);
					} else if (provider.getPrimarySettings() == UnitSystem.SI) {
						entry.setWeight(NumberParser.parseFloatOrNull(form.weight));
					} else {
						WeightInputFilter filter = form.findWeightFilter();
						if (filter != null) {
							if (TextUtils.isEmpty(form.weight.getText())) {
								entry.setWeight((Float) null);
							} else {
								// The filter parses the text into grams, and dividing by 1000
								// stores kilograms: 70000 g gives 70.0.
								entry.setWeight(Float.valueOf((float) (filter.parseWeight(form.weight.getText()
										.toString()).getTotalGrams() / 1000.0)));
							}
						}
					}
					break;

				case 10:
					if (!form.useSports.isChecked()) {
						entry.setSports((SportType) null);
					}
					break;

				case 11:
					if (!form.useSymptoms.isChecked()) {
						entry.setSymptoms((EnumSet) null);
					}
					break;

				case 13:
					if (!form.useAppointment.isChecked()) {
						host.setAppointment((DiaryProvider.Diary.Appointment) null);
					}
					break;

				case 14:
					if (!form.useTemporaryBasisRateChange.isChecked()) {
						entry.clearPumpTempRate();
					}
					break;

				case 15:
					if (!form.useBasisRateChange.isChecked()) {
						host.setBasisRate((BasisRate) null);
					}
					break;

				// The second assignment decides the stored comment: empty text or an unchecked box
				// is stored as null.
				case 16:
					entry.setComment(form.useComments.isChecked() ? form.comments.getText().toString()
							: null);
					if (form.useComments.isChecked()) {
						CharSequence text = form.comments.getText();
						entry.setComment(!TextUtils.isEmpty(text) ? text.toString() : null);
					} else {
						entry.setComment((String) null);
					}
					break;

				// The spinner position is stored as the measure tag only while blood sugar is
				// checked.
				case 17:
					entry.setMeasureTag(form.useBloodsugar.isChecked()
							? Integer.valueOf(form.spareSpinner.getSelectedItemPosition())
							: (Integer) null);
					break;

				case 18:
					if (!form.useMedicaments.isChecked()) {
						entry.setMedications((List) null);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Checks the button, moves the focus to the field, selects all contained text and shows the
	 * keyboard.
	 * 
	 * @param button
	 *            the button to check
	 * @param field
	 *            the associated input field
	 * @param value
	 *            the optional value to set to the field, will uncheck the button when null
	 */
	protected static void setCheckedValue(@NonNull Checkable button, @NonNull EditText field,
			@Nullable Object value) {
		// A null value unchecks without touching the field; focus and keyboard follow only when a
		// value, or NoValue, is given.
		if (value == null) {
			button.setChecked(false);
		} else {
			button.setChecked(true);
			// NoValue checks and focuses the field but leaves its text.
			if (!(value instanceof NoValue)) {
				// Locale number format with at most one fraction digit, so 12.0f shows as "12".
				NumberFormat format = NumberFormat.getNumberInstance();
				format.setMaximumFractionDigits(1);
				field.setText(format.format(value));
			}
			// All text is selected so the next keystroke replaces the value.
			field.selectAll();
			field.requestFocus();
			KeyboardUtils.showKeyboard(field);
		}
	}

	/**
	 * Shows or hides the input fields, stashing their inputs if not visible
	 * 
	 * @param parent
	 *            the view wrapping the input field, as well as any additional information
	 * @param visible
	 *            the view state to apply
	 */
	protected static void setFocusState(@NonNull View parent, boolean visible) {
		// For a group, the first child that is an EditText gets focus, restored text, full
		// selection and the keyboard, while later EditText children are only restored or stashed.
		if (parent instanceof ViewGroup) {
			int count = ((ViewGroup) parent).getChildCount();
			if (count > 0) {
				// Only the first child is considered for focus; a group whose first child is not
				// an EditText receives no focus.
				View view = ((ViewGroup) parent).getChildAt(0);
				if (view instanceof EditText) {
					if (visible) {
						view.requestFocus(View.FOCUS_RIGHT);
						Editable textField = restoreText((EditText) view);
						if (textField != null) {
							Selection.selectAll(textField);
						}
						KeyboardUtils.showKeyboard(view);
					} else {
						stashText((EditText) view);
					}
				}
				// Later children, such as the second blood pressure field, share the same stash
				// and restore.
				for (int i = 1; i < count; i++) {
					View child = ((ViewGroup) parent).getChildAt(i);
					if (child instanceof EditText) {
						if (visible) {
							restoreText((EditText) child);
						} else {
							stashText((EditText) child);
						}
					}
				}
			}
		} else {
			// A single view is focused even if it is not an EditText, but only an EditText gets
			// its text restored.
			if (visible) {
				parent.requestFocus(View.FOCUS_RIGHT);
				if (parent instanceof EditText) {
					Editable textField = restoreText((EditText) parent);
					if (textField != null) {
						Selection.selectAll(textField);
					}
					KeyboardUtils.showKeyboard(parent);
				}
			} else if (parent instanceof EditText) {
				stashText((EditText) parent);
			}
		}
	}

	/**
	 * Remove the content of the field and set it in the tag
	 * 
	 * @param field
	 *            the field to modify
	 */
	protected static void stashText(@NonNull EditText field) {
		// Stores the Editable returned by getText under R.id.tag_last_edit_text before the text is
		// cleared, so restoreText can bring it back when the box is checked again.
		field.setTag(R.id.tag_last_edit_text, field.getText());
		field.setText(null);
		field.clearFocus();
	}

	/**
	 * Restore the content of the field from the tag
	 * 
	 * @param field
	 *            the field to modify
	 * @return the restored {@link Editable}, or the current one as a fallback
	 */
	protected static Editable restoreText(@NonNull EditText field) {
		// Brings back the stashed text; empty stashed text is not reapplied, and without a stash
		// the current text is returned.
		Object oldText = field.getTag(R.id.tag_last_edit_text);
		Editable text;
		if (oldText instanceof Editable) {
			text = (Editable) oldText;
			// The tag is not cleared, so later restores may reapply the same stored Editable.
			if (!TextUtils.isEmpty(text)) {
				field.setText(text);
			}
		} else {
			text = field.getText();
		}
		return text;
	}

	/**
	 * Register as listener and set the typeface.
	 * 
	 * @param checked
	 *            the {@link CompoundButton} to bind to this fragment
	 * @param field
	 *            the related view or <code>null</code> if there is none
	 */
	private void setupCheckedListener(@NonNull CompoundButton checked, View field) {
		// Every box and its related text field get the shared typeface. The food box also decides
		// here whether the food information label is visible.
		Typeface typeface = TypefaceCache.getTypeface(getActivity(), 2);
		checked.setTypeface(typeface);
		if (field instanceof TextView) {
			((TextView) field).setTypeface(typeface);
		}
		// The food label depends on whether the host has a food list at the moment the listener is
		// registered.
		if (checked == viewHolder.useFood) {
			EditDiaryEntryFragment2 host = getEntryHost();
			setFoodInfoVisible(host != null && host.ensureAdapter());
		}
		checked.setOnCheckedChangeListener(this);
	}

	/**
	 * A field counts as filled if it or its blood pressure partner holds text.
	 */
	private boolean hasValue(@NonNull TextView editText) {
		boolean hasValue = true;
		if (TextUtils.isEmpty(editText.getText())) {
			TextView other = getCounterpartField(editText);
			if (other == null || TextUtils.isEmpty(other.getText())) {
				hasValue = false;
			}
		}
		return hasValue;
	}

	/**
	 * Get the other field of the blood pressure.
	 * 
	 * @param field
	 *            the field to use, may be <code>null</code>
	 * 
	 * @return the other blood pressure field where applicable
	 */
	@Nullable
	private TextView getCounterpartField(@Nullable View field) {
		// Only blood pressure has a partner field; all other fields return null.
		EntryForm form = viewHolder;
		return field == form.bloodPressureDia ? form.bloodPressureSys
				: (field == form.bloodPressureSys ? form.bloodPressureDia : null);
	}

	/**
	 * Maps each text field to its check box by identity; both blood pressure fields share one box
	 * and unknown fields yield null.
	 */
	@Nullable
	private CompoundButton getButtonFor(TextView editText) {
		EntryForm form = viewHolder;
		CompoundButton checked = null;
		if (editText == form.bloodsugar) {
			checked = form.useBloodsugar;
		} else if (editText == form.ketones) {
			checked = form.useKetones;
		} else if (editText == form.bolus) {
			checked = form.useBolus;
		} else if (editText == form.correction) {
			checked = form.useCorrection;
		} else if (editText == form.basis) {
			checked = form.useBasis;
		} else if (editText == form.food) {
			checked = form.useFood;
		} else if (editText == form.bloodPressureSys || editText == form.bloodPressureDia) {
			checked = form.useBloodPressure;
		} else if (editText == form.pulse) {
			checked = form.usePulse;
		} else if (editText == form.weight) {
			checked = form.useWeight;
		} else if (editText == form.comments) {
			checked = form.useComments;
		}
		return checked;
	}

	/**
	 * Maps a box to its text field through its R.id.field tag. Blood pressure returns the systolic
	 * field, and the caller adds the diastolic one through getCounterpartField.
	 */
	@Nullable
	private TextView getFieldForButton(@NonNull CompoundButton button) {
		EntryForm form = viewHolder;
		TextView field;
		Object tag = button.getTag(R.id.field);
		if (!(tag instanceof Integer)) {
			field = null;
		} else {
			switch ((Integer) tag) {
			case 0:
				field = form.bloodsugar;
				break;

			case 1:
				field = form.ketones;
				break;

			case 2:
				field = form.food;
				break;

			case 3:
				field = form.bolus;
				break;

			case 4:
				field = form.correction;
				break;

			case 5:
				field = form.bolusDelay;
				break;

			case 6:
				field = form.basis;
				break;

			case 7:
				field = form.bloodPressureSys;
				break;

			case 8:
				field = form.pulse;
				break;

			case 9:
				field = form.weight;
				break;

			case 16:
				field = form.comments;
				break;

			// Ids without a single text field (sports, symptoms, actions, appointment, temporary
			// rate, basis rate, measure tag, medications) return null.
			default:
				field = null;
				break;
			}
		}
		return field;
	}

	/**
	 * Update the instruction bar.
	 */
	protected void updateInstructions() {
		// Not forced, so the bar is only rebuilt when the pending list differs from what is shown.
		setInstructionBarVisible(false);
	}

	/**
	 * Show or update the instruction bar.
	 * 
	 * @param forceUpdate
	 *            update even if the shown instructions did not change
	 */
	protected void setInstructionBarVisible(boolean forceUpdate) {
		// Shows the pending instructions in the bar, inflating it once, or hides it when none
		// remain.
		FragmentActivity activity = getActivity();
		List<Instruction> shouldShow = this.pendingInstructions;
		// Skipped while detached, and when not forced and the shown list already equals the
		// pending one.
		if (activity != null && (forceUpdate || !shownInstructions.equals(shouldShow))) {
			int instructionCount = shouldShow.size();
			EntryForm form = viewHolder;
			View instructionView = form.instructionsView;
			if (instructionCount >= 1) {
				// The pending list is sorted in place, so Instruction must be Comparable and the
				// displayed order follows its natural order.
				Collections.sort(shouldShow);
				// The bar comes from a stub and is inflated once; the shared click listener is
				// created here before any button is bound.
				if (instructionView == null) {
					instructionView = form.instructionsViewStub.inflate();
					form.instructionsView = instructionView;
					form.spareGroup3 = (ViewGroup) instructionView
							.findViewById(R.id.instruction_container);
					ImageButton close = (ImageButton) instructionView
							.findViewById(R.id.closeInstructions);
					instructionClickListener = new InstructionTagClickListener(this);
					close.setOnClickListener(new InstructionCloseClickListener(this, form));
				}
				bindInstructionButtons(activity, form.spareGroup3, shouldShow);
				instructionView.setVisibility(View.VISIBLE);
				// Scroll mode adds the bar's height to the top padding.
				updatePadding(instructionView, true);
			} else {
				if (instructionView != null) {
					instructionView.setVisibility(View.GONE);
				}
				// Clearing the shown list makes the next non-empty list differ and rebuild the
				// bar.
				shownInstructions.clear();
				updatePadding(instructionView, false);
			}
		}
	}

	/**
	 * Bind or remove the instructions to the buttons.
	 * 
	 * @param context
	 *            the Context of this call
	 * @param container
	 *            the {@link ViewGroup} wrapping the buttons
	 * @param instructions
	 *            the list of instructions to show
	 */
	protected void bindInstructionButtons(@NonNull Context context, @NonNull ViewGroup container,
			@NonNull List<Instruction> instructions) {
		// Reuses the existing buttons, hides surplus ones and inflates more when needed. Example:
		// 2 buttons and 4 instructions bind two and add two; 5 buttons and 3 instructions hide the
		// last two and bind three.
		int buttonCount = container.getChildCount();
		int instructionCount = instructions.size();
		// Surplus buttons are hidden, not removed, so they can be reused later.
		if (instructionCount < buttonCount) {
			for (int i = buttonCount - 1; i >= instructionCount; i--) {
				View button = container.getChildAt(i);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}
		// The shown list is rebuilt in display order alongside the binding.
		shownInstructions.clear();
		int count = Math.min(buttonCount, instructionCount);
		for (int i = 0; i < count; i++) {
			Instruction instruction = instructions.get(i);
			TextView button = (TextView) container.getChildAt(i);
			bindInstructionButton(context, button, instruction);
			shownInstructions.add(instruction);
		}
		// Added buttons also append to shownInstructions, through addInstructionButton.
		if (instructionCount > buttonCount) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = buttonCount; i < instructionCount; i++) {
				Instruction instruction = instructions.get(i);
				addInstructionButton(context, inflater, instruction, container);
			}
		}
	}

	/**
	 * Add missing instruction button.
	 * 
	 * @param context
	 *            the {@link Context} of this call
	 * @param inflater
	 *            the {@link LayoutInflater} to use
	 * @param instruction
	 *            the instruction to bind
	 * @param container
	 *            the {@link ViewGroup} to insert the new button into
	 * 
	 * @return the new {@link TextView}
	 */
	@NonNull
	protected TextView addInstructionButton(@NonNull final Context context,
			@NonNull LayoutInflater inflater, @NonNull final Instruction instruction,
			@NonNull final ViewGroup container) {
		// Inflated with the container as parent for layout params but not attached, then added
		// after binding.
		TextView button = (TextView) inflater.inflate(R.layout.instruction_bar_button, container,
				false);
		bindInstructionButton(context, button, instruction);
		container.addView(button);
		// Keeps shownInstructions in step with the buttons in the container.
		shownInstructions.add(instruction);
		return button;
	}

	protected void bindInstructionButton(@NonNull final Context context,
			@NonNull TextView button, @NonNull final Instruction instruction) {
		button.setTypeface(TypefaceCache.getTypeface(context, 2));
		button.setTag(R.id.tag_instruction, instruction);
		button.setText(instruction.describe(context));
		ViewCompatFactory.impl.setCompoundDrawables(button,
				instruction.getIcon(context), null, null, null);
		// The instruction is kept in the button's tag, so the one shared listener can tell which
		// instruction was clicked.
		button.setOnClickListener(instructionClickListener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Clear the last instructions.
	 */
	protected void clearInstructions() {
		// Only the pending list and texts are cleared; the bar changes on its next update, and the
		// options menu is invalidated so text-dependent items refresh.
		pendingInstructions.clear();
		mainText = null;
		bolusText = null;
		correctionText = null;
		carbsText = null;
		// Skipped while detached.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Adds an instruction, if not already satisfied or included.
	 * 
	 * @param instruction
	 *            the {@link Instruction}
	 */
	protected void addInstruction(@NonNull Instruction instruction) {
		// Instructions the form already satisfies, or equal to one already pending, are dropped.
		if (!isInstructionSatisfied(instruction) && !pendingInstructions.contains(instruction)) {
			pendingInstructions.add(instruction);
			updateInstructionText(instruction);
		}
	}

	/**
	 * Store the text of the instruction and update the options menu if needed.
	 * 
	 * @param instruction
	 *            the instruction providing the text
	 */
	protected void updateInstructionText(@NonNull Instruction instruction) {
		// Stores the text for the three text-bearing types and refreshes the options menu only
		// when hasInstructionText changes.
		boolean hadText = hasInstructionText();
		switch (instruction.getType()) {
		case EAT_CARBOHYDRATES:
			carbsText = instruction.getText();
			break;

		case INJECT_BOLUS_INSULIN:
			bolusText = instruction.getText();
			break;

		case INJECT_CORRECTION_INSULIN:
			correctionText = instruction.getText();
			break;

		// Other types carry no text and return without touching the menu.
		default:
			return;
		}
		// The menu is invalidated only on a change between having text and having none, not on
		// every text change.
		if (hadText != hasInstructionText()) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Get the chart helper
	 * 
	 * @return the helper, guaranteed to be not <code>null</code>
	 */
	@NonNull
	public ChartBuilder getChartHelper() {
		// Creates the helper, renderer and dataset on first use and reapplies the current curve
		// mask to them on every call.
		ChartBuilder helper = chartHelper;
		if (helper == null) {
			helper = new ChartBuilder(getActivity(), chartCurveMask);
			chartHelper = helper;
		}
		XYMultipleSeriesRenderer renderer = chartRenderer;
		if (renderer == null) {
			renderer = HomeScreenFragment.createDefaultRenderer(getActivity());
			renderer.setShowLegend(false);
			renderer.setFitLegend(false);
			// The renderer has no legend and zero margins.
			renderer.setMargins(new int[] {0, 0, 0, 0});
			chartRenderer = renderer;
		}
		XYMultipleSeriesDataset dataset = chartDataset;
		if (dataset == null) {
			dataset = new XYMultipleSeriesDataset();
			chartDataset = dataset;
		}
		// Applied every time, so a changed mask reaches the existing renderer and dataset.
		helper.applyTo(renderer, dataset, chartCurveMask);
		return helper;
	}

	/**
	 * Get an array of all chart curve labels.
	 * 
	 * @param context
	 *            the context to query resources
	 * @return an array of strings
	 */
	private static String[] getChartCurveNames(@NonNull Context context) {
		// Labels in the same order as getCurveIds and getCurveFlags; the three arrays must stay
		// parallel.
		Resources res = context.getResources();
		return new String[] {
			res.getString(R.string.measurement),
			res.getString(R.string.prognosis_interpolated),
			res.getString(R.string.prognosis_range),
			res.getString(R.string.bolus),
			res.getString(R.string.basis),
			res.getString(R.string.carbohydrates),
			res.getString(R.string.sports),
			res.getString(R.string.pref_title_insulin_factors),
			res.getString(R.string.title_basis_rate),
		};
	}

	/**
	 * Mask bits per series, parallel to the names. 12 is bits 4 and 8 together, so the range entry
	 * toggles both bits at once.
	 */
	private int[] getCurveIds() {
		return new int[] {1, 2, 12, 16, 32, 64, 128, 256, 512};
	}

	/**
	 * Checked state per series, read from the current mask.
	 */
	private boolean[] getCurveFlags() {
		boolean[] flags = new boolean[9];
		int mask = this.chartCurveMask;
		flags[0] = (mask & 1) == 1;
		flags[1] = (mask & 2) == 2;
		// The range entry counts as shown only if both of its bits are set: mask 1023 gives true,
		// while 1019 (bit 4 cleared) gives false.
		flags[2] = (mask & 0xc) == 12;
		flags[3] = (mask & 0x10) == 16;
		flags[4] = (mask & 0x20) == 32;
		flags[5] = (mask & 0x40) == 64;
		flags[6] = (mask & 0x80) == 128;
		flags[7] = (mask & 0x100) == 256;
		flags[8] = (mask & 0x200) == 512;
		return flags;
	}

	/**
	 * Show the dialog to select which curve is shown.
	 */
	public void showCurveSelector() {
		// The listener receives the flags array and the bit codes so each toggle can call
		// setCurveVisible with the right bits.
		String[] names = getChartCurveNames(getActivity());
		int[] codes = getCurveIds();
		boolean[] mask = getCurveFlags();
		BaseUtils.createDialogBuilder(getActivity())
				.setTitle(R.string.edit_shown_chart_curves)
				.setMultiChoiceItems(names, mask, new ChartCurveChoiceListener(this, mask, codes))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Set a single chart curve to be visible.
	 * 
	 * @param curve
	 *            which curve to change
	 * @param show
	 *            the new state of the curve
	 */
	protected void setCurveVisible(int curve, boolean show) {
		// Sets or clears the bits, saves the mask and drops the helper so the next getChartHelper
		// rebuilds it.
		if (show) {
			chartCurveMask |= curve;
		} else {
			chartCurveMask &= ~curve;
		}
		if (getActivity() != null) {
			Settings settings = Settings.getInstance(getActivity());
			settings.setLastPrognosisSeriesEdit(chartCurveMask);
		}
		// Without a helper, getChartHelper builds a new one with the new mask.
		chartHelper = null;
		postRefresh();
	}

	/**
	 * Posts the refresh 150 ms ahead on the fragment's view, replacing any pending one. It does
	 * nothing while there is no view.
	 */
	void postRefresh() {
		View view = getView();
		if (view != null) {
			// The runnable is created once with the view current at that time and reused for later
			// posts.
			Runnable runnable = refreshRunnable;
			if (runnable == null) {
				runnable = new EntryRefresher(this, view);
				refreshRunnable = runnable;
			} else {
				view.removeCallbacks(runnable);
			}
			// Removing before posting, plus the delay, merges rapid calls into one refresh.
			view.postDelayed(runnable, 150L);
		}
	}

	/**
	 * The post* methods share one pattern: remove any pending copy of their runnable, then post it
	 * 250 ms ahead.
	 */
	protected void postCarbsInfo() {
		handler.removeCallbacks(carbsRunnable);
		handler.postDelayed(carbsRunnable, 250L);
	}

	protected void postBolusInfo() {
		handler.removeCallbacks(bolusRunnable);
		handler.postDelayed(bolusRunnable, 250L);
	}

	protected void postCorrectionInfo() {
		handler.removeCallbacks(correctionRunnable);
		handler.postDelayed(correctionRunnable, 250L);
	}

	protected void postBasisInfo() {
		handler.removeCallbacks(basisRunnable);
		handler.postDelayed(basisRunnable, 250L);
	}

	protected void postSportsInfo() {
		handler.removeCallbacks(sportsRunnable);
		handler.postDelayed(sportsRunnable, 250L);
	}

	protected void postSymptomsInfo() {
		handler.removeCallbacks(symptomsRunnable);
		handler.postDelayed(symptomsRunnable, 250L);
	}

	/**
	 * Debounced overall update, posted by almost every change.
	 */
	protected void postUpdate() {
		handler.removeCallbacks(updateRunnable);
		handler.postDelayed(updateRunnable, 250L);
	}

	/**
	 * Load and show the number of points.
	 */
	final void updatePointsText() {
		// Shows the points for the entry and, for existing entries, when it was last modified.
		Context context = getActivity();
		EditDiaryEntryFragment2 host = getEntryHost();
		if (context != null && host != null) {
			EntryForm form = viewHolder;
			if (form.pointsInformation != null) {
				// The score counts come from the entry, foods, guess, appointment and basis rate;
				// index 0 holds the points shown.
				SparseIntArray counts = EntryScorer.computeEntryStats(context, host.selectDefaultPage(),
						host.getFoods(), host.getGuessedBloodsugar(), host.getAppointment(),
						host.getBasisRate());
				StringBuilder builder = new StringBuilder(156);
				builder.append(context.getString(R.string.coach_message_you_get_x_points_for_entry,
						Integer.valueOf(counts.get(0))));

				// Only existing entries with a positive created time get the modification line,
				// and only that text, which contains a line break tag, is parsed as HTML.
				if (!host.isNewEntry() && host.selectDefaultPage().getCreatedTime() > 0L) {
					builder.append(",<br />")
							.append(context.getString(R.string.last_modification,
									DateUtils.getRelativeTimeSpanString(
											host.selectDefaultPage().getCreatedTime(),
											System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)));
					form.pointsInformation.setText(Html.fromHtml(builder.toString()));
				} else {
					// New entries show the points sentence as plain text.
					form.pointsInformation.setText(builder.toString());
				}
			}
		}
	}

	/**
	 * The status line in the header changed: apply the header padding again.
	 */
	void updateStatusView() {
		// Reapplies the padding with the current scroll state, for example after the header
		// changes height.
		updatePadding(getInstructionView(), scrollPending);
	}

	/**
	 * The primary button wins over the secondary one when both are visible.
	 */
	@Nullable
	View getFooterView() {
		if (isButtonVisible(0)) {
			return primaryButton;
		}
		return isButtonVisible(1) ? secondaryButton : null;
	}

	/**
	 * The toolbar is only known for an ActionBarAutoHideActivity host.
	 */
	@Nullable
	private View getToolbarView() {
		FragmentActivity activity = getActivity();
		return activity instanceof ActionBarAutoHideActivity
				? ((ActionBarAutoHideActivity) activity).getToolbarView()
				: null;
	}

	/**
	 * Enables the bolus delay box and text only while the pump is active and bolus or correction
	 * is checked.
	 */
	private void updateBolusDelayEnabled() {
		FragmentActivity activity = getActivity();
		EditDiaryEntryFragment2 host = getEntryHost();
		EntryForm form = viewHolder;
		if (activity != null && host != null && form.useBolusDelay != null
				&& form.useBolusDelay.getVisibility() != View.GONE) {
			boolean hasInsulin = form.useBolus.isChecked() || form.useCorrection.isChecked();
			// alternateUnits holds the pump flag set in updateFieldVisibility.
			form.useBolusDelay.setEnabled(form.alternateUnits && hasInsulin);
			form.bolusDelay.setEnabled(form.alternateUnits && hasInsulin);
		}
	}

	/**
	 * Make sure that all views are properly bound.
	 * 
	 * @return the {@link EntryForm} as a convenience
	 */
	protected EntryForm ensureViews() {
		// Inflates and binds the edit content the first time it is needed, then registers all
		// listeners.
		EntryForm form = viewHolder;
		FragmentActivity activity = getActivity();
		// bloodsugar stays null until the content stub is inflated, which keeps the stub from
		// being inflated twice.
		if (form.bloodsugar == null && activity != null) {
			View view = getView();
			if (view != null) {
				ViewStub stub = (ViewStub) view.findViewById(R.id.edit_content_stub);
				stub.inflate();
				// Dropping lastEntry makes the applyEntry call inside setupListeners fill every
				// field of the new views.
				lastEntry = null;
				form.bindViews(view);
				setupListeners();
			}
		}
		return form;
	}

	/**
	 * False while no host is attached.
	 */
	boolean hasReminder(@NonNull ReminderType type) {
		EditDiaryEntryFragment2 host = getEntryHost();
		return host != null && host.hasReminderOf(type);
	}

	/**
	 * Reminders are stored in the host's list; adding one marks the entry changed and posts a
	 * refresh.
	 */
	private void addReminder(@NonNull Reminder reminder) {
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null) {
			host.getReminders().add(reminder);
			entryChanged = true;
			postRefresh();
		}
	}

	@Nullable
	Reminder getReminder(ReminderType type) {
		EditDiaryEntryFragment2 host = getEntryHost();
		return host == null ? null : host.findReminder(type);
	}

	/**
	 * Removes only the first reminder of the given type.
	 */
	void removeReminder(ReminderType type) {
		EditDiaryEntryFragment2 host = getEntryHost();
		if (host != null && host.hasReminders()) {
			ListIterator<Reminder> iterator = host.getReminders().listIterator();
			while (iterator.hasNext()) {
				Reminder reminder = iterator.next();
				if (reminder.getType() == type) {
					iterator.remove();
					entryChanged = true;
					postRefresh();
					// Stops after the first match, so one refresh per call.
					break;
				}
			}
		}
	}

	/**
	 * Reads an instruction from the arguments and follows it; a missing or unknown ordinal does
	 * nothing.
	 */
	void handleInitialInstruction(@NonNull Bundle arguments) {
		int ordinal = arguments.getInt("initially_follow_instruction_type", -1);
		if (ordinal == -1) {
			return;
		}
		InstructionType type = null;
		InstructionType[] values = InstructionType.values();
		// The ordinal is matched against the current enum values; no match leaves type null and
		// ends the call.
		for (InstructionType item : values) {
			if (item.ordinal() == ordinal) {
				type = item;
				break;
			}
		}
		if (type == null) {
			return;
		}
		// A missing float argument defaults to -1, and followInstruction re-applies a field only
		// for positive values.
		float parameter = arguments.getFloat("initially_follow_instruction_float_data", -1.0f);
		Parcelable payload = arguments.getParcelable("initially_follow_instruction_data");
		followInstruction(new Instruction(type, parameter, payload, null));
	}

	/**
	 * Scrolls the container so the focused field is visible: down when its bottom lies under the
	 * bottom padding, up when its top is hidden by the toolbar and tab strip.
	 */
	void scrollToFocusedField(@Nullable View field) {
		ViewGroup container = getContainer();
		if (field != null && container != null) {
			// Maps field coordinates into the container's first child, so the points are in
			// scrollable content coordinates.
			Matrix matrix = KeyboardUtils.getRelativeMatrix(field, container.getChildAt(0));
			float[] edge = new float[] {0.0f, field.getHeight()};
			matrix.mapPoints(edge);
			int offset = container.getScrollY();
			// Target scroll that puts the field's bottom just above the bottom padding. Example: a
			// bottom at 900, a 600 px container and padding amount 100 give 400, so a scroll of
			// 300 moves to 400.
			int shouldShow = (int) edge[1] - container.getHeight() + getPaddingSpec(0).amount;
			if (offset < shouldShow) {
				((ScrollView) container).smoothScrollTo(0, shouldShow);
				// The field is refreshed 400 ms later, after the smooth scroll has moved it.
				EffectManager.scheduleRefresh(400L, field);
			} else {
				// Otherwise the field's top is checked against the space covered by tab strip,
				// toolbar height and the part of the toolbar translated away.
				float[] absTop = new float[] {0.0f, 0.0f};
				matrix.mapPoints(absTop);
				int actionBarHeight;
				int scrolledAway;
				if (field.getContext() instanceof ToolbarHost) {
					View toolbar = getToolbarView();
					actionBarHeight = toolbar == null ? 0 : toolbar.getHeight();
					scrolledAway = toolbar == null ? 0 : (int) -ViewCompatFactory.impl.getTranslationY(toolbar);
				} else {
					scrolledAway = 0;
					actionBarHeight = 0;
				}
				Fragment parent = getParentFragment();
				int tabBarHeight = parent instanceof ViewPagerFragment
						? ((ViewPagerFragment) parent).getTitleStripHeight()
						: 0;
				// Scroll position that puts the field's top just below the covered space; the sum
				// is never negative.
				int shouldHide = (int) absTop[1]
						- Math.max(0, tabBarHeight + actionBarHeight + scrolledAway);
				if (offset > shouldHide) {
					((ScrollView) container).smoothScrollTo(0, shouldHide);
					EffectManager.scheduleRefresh(400L, field);
				}
			}
		}
	}

	/**
	 * Sets hint, unit suffix and input type for the blood sugar field from the configured unit.
	 */
	public static void setupBloodsugarInput(@NonNull final ExtendedEditText editText, @NonNull DataProvider provider) {
		BloodsugarUnit bsUnit = provider.getBloodsugarUnit();
		editText.setHint(R.string.hint_bloodsugar);
		editText.setSuffix(bsUnit.getLabel(provider.getContext()));
		// mg/dL allows integers only, while mmol/L and g/L also allow decimals; other units keep
		// the current input type.
		switch (bsUnit) {
		case MILLI_GRAM_PER_DECILITER:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		case MILLI_MOL_PER_LITER:
		case GRAM_PER_LITER:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the guess button with its click listener only while the entry has no blood sugar.
	 */
	final void updateGuessButton() {
		EntryForm form = viewHolder;
		if (form.guessBloodsugar != null) {
			DiaryEntry entry = getDiaryEntry();
			if (entry != null && entry.hasBloodSugar()) {
				form.guessBloodsugar.setVisibility(View.GONE);
			} else {
				form.guessBloodsugar.setVisibility(View.VISIBLE);
				form.guessBloodsugar.setOnClickListener(new ActionClickListener2(this));
			}
		}
	}

	@Nullable
	final View createMedicamentView(@NonNull Medicament current) {
		EntryForm form = viewHolder;
		FragmentActivity activity = getActivity();
		ViewGroup entryView = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.edit_diary_medicament_item, form.medicamentsLayout, false);
		if (entryView != null) {
			MedicamentViewHolder holder = new MedicamentViewHolder(activity, entryView);
			// The holder is stored in the view tag so MedicamentViewHolder.fromView can find it
			// again in bindMedicamentView.
			entryView.setTag(R.id.view_holder, holder);
			if (holder.nameView != null) {
				holder.nameView.setTypeface(TypefaceCache.getTypeface(getActivity(), 2));
			}
			bindMedicamentView(entryView, current);
			holder.editButton
					.setOnClickListener(new ExpandGroupClickListener(this, entryView));
			holder.removeButton
					.setOnClickListener(new ToggleGroupClickListener(this, entryView));
		}
		return entryView;
	}

	/**
	 * Adds a full-width row and makes the layout visible.
	 */
	private void addMedicamentView(@NonNull View newView) {
		EntryForm form = viewHolder;
		form.medicamentsLayout.addView(newView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		form.medicamentsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the removed row's index, or -1 when the view is not a child; the layout hides once
	 * empty.
	 */
	private int removeMedicamentView(@NonNull View container) {
		EntryForm form = viewHolder;
		int childIndex = form.medicamentsLayout.indexOfChild(container);
		if (childIndex >= 0) {
			form.medicamentsLayout.removeViewAt(childIndex);
			if (form.medicamentsLayout.getChildCount() == 0) {
				form.medicamentsLayout.setVisibility(View.GONE);
			}
		}
		return childIndex;
	}

	/**
	 * Nothing is bound when the view has no holder in its tag.
	 */
	private void bindMedicamentView(@NonNull ViewGroup entryView,
			@NonNull Medicament current) {
		MedicamentViewHolder holder = MedicamentViewHolder.fromView(entryView);
		if (holder != null) {
			FragmentActivity activity = getActivity();
			holder.nameView.setText(current.getTypeName(activity));
			holder.amountView.setText(current.format(activity));
		}
	}

	/**
	 * Index -1 marks a new medicament for the save listener.
	 */
	public void showAddMedicamentDialog() {
		Medicament initial = Medicament.defaultMedicament();
		showMedicamentDialog(-1, initial, R.string.content_description_add_medicament);
	}

	public void showEditMedicamentDialog(int index, @NonNull Medicament medicament) {
		showMedicamentDialog(index, medicament, R.string.title_edit_medicament);
	}

	/**
	 * Builds the medicament editor: group spinner, type spinner chained to it, unit spinner and
	 * amount, all prefilled from the given medicament.
	 */
	public void showMedicamentDialog(final int index, @NonNull Medicament medicament,
			@StringRes int title) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.edit_medicament, null, false);
			Spinner medicamentGroup = (Spinner) view.findViewById(R.id.medicament_group);
			Spinner medicamentType = (Spinner) view.findViewById(R.id.medicament_type);
			Spinner unitType = (Spinner) view.findViewById(R.id.unit_type);
			ExtendedEditText textAmount = (ExtendedEditText) view.findViewById(R.id.amount);
			TextView summaryText = (TextView) view.findViewById(android.R.id.summary);
			List groups = Medicament.getGroups(activity);
			ArrayAdapter adapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, groups);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			medicamentGroup.setAdapter(adapter);
			medicamentGroup.setOnItemSelectedListener(
					new SpinnerChainListener(this, medicamentType, groups, activity));
			medicamentType.setOnItemSelectedListener(
					new ItemDescriptionListener(this, summaryText, activity));
			// Presets start in the ALL group; others start in their type's group.
			medicamentGroup.setSelection(medicament.isPreset() ? MedicamentGroup.ALL.ordinal()
					: medicament.getType().getGroup().ordinal());
			// The type adapter may not exist yet at this point; the preselection is then skipped.
			SpinnerAdapter presetAdapter = medicamentType.getAdapter();
			if (presetAdapter != null) {
				for (int i = 0; i < presetAdapter.getCount(); i++) {
					if (((SpinnerItem) presetAdapter.getItem(i)).getType() == medicament.getType()) {
						medicamentType.setSelection(i);
						break;
					}
				}
			}
			List units = Medicament.getUnits(activity);
			ArrayAdapter unitAdapter = new ArrayAdapter<>(activity,
					android.R.layout.simple_spinner_item, units);
			unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			unitType.setAdapter(unitAdapter);
			// Finds the position of the medicament's unit among the units; with no match the loop
			// ends with -1 and the first unit is selected.
			Iterator iterator = units.iterator();
			int selectedIndex = 0;
			while (true) {
				if (!iterator.hasNext()) {
					selectedIndex = -1;
					break;
				}
				if (((InsulinType) iterator.next()).getValue() == medicament.getUnit()) {
					break;
				}
				selectedIndex++;
			}
			unitType.setSelection(selectedIndex < 0 ? 0 : selectedIndex);
			// The amount shows with zero or one fraction digit, so 2.0 shows as "2".
			NumberFormat format = NumberFormat.getNumberInstance();
			format.setMinimumFractionDigits(0);
			format.setMaximumFractionDigits(1);
			textAmount.setText(format.format(medicament.getAmount()));
			BaseUtils.createDialogBuilder(activity).setTitle(title).setView(view)
					.setPositiveButton(android.R.string.ok,
							new EditDiaryEntrySaveClickListener(this, medicamentType, unitType,
									textAmount, index))
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	/**
	 * Rebinds the row at index and replaces the medicament at the same list index; rows and list
	 * entries are assumed to share their positions.
	 */
	public void updateMedicament(int index, @NonNull Medicament medicament) {
		View child = viewHolder.medicamentsLayout.getChildAt(index);
		if (child != null) {
			bindMedicamentView((ViewGroup) child, medicament);
			DiaryEntry entry = getDiaryEntry();
			List<Medicament> medicaments = entry == null ? null : entry.getMedications();
			if (medicaments != null) {
				medicaments.set(index, medicament);
				int count = medicaments.size();
				updateMedicamentCount(count, count);
			}
		}
	}

	/**
	 * Adds a medicament to the entry or merges it with an existing one of the same type, keeping
	 * the rows in step.
	 */
	public void addOrMergeMedicament(@NonNull Medicament medicament) {
		if (getActivity() == null) {
			// detached
			return;
		}
		// Medicaments without an amount are ignored.
		if (!medicament.hasAmount()) {
			// don't add empty ones
			return;
		}
		DiaryEntry entry = getDiaryEntry();
		if (entry == null) {
			return;
		}
		List<Medicament> list = entry.getMedications();
		int count = list == null ? 0 : list.size();
		// Only the first entry of the same type is considered.
		for (int i = 0; i < count; i++) {
			Medicament current = list.get(i);
			if (current.getType() == medicament.getType()) {
				View view = viewHolder.medicamentsLayout.getChildAt(i);
				// Same type and unit add up: 2 plus 1.5 gives a new medicament of 3.5; a different
				// unit replaces the old one.
				if (current.getUnit() == medicament.getUnit()) {
					Medicament merged = new Medicament(medicament.getType(),
							current.getAmount() + medicament.getAmount(), medicament.getUnit());
					list.set(i, merged);
					if (view instanceof ViewGroup) {
						bindMedicamentView((ViewGroup) view, merged);
					}
				} else {
					list.set(i, medicament);
					if (view instanceof ViewGroup) {
						bindMedicamentView((ViewGroup) view, medicament);
					}
				}
				updateMedicamentCount(count, count);
				return;
			}
		}
		// No entry of that type exists, so a new row is created and appended.
		View entryView = createMedicamentView(medicament);
		if (entryView != null) {
			int newCount = 0;
			// Without a list the entry gets a new one-element list.
			if (list == null) {
				List<Medicament> newList = new ArrayList<>(1);
				newList.add(medicament);
				entry.setMedications(newList);
			} else {
				newCount = list.size();
				list.add(medicament);
			}
			addMedicamentView(entryView);
			// The new count is one more than the size before adding.
			updateMedicamentCount(newCount + 1, newCount);
		}
	}

	/**
	 * Rebuilds all rows from the list; medicaments without an amount are skipped.
	 */
	public void setMedicaments(@Nullable List<Medicament> list) {
		if (getActivity() == null) {
			// detached
			return;
		}
		EntryForm form = viewHolder;
		// Nothing can be shown before the medicaments layout is bound.
		if (form.medicamentsLayout == null) {
			return;
		}
		// The old row count is taken before the rows are removed.
		int oldCount = form.medicamentsLayout.getChildCount();
		form.medicamentsLayout.removeAllViews();
		if (list == null || list.isEmpty()) {
			form.medicamentsLayout.setVisibility(View.GONE);
			updateMedicamentCount(0, oldCount);
			return;
		}
		form.medicamentsLayout.setVisibility(View.VISIBLE);
		for (Medicament medicament : list) {
			if (!medicament.hasAmount()) {
				continue;
			}
			View view = createMedicamentView(medicament);
			if (view == null) {
				updateMedicamentCount(0, oldCount);
				return;
			}
			form.medicamentsLayout.addView(view);
		}
		// The count passed on is the list size, including entries skipped for lacking an amount.
		updateMedicamentCount(list.size(), oldCount);
	}

	/**
	 * Removes the row and the medicament at the row's index; an emptied list is stored as null on
	 * the entry.
	 */
	void removeMedicament(@NonNull ViewGroup container) {
		DiaryEntry entry = getDiaryEntry();
		if (entry == null) {
			// detached
			return;
		}
		// The index comes from the layout, on the assumption that rows and list entries share
		// their positions.
		int index = removeMedicamentView(container);
		List<Medicament> medicaments = entry.getMedications();
		if (medicaments != null) {
			int oldCount = medicaments.size();
			if (index < oldCount) {
				medicaments.remove(index);
			}
			// An empty list is replaced with null so the entry reports no medications.
			if (medicaments.isEmpty()) {
				entry.setMedications((List) null);
			}
			updateMedicamentCount(medicaments.size(), oldCount);
		}
	}

	/**
	 * Checks the box for any positive count and shows or hides the layout to match, then posts an
	 * update.
	 */
	private void updateMedicamentCount(int newCount, int previousCount) {
		viewHolder.useMedicaments.setChecked(newCount > 0);
		viewHolder.medicamentsLayout.setVisibility(newCount == 0
				? View.GONE
				: View.VISIBLE);
		postUpdate();
	}

	/**
	 * Opens the edit dialog for the medicament whose row was tapped, provided the row index is
	 * within the list.
	 */
	void editMedicament(@NonNull ViewGroup container) {
		DiaryEntry entry = getDiaryEntry();
		if (entry == null) {
			// detached
			return;
		}
		List<Medicament> medicaments = entry.getMedications();
		if (medicaments == null || medicaments.isEmpty()) {
			return;
		}
		// A row outside the list range opens nothing.
		int index = viewHolder.medicamentsLayout.indexOfChild(container);
		if (index >= 0 && index < medicaments.size()) {
			showEditMedicamentDialog(index, medicaments.get(index));
		}
	}
}
