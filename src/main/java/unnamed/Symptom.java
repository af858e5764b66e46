/*
 * Lists the symptoms a diary entry can record, each tied to a string resource for its label. Two
 * ranges taken over declaration order split the constants into a high and a low blood sugar group.
 * getPossibleCause maps a single symptom through those groups, while getCommonCause folds a whole
 * collection into one trend. The join methods turn a collection into either display text or a
 * comma separated list of constant names.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bralatia.diabetescoach.free.R;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The detectable symptoms connected to the blood sugar level.
 */
public enum Symptom
{
    /**
     * Declaration order matters: the two EnumSet ranges below are taken between these constants,
     * so a new constant joins whichever group it is placed within.
     */
    HYPERGLYCEMIA(R.string.symptom_hyperglycemia),
    SHORTNESS_OF_BREATH(R.string.symptom_shortness_of_breath),
    BREATH_SMELLS_FRUITY(R.string.symptom_breath_smells_fruity),
    NAUSEA(R.string.symptom_nausea),
    VERY_DRY_MOUTH(R.string.symptom_very_dry_mouth),
    URINATING_OFTEN(R.string.symptom_urinating_often),
    LOW_BLOOD_PRESSURE(R.string.symptom_low_blood_pressure),
    /**
     * The low blood sugar group starts here and runs to VOMITTING, while the seven constants above
     * form the high group, so together the groups cover every constant exactly once.
     */
    HYPOGLYCEMIA(R.string.symptom_hypoglycemia),
    VISION_TROUBLE(R.string.symptom_vision_trouble),
    THIRST(R.string.symptom_thirst),
    SWEATING(R.string.symptom_sweating),
    TREMBLING(R.string.symptom_trembling),
    RAVENOUSNESS(R.string.symptom_ravenousness),
    PALENESS(R.string.symptom_paleness),
    MUSCLE_WEAKNESS(R.string.symptom_muscle_weakness),
    RACING_HEART(R.string.symptom_racing_heart),
    TIREDNESS(R.string.symptom_tiredness),
    CONFUSION(R.string.symptom_confusion),
    SPEECH_DISORDER(R.string.symptom_speech_disorder),
    SEIZURES(R.string.symptom_seizures),
    UNCONSCIOUSNESS(R.string.symptom_unconsciousness),
    HIGH_BLOOD_PRESSURE(R.string.symptom_high_blood_pressure),
    VOMITTING(R.string.symptom_vomitting),
    ;

    /**
     * The symptoms of high blood sugar
     */
    public static final Collection<Symptom>
            highBloodsugarSymptoms = EnumSet.range(HYPERGLYCEMIA, LOW_BLOOD_PRESSURE),

    /**
     * The symptoms of low blood sugar
     */
            lowBloodsugarSymptoms = EnumSet.range(HYPOGLYCEMIA, VOMITTING);

    public final int labelRes;

    Symptom(int labelRes)
    {
        this.labelRes = labelRes;
    }

    @NonNull
    public String getLabel(@NonNull Context context) {
        return context.getResources().getString(labelRes);
    }

    @NonNull
    public String getCapitalizedLabel(@NonNull Context context) {
        return BaseUtils.capitalize(context.getResources().getString(labelRes));
    }

    /**
     * Join multiple symptom labels with commas.
     * @param context A valid context.
     * @param symptoms Symptoms to join.
     * @return The joined labels or null if the list is empty or null.
     */
    @Nullable
    public static String joinLabels(@NonNull Context context, @Nullable Collection<Symptom> symptoms)
    {
        final String labels;
        if (symptoms == null || symptoms.isEmpty())
            labels = null;
        else {
            // The figure of 30 characters per symptom only sets the initial buffer size; the
            // builder grows when labels are longer.
            final int capacityGuess = symptoms.size()*30;
            final StringBuilder sb = new StringBuilder(capacityGuess);
            boolean first = true;
            for (Symptom symptom : symptoms) {
                // Only the first label is capitalized; later ones follow a comma and a space
                // unchanged, so the result reads as one sentence.
                if (first) {
                    sb.append(BaseUtils.capitalize(symptom.getLabel(context)));
                    first = false;
                } else {
                    sb.append(", ").append(symptom.getLabel(context));
                }
            }
            labels = sb.toString();
        }
        return labels;
    }

    /**
     * Join multiple symptom names with commas.
     * @param symptoms Symptoms to join.
     * @return The joined names or null if the list is empty or null.
     */
    @Nullable
    public static String joinNames(@Nullable Collection<Symptom> symptoms)
    {
        final String names;
        if (symptoms == null || symptoms.isEmpty())
            names = null;
        else {
            final int capacityGuess = symptoms.size()*30;
            final StringBuilder sb = new StringBuilder(capacityGuess);
            boolean first = true;
            // Uses constant names with a bare comma, so NAUSEA and THIRST give "NAUSEA,THIRST",
            // which splits back into names that valueOf accepts.
            for (Symptom symptom : symptoms) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(symptom.name());
            }
            names = sb.toString();
        }
        return names;
    }

    @NonNull
    public static BloodsugarTrend getCommonCause(@Nullable Collection<Symptom> symptoms)
    {
        final BloodsugarTrend result;
        if (symptoms == null || symptoms.isEmpty())
            result = BloodsugarTrend.UNKNOWN;
        else {
            // Starts at UNKNOWN and adopts the first known cause; a second, different known cause
            // returns MIXED at once. For example, NAUSEA and VERY_DRY_MOUTH give HIGH_BLOODSUGAR,
            // while NAUSEA and THIRST give MIXED.
            BloodsugarTrend winner = BloodsugarTrend.UNKNOWN;
            for (final Symptom symptom: symptoms) {
                final BloodsugarTrend cause = symptom.getPossibleCause();
                if (cause != winner && cause != BloodsugarTrend.UNKNOWN) {
                    // Two different known causes make the result mixed
                    if (winner != BloodsugarTrend.UNKNOWN)
                        return BloodsugarTrend.MIXED;
                    winner = cause;
                }
            }
            result = winner;
        }
        return result;
    }

    /**
     * Get your possible cause, if you know the symptom.
     *
     * @return The possible cause of the symptom or UNKNOWN if none was found
     */
    @NonNull
    public BloodsugarTrend getPossibleCause()
    {
        // With the present ranges each constant is in exactly one group, so only the high or the
        // low branch is taken; the MIXED and UNKNOWN branches apply only if the ranges change.
        final boolean high = highBloodsugarSymptoms.contains(this);
        final boolean low = lowBloodsugarSymptoms.contains(this);
        final BloodsugarTrend result;
        if (high && low)
            result = BloodsugarTrend.MIXED;
        else if (high)
            result = BloodsugarTrend.HIGH_BLOODSUGAR;
        else if (low)
            result = BloodsugarTrend.LOW_BLOODSUGAR;
        else {
            Log.e("Diabetes", "getPossibleCause() No possible cause found for symptom " + this);
            result = BloodsugarTrend.UNKNOWN;
        }
        return result;
    }
}
