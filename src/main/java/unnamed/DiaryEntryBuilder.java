/*
 * Collects the fields of a diary entry and passes them to the DiaryEntry constructor in build. The
 * typed setters normalise input, turning zero, negative or empty values into null so that an
 * absent value is stored as null. setField instead assigns by field number from a raw Object with
 * only type checks. build substitutes the current time for an unset time or update time and does
 * not reset any fields, so repeated calls see the same values.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.Action;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * A builder for diary entries
 */
public
class DiaryEntryBuilder {
    /**
     * -1 marks a value as unset. build replaces a negative time or updatedTime with the current
     * time, while id and type are passed through as they are. No method here assigns updatedTime,
     * so build always uses the current clock for it.
     */
    private long id = -1, time = -1, updatedTime = -1;
    private int type = -1;
    /**
     * Null in any of these wrapper fields means the value is absent from the entry.
     */
    @Nullable
    protected Integer bloodsugar, bolus;
    @Nullable
    protected Float carbs, fat, protein, fiber, insulin, basal;
    @Nullable
    protected Long parentId, correctionId, pumpId, pumpBasalId;
    @Nullable
    protected Integer stress, illness, exercise;
    /**
     * Paired with insulinTypeUnits; setInsulinType sets or clears both together.
     */
    @Nullable
    protected SportType insulinType;
    @Nullable
    protected Integer insulinTypeUnits;
    @Nullable
    protected Integer basalStart, basalEnd;
    @Nullable
    protected Integer pulse, steps, weight, sleep, mood, alarm;
    @Nullable
    protected Float pressure;
    @Nullable
    protected EnumSet<Symptom> flags;
    @Nullable
    protected EnumSet<Action> actions;
    @Nullable
    protected List<Medicament> attachments;
    @Nullable
    protected String note;

    public DiaryEntryBuilder() {
    }

    /**
     * Fixes the entry time up front; the no-argument constructor leaves it at -1, so build falls
     * back to the current minute.
     */
    public DiaryEntryBuilder(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBloodsugarAndBolus(int bloodsugar, int bolus) {
        // A blood sugar must be positive. A bolus is kept only if it is positive and a blood sugar
        // was kept. Examples: (0, 4) gives both null, (120, 0) keeps 120 and drops the bolus, and
        // (120, 4) keeps both.
        this.bloodsugar = bloodsugar > 0 ? bloodsugar : null;
        this.bolus = bolus != 0 && bolus >= 0 && this.bloodsugar != null ? bolus : null;
    }

    public void setCarbs(float carbs) {
        // Zero counts as a real amount for the nutrients, unlike insulin and basal below; only
        // negative values become null.
        this.carbs = carbs < 0 ? null : carbs;
    }

    public void setFat(float fat) {
        this.fat = fat < 0 ? null : fat;
    }

    public void setProtein(float protein) {
        this.protein = protein < 0 ? null : protein;
    }

    public void setFiber(float fiber) {
        this.fiber = fiber < 0 ? null : fiber;
    }

    public void setParentId(@Nullable Long parentId) {
        this.parentId = parentId;
    }

    public void setCorrectionId(@Nullable Long correctionId) {
        this.correctionId = correctionId;
    }

    public void setPumpId(@Nullable Long pumpId) {
        this.pumpId = pumpId;
    }

    public void setInsulin(float insulin) {
        // Zero or negative insulin is stored as none.
        this.insulin = insulin <= 0 ? null : insulin;
    }

    public void setBasal(float basal) {
        this.basal = basal <= 0 ? null : basal;
    }

    public void setPumpBasalId(long id) {
        // An id of zero or less is stored as no pump basal entry.
        this.pumpBasalId = id <= 0 ? null : id;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise <= 0 ? null : exercise;
    }

    public void setStress(int stress) {
        this.stress = stress <= 0 ? null : stress;
    }

    public void setIllness(int illness) {
        this.illness = illness <= 0 ? null : illness;
    }

    public void setInsulinTypeFromName(@Nullable String name, int units) {
        // A null or empty name clears both the type and the units.
        if (TextUtils.isEmpty(name)) {
            insulinType = null;
            insulinTypeUnits = null;
        } else {
            try {
                // valueOf throws for a name that is not a SportType constant. The exception is
                // caught, so the previous type and units stay unchanged.
                setInsulinType(SportType.valueOf(name), units);
            } catch (Exception ex) {
                ;
            }
        }
    }

    public void setInsulinType(@Nullable SportType insulinType, int units) {
        // Either a missing type or non-positive units clears both, so the pair is never half set;
        // for example, a valid type with 0 units stores neither.
        if (insulinType == null || units <= 0) {
            this.insulinType = null;
            insulinTypeUnits = null;
        } else {
            this.insulinType = insulinType;
            insulinTypeUnits = units;
        }
    }

    public void setPulse(int pulse) {
        this.pulse = pulse <= 0 ? null : pulse;
    }

    public void setWeight(int weight) {
        this.weight = weight <= 0 ? null : weight;
    }

    public void setMood(int mood) { this.mood = mood <= 0 || mood == -1 ? null : mood; }

    public void setSteps(int steps) { this.steps = steps <= 0 ? null : steps; }

    public void setSleep(int sleep) { this.sleep = sleep <= 0 ? null : sleep; }

    public void setBasalRange(int basalStart, int basalEnd) {
        // Both ends must be positive or neither is stored; for example, (60, 0) clears both.
        if (basalStart > 0 && basalEnd > 0) {
            this.basalStart = basalStart;
            this.basalEnd = basalEnd;
        } else {
            this.basalStart = null;
            this.basalEnd = null;
        }
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm <= 0 ? null : alarm;
    }

    public void setPressureFloat(float pressure) {
        this.pressure = pressure <= 0 ? null : pressure;
    }

    public void setFlags(@Nullable String flags) {
        // The string is parsed by DiaryEntry.parseSymptoms, and its result is stored as it comes,
        // with no extra null mapping here.
        this.flags = DiaryEntry.parseSymptoms(flags);
    }

    public void setActionsFromString(@Nullable String actions) {
        this.actions = DiaryEntry.parseActions(actions);
    }

    public void setAttachments(@Nullable List<Medicament> attachments) {
        // An empty list is stored as null, the same as no list. A non-empty list is kept by
        // reference, not copied here, so later changes to it reach the built entry.
        this.attachments = attachments == null || attachments.isEmpty() ? null : attachments;
    }

    public void setNote(@Nullable String note) {
        this.note = TextUtils.isEmpty(note) ? null : note;
    }

    /**
     * Numbers without a case leave the builder unchanged; there is no case for id or type, so
     * those cannot be set this way.
     */
    public void setField(int field, @Nullable Object source) {
        // Assigns the raw value of the given field, without the setters' checks
        switch (field) {
            case 3:
                // A time that is not a Long, including null or an Integer, becomes -1, so build
                // falls back to the current minute.
                time = source instanceof Long ? (Long) source : -1L;
                break;
            case 5:
                // Any Number is accepted and narrowed with intValue, so 5L gives 5 and 5.7
                // truncates to 5.
                bloodsugar = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 6:
                bolus = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 7:
                // The Float fields need an actual Float; a Double such as 12.5 fails the
                // instanceof check and stores null.
                carbs = source instanceof Float ? (Float) source : null;
                break;
            case 8:
                fat = source instanceof Float ? (Float) source : null;
                break;
            case 9:
                parentId = source instanceof Long ? (Long) source : null;
                break;
            case 10:
                protein = source instanceof Float ? (Float) source : null;
                break;
            case 11:
                correctionId = source instanceof Long ? (Long) source : null;
                break;
            case 12:
                fiber = source instanceof Float ? (Float) source : null;
                break;
            case 13:
                pumpId = source instanceof Long ? (Long) source : null;
                break;
            case 14:
                insulin = source instanceof Float ? (Float) source : null;
                break;
            case 15:
                basal = source instanceof Float ? (Float) source : null;
                break;
            case 16:
                pumpBasalId = source instanceof Long ? (Long) source : null;
                break;
            case 17:
                illness = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 18:
                stress = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 19:
                exercise = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 20:
                // A non-String source or an unknown name throws here, and unlike
                // setInsulinTypeFromName nothing catches it, so the exception reaches the caller.
                insulinType = source != null ? SportType.valueOf((String) source) : null;
                break;
            case 21:
                insulinTypeUnits = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 22:
                flags = source != null ? DiaryEntry.parseSymptoms((String) source) : null;
                break;
            case 23:
                // Pressure is the only field here that keeps its setter's positive check; zero or
                // a negative value stores null.
                pressure = source instanceof Float && (Float) source > 0 ? (Float) source : null;
                break;
            case 24:
                basalStart = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 25:
                basalEnd = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 26:
                alarm = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 27:
                mood = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 28:
                steps = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 29:
                // Sleep, and weight in case 34, need an exact Integer, unlike the other int
                // fields; a Long here stores null.
                sleep = source instanceof Integer ? (Integer) source : null;
                break;
            case 30:
                actions = source != null ? DiaryEntry.parseActions((String) source) : null;
                break;
            case 31:
                // A byte[] is decoded by Medicament.fromBytes; any other value clears the list.
                attachments = source instanceof byte[] ? Medicament.fromBytes((byte[]) source) : null;
                break;
            case 32:
                // Empty strings become null, as in setNote; a non-String value throws
                // ClassCastException at the cast.
                note = source != null && !TextUtils.isEmpty((String) source) ? (String) source : null;
                break;
            case 33:
                pulse = source instanceof Number ? Integer.valueOf(((Number) source).intValue()) : null;
                break;
            case 34:
                weight = source instanceof Integer ? (Integer) source : null;
                break;
        }
    }

    @NonNull
    public
    DiaryEntry build() {
        // A negative time takes DiaryEntry2.getCurrentMinute(), and a negative updatedTime takes
        // the current epoch milliseconds. The arguments must follow the DiaryEntry constructor's
        // parameter order, which differs from the field order above: parentId comes between fat
        // and protein, and pulse comes after actions.
        return new DiaryEntry(id,
                time < 0 ? DiaryEntry2.getCurrentMinute() : new Date(time),
                updatedTime < 0 ? System.currentTimeMillis() : updatedTime,
                type,
                bloodsugar,
                bolus,
                carbs,
                fat,
                parentId,
                protein,
                correctionId,
                fiber,
                pumpId,
                insulin,
                basal,
                pumpBasalId,
                exercise,
                stress,
                illness,
                insulinType,
                insulinTypeUnits,
                basalStart,
                basalEnd,
                alarm,
                pressure,
                flags,
                actions,
                pulse,
                weight,
                sleep,
                steps,
                mood,
                attachments,
                note);
    }
}
