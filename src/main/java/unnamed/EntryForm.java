package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import org.achartengine.GraphicalView;

/**
 * Container that stores the views and fields of an entry form.
 */
public class EntryForm {

	// Scroll view
	public ViewGroup contentScrollContainer;

	// Root container
	public ViewGroup container;

	// Header
	public TextView date;
	public TextView time;
	public TextView information;
	@Nullable
	public View instructionsView;
	/**
	 * Assigned only when bindViews found no inflated instructionsView.
	 */
	public ViewStub instructionsViewStub;
	public FrameLayout bloodsugarChart;
	public GraphicalView spareChart;

	// Fields
	public CompoundButton useBloodsugar;
	public ExtendedEditText bloodsugar;
	public TextView spareLabel6;
	public View guessBloodsugar;
	public ViewStub bloodsugarTagStub;
	public ViewStub bloodsugarInformationStub;

	public CompoundButton useKetones;
	public ExtendedEditText ketones;

	public CompoundButton useFood;
	public ExtendedEditText food;
	public View editFoodList;
	public TextView pointsInformation;
	public ViewStub foodInformationStub;
	public ViewStub basisInformationStub;
	public ViewStub foodEatLaterStub;
	public ViewStub injectLaterStub;

	public CompoundButton useBolus;
	public ExtendedEditText bolus;

	public CompoundButton useCorrection;
	public ExtendedEditText correction;

	public CompoundButton useBasis;
	public ExtendedEditText basis;

	public CompoundButton useBloodPressure;
	public ViewGroup bloodPressureView;
	public ExtendedEditText bloodPressureSys;
	public ExtendedEditText bloodPressureDia;

	public CompoundButton usePulse;
	public ExtendedEditText pulse;

	public CompoundButton useWeight;
	public ExtendedEditText weight;

	public CompoundButton useSports;
	public View sports;
	/**
	 * Created lazily by getSportsSection. Null until the sports stub is inflated.
	 */
	@Nullable
	public TwoLineViewHolder sportsSection;

	public CompoundButton useSymptoms;
	public View symptoms;
	@Nullable
	public TwoLineViewHolder symptomsSection;

	public CompoundButton useMedicaments;
	public ViewGroup medicamentsLayout;
	public View addMedicamentButton;

	public CompoundButton useActions;
	public View actions;
	@Nullable
	public TwoLineViewHolder actionsSection;

	public CompoundButton useAppointment;
	public View appointment;
	@Nullable
	public TwoLineViewHolder appointmentSection;

	public CompoundButton useBolusDelay;
	public TextView bolusDelay;

	public CompoundButton useBasisRateChange;
	public TextView basisRateChange;

	public CompoundButton useTemporaryBasisRateChange;
	public TextView temporaryBasisRateChange;

	public CompoundButton useComments;
	public EditText comments;

	public TextView spareLabel1;
	public ViewGroup spareGroup1;
	public TextView spareLabel2;
	public ViewGroup spareGroup2;
	public TextView spareLabel3;
	public ViewGroup spareGroup3;
	public TextView spareLabel4;
	public TextView spareLabel5;
	public ViewStub insulinFactorStub;
	public ViewStub bolusInsulinFactorStub;
	public ViewStub correctionInsulinFactorStub;
	public Spinner spareSpinner;

	/**
	 * Becomes true only at the end of a complete bindViews. reset sets it back to false.
	 */
	public boolean bound = false;

	/**
	 * Makes the bolus and correction hints use the fourth insulin setting.
	 */
	public boolean alternateUnits = false;

	/**
	 * Checks if the {@link #bindViews(android.view.View)} method has been called.
	 *
	 * @return True if it was called previously
	 */
	public boolean isBound() {
		return bound;
	}

	/**
	 * Tries to parse a weight from the provided String and checks if it is valid.
	 *
	 * @param value String representation of a weight
	 * @return True if it can't be parsed or is valid
	 */
	public boolean isWeightValid(@NonNull String value) {

		// Try to parse the weight
		PoundWeight weight = parseWeight(value);

		// Check if value is valid
		return weight == null || !weight.isEmpty();
	}

	/**
	 * Parses the provided string value into a pound weight.
	 *
	 * @param value String representation of the weight
	 * @return Parsed weight or null if unparsable
	 */
	@Nullable
	public PoundWeight parseWeight(@NonNull String value) {

		// Get weight filter
		final WeightInputFilter weightFilter = findWeightFilter();

		// Try to parse
		return weightFilter == null ? null : weightFilter.parseWeight(value);
	}

	/**
	 * Finds the weight filter applied to the weight EditText field
	 * @return Weight filter or null if not found or not applied
	 */
	@Nullable
	public WeightInputFilter findWeightFilter() {

		// Null before binding or after reset, and then there is no filter to parse with.
		if (weight != null) {
			final InputFilter[] filters = weight.getFilters();
			if (filters != null) {
				// Returns the first WeightInputFilter. Any further ones are ignored.
				for (InputFilter filter : filters) {
					if (filter instanceof WeightInputFilter) {
						return ((WeightInputFilter) filter);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Grabs all views that might be present and saves references to them.
	 *
	 * @param rootView View to find the subviews in
	 */
	public void bindViews(@NonNull View rootView) {

		// Scroll view
		contentScrollContainer = (ViewGroup) rootView.findViewById(R.id.content_scroll_container);

		// Root container
		container = (ViewGroup) rootView.findViewById(R.id.container);

		// Header
		date = (TextView) rootView.findViewById(R.id.date);
		time = (TextView) rootView.findViewById(R.id.time);
		// A layout without date or time stops binding here. Every later view stays null and bound
		// stays false, so hasData and updateHints treat the form as empty.
		if (date == null || time == null) {
			return;
		}
		information = (TextView) rootView.findViewById(R.id.information);
		instructionsView = rootView.findViewById(R.id.instructionsView);
		// The stub is only kept when the view is not already inflated. At most one of
		// instructionsView and instructionsViewStub is non-null after binding.
		instructionsViewStub = instructionsView == null ? (ViewStub) rootView.findViewById(R.id.instructionsViewStub) : null;
		bloodsugarChart = (FrameLayout) rootView.findViewById(R.id.bloodsugarChart);

		// Fields
		useBloodsugar = (CompoundButton) rootView.findViewById(R.id.useBloodsugar);
		// A header-only layout stops binding here. The header views are kept, but bound stays
		// false.
		if (useBloodsugar == null) {
			return;
		}
		// Assumes edit_content exists whenever useBloodsugar was found. If it is missing, the
		// lookups below throw a NullPointerException.
		ViewGroup content = (ViewGroup) rootView.findViewById(R.id.edit_content);
		bloodsugar = (ExtendedEditText) content.findViewById(R.id.bloodsugar);
		bloodsugarTagStub = (ViewStub) content.findViewById(R.id.bloodsugar_tag_stub);
		guessBloodsugar = content.findViewById(R.id.guessBloodsugar);
		bloodsugarInformationStub = (ViewStub) content.findViewById(R.id.bloodsugar_information_stub);

		useKetones = (CompoundButton) content.findViewById(R.id.useKetones);
		ketones = (ExtendedEditText) content.findViewById(R.id.ketones);

		useFood = (CompoundButton) content.findViewById(R.id.useFood);
		food = (ExtendedEditText) content.findViewById(R.id.food);
		editFoodList = content.findViewById(R.id.editFoodList);
		pointsInformation = (TextView) content.findViewById(R.id.points_information);
		insulinFactorStub = (ViewStub) content.findViewById(R.id.insulin_factor_stub);
		bolusInsulinFactorStub = (ViewStub) content.findViewById(R.id.bolus_insulin_factor_stub);
		correctionInsulinFactorStub = (ViewStub) content.findViewById(R.id.correction_insulin_factor_stub);
		foodInformationStub = (ViewStub) content.findViewById(R.id.food_information_stub);
		basisInformationStub = (ViewStub) content.findViewById(R.id.basis_information_stub);
		foodEatLaterStub = (ViewStub) content.findViewById(R.id.food_eat_later_stub);
		injectLaterStub = (ViewStub) content.findViewById(R.id.inject_later_stub);

		useBloodPressure = (CompoundButton) content.findViewById(R.id.useBloodPressure);
		bloodPressureView = (ViewGroup) content.findViewById(R.id.bloodPressureView);
		// The systolic and diastolic fields are searched inside bloodPressureView only, so their
		// ids must live under that view.
		bloodPressureSys = (ExtendedEditText) bloodPressureView.findViewById(R.id.bloodPressureSys);
		bloodPressureDia = (ExtendedEditText) bloodPressureView.findViewById(R.id.bloodPressureDia);

		usePulse = (CompoundButton) content.findViewById(R.id.usePulse);
		pulse = (ExtendedEditText) content.findViewById(R.id.pulse);

		useWeight = (CompoundButton) content.findViewById(R.id.useWeight);
		weight = (ExtendedEditText) content.findViewById(R.id.weight);

		useBolus = (CompoundButton) content.findViewById(R.id.useBolus);
		bolus = (ExtendedEditText) content.findViewById(R.id.bolus);

		useCorrection = (CompoundButton) content.findViewById(R.id.useCorrection);
		correction = (ExtendedEditText) content.findViewById(R.id.correction);

		useBasis = (CompoundButton) content.findViewById(R.id.useBasis);
		basis = (ExtendedEditText) content.findViewById(R.id.basis);

		useSports = (CompoundButton) content.findViewById(R.id.useSports);
		sports = content.findViewById(R.id.sports);

		useSymptoms = (CompoundButton) content.findViewById(R.id.useSymptoms);
		symptoms = content.findViewById(R.id.symptoms);

		useActions = (CompoundButton) content.findViewById(R.id.useActions);
		actions = content.findViewById(R.id.actions);

		useMedicaments = (CompoundButton) content.findViewById(R.id.useMedicaments);
		medicamentsLayout = (ViewGroup) content.findViewById(R.id.medicamentsLayout);
		addMedicamentButton = content.findViewById(R.id.addMedicamentButton);

		useBolusDelay = (CompoundButton) content.findViewById(R.id.useBolusDelay);
		bolusDelay = (TextView) content.findViewById(R.id.bolusDelay);

		useTemporaryBasisRateChange = (CompoundButton) content.findViewById(R.id.useTemporaryBasisRateChange);
		temporaryBasisRateChange = (TextView) content.findViewById(R.id.temporaryBasisRateChange);

		useBasisRateChange = (CompoundButton) content.findViewById(R.id.useBasisRateChange);
		basisRateChange = (TextView) content.findViewById(R.id.basisRateChange);

		useAppointment = (CompoundButton) content.findViewById(R.id.useAppointment);
		appointment = content.findViewById(R.id.appointment);

		useComments = (CompoundButton) content.findViewById(R.id.useComments);
		comments = (EditText) content.findViewById(R.id.comments);

		// Remove suffix if not using SI units
		Context context = rootView.getContext();
		Settings settings = Settings.getInstance2(context);
		UnitSystem sys = settings.getUnitSystem();
		// Only SI keeps the weight field's suffix. Every other unit system clears it.
		if (sys != UnitSystem.SI) {
			weight.setSuffix(null);
		}

		// Set colors of toggle buttons
		TintDrawable.tintViews(context, new View[]{
				useBloodsugar, useKetones, useFood, useBolus, useBolusDelay,
				useCorrection, useBasis, useBloodPressure, usePulse, useWeight, useSports,
				useSymptoms, useActions, useAppointment, useMedicaments
		});

		// Assign fields
		bloodsugar.setTag(R.id.field, 0);
		useBloodsugar.setTag(R.id.field, 0);
		// spareSpinner is not looked up in bindViews, so this tag is only set when the field was
		// assigned from outside.
		if (spareSpinner != null) {
			spareSpinner.setTag(R.id.field, 17);
		}
		if(bloodsugarTagStub != null) {
			bloodsugarTagStub.setTag(R.id.field, 17);
		}
		ketones.setTag(R.id.field, 1);
		useKetones.setTag(R.id.field, 1);
		food.setTag(R.id.field, 2);
		useFood.setTag(R.id.field, 2);
		bloodPressureSys.setTag(R.id.field, 7);
		bloodPressureDia.setTag(R.id.field, 7);
		bloodPressureView.setTag(R.id.field, 7);
		useBloodPressure.setTag(R.id.field, 7);
		usePulse.setTag(R.id.field, 8);
		pulse.setTag(R.id.field, 8);
		useWeight.setTag(R.id.field, 9);
		weight.setTag(R.id.field, 9);
		bolus.setTag(R.id.field, 3);
		useBolus.setTag(R.id.field, 3);
		correction.setTag(R.id.field, 4);
		useCorrection.setTag(R.id.field, 4);
		basis.setTag(R.id.field, 6);
		useBasis.setTag(R.id.field, 6);
		sports.setTag(R.id.field, 10);
		useSports.setTag(R.id.field, 10);
		symptoms.setTag(R.id.field, 11);
		useSymptoms.setTag(R.id.field, 11);
		actions.setTag(R.id.field, 12);
		useActions.setTag(R.id.field, 12);
		bolusDelay.setTag(R.id.field, 5);
		useBolusDelay.setTag(R.id.field, 5);
		temporaryBasisRateChange.setTag(R.id.field, 14);
		useTemporaryBasisRateChange.setTag(R.id.field, 14);
		basisRateChange.setTag(R.id.field, 15);
		useBasisRateChange.setTag(R.id.field, 15);
		appointment.setTag(R.id.field, 13);
		useAppointment.setTag(R.id.field, 13);
		comments.setTag(R.id.field, 16);
		useComments.setTag(R.id.field, 16);

		// Set TextView drawable tints
		TintDrawable.tintTextViews(context, new TextView[]{useBolus, useCorrection, useBasis, useTemporaryBasisRateChange, useBasisRateChange, useActions});

		// Set View background tints
		TintDrawable.tintViews(context, new View[]{guessBloodsugar, editFoodList, addMedicamentButton});

		// Set only after every lookup, tag and tint has succeeded, so isBound means a fully bound
		// form.
		bound = true;
	}

	/**
	 * Tries to return the symptoms section as an inflated view.
	 *
	 * @return Two line view holder of symptoms section
	 */
	@Nullable
	public TwoLineViewHolder getSymptomsSection() {
		// Inflates at most once. After inflation the field holds the inflated view and no longer a
		// ViewStub, so later calls just return the cached holder. If the field is null (before
		// binding or after reset), or is a plain view that never had a holder, null is returned.
		if (symptomsSection == null && symptoms instanceof ViewStub) {
			symptoms = ((ViewStub) symptoms).inflate();
			symptomsSection = new TwoLineViewHolder(symptoms.getContext(), symptoms);
		}
		return symptomsSection;
	}

	/**
	 * Tries to return the sports section as an inflated view.
	 *
	 * @return Two line view holder of sports section
	 */
	@Nullable
	public TwoLineViewHolder getSportsSection() {
		// Same one-time inflation as the symptoms section. The sports field is replaced by the
		// inflated view.
		if (sportsSection == null && sports instanceof ViewStub) {
			sports = ((ViewStub) sports).inflate();
			sportsSection = new TwoLineViewHolder(sports.getContext(), sports);
		}
		return sportsSection;
	}

	/**
	 * Tries to return the actions section as an inflated view.
	 *
	 * @return Two line view holder of actions section
	 */
	@Nullable
	public TwoLineViewHolder getActionsSection() {
		// Same one-time inflation as the symptoms section. The actions field is replaced by the
		// inflated view.
		if (actionsSection == null && actions instanceof ViewStub) {
			actions = ((ViewStub) actions).inflate();
			actionsSection = new TwoLineViewHolder(actions.getContext(), actions);
		}
		return actionsSection;
	}

	/**
	 * Tries to return the appointment section as an inflated view.
	 *
	 * @return Two line view holder of appointment section
	 */
	@Nullable
	public TwoLineViewHolder getAppointmentSection() {
		// Same one-time inflation as the symptoms section. The appointment field is replaced by
		// the inflated view.
		if (appointmentSection == null && appointment instanceof ViewStub) {
			appointment = ((ViewStub) appointment).inflate();
			appointmentSection = new TwoLineViewHolder(appointment.getContext(), appointment);
		}
		return appointmentSection;
	}

	/**
	 * Sets the information about symptoms.
	 *
	 * @param title      Title or name
	 * @param content    Message or content
	 * @return True if the section was newly created
	 */
	public boolean setSymptoms(@Nullable CharSequence title, @Nullable CharSequence content) {
		// Both texts empty or null hides the section without inflating it, and reports that no
		// section was created.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
			BaseUtils.hideView(symptoms);
			return false;
		} else {
			// Read before the getter runs, because getSymptomsSection fills symptomsSection as a
			// side effect. Checking afterwards would always report false.
			boolean createdView = symptomsSection == null;
			TwoLineViewHolder symptoms = getSymptomsSection();
			if (symptoms != null) {
				symptoms.setTexts(title, content);
				// The local variable shadows the field. this.symptoms now points to the inflated
				// view, not the stub.
				BaseUtils.showView2(this.symptoms);
				return createdView;
			} else {
				return false;
			}
		}
	}

	/**
	 * Sets the information about sports.
	 *
	 * @param title      Title or name
	 * @param content    Message or content
	 * @return True if the section was newly created
	 */
	public boolean setSports(@Nullable CharSequence title, @Nullable CharSequence content) {
		// Both texts empty or null hides the section without inflating it.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
			BaseUtils.hideView(sports);
			return false;
		} else {
			boolean createdView = sportsSection == null;
			TwoLineViewHolder sports = getSportsSection();
			if (sports != null) {
				sports.setTexts(title, content);
				BaseUtils.showView2(this.sports);
				return createdView;
			} else {
				return false;
			}
		}
	}

	/**
	 * Sets the information about actions.
	 *
	 * @param title      Title or name
	 * @param content    Message or content
	 * @return True if the section was newly created
	 */
	public boolean setActions(@Nullable CharSequence title, @Nullable CharSequence content) {
		// Both texts empty or null hides the section without inflating it.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
			BaseUtils.hideView(actions);
			return false;
		} else {
			boolean createdView = actionsSection == null;
			TwoLineViewHolder actions = getActionsSection();
			if (actions != null) {
				actions.setTexts(title, content);
				BaseUtils.showView2(this.actions);
				return createdView;
			} else {
				return false;
			}
		}
	}

	/**
	 * Sets the information about an appointment.
	 *
	 * @param title      Title or name
	 * @param content    Message or content
	 * @return True if the section was newly created
	 */
	public boolean setAppointment(@Nullable CharSequence title, @Nullable CharSequence content) {
		// Both texts empty or null hides the section without inflating it.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
			BaseUtils.hideView(appointment);
			return false;
		} else {
			boolean createdView = appointmentSection == null;
			TwoLineViewHolder appointment = getAppointmentSection();
			if (appointment != null) {
				appointment.setTexts(title, content);
				BaseUtils.showView2(this.appointment);
				return createdView;
			} else {
				return false;
			}
		}
	}

	/**
	 * Stores the provided click listener to be used for the edit button of the symptoms section.
	 *
	 * @param listener Click listener to be used
	 */
	public void setSymptomsClickListener(@Nullable View.OnClickListener listener) {
		// Setting a listener inflates the section even when it has no content yet.
		TwoLineViewHolder symptoms = getSymptomsSection();
		if (symptoms != null) {
			symptoms.setEditListener(listener);
		}
	}

	/**
	 * Stores the provided click listener to be used for the edit button of the sports section.
	 *
	 * @param listener Click listener to be used
	 */
	public void setSportsClickListener(@Nullable View.OnClickListener listener) {
		TwoLineViewHolder sports = getSportsSection();
		if (sports != null) {
			sports.setEditListener(listener);
		}
	}

	/**
	 * Stores the provided click listener to be used for the edit button of the actions section.
	 *
	 * @param listener Click listener to be used
	 */
	public void setActionsClickListener(@Nullable View.OnClickListener listener) {
		TwoLineViewHolder actions = getActionsSection();
		if (actions != null) {
			actions.setEditListener(listener);
		}
	}

	/**
	 * Stores the provided click listener to be used for the edit button of the appointment section.
	 *
	 * @param listener Click listener to be used
	 */
	public void setAppointmentClickListener(@Nullable View.OnClickListener listener) {
		TwoLineViewHolder appointment = getAppointmentSection();
		if (appointment != null) {
			appointment.setEditListener(listener);
		}
	}

	/**
	 * Clears all references to views.
	 */
	public void reset() {
		// Cleared first, so updateHints stops working at once. alternateUnits is not touched and
		// survives a reset.
		bound = false;

		// Scroll view
		contentScrollContainer = null;

		// Root container
		container = null;

		// Header
		date = null;
		time = null;
		information = null;
		instructionsView = null;
		instructionsViewStub = null;
		bloodsugarChart = null;

		// Fields
		useBloodsugar = null;
		bloodsugar = null;
		spareSpinner = null;
		bloodsugarTagStub = null;
		bloodsugarInformationStub = null;
		spareLabel6 = null;
		guessBloodsugar = null;

		useKetones = null;
		ketones = null;

		useFood = null;
		food = null;
		editFoodList = null;
		spareLabel4 = null;
		foodInformationStub = null;
		spareLabel2 = null;
		insulinFactorStub = null;
		spareLabel1 = null;
		bolusInsulinFactorStub = null;
		spareLabel5 = null;
		correctionInsulinFactorStub = null;
		spareLabel3 = null;
		basisInformationStub = null;
		spareGroup2 = null;
		foodEatLaterStub = null;
		spareGroup1 = null;
		injectLaterStub = null;

		useBloodPressure = null;
		bloodPressureSys = null;
		bloodPressureDia = null;

		usePulse = null;
		pulse = null;

		useWeight = null;
		weight = null;

		useBolus = null;
		bolus = null;

		useCorrection = null;
		correction = null;

		useBasis = null;
		basis = null;

		useSports = null;
		sports = null;
		// The holder is dropped together with its view, so after rebinding the section getter can
		// inflate the new stub again.
		sportsSection = null;

		useSymptoms = null;
		symptoms = null;
		symptomsSection = null;

		useActions = null;
		actions = null;
		actionsSection = null;

		useBolusDelay = null;
		bolusDelay = null;

		useTemporaryBasisRateChange = null;
		temporaryBasisRateChange = null;

		useBasisRateChange = null;
		basisRateChange = null;

		useAppointment = null;
		appointment = null;
		appointmentSection = null;

		useMedicaments = null;
		medicamentsLayout = null;
		addMedicamentButton = null;

		useComments = null;
		comments = null;
	}

	/**
	 * Checks if the form contains any data that is different from null/0/false.
	 *
	 * @return True if data present
	 */
	public boolean hasData() {
		// A null useBloodsugar means bindViews never got past the field lookup, so there is no
		// data. Unparsable numbers fall back to -1 and count as absent. Food is the only number
		// where 0 counts as data (>= 0). Blood pressure needs both values above zero. The sports,
		// symptoms, actions, delay, rate and appointment sections count as data as soon as their
		// toggle is checked. Since && binds tighter than ||, each line is its own condition.
		return useBloodsugar != null && (
				useBloodsugar.isChecked() && NumberParser.parseFloat(bloodsugar.getText(), -1.0F) > 0 ||
				useKetones.isChecked() && NumberParser.parseFloat(ketones, -1.0F) > 0 ||
				useFood.isChecked() && NumberParser.parseFloat(food, -1.0F) >= 0 ||
				useBolus.isChecked() && NumberParser.parseFloat(bolus, -1.0F) > 0 ||
				useCorrection.isChecked() && NumberParser.parseFloat(correction, -1.0F) > 0 ||
				useBasis.isChecked() && NumberParser.parseFloat(basis, -1.0F) > 0 ||
				useBloodPressure.isChecked() && NumberParser.parseInt(bloodPressureSys, -1) > 0 && NumberParser.parseInt(bloodPressureDia, -1) > 0 ||
				usePulse.isChecked() && NumberParser.parseInt(pulse, -1) > 0 ||
				useWeight.isChecked() && !TextUtils.isEmpty(weight.getText()) && isWeightValid(weight.getText().toString()) ||
				useSports.isChecked() ||
				useSymptoms.isChecked() ||
				useActions.isChecked() ||
				useBolusDelay.isChecked() ||
				useAppointment.isChecked() ||
				useBasisRateChange.isChecked() ||
				useTemporaryBasisRateChange.isChecked() ||
				useMedicaments.isChecked() && medicamentsLayout.getChildCount() > 0 ||
				useComments.isChecked() && !TextUtils.isEmpty(comments.getText().toString())
		);
	}

	/**
	 * Updates the hints of the insulin fields.
	 *
	 * @param provider Source of the insulins to show
	 */
	public void updateHints(@NonNull DataProvider provider) {
		// Only runs after a complete bindViews, because date supplies the context below.
		if (!bound) {
			return;
		}

		// Get context
		Context context = date.getContext();

		// Store bolus hint
		if (hasField(3)) {
			EditText field = getEditText(3);
			if (field != null) {
				// With alternateUnits the fourth setting replaces the first for bolus. The basis
				// hint further down ignores alternateUnits.
				CharSequence tag = Insulin.getNameById(context, alternateUnits ? provider.getSettingFourth() : provider.getSettingFirst(), context.getString(R.string.hint_bolus));
				field.setHint(tag);
			}
		}

		// Store correction hint
		if (hasField(4)) {
			EditText field = getEditText(4);
			if (field != null) {
				// With alternateUnits the fourth setting replaces the second for correction.
				CharSequence tag = Insulin.getNameById(context, alternateUnits ? provider.getSettingFourth() : provider.getSettingSecond(), context.getString(R.string.hint_correction));
				field.setHint(tag);
			}
		}

		// Store basis insulin hint
		if (hasField(6)) {
			EditText field = getEditText(6);
			if (field != null) {
				CharSequence tag = Insulin.getNameById(context, provider.getSettingThird(), context.getString(R.string.hint_basis));
				field.setHint(tag);
			}
		}
	}

	/**
	 * Checks if this data form contains the field specified.
	 * @param field Key of the field to check
	 * @return True if present
	 */
	public boolean hasField(int field) {
		// Field keys: 0 bloodsugar, 1 ketones, 2 food, 3 bolus, 4 correction, 5 bolus delay, 6
		// basis, 7 blood pressure, 8 pulse, 9 weight, 10 sports, 11 symptoms, 12 actions, 13
		// appointment, 14 temporary basis rate change, 15 basis rate change, 16 comments, 18
		// medicaments. Any other key, 17 included, returns false.
		switch (field) {
			case 0:
				return useBloodsugar != null && bloodsugar != null;
			case 1:
				return useKetones != null && ketones != null;
			case 2:
				return useFood != null && food != null;
			case 3:
				return useBolus != null && bolus != null;
			case 7:
				// Blood pressure needs both values, so a layout with only one of them counts as
				// missing this field.
				return useBloodPressure != null && bloodPressureSys != null && bloodPressureDia != null;
			case 8:
				return usePulse != null && pulse != null;
			case 9:
				return useWeight != null && weight != null;
			case 4:
				return useCorrection != null && correction != null;
			case 6:
				return useBasis != null && basis != null;
			case 11:
				return useSymptoms != null && symptoms != null;
			case 10:
				return useSports != null && sports != null;
			case 12:
				return useActions != null && actions != null;
			case 5:
				return useBolusDelay != null && bolusDelay != null;
			case 14:
				return useTemporaryBasisRateChange != null && temporaryBasisRateChange != null;
			case 15:
				return useBasisRateChange != null && basisRateChange != null;
			case 13:
				return useAppointment != null && appointment != null;
			case 18:
				return useMedicaments != null && medicamentsLayout != null;
			case 16:
				return useComments != null && comments != null;
			default:
				return false;
		}
	}

	/**
	 * Sets the visibility of the given field to the visibility constants of the {@link View} class.
	 * @param field Key of the field
	 * @param visibility One of {@link android.view.View#GONE}, {@link android.view.View#VISIBLE},
	 *                   or {@link android.view.View#INVISIBLE}
	 */
	public void setFieldVisibility(int field, int visibility) {
		CompoundButton toggle = getToggleButton(field);
		View view = getField(field);
		// Does nothing when the key is unknown or the layout lacks the toggle or the main view.
		if (toggle != null && view != null) {
			toggle.setVisibility(visibility);
			// EditTexts take the requested visibility as is. Other field views are only shown
			// while their toggle is checked and are otherwise GONE. For example, VISIBLE on an
			// unchecked sports toggle shows the toggle but keeps the section GONE.
			if (view instanceof EditText) {
				view.setVisibility(visibility);
			} else {
				view.setVisibility(visibility == View.VISIBLE && toggle.isChecked() ? View.VISIBLE : View.GONE);
			}
			View extraView = getExtraView(field);
			// The extra view follows the same rule: a diastolic EditText tracks visibility
			// directly, while buttons depend on the toggle.
			if (extraView instanceof EditText) {
				extraView.setVisibility(visibility);
			} else if (extraView != null) {
				extraView.setVisibility(visibility == View.VISIBLE && toggle.isChecked() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Sets whether the field and its toggle button is enabled.
	 * @param field Key of the field
	 * @param enabled Whether fields should be enabled
	 */
	public void setFieldEnabled(int field, boolean enabled) {
		CompoundButton toggle = getToggleButton(field);
		View view = getField(field);
		// Does nothing when the key is unknown or the layout lacks the toggle or the main view.
		// The extra view is optional.
		if (toggle != null && view != null) {
			toggle.setEnabled(enabled);
			view.setEnabled(enabled);
			View extraView = getExtraView(field);
			if (extraView != null) {
				extraView.setEnabled(enabled);
			}
		}
	}

	/**
	 * Returns the toggle {@link android.widget.CompoundButton} used to enable/disable the field.
	 * @param field Key of the field
	 * @return Toggle or null
	 */
	@Nullable
	public CompoundButton getToggleButton(int field) {
		// Uses the same key numbering as hasField. Unknown keys return null.
		switch (field) {
			case 0:
				return useBloodsugar;
			case 1:
				return useKetones;
			case 2:
				return useFood;
			case 3:
				return useBolus;
			case 7:
				return useBloodPressure;
			case 8:
				return usePulse;
			case 9:
				return useWeight;
			case 4:
				return useCorrection;
			case 6:
				return useBasis;
			case 11:
				return useSymptoms;
			case 10:
				return useSports;
			case 12:
				return useActions;
			case 5:
				return useBolusDelay;
			case 14:
				return useTemporaryBasisRateChange;
			case 15:
				return useBasisRateChange;
			case 13:
				return useAppointment;
			case 18:
				return useMedicaments;
			case 16:
				return useComments;
			default:
				return null;
		}
	}

	/**
	 * Returns an {@link android.widget.EditText} for the specified field.
	 * @param field Key of the field
	 * @return EditText or null if it isn't one
	 */
	@Nullable
	public EditText getEditText(int field) {
		View view = getField(field);
		// Non-text fields such as sports or medicaments return null here even though getField
		// returns a view for them.
		return view instanceof EditText ? (EditText) view : null;
	}

	/**
	 * Gets the main view of the given field.
	 * @param field Key of the field
	 * @return The view that contains the field data
	 */
	@Nullable
	public View getField(int field) {
		// Before a section getter inflates it, sports, symptoms, actions and appointment may
		// return their ViewStub rather than the real view.
		switch (field) {
			case 0:
				return bloodsugar;
			case 1:
				return ketones;
			case 2:
				return food;
			case 3:
				return bolus;
			case 7:
				// Key 7's main view is the systolic field. The diastolic field is returned by
				// getExtraView.
				return bloodPressureSys;
			case 8:
				return pulse;
			case 9:
				return weight;
			case 4:
				return correction;
			case 6:
				return basis;
			case 11:
				return symptoms;
			case 10:
				return sports;
			case 12:
				return actions;
			case 5:
				return bolusDelay;
			case 14:
				return temporaryBasisRateChange;
			case 15:
				return basisRateChange;
			case 13:
				return appointment;
			case 18:
				return medicamentsLayout;
			case 16:
				return comments;
			default:
				return null;
		}
	}

	/**
	 * Gets the extra view of the given field.
	 * @param field Key of the field
	 * @return Extra view or null if the field has none
	 */
	@Nullable
	public View getExtraView(int field) {
		// Only keys 0, 2, 7 and 18 have a second view that follows their field's visibility and
		// enabled state.
		switch (field) {
			case 0:
				return guessBloodsugar;
			case 2:
				return editFoodList;
			case 7:
				return bloodPressureDia;
			case 18:
				return addMedicamentButton;
			default:
				return null;
		}
	}
}
