/*
 * Dialog for the pound-weight display options: two check boxes, a unit-strings spinner with three
 * entries, three help views, a text view of formatted examples and a test input. The constructor
 * seeds the widgets from four booleans and renders the examples once. updateExamples builds format
 * flags and parse options from the current widget states, formats sample weights and capacities
 * with them, and reconfigures a weight input filter on the test field. The positive button sends
 * the options back as four booleans. The cancel button has no listener. Check and spinner states
 * go into the instance-state bundle and come back from it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;
import com.bralatia.base.units.CapacityUnit;
import com.bralatia.base.units.GallonCapacity;
import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.units.WeightUnit;
import com.bralatia.diabetescoach.Settings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class UnitSystemOptionsDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final UnitOptionsCallback callback;
    private final CheckBox noAbbreviationCheck;
    private final CheckBox allowFloatingCheck;
    private final Spinner unitSpinner;
    private final TextView examples;
    private final EditText testInput;
    private WeightInputFilter unitConverter;

    public UnitSystemOptionsDialog(Context context, UnitOptionsCallback unitOptionsCallback, boolean z, boolean z2, boolean z3, boolean z4) {
        this(context, 0, unitOptionsCallback, z, z2, z3, z4);
    }

    /**
     * z and z2 seed the two check boxes. z3 selects spinner position 2 and z4 position 1; z3 wins
     * when both are true.
     */
    public UnitSystemOptionsDialog(Context context, int i, UnitOptionsCallback unitOptionsCallback, boolean z, boolean z2, boolean z3, boolean z4) {
        super(context, i);
        this.callback = unitOptionsCallback;
        setIcon(0);
        setTitle(ResourceIds.pref_title_unit_system_options);
        Context dialogContext = getContext();
        // -1 is BUTTON_POSITIVE and -2 BUTTON_NEGATIVE. The null listener means cancel only
        // dismisses the dialog.
        setButton(-1, dialogContext.getText(ResourceIds.done), this);
        setButton(-2, dialogContext.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        View inflate = ((LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.unit_system_options_pound_weight, null);
        if (inflate == null) {
            throw new IllegalStateException("Could not inflate pound weight options layout");
        }
        setView(inflate);
        CheckBox checkBox = (CheckBox) inflate.findViewById(ViewIds.no_abbreviation_dots);
        CheckBox checkBox2 = (CheckBox) inflate.findViewById(ViewIds.allow_floating_point);
        Spinner spinner = (Spinner) inflate.findViewById(ViewIds.unit_strings);
        this.examples = (TextView) inflate.findViewById(ViewIds.examples);
        this.testInput = (EditText) inflate.findViewById(ViewIds.test_input);
        View findViewById = inflate.findViewById(ViewIds.help_no_abbreviation_dots);
        View findViewById2 = inflate.findViewById(ViewIds.help_allow_floating_point);
        View findViewById3 = inflate.findViewById(ViewIds.help_unit_strings);
        this.noAbbreviationCheck = checkBox;
        this.allowFloatingCheck = checkBox2;
        this.unitSpinner = spinner;
        this.unitSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.pound_weight_unit_strings, android.R.layout.simple_spinner_dropdown_item));
        // Example: z3 false and z4 true gives position 1. Both false gives 0.
        spinner.setSelection(z3 ? 2 : z4 ? 1 : 0);
        spinner.setOnItemSelectedListener(new UnitStringsSelectionListener(this));
        checkBox.setChecked(z);
        checkBox2.setChecked(z2);
        // The check-box listener is attached only after the initial states are set, so seeding
        // does not fire it. One listener instance serves both boxes.
        OptionCheckedListener optionCheckedListener = new OptionCheckedListener(this);
        checkBox.setOnCheckedChangeListener(optionCheckedListener);
        checkBox2.setOnCheckedChangeListener(optionCheckedListener);
        // One listener serves all three help views and is given each of them together with the
        // context.
        View.OnClickListener helpClickListener = new HelpClickListener(this, findViewById, context, findViewById2, findViewById3);
        findViewById.setOnClickListener(helpClickListener);
        findViewById2.setOnClickListener(helpClickListener);
        findViewById3.setOnClickListener(helpClickListener);
        // Renders the examples for the seeded options before the dialog is shown.
        updateExamples();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setInverseBackgroundForced(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Rebuilds the example list and the test-input parsing from the current check and spinner
     * states. The unit system is taken from Settings. When the main system is SI, the nutrient
     * unit system is used instead. When both are SI, nothing changes. The format flags `of` drive
     * output and the parse options `noneOf` drive the test input; each option adds a paired entry
     * to both sets.
     */
    final void updateExamples() {
        Context context = getContext();
        if (context != null) {
            Settings settingsInstance = Settings.getInstance(context);
            UnitSystem unitSystem = settingsInstance.getUnitSystem();
            if (!unitSystem.isNonSi()) {
                unitSystem = settingsInstance.getNutrientUnitSystem();
            }
            if (unitSystem.isNonSi()) {
                // DO_NOT_LOAD_FLAGS_FROM_SETTINGS is always in the format flags, whatever the
                // widgets show.
                EnumSet of = EnumSet.of(FormatFlag.DO_NOT_LOAD_FLAGS_FROM_SETTINGS);
                EnumSet noneOf = EnumSet.noneOf(ParseOption.class);
                if (this.noAbbreviationCheck.isChecked()) {
                    of.add(FormatFlag.NO_ABBREVIATION_DOTS);
                    noneOf.add(ParseOption.NO_ABBREVIATION_DOTS);
                }
                if (this.allowFloatingCheck.isChecked()) {
                    of.add(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES);
                    noneOf.add(ParseOption.ALLOW_FLOATING_POINT_VALUES);
                }
                // Position 2 adds UNIT_NAME_INSTEAD_OF_ABBREVIATION to output and
                // NO_UNIT_ABBREVIATIONS to parsing. Position 1 adds only NO_UNIT_NAMES. Position 0
                // adds nothing.
                int selectedItemPosition = this.unitSpinner.getSelectedItemPosition();
                if (selectedItemPosition == 2) {
                    of.add(FormatFlag.UNIT_NAME_INSTEAD_OF_ABBREVIATION);
                    noneOf.add(ParseOption.NO_UNIT_ABBREVIATIONS);
                } else if (selectedItemPosition == 1) {
                    noneOf.add(ParseOption.NO_UNIT_NAMES);
                }
                WeightUnits weightUnits = new WeightUnits(unitSystem);
                // weightUnitArr, arrayList and poundWeightArr are parallel arrays of six. Entry i
                // is formatted with unit weightUnitArr[i] and unit set arrayList[i]. Entries 3 and
                // 4 pass AUTOMATIC.
                WeightUnit[] weightUnitArr = {weightUnits.pound, weightUnits.ounce, weightUnits.ton, WeightUnit.AUTOMATIC, WeightUnit.AUTOMATIC, weightUnits.grain};
                List arrayList = new ArrayList(6);
                arrayList.add(EnumSet.of(weightUnits.pound, weightUnits.ounce));
                arrayList.add(EnumSet.of(weightUnits.ounce, weightUnits.dram));
                arrayList.add(unitSystem.getWeightUnitSet());
                arrayList.add(EnumSet.of(weightUnits.pound, weightUnits.ounce));
                arrayList.add(unitSystem.getWeightUnitSet());
                arrayList.add(EnumSet.of(weightUnits.grain));
                // The first five samples are built from setAll counts. The sixth is built from an
                // SI weight value of 459.315 and restricted to grains.
                PoundWeight[] poundWeightArr = {PoundWeight.builder(unitSystem).setAll(0, 3, 8, 6, 0.0d).buildWithUnits((EnumSet) arrayList.get(0), of), PoundWeight.builder(unitSystem).setAll(0, 0, 4, 8, 0.0d).buildWithUnits((EnumSet) arrayList.get(1), of), PoundWeight.builder(unitSystem).setAll(2, 0, 14, 8, 0.0d).buildWithUnits((EnumSet) arrayList.get(2), of), PoundWeight.builder(unitSystem).setAll(0, 0, 0, 9, 23.7d).buildWithUnits((EnumSet) arrayList.get(3), of), PoundWeight.builder(unitSystem).setAll(1, 2, 3, 5, 15.0d).buildWithUnits((EnumSet) arrayList.get(4), of), PoundWeight.builder(unitSystem).setWeightSi(459.315d).buildWithUnits((EnumSet) arrayList.get(5), of)};
                CapacityUnitSet capacityUnitSet = new CapacityUnitSet(unitSystem);
                CapacityUnit[] capacityUnitArr = {capacityUnitSet.gallon, capacityUnitSet.fluidOunce, capacityUnitSet.fluidDram};
                List arrayList2 = new ArrayList(3);
                arrayList2.add(EnumSet.of(capacityUnitSet.gallon, capacityUnitSet.fluidOunce));
                arrayList2.add(unitSystem.getCapacityUnitSet());
                arrayList2.add(EnumSet.of(capacityUnitSet.fluidOunce, capacityUnitSet.fluidDram));
                // Three capacity samples, parallel to capacityUnitArr and arrayList2. The first is
                // built from counts (1 gallon, 4 quarts, 4 pints). The others come from the values
                // 459.315 and 45.0.
                GallonCapacity[] gallonCapacityArr = {GallonCapacity.newBuilder(unitSystem).setGallons(1).setCountIn(CapacityUnit.QUART, 4).setCountIn(CapacityUnit.PINT, 4).buildWith((EnumSet) arrayList2.get(0), of), GallonCapacity.newBuilder(unitSystem).setUnitsFrom(459.315d).buildWith((EnumSet) arrayList2.get(1), of), GallonCapacity.newBuilder(unitSystem).setUnitsFrom(45.0d).buildWith((EnumSet) arrayList2.get(2), of)};
                StringBuilder sb = new StringBuilder(288);
                // The formatter uses the same format flags as the samples.
                UnitFormatter unitFormatter = new UnitFormatter(context, of, null);
                for (int i = 0; i < 6; i++) {
                    PoundWeight poundWeight = poundWeightArr[i];
                    // Separators go only between entries. Nine entries give eight breaks, and
                    // every capacity line gets one because the weight loop has already filled the
                    // builder.
                    if (sb.length() > 0) {
                        sb.append("<br />");
                    }
                    sb.append("&bull;&nbsp; ").append(poundWeight.format(context, weightUnitArr[i], (EnumSet) arrayList.get(i), unitFormatter));
                }
                for (int i2 = 0; i2 < 3; i2++) {
                    GallonCapacity gallonCapacity = gallonCapacityArr[i2];
                    if (sb.length() > 0) {
                        sb.append("<br />");
                    }
                    sb.append("&bull;&nbsp; ").append(gallonCapacity.format(context, capacityUnitArr[i2], (EnumSet) arrayList2.get(i2), unitFormatter));
                }
                // The bullet entities and <br /> tags become styled text through Html.fromHtml.
                this.examples.setText(Html.fromHtml(sb.toString()));
                // The filter is created on the first call with that call's unit system and
                // installed as the test input's only filter. Later calls keep the same filter and
                // unit system and only replace its options.
                WeightInputFilter weightInputFilter = this.unitConverter;
                if (weightInputFilter == null) {
                    weightInputFilter = new WeightInputFilter(context, unitSystem);
                    this.unitConverter = weightInputFilter;
                    this.testInput.setFilters(new InputFilter[]{this.unitConverter});
                }
                // Clearing first makes the new parse options replace the previous ones instead of
                // adding to them.
                weightInputFilter.clearOptions();
                weightInputFilter.setOptions(noneOf, true);
                // Existing test text is reformatted under the new options. An empty field is left
                // as it is.
                if (!TextUtils.isEmpty(this.testInput.getText())) {
                    this.testInput.setText(weightInputFilter.format(this.testInput.getText().toString(), noneOf));
                }
            }
        }
    }

    /**
     * Shows a help dialog with a title and message from string resources and an OK button that
     * only dismisses it.
     */
    static void showHelpDialog(Context context, @StringRes int i, @StringRes int i2) {
        BaseUtils.createDialogBuilder(context).setTitle(i).setMessage(i2).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null).show();
    }

    /**
     * Only the positive button applies the options.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                applyOptions();
                return;
            default:
                return;
        }
    }

    public Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        // Keys must match those read in onRestoreInstanceState.
        onSaveInstanceState.putBoolean("no_abbreviation_dots", this.noAbbreviationCheck.isChecked());
        onSaveInstanceState.putBoolean("allow_floating_point", this.allowFloatingCheck.isChecked());
        onSaveInstanceState.putInt("unit_strings", Math.round(this.unitSpinner.getSelectedItemPosition()));
        return onSaveInstanceState;
    }

    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.noAbbreviationCheck.setChecked(bundle.getBoolean("no_abbreviation_dots"));
        this.allowFloatingCheck.setChecked(bundle.getBoolean("allow_floating_point"));
        // These setters run after the listeners are attached, so a restored state that differs
        // from the current one fires them.
        this.unitSpinner.setSelection(bundle.getInt("unit_strings"));
    }

    /**
     * Sends the two check states plus two booleans for spinner positions 2 and 1; position 0 sends
     * both as false. The order matches the constructor's z, z2, z3 and z4, so passing these values
     * back reselects the same spinner position.
     */
    private void applyOptions() {
        boolean z = true;
        if (this.callback != null) {
            int selectedItemPosition = this.unitSpinner.getSelectedItemPosition();
            UnitOptionsCallback unitOptionsCallback = this.callback;
            boolean isChecked = this.noAbbreviationCheck.isChecked();
            boolean isChecked2 = this.allowFloatingCheck.isChecked();
            if (selectedItemPosition != 2) {
                z = false;
            }
            unitOptionsCallback.onUnitOptionsChanged(isChecked, isChecked2, z, selectedItemPosition == 1);
        }
    }
}
