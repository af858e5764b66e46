/*
 * Finishes wiring the diary entry form once it is bound. It sets up the weight field for the unit
 * system, sets the blood sugar and ketone ranges, attaches click listeners, applies any entry and
 * instructions from the arguments, and creates the save and cancel buttons. The listeners it
 * creates hold this object and read the fragment, context and host from its fields. An unbound
 * form is left untouched.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.free.R;

class FormSetupRunnable implements Runnable {

    FormSetupRunnable(EditDiaryEntryFragment fragment, EntryForm form, Context context, DataProvider dataProvider,
                      Resources resources, ExtendedEditText eData, BloodsugarUnit bloodsugarUnit, ExtendedEditText keData,
                      View sportsView, View symptomsView, View actionsView, TextView bolusDelayView, TextView temporaryBasalView,
                      TextView basalRateView, View appointmentView, EditDiaryEntryFragment2 entryFragment, View root) {
        this.fragment = fragment;
        this.form = form;
        this.context = context;
        this.dataProvider = dataProvider;
        this.resources = resources;
        this.bloodsugarInput = eData;
        this.bloodsugarUnit = bloodsugarUnit;
        this.ketonesInput = keData;
        this.sportsView = sportsView;
        this.symptomsView = symptomsView;
        this.actionsView = actionsView;
        this.bolusDelayView = bolusDelayView;
        this.temporaryBasisView = temporaryBasalView;
        this.basisRateView = basalRateView;
        this.appointmentView = appointmentView;
        this.entryFragment = entryFragment;
        this.rootView = root;
    }

    @Override
    public void run() {
        if (form.isBound()) {
            if (form.editFoodList != null) {
                form.editFoodList.setOnClickListener(new ParentResultClickListener(this));
            }
            long now = System.currentTimeMillis();
            // Latest weight reading at the current time; a value of zero or less is treated as no
            // measurement and gives the plain hint.
            float lastWeightMeasurement = DiaryProvider.Diary.getValue(context, now);
            // SI takes decimal numbers and shows a kilogram suffix; other unit systems take text
            // through WeightInputFilter and show no suffix.
            if (dataProvider.getPrimarySettings() == UnitSystem.SI) {
                form.weight.setSuffix(resources.getString(R.string.unit_kilogram));
                form.weight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // The reading is scaled by 1000 before formatting, so 72.5 reaches
                // formatWeightAuto as 72500.
                String weightHint = lastWeightMeasurement <= 0 ? resources.getString(R.string.hint_weight) :
                        resources.getString(R.string.last_measurement_hint, fragment.getUnitFormat(context).formatWeightAuto(lastWeightMeasurement * 1000));
                form.weight.setHint(weightHint);
            } else {
                PoundWeight weight = PoundWeight.ofUnits(lastWeightMeasurement, dataProvider.getPrimarySettings(), dataProvider.getPrimarySettings().getCommonWeightUnits());
                form.weight.setSuffix(null);
                form.weight.setInputType(InputType.TYPE_CLASS_TEXT);
                form.weight.setFilters(new InputFilter[]{new WeightInputFilter(context, dataProvider.getPrimarySettings())});
                // Without a reading, the hint is the pound unit name. Otherwise the pounds are
                // multiplied by 453.59237, the grams in a pound, and formatted, so 160 lb gives
                // about 72575.
                String weightHint = lastWeightMeasurement <= 0 ? resources.getString(R.string.unit_name_pound)
                        : fragment.getUnitFormat(context).formatWeightAuto(weight.getPounds() * 453.59237);
                form.weight.setHint(weightHint);
            }
            // The int cast drops any fraction from each limit before it is converted to the user's
            // unit, so 69.9 becomes 69 first.
            BloodSugarClassifier bounds = dataProvider.getKetoneRules();
            bloodsugarInput.setRanges(UnitConverter.convertFromMgDl((int) bounds.veryLowLimit, bloodsugarUnit),
                    UnitConverter.convertFromMgDl((int) bounds.lowLimit, bloodsugarUnit),
                    UnitConverter.convertFromMgDl((int) bounds.highLimit, bloodsugarUnit),
                    UnitConverter.convertFromMgDl((int) bounds.veryHighLimit, bloodsugarUnit));
            // Ketone limits are passed on without any unit conversion.
            KetoneRanges keRanges = dataProvider.getKetoneRanges();
            ketonesInput.setRanges(keRanges.veryLowLimit, keRanges.lowLimit, keRanges.highLimit, keRanges.tooHighLimit);
            // Only the second and third range colors are set, both to the good text color; the
            // rest are 0.
            ketonesInput.setRangeColors(0, R.attr.colorTextGood, R.attr.colorTextGood, 0, 0, 0);
            // Optional views may be missing from the layout, so each listener is attached only
            // when its view exists.
            if (sportsView != null) {
                sportsView.setOnClickListener(new SportsClickListener(this));
            }
            if (symptomsView != null) {
                symptomsView.setOnClickListener(new SymptomsClickListener(this));
            }
            if (actionsView != null) {
                actionsView.setOnClickListener(new ActionsClickListener(this));
            }
            if (bolusDelayView != null) {
                bolusDelayView.setOnClickListener(new BolusDelayClickListener(this));
            }
            if (temporaryBasisView != null) {
                temporaryBasisView.setOnClickListener(new TemporaryBasisRateClickListener(this));
            }
            if (basisRateView != null) {
                basisRateView.setOnClickListener(new BasisRateClickListener(this));
            }
            if (appointmentView != null) {
                appointmentView.setOnClickListener(new AppointmentClickListener(this));
            }
            // The check is on medicamentsLayout, so a form that has this layout must also have
            // addMedicamentButton.
            if (form.medicamentsLayout != null) {
                form.addMedicamentButton.setOnClickListener(new AddMedicamentClickListener(this));
            }
            // The date and time views are wired without null checks, so every bound form must
            // provide them.
            form.date.setOnClickListener(new DatePickerClickListener(this));
            form.time.setOnClickListener(new TimeClickListener(this));
            // The entry under diary_entry is applied before the instructions from the same bundle
            // are handled; with no arguments, both steps are skipped.
            Bundle arguments = fragment.getArgumentsOrExtras();
            if (arguments != null) {
                DiaryEntry initialEntry = arguments.getParcelable("diary_entry");
                if (initialEntry != null) {
                    fragment.applyEntry(initialEntry);
                }
                // Instructions
                fragment.handleInitialInstruction(arguments);
            }
            // Save and cancel go into slots 0 and 1 and share this setup, so both reach the same
            // entry host.
            fragment.primaryButton = ActionButtonHelper.createButton(fragment, 0, R.layout.save_button, R.id.save_button, null,
                    new SaveClickListener(this));
            fragment.secondaryButton = ActionButtonHelper.createButton(fragment, 1, R.layout.cancel_button, R.id.cancel_button, null,
                    new CancelClickListener(this));
            fragment.updateGuessButton();
            fragment.onContentReady();
            // Instructions are refreshed 250 ms later, through an InstructionBarRunnable posted on
            // the root view.
            rootView.postDelayed(new InstructionBarRunnable(this), 250L);
        }
    }

    final EditDiaryEntryFragment fragment;
    final EntryForm form;
    final Context context;
    final DataProvider dataProvider;
    final Resources resources;
    final ExtendedEditText bloodsugarInput;
    final BloodsugarUnit bloodsugarUnit;
    final ExtendedEditText ketonesInput;
    final View sportsView;
    final View symptomsView;
    final View actionsView;
    final TextView bolusDelayView;
    final TextView temporaryBasisView;
    final TextView basisRateView;
    final View appointmentView;
    /**
     * Host whose default page entry receives the date and time picks.
     */
    final EditDiaryEntryFragment2 entryFragment;
    final View rootView;
}
