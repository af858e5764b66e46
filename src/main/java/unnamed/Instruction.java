/*
 * Models one step the coach tells the user to take. Each step has a type, a number whose meaning
 * depends on the type, optional free text and an optional payload object. The static factories fix
 * the value and payload for common types, and every constructor passes through to the
 * four-argument one. describe and getIcon both switch on the type to produce a localized string or
 * a theme drawable, and they throw IllegalStateException for any type they do not list. Sorting
 * uses only the type's enum ordinal, while equals looks at the type plus either the value or the
 * payload.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.Reminder.InsulinInjectionData;
import com.bralatia.diabetescoach.diabetes.Action;
import com.bralatia.diabetescoach.free.R;

/**
 * Implements the raw Comparable, so compareTo receives an Object and casts it; passing anything
 * but an Instruction throws ClassCastException.
 */
public class Instruction implements Comparable {
    @NonNull
    protected final InstructionType type;
    /**
     * Holds the amount handed to the factory, such as the bolus, the correction units, the carbs
     * or the minutes of delay. It is -1 when the type carries no amount, except ADD_ACTION, which
     * stores 0.
     */
    protected final float value;
    /**
     * Returned by getText but read neither by describe nor by equals.
     */
    @Nullable
    protected final String text;
    /**
     * Among the factories, only addAction (an Action) and injectLater (an InsulinInjectionData)
     * set this; all the others leave it null.
     */
    @Nullable
    protected final Object payload;

    @Override
    public int compareTo(@NonNull final Object another) {
        // Orders by type alone, so two instructions of the same type compare as 0 even when their
        // values or payloads differ.
        return compareType((Instruction) another);
    }

    public static Instruction measureBloodsugar() {
        return new Instruction(InstructionType.MEASURE_BLOODSUGAR);
    }

    public static Instruction configureInsulinTypes() {
        return new Instruction(InstructionType.CONFIGURE_INSULIN_TYPES);
    }

    public static Instruction configurePumpInsulinType() {
        return new Instruction(InstructionType.CONFIGURE_PUMP_INSULIN_TYPE);
    }

    public static Instruction addAction(@NonNull Action action) {
        // Stores a value of 0 rather than -1, so hashCode adds nothing for it; the Action travels
        // as the payload.
        return new Instruction(InstructionType.ADD_ACTION, 0, action, null);
    }

    public static Instruction injectBolus(float bolus, @Nullable String text) {
        return new Instruction(InstructionType.INJECT_BOLUS_INSULIN, bolus, text);
    }

    public static Instruction injectCorrection(float units, @Nullable String text) {
        return new Instruction(InstructionType.INJECT_CORRECTION_INSULIN, units, text);
    }

    public static Instruction eatCarbohydrates(float carbs, @Nullable String text) {
        return new Instruction(InstructionType.EAT_CARBOHYDRATES, carbs, text);
    }

    public static Instruction eatLater(float minutesDelay, @Nullable String text) {
        return new Instruction(InstructionType.EAT_LATER, minutesDelay, text);
    }

    public static Instruction injectLater(@NonNull InsulinInjectionData ii, @Nullable String text) {
        // The injection data rides in the payload with a value of -1, so equals compares the
        // payload and not the number.
        return new Instruction(InstructionType.INJECT_LATER, -1, ii, text);
    }

    public Instruction(@NonNull InstructionType type) {
        this(type, -1, null);
    }

    public Instruction(@NonNull InstructionType type, float value, @Nullable String text) {
        this(type, value, null, text);
    }

    public Instruction(@NonNull InstructionType type, float value, @Nullable Object payload,
                       @Nullable String text) {
        this.type = type;
        this.value = value;
        this.payload = payload;
        this.text = text;
    }

    @NonNull
    public InstructionType getType() {
        return type;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public float getValue() {
        return value;
    }

    @Nullable
    public Object getPayload() {
        return payload;
    }

    @Nullable
    public Action getAction() {
        // Returns null for every other type even when a payload is set, for example the
        // InsulinInjectionData of INJECT_LATER.
        return type == InstructionType.ADD_ACTION ? (Action) payload : null;
    }

    /**
     * Nice formatted description for a slightly longer description than the
     * {@link #toString} method.
     */
    @NonNull
    public CharSequence describe(@NonNull Context context) {
        // This local hides the text field, so free text given to the factories never appears in
        // the description.
        final String text;
        final Resources resources = context.getResources();
        switch (type) {
            case MEASURE_BLOODSUGAR:
                text = resources.getString(R.string.coach_instruction_measure_bloodsugar);
                break;
            case MEASURE_KETONES:
                text = resources.getString(R.string.coach_instruction_measure_ketones);
                break;
            case MEASURE_WEIGHT:
                text = resources.getString(R.string.coach_instruction_measure_weight);
                break;
            case INJECT_BASIS_INSULIN:
                // The amount is passed as a format argument, so the resource string must contain a
                // placeholder for it.
                text = resources.getString(R.string.coach_instruction_inject_basis_insulin_short,
                        value);
                break;
            case INJECT_BOLUS_INSULIN:
                text = resources.getString(R.string.coach_instruction_inject_bolus_insulin_short,
                        value);
                break;
            case INJECT_CORRECTION_INSULIN:
                text = resources.getString(
                        R.string.coach_instruction_inject_correction_insulin_short, value);
                break;
            case EAT_CARBOHYDRATES:
                // Builds a new DataProvider and UnitFormatter on each call so the amount is shown
                // in the carbohydrate unit the provider reports.
                DataProvider dataProvider = new DataProvider(context);
                UnitFormatter formatter = new UnitFormatter(context, dataProvider);
                String carbs = formatter.formatCarbohydrates(value, dataProvider.getCarbohydratesUnit());
                text = String.format(resources.getString(R.string.coach_instruction_eat_carbohydrates), carbs);
                break;
            case DO_SPORTS_LATER:
                text = resources.getString(R.string.coach_instruction_no_sports);
                break;
            case INJECT_LATER:
                text = resources.getString(R.string.coach_instruction_inject_later);
                break;
            case EAT_LATER:
                text = resources.getString(R.string.coach_instruction_eat_later);
                break;
            case CONFIGURE_INSULIN_TYPES:
            case CONFIGURE_PUMP_INSULIN_TYPE:
                text = resources.getString(R.string.configure_insulin_types);
                break;
            case ADD_ACTION:
                // Falls back to an empty string when the payload is not an Action, which only the
                // public constructors can produce.
                text = payload instanceof Action ? ((Action) payload).getLabel(context) : "";
                break;
            default:
                throw new IllegalStateException("Unexpected instruction type " + type);
        }
        return text;
    }

    /**
     * Icon representing the type of this instruction
     */
    @Nullable
    public Drawable getIcon(@NonNull Context context) {
        final int resId;
        switch (type) {
            case MEASURE_BLOODSUGAR:
                resId = R.attr.iconBloodsugarInActionBar;
                break;
            case MEASURE_KETONES:
                resId = R.attr.iconKetonesInActionBar;
                break;
            case MEASURE_WEIGHT:
                resId = R.attr.iconWeightInActionBar;
                break;
            case INJECT_LATER:
            case INJECT_BASIS_INSULIN:
            case INJECT_BOLUS_INSULIN:
            case INJECT_CORRECTION_INSULIN:
                resId = R.attr.iconInjectInsulinInActionBar;
                break;
            case EAT_CARBOHYDRATES:
            case EAT_LATER:
                resId = R.attr.iconEatInActionBar;
                break;
            case DO_SPORTS_LATER:
                resId = R.attr.iconSportsInActionBar;
                break;
            case CONFIGURE_INSULIN_TYPES:
            case CONFIGURE_PUMP_INSULIN_TYPE:
                resId = R.attr.iconSettingsInActionBar;
                break;
            case ADD_ACTION:
                resId = R.attr.iconActionsInActionBar;
                break;
            default:
                throw new IllegalStateException("Unexpected instruction type " + type);
        }
        Drawable result;
        // Resolves the attribute against the context's current theme; if the theme does not define
        // it, getDrawable yields null, hence the @Nullable return.
        TypedArray values = context.obtainStyledAttributes(new int[]{resId});
        result = values.getDrawable(0);
        // The TypedArray must be recycled after use; the drawable has already been read, so
        // returning it afterwards is fine.
        values.recycle();
        return result;
    }

    public int compareType(@NonNull Instruction other) {
        int d1 = type.ordinal();
        int d2 = other.type.ordinal();
        // For example, ordinals 5 and 2 give 1, and ordinals 2 and 5 give -1; only the sign
        // carries meaning.
        return d1 == d2 ? 0 : d1 > d2 ? 1 : -1;
    }

    @Override
    public String toString() {
        return type + " (" + value + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Instruction that = (Instruction) o;

        // When both payloads are null, the values decide through Float.compare, so NaN matches NaN
        // but 0.0 and -0.0 differ. Once either payload exists, the value is ignored, and the
        // payloads must be the same object or be of the same class and equal. Text is never
        // compared, so injectBolus(2f, "a") equals injectBolus(2f, "b").
        return type == that.type
                && ((that.payload == null && this.payload == null)
                ? Float.compare(that.value, this.value) == 0
                : that.payload == this.payload || ((that.payload != null && this.payload != null)
                && that.payload.getClass() == this.payload.getClass() && that.payload.equals(payload)
                && that.payload.getClass() == this.payload.getClass() && that.payload.equals(payload)));
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        // 0.0 and -0.0 both fail the != 0 test and add nothing; any other value mixes in its float
        // bits, so 1.0f adds 0x3F800000. The payload is not hashed.
        result = 31 * result + (value != 0 ? Float.floatToIntBits(value) : 0);
        return result;
    }
}
