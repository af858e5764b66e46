/*
 * Turns per-time-slot diabetes factors into dose and carbohydrate advice. Each slot holds three
 * values: rate, offset (blood sugar drop per insulin unit) and amount (blood sugar rise per gram).
 * They are read from shared preferences, either as four named day parts or as an encoded list for
 * finer slicing. computeAdvice is the main path. It takes blended factors for the next three hours
 * from the data provider, projects future blood sugar, and may subtract a sports effect. It then
 * picks one result branch, which calls bolusInsulin, insulinForCorrection or carbsToRaise and the
 * matching HTML explanation builders. Instances are not changed in place: withCorrection returns a
 * new instance built on a copied array.
 */
package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionKind;
import unnamed.ActivityImpact;
import unnamed.BaseCarbohydrateResult;
import unnamed.BloodSugarClassifier;
import unnamed.BloodsugarCorrectionDataCreator;
import unnamed.DataProvider;
import unnamed.DayBoundaries;
import unnamed.Insulin;
import unnamed.InsulinCurveCalculator;
import unnamed.InsulinEffectSummary;
import unnamed.LaterAction;
import unnamed.LaterCarbohydrateResult;
import unnamed.NumberParser;
import unnamed.Settings2;
import unnamed.Reading;
import unnamed.SportType;
import unnamed.TimeSlicing;
import unnamed.TimeUtils;
import unnamed.UnitConversions;
import unnamed.UnitFormatter;
import unnamed.UnitSystem;

/**
 * Holds one Data per time slot of the day and computes dose and carbohydrate amounts from a slot's
 * factors.
 */
public class BloodsugarCorrection
{
    /**
     * Slots in day order, each built with its own start minute and duration. It holds four entries
     * in four-part mode and slotsPerDay entries otherwise. withCorrection copies this array rather
     * than writing into it.
     */
    @NonNull
    private final BloodsugarCorrection.Data[] dailyData;

    /**
     * In four-part mode each part is read from its own preference keys. Other modes decode
     * "insulin_factors_encoded", a ";"-separated list of "rate!offset!amount" triples in the
     * format written by saveData. If the stored list has a different count than the current slot
     * count, entries are resampled by index. Decoding stops at the first entry that does not split
     * into exactly three fields, and the array is returned as filled up to that point.
     */
    @NonNull
    public static BloodsugarCorrection.Data[] loadData(@NonNull Settings settings)
    {
        final TimeSlicing precision = settings.getInsulinFactorPrecision();
        final BloodsugarCorrection.Data[] dailyData;
        if (precision == TimeSlicing.FOUR_DAY_PARTS)
        {
            dailyData = new BloodsugarCorrection.Data[] { loadMorning(settings),
                        loadNoon(settings), loadEvening(settings), loadNight(settings) };
        }
        else
        {
            // Slot count for the chosen precision; it sizes the array and the minutes per slot.
            final int nbParts = precision.slotsPerDay;
            dailyData = new BloodsugarCorrection.Data[nbParts];
            // A null string means nothing was saved, so every slot gets the default factors.
            final String dataString = settings.getPreferences().getString("insulin_factors_encoded", null);
            if (dataString == null)
                return fillDefaults(dailyData);
            final String[] parts = dataString.split(";");
            final int lengthDiff = nbParts - parts.length;
            // Each slot covers an equal share of the 1440-minute day, for example 24 slots give 60
            // minutes, so slot i starts at 60 * i.
            final int minutesPerPart = Math.round(1440f / nbParts);
            // When the counts match, stored entry i maps to slot i. The parse fallbacks are the
            // same values as Data.defaultAt.
            if (lengthDiff == 0)
            {
                for (int i = 0; i < nbParts; i++)
                {
                    final String[] subParts = parts[i].split("!");
                    if (subParts.length != 3)
                        return dailyData;
                    dailyData[i] = new BloodsugarCorrection.Data(NumberParser.parseFloat(subParts[0], 0.083f),
                            NumberParser.parseFloat(subParts[1], 30f), NumberParser.parseFloat(subParts[2], 2.5f),
                            minutesPerPart * i, minutesPerPart);
                }
            }
            else
            {
                // Resampling maps each new slot to the stored entry covering the same time.
                // Example: 24 stored entries (60 minutes) read into 48 slots (30 minutes) give
                // partsRation 0.5, so slot 5 uses stored index round(2.5) = 3. In the other
                // direction the ratio is 2, so slot 5 uses index 10.
                final int realMinutesPerPart = Math.round(1440f / parts.length);
                final float partsRation = minutesPerPart / (float) realMinutesPerPart;
                for (int i = 0; i < nbParts; i++)
                {
                    // Math.min keeps the rounded index within the stored list when rounding
                    // reaches past its end.
                    final int realPartIndex = Math.min(Math.round(i * partsRation), parts.length - 1);
                    final String[] subParts;
                    if (realPartIndex < 0 || realPartIndex >= parts.length)
                        subParts = null;
                    else
                        subParts = parts[realPartIndex].split("!");
                    // A missing or malformed entry ends decoding, just as in the matching-count
                    // branch.
                    if (subParts == null || subParts.length != 3)
                        return dailyData;
                    dailyData[i] = new BloodsugarCorrection.Data(NumberParser.parseFloat(subParts[0], 0.083f),
                            NumberParser.parseFloat(subParts[1], 30f), NumberParser.parseFloat(subParts[2], 2.5f),
                            minutesPerPart * i, minutesPerPart);
                }
            }
        }
        return dailyData;
    }

    /**
     * Builds an array of the given length in which every slot holds the default factors.
     */
    @NonNull
    public static BloodsugarCorrection.Data[] createDefaults(int dailyDataLength)
    {
        final BloodsugarCorrection.Data[] dailyData = new BloodsugarCorrection.Data[dailyDataLength];
        return fillDefaults(dailyData);
    }

    /**
     * Splits the day into equal slots and puts defaults in each. Example: 7 slots gives
     * round(205.7) = 206 minutes, with starts at 0, 206, … 1236. The last slot's start plus
     * duration (1442) does not land exactly on 1440 when 1440 is not divisible by the count.
     */
    @NonNull
    private static BloodsugarCorrection.Data[] fillDefaults(@NonNull BloodsugarCorrection.Data[] dailyData)
    {
        final int length = dailyData.length;
        final int minutesLength = Math.round(1440f / length);
        for (int i = 0; i < length; i++)
            dailyData[i] = BloodsugarCorrection.Data.defaultAt(minutesLength * i, minutesLength);
        return dailyData;
    }

    /**
     * Writes the encoded list only in a non-four-part mode and only when the array length equals
     * the current slot count. Otherwise it removes the key, so a later loadData falls back to
     * defaults. The four-part values live under separate keys and are not written here.
     */
    public static void saveData(@NonNull Settings settings,
            @Nullable BloodsugarCorrection.Data[] data)
    {
        final TimeSlicing precision = settings.getInsulinFactorPrecision();
        final int nbParts = precision.slotsPerDay;
        if (precision != TimeSlicing.FOUR_DAY_PARTS && data != null && data.length == nbParts)
        {
            // Capacity hint of about ten characters per slot; the builder grows as needed.
            final StringBuilder sb = new StringBuilder(nbParts * 10);
            for (BloodsugarCorrection.Data entry : data)
            {
                // The separator goes only between entries, which gives the exact ";" split that
                // loadData expects.
                if (sb.length() > 0)
                    sb.append(';');
                // The field order rate, offset, amount matches the parse order in loadData.
                sb.append(entry.rate).append('!').append(entry.offset).append(
                        '!').append(entry.amount);
            }
            final SharedPreferences prefs = settings.getPreferences();
            // SharedPreferences.apply updates the in-memory values at once and writes to disk
            // asynchronously.
            prefs.edit().putString("insulin_factors_encoded", sb.toString()).apply();
        }
        else
            settings.getPreferences().edit().remove("insulin_factors_encoded").apply();
    }

    /**
     * Rescales a slot to a new rate. It passes the slot's offset as the drop per unit and its
     * amount as the rise per gram, and keeps the slot's timing.
     */
    public static BloodsugarCorrection.Data scaleData(float resultingAmount, @NonNull BloodsugarCorrection.Data data)
    {
        return buildData(resultingAmount, data.startMinute, data.durationMinutes,
                data.offset, data.amount);
    }

    /**
     * Derives new factors for the given amount from the current drop per unit and rise per gram.
     *
     * @param resultingAmount new amount
     * @param startMinute     start minute of the slot
     * @param durationMinutes length of the slot in minutes
     * @param dropPerUnit     current bloodsugar drop per unit
     * @param risePerGram     current bloodsugar rise per gram
     * @return scaled values
     */
    private static BloodsugarCorrection.Data buildData(float resultingAmount, int startMinute, int durationMinutes,
            float dropPerUnit, float risePerGram)
    {
        // Takes the midpoint between the drop per unit scaled by the new amount and the rise per
        // gram. Example: dropPerUnit 30, resultingAmount 0.1, risePerGram 2.5 gives (3 − 2.5) / 2
        // + 2.5 = 2.75.
        final float bloodsugarDropPerUnit = (dropPerUnit * resultingAmount - risePerGram) / 2f
                + risePerGram;
        // Averages two ratios built from the fixed constants 30 and 2.5. Continuing the example:
        // (2.75 / 0.1 / 30 + 2.75 / 2.5) / 2 = (0.9167 + 1.1) / 2 ≈ 1.0083.
        final float bsUpPer10g = ((bloodsugarDropPerUnit / resultingAmount / 30f)
                + (bloodsugarDropPerUnit / 2.5f)) / 2f;
        // Continuing the example: 2.75 / 1.0083 ≈ 2.727.
        final float bloodsugarRisePerGram = bloodsugarDropPerUnit / bsUpPer10g;
        // The result uses resultingAmount as rate, 2.727 / 0.1 ≈ 27.27 as offset and 2.727 as
        // amount, with the slot's start and duration unchanged.
        return new BloodsugarCorrection.Data(resultingAmount,
                bloodsugarRisePerGram / resultingAmount, bloodsugarRisePerGram, startMinute,
                durationMinutes);
    }

    /**
     * Return a data amount in a new unit (i.e. in grams)
     *
     * @param oldA       old value of the parameter
     * @param oldValue   old value
     * @param oldUnit    something per someUnit
     * @param unitSystem unit system used for the conversion
     * @return the new value
     */
    public static float convertUnit(float oldA, float oldValue, @NonNull CarbohydratesUnit oldUnit,
            @NonNull UnitSystem unitSystem)
    {
        // Number of grams in one oldUnit under the given unit system.
        final float factor = (float) UnitConversions.carbohydrateUnitsToGrams(1., oldUnit, unitSystem);
        // Example: with 10 g per unit, oldValue 2 and oldA 4, the result is 10 * 2 / 4 = 5. An
        // oldA of zero makes the float division give Infinity or NaN rather than throw.
        return factor * oldValue / oldA;
    }

    @NonNull
    public BloodsugarCorrection.Data getData(int index)
    {
        // An out-of-range index falls back to slot 0 instead of throwing, so callers always get a
        // slot.
        if (index < 0 || index >= dailyData.length)
            index = 0;
        return dailyData[index];
    }

    @NonNull
    public BloodsugarCorrection.Data dataFor(@NonNull DataProvider dp, int minuteStart, int minuteEnd)
    {
        // Factors for a minute range come from the provider's dose table, not from this instance's
        // dailyData.
        return dp.getDoseTable().blendRange(dp, minuteStart, minuteEnd);
    }

    /**
     * Returns the carbohydrate quantity that raises blood sugar from bloodsugar to
     * targetBloodsugar, dividing by data.amount (rise per gram). Example above 40: 100 to 120 with
     * amount 2.5 gives 20 / 2.5 = 8. A target below the current level gives a negative result.
     */
    public float carbsToRaise(@NonNull BloodsugarCorrection.Data data, float bloodsugar, float targetBloodsugar)
    {
        // Below 40 the rise is split into segments at ActivityImpact.carbGlucoseLimits, in array
        // order. Each segment above a limit is scaled by the factor that glucoseFactorFor gives at
        // the level reached so far.
        if (bloodsugar < 40f)
        {
            float carbs = 0;
            for (float lowerLimit : ActivityImpact.carbGlucoseLimits)
            {
                if (bloodsugar > lowerLimit)
                {
                    final float f = ActivityImpact.glucoseFactorFor(
                            ActionKind.CARBOHYDRATE_SUPPLY, bloodsugar);
                    // Once a segment's limit is at or under the target, the rest of the rise is
                    // finished in that segment and the method returns.
                    if (targetBloodsugar >= lowerLimit)
                    {
                        // above lower limit -> finish everything with normal value
                        carbs += (targetBloodsugar - bloodsugar) / (f * data.amount);
                        return carbs;
                    }
                    else
                        carbs += ((lowerLimit - bloodsugar) / (f * data.amount));
                    // Moving the level up to the passed limit means the next iteration's factor is
                    // taken at that limit.
                    bloodsugar = lowerLimit;
                }
            }
            // Whatever rise remains after all limits uses the plain, unscaled amount.
            carbs += (targetBloodsugar - bloodsugar) / data.amount;
            return carbs;
        }
        // carbGlucoseLimits are not applied here
        return (targetBloodsugar - bloodsugar) / data.amount;
    }

    /**
     * Builds an HTML explanation of the carbohydrates needed to offset sports. computeAdvice
     * passes the blood sugar change from sportsAdjustment as adaptedInsulin, so carbsAffected is
     * that change divided by the rise per gram. Example: a change of 50 with amount 2.5 gives 20
     * g, which is shown divided by the grams in one display unit.
     */
    public String sportsExplanation(@NonNull BloodsugarCorrection.Data data, @NonNull SportType sports, int durationMinutes, float adaptedInsulin,
            @NonNull DataProvider dp, int flags)
    {
        final StringBuilder sb = new StringBuilder(128);
        final Context context = dp.getContext();
        final UnitFormatter format = new UnitFormatter(context, dp);
        final CarbohydratesUnit carbsUnit = dp.getCarbohydratesUnit();
        // Grams in one display carbohydrate unit. Per-gram values are multiplied by it, and gram
        // totals are divided by it, to show them in the user's unit.
        final double carbsInGrams = carbsUnit.toCarbohydrateGrams(1., dp.getSecondarySettings());
        final String carbsGramsAsText = carbsUnit.getDisplayName(context);

        final float carbsAffected = adaptedInsulin / data.amount;
        final float factor = ActivityImpact.sportsIntensity(sports);
        final float durationHours = durationMinutes / 60f;
        // Flag bit 1 adds a title and a symbolic formula line above the numbers.
        if ((flags & 1) == 1)
        {
            appendEatCarbsTitle(context, sb);
            sb.append(context.getString(R.string.sports_strength)).append(" * ").append(
                    context.getString(R.string.duration)).append(" * ").append(
                    context.getString(R.string.title_bloodsugar_decrease_by_sports)).append(
                    " / ").append(
                    context.getString(R.string.title_bloodsugar_increase_by_carbs)).append(
                    "<br />=&nbsp;&nbsp;").append(context.getString(R.string.bloodsugar_change_by_sports)).append(" / ").append(
                    context.getString(R.string.title_bloodsugar_increase_by_carbs)).append(
                            "<br />=&nbsp;&nbsp;");
        }
        // Labels always name mg/dL, and the values are printed as stored, without conversion to
        // another blood sugar unit.
        final String bloodsugarUnit = BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(context);
        sb.append(format.formatDecimal(factor, 2)).append("&nbsp;<small>").append(
                context.getString(R.string.sports_units)).append("/h</small> * ").append(
                format.formatDecimal(durationHours, 2)).append("&nbsp;<small>h</small> * ").append(
                format.formatRounded(data.offset, 4)).append("&nbsp;<small>(").append(
                bloodsugarUnit).append(")/").append(context.getString(
                R.string.sports_units)).append("</small> / ").append(format.formatRounded(
                data.amount * carbsInGrams, 4)).append("&nbsp;<small>(").append(
                BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(context)).append(
                ")/").append(carbsGramsAsText).append("</small>").append("<br />=&nbsp;&nbsp;").append(
                format.formatDecimal(adaptedInsulin, 0)).append("&nbsp;<small>").append(
                bloodsugarUnit)
                .append("</small> / ").append(format.formatRounded(
                        data.amount * carbsInGrams, 4))
                .append("&nbsp;<small>(").append(BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(context)).append(
                        ")/").append(carbsGramsAsText).append("</small>");
        // The last line gives the resulting carbohydrate quantity in display units, rounded to one
        // decimal.
        sb.append("<br />≅&nbsp;&nbsp;").append(format.formatDecimal(carbsAffected /
                carbsInGrams, 1)).append("&nbsp;<small>")
                .append(carbsGramsAsText)
                .append("</small>");
        // Sessions over 120 minutes get an added italic hint from the string resources.
        if (durationMinutes > 120)
        {
            sb.append("<br /><br /><i>").append(context.getString(
                    R.string.eat_while_doing_sports_for_long)).append(
                    "</i>");
        }
        return sb.toString();
    }

    /**
     * Builds the HTML explanation for a correction dose, using the same stepwise threshold split
     * as insulinForCorrection to compute the printed total. Flag bit 1 adds the title and the
     * symbolic formula.
     */
    public String correctionExplanation(@NonNull DataProvider dp, @NonNull BloodsugarCorrection.Data data,
            float bloodsugar,
            float targetBloodsugar, int startMinuteOfDay, int endMinuteOfDay, long atTime,
            @Nullable DiaryEntry entry, int flags)
    {
        final StringBuilder sb = new StringBuilder(128);
        final Context context = dp.getContext();
        final UnitFormatter format = new UnitFormatter(context, dp);
        CarbohydratesUnit carbsUnit = dp.getCarbohydratesUnit();
        final double carbsInGrams = carbsUnit.toCarbohydrateGrams(1., dp.getSecondarySettings());
        final String carbsGramsAsText = carbsUnit.getDisplayName(context);

        final boolean includeTitle = (flags & 1) == 1;

        // The original level is kept for display because the loop below overwrites bloodsugar.
        final float futureBloodsugar = bloodsugar;
        float correctionBolus = 0f;
        // Above 150 the drop is split at ActivityImpact.bolusThresholds. Each segment is divided
        // by the factor at the current level times the offset.
        if (bloodsugar > 150)
        {
            for (float lowerLimit : ActivityImpact.bolusThresholds)
            {
                if (bloodsugar > lowerLimit)
                {
                    final float f = ActivityImpact.glucoseFactorFor(
                            ActionKind.CORRECTION_INSULIN, bloodsugar);
                    if (targetBloodsugar >= lowerLimit)
                    {
                        correctionBolus += (bloodsugar - targetBloodsugar) / (f * data.offset);
                        bloodsugar = targetBloodsugar;
                        // After the break bloodsugar equals the target, so the residual step below
                        // adds zero.
                        break;
                    }
                    correctionBolus += ((bloodsugar - lowerLimit) / (f * data.offset));
                    bloodsugar = lowerLimit;
                }
            }
        }
        // Handles the remaining drop below the last passed threshold, or the whole drop at 150 or
        // below, with the plain offset. Example: 150 to 110 with offset 40 gives 1 IU.
        correctionBolus += (bloodsugar - targetBloodsugar) / data.offset;

        if (includeTitle)
        {
            appendInjectText(context, sb, R.string.insulin_correction);
            sb.append('(').append(context.getString(R.string.future_bloodsugar)).append(
                    " - ").append(
                    context.getString(R.string.pref_title_target_bloodsugar)).append(
                    ") / ");
            sb.append(getSpacedString(context, R.string.title_bloodsugar_decrease_by_insulin));
            sb.append("<br />=&nbsp;&nbsp;");
        }
        final String bloodsugarUnit = BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(context);
        // The printed formula shows the plain difference over the offset. The final figure can
        // differ from it when threshold factors were applied above 150.
        sb.append('(').append(format.formatDecimal(futureBloodsugar, 0)).append(
                "&nbsp;<small>").append(bloodsugarUnit).append("</small> - ").append(
                format.formatDecimal(targetBloodsugar, 0)).append(
                "&nbsp;<small>").append(bloodsugarUnit).append("</small>) / ");
        sb.append(format.formatRounded(data.offset, 4)).append(
                "&nbsp;<small>(").append(bloodsugarUnit).append(")/").append(
                InsulinUnit.INTERNATIONAL_UNIT.getLabel(context)).append(
                "</small>");
        sb.append("<br />≅&nbsp;&nbsp;").append(format.formatDecimal(
                correctionBolus, 1)).append("&nbsp;<small>").append(
                InsulinUnit.INTERNATIONAL_UNIT.getLabel(context)).append("</small>");
        return sb.toString();
    }

    /**
     * Returns insulin units that bring bloodsugar down to the target. At or below the target it
     * returns 0. Example at 150 or below: 140 to 100 with offset 40 gives 1 IU.
     */
    public float insulinForCorrection(@NonNull BloodsugarCorrection.Data data, float bloodsugar,
            float targetBloodsugar)
    {
        if (bloodsugar <= targetBloodsugar)
            return 0;
        float correctionBolus = 0f;
        // Above 150 the drop is split into segments at ActivityImpact.bolusThresholds. Each
        // segment is divided by f * offset, where f comes from glucoseFactorFor at the level
        // reached so far.
        if (bloodsugar > 150)
        {
            for (float lowerLimit : ActivityImpact.bolusThresholds)
            {
                if (bloodsugar > lowerLimit)
                {
                    final float f = ActivityImpact.glucoseFactorFor(
                            ActionKind.CORRECTION_INSULIN, bloodsugar);
                    // When the target lies at or above this threshold, the rest of the drop is
                    // finished in this segment and the method returns.
                    if (targetBloodsugar >= lowerLimit)
                    {
                        // above lower limit -> finish everything with normal value
                        correctionBolus += (bloodsugar - targetBloodsugar) / (f * data.offset);
                        return correctionBolus;
                    }
                    else
                        correctionBolus += ((bloodsugar - lowerLimit) / (f * data.offset));
                    // Lowering the level to the passed threshold means the next factor is taken at
                    // that threshold.
                    bloodsugar = lowerLimit;
                }
            }
            // After all thresholds, the rest of the drop down to the target uses the unscaled
            // offset.
            correctionBolus += (bloodsugar - targetBloodsugar) / data.offset;
        }
        else
            correctionBolus = (bloodsugar - targetBloodsugar) / data.offset;
        return correctionBolus;
    }

    private static void appendInjectText(@NonNull Context c, @NonNull StringBuilder sb,
            @StringRes int resource)
    {
        // Fills the x_to_injet template with the named dose kind, then starts the "=" line that
        // the numbers follow.
        sb.append(c.getString(R.string.x_to_injet, c.getString(resource))).append("<br />=&nbsp;&nbsp;");
    }

    private static void appendEatCarbsTitle(@NonNull Context c, @NonNull StringBuilder sb)
    {
        sb.append(c.getString(R.string.coach_instruction_title_eat_carbohydrates)).append(
                "<br />=&nbsp;&nbsp;");
    }

    /**
     * Adds a "correction factor of" label for the named resource, followed by " * ", as a factor
     * in the title formula.
     */
    private static void appendInjectResTitle(@NonNull Context c, @NonNull StringBuilder sb,
            @StringRes int resource)
    {
        appendCorrectionFactorLabel(c, sb, c.getString(resource));
    }

    private static void appendCorrectionFactorLabel(@NonNull Context c,
            @NonNull StringBuilder sb, @NonNull String targetRange)
    {
        sb.append(c.getString(R.string.correction_factor_of, targetRange)).append(" * ");
    }

    @NonNull
    private static String getSpacedString(@NonNull Context c, @StringRes int resource)
    {
        // Spaces become &nbsp; so the label stays on one line in the HTML output.
        return c.getString(resource).replace(" ", "&nbsp;");
    }


    /**
     * Builds the HTML factor summary. The first line gives the insulin factor in the user's
     * configured factor unit. It is followed by the rise per display carbohydrate unit and the
     * drop per international unit.
     */
    @NonNull
    public String insulinFactorSummary(@NonNull DataProvider dp, @NonNull BloodsugarCorrection.Data data, long atTime)
    {
        final StringBuilder sb = new StringBuilder(128);
        final Context context = dp.getContext();
        final UnitFormatter format = new UnitFormatter(context, dp);
        CarbohydratesUnit carbsUnit = dp.getCarbohydratesUnit();
        final double carbsInGrams = carbsUnit.toCarbohydrateGrams(1., dp.getSecondarySettings());
        final String carbsGramsAsText = carbsUnit.getDisplayName(context);

        // Converts data.rate, taken as a quantity in the user's carbohydrate unit, to grams. The
        // next line converts that to the configured insulin factor unit for display.
        final float carbsInGram = (float) dp.getCarbohydratesUnit().toCarbohydrateGrams(data.rate, dp.getSecondarySettings());
        final float padCorrection = (float) InsulinFactorUnit.INSULIN_PER_CARBS_UNIT.convert(dp.getInsulinFactorUnit(), carbsInGram);
        final ExtUnitFormat unitFormat = new ExtUnitFormat(context);
        dp.getDoseTable();
        sb.append(context.getString(R.string.insulin_factor_over_next_three_hours, dp.getInsulinFactorUnit().formatSummaryWith(context, dp, padCorrection))).append("<br />");

        sb.append(getSpacedString(context, R.string.title_bloodsugar_increase_by_carbs)).append(": ").append(
                format.formatRounded(carbsInGrams * data.amount, 4)).append(
                "&nbsp;<small>(").append(BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(
                context)).append(
                ")/").append(carbsGramsAsText).append("</small>").append("<br />").append(
                getSpacedString(context, R.string.title_bloodsugar_decrease_by_insulin)).append(
                ": ").append(
                format.formatRounded(data.offset, 4)).append(
                "&nbsp;<small>(").append(BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(
                context)).append(")/").append(InsulinUnit.INTERNATIONAL_UNIT.getLabel(context)).append(
                "</small>");
        return sb.toString();
    }

    /**
     * Builds the HTML explanation for a meal bolus using the base formula of bolusInsulin: fCarbs
     * * amount * carbs / (offset * f). Example with both factors 1: amount 2.5, 60 g and offset 30
     * gives 5 IU. The shown figure is the unsearched base value, even when bolusInsulin refines
     * it.
     */
    @NonNull
    public String bolusExplanation(@NonNull DataProvider dp, @NonNull BloodsugarCorrection.Data data, float carbsInGrams,
            long atTime, float currentBloodsugar, @Nullable DiaryEntry withEntry,
            int startMinuteOfDay, int endMinuteOfDay, int flags)
    {
        final StringBuilder sb = new StringBuilder(128);
        final Context context = dp.getContext();
        final UnitFormatter format = new UnitFormatter(context, dp);
        CarbohydratesUnit carbsUnit = dp.getCarbohydratesUnit();
        // Grams per display carbohydrate unit. carbsInGrams here holds grams, and dividing by this
        // shows the entered quantity in display units.
        final double carbsPerGrams = carbsUnit.toCarbohydrateGrams(1., dp.getSecondarySettings());
        final String nameAsText = carbsUnit.getDisplayName(context);
        final String injectText = "&nbsp;<small>" + InsulinUnit.INTERNATIONAL_UNIT.getLabel(context) + "</small>";

        final boolean includeTitle = (flags & 1) == 1;
        // Pump state is read from the diary entry when one is given, otherwise at atTime. It
        // counts only when feature two is enabled.
        final boolean isPump = dp.isFeatureTwoEnabled() && (
                withEntry == null ? DiaryEntry.isPumpActiveAt(context, atTime) : withEntry.isPumpActiveNow(context));

        final ActionKind actionKind = isPump ?
                ActionKind.PUMP_BOLUS_INSULIN : ActionKind.BOLUS_INSULIN;
        final float fCarbs = ActivityImpact.glucoseFactorFor(ActionKind.CARBOHYDRATE_SUPPLY, currentBloodsugar);
        final float f = ActivityImpact.glucoseFactorFor(actionKind, currentBloodsugar);
        final float insulinAmount = fCarbs * data.amount * carbsInGrams /
                (data.offset * f);
        if (includeTitle)
        {
            appendInjectText(context, sb, R.string.insulin_bolus);
            // The carbohydrate factor label and value appear only when the factor differs from 1,
            // so the plain case shows a shorter formula.
            if (fCarbs != 1)
                appendInjectResTitle(context, sb, R.string.carbohydrates_short);
            sb.append(
                    getSpacedString(context, R.string.title_bloodsugar_increase_by_carbs)).append(
                    " * ")
                    .append(context.getString(R.string.carbohydrates)).append(
                    " / ");
            // The insulin factor and its parentheses are written only when it differs from 1,
            // matching the denominator offset * f.
            if (f != 1f)
            {
                sb.append('(');
                appendInjectResTitle(context, sb, R.string.insulin);
            }
            sb.append(
                    getSpacedString(context, R.string.title_bloodsugar_decrease_by_insulin));
            if (f != 1f)
                sb.append(')');
            sb.append("<br />=&nbsp;&nbsp;");
        }
        if (fCarbs != 1f)
            sb.append(format.formatDecimal(fCarbs, 2)).append(" * ");
        sb.append(format.formatRounded(
                        data.amount * carbsPerGrams, 4)).append(
                "&nbsp;<small>(").append(
                BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(context)).append(
                ")/").append(nameAsText).append("</small> * ").append(
                format.formatDecimal(carbsInGrams / carbsPerGrams, 0))
                .append(
                        "&nbsp;<small>").append(nameAsText).append(
                "</small> / ");

        if (f != 1f)
            sb.append('(').append(format.formatRounded(f, 2)).append(" * ");
        sb.append(
                format.formatRounded(data.offset, 4)).append(
                "&nbsp;<small>(").append(
                BloodsugarUnit.MILLI_GRAM_PER_DECILITER.getLabel(context))
                .append(")/")
                .append(InsulinUnit.INTERNATIONAL_UNIT.getLabel(context)).append(
                        "</small>");
        if (f != 1f)
            sb.append(')');
        sb.append("<br />=&nbsp;&nbsp;").append(
                format.formatDecimal(insulinAmount, 1)).append(injectText);

        // Without a primary insulin record the text ends after the dose line.
        Insulin primaryInsulin = dp.getPrimaryRecord();
        if (primaryInsulin == null)
            return sb.toString();
        final float insulinRatio = primaryInsulin.getRatioFactor();
        // A ratio other than 1 adds a note giving ratio * dose as the premixed amount that
        // contains the computed rapid dose.
        if (insulinRatio != 1f)
        {
            sb.append("<br /><i>").append(context.getString(R.string.note)).append(":</i> ").append(context.getString(R.string.x_of_pre_mixed_contains_y_rapid, format.formatDecimal(insulinRatio * insulinAmount, 1) + injectText, primaryInsulin.getShortName(context), format.formatDecimal(insulinAmount, 1) + injectText));
        }
        return sb.toString();
    }

    /**
     * Returns the meal bolus in units of the primary insulin. Zero carbohydrates give 0. A missing
     * primary insulin record also gives 0, even when carbohydrates are given. The base amount is
     * fCarbs * amount * carbs / (offset * f). When f is below 1, it is refined by simulating
     * candidate doses. The result is multiplied by the primary insulin's ratio factor.
     */
    public float bolusInsulin(@NonNull DataProvider dp, @NonNull BloodsugarCorrection.Data data,
            float carbsInGrams, long atTime, float currentBloodsugar,
            @Nullable DiaryEntry withEntry, int startMinuteOfDay, int endMinuteOfDay)
    {
        if (carbsInGrams == 0.f)
            return 0.f;

        final Context context = dp.getContext();
        final boolean isPump = dp.isFeatureTwoEnabled() && (
                withEntry == null ? DiaryEntry.isPumpActiveAt(context, atTime) : withEntry.isPumpActiveNow(context));

        final ActionKind actionKind = isPump ?
                ActionKind.PUMP_BOLUS_INSULIN : ActionKind.BOLUS_INSULIN;
        final float fCarbs = ActivityImpact.glucoseFactorFor(ActionKind.CARBOHYDRATE_SUPPLY, currentBloodsugar);
        final float f = ActivityImpact.glucoseFactorFor(actionKind, currentBloodsugar);
        float insulinAmount = fCarbs * data.amount * carbsInGrams /
                (data.offset * f);
        Insulin primaryInsulin = dp.getPrimaryRecord();
        if (primaryInsulin == null)
            return 0.f;
        final float insulinRatio = primaryInsulin.getRatioFactor();

        if (f < 1f)
        {
            // Reduced insulin effect: search the dose stepwise by simulating the next four hours
            // and keep the one that ends closest to the target level.

            final long endTime = atTime + 14400000L;

            Long2IntAVLTreeMap timeToRealTime = new Long2IntAVLTreeMap();
            Long2ReferenceAVLTreeMap<List<ActivityImpact>> activityImpacts;
            // With a diary entry, its bolus is cleared while the impacts load, so the entry's own
            // dose is left out of the baseline. It is restored afterwards, with a stored 0 put
            // back as null.
            if (withEntry == null)
                activityImpacts = ActivityImpact.loadImpacts(context, endTime,
                        endTime, -1, null, startMinuteOfDay, endMinuteOfDay,
                        timeToRealTime, dp);
            else
            {
                final float previousAmount = withEntry.hasBolus() ? withEntry.getBolus() : 0f;
                withEntry.setBolus(null);
                activityImpacts = ActivityImpact.loadImpacts(context, endTime,
                        endTime, -1, withEntry, startMinuteOfDay, endMinuteOfDay,
                        timeToRealTime, dp);
                withEntry.setBolus(previousAmount == 0f ? null : previousAmount);
            }
            // A null impact map becomes empty, and a list at atTime is created if none exists, so
            // candidate doses always have a list to go into.
            if (activityImpacts == null)
                activityImpacts = new Long2ReferenceAVLTreeMap<>();
            List<ActivityImpact> activityImpactsNow = activityImpacts.get(atTime);
            if (activityImpactsNow == null)
            {
                activityImpactsNow = new ArrayList<>(1);
                activityImpacts.put(atTime, activityImpactsNow);
            }
            final float targetLevelWithoutEffects = dp.getKetoneRules().targetLevel;

            // Baseline: predicted level at the end of the four hours without any candidate dose,
            // measured against the classifier's target level.
            float valueWithoutEffects = InsulinCurveCalculator.advanceStatus(atTime, new Reading(currentBloodsugar, 0f, 0L, 0L),
                    endTime, activityImpacts, dp).getClampedLevel();
            float diffToTargetLevel = valueWithoutEffects - targetLevelWithoutEffects;

            float latestThreeHoursCarbs = Diary.getLatestValue(context, atTime, 70f);
            List<ActivityImpact> insulinApplicationsForThisSimulation = null;

            // get lower boundary
            float requiredInsulin = insulinAmount;
            // Candidates are whole units. Example: base 4.3 gives a limit of 6, so this loop tries
            // 6, 5, 4, 3, 2, 1, and the next loop tries 7 through 55.
            final int upperLimitOfSteps = Math.round(insulinAmount) + 2;
            for (int requiredInsulinBack = 0; requiredInsulinBack < upperLimitOfSteps; requiredInsulinBack++)
            {
                int requiredInsulinBackCurrent = upperLimitOfSteps - requiredInsulinBack;
                // Removing the previous candidate's impacts first leaves only one candidate dose
                // in the list during each simulation.
                if (insulinApplicationsForThisSimulation != null)
                    activityImpactsNow.removeAll(insulinApplicationsForThisSimulation);
                insulinApplicationsForThisSimulation = ActivityImpact.createImpacts(actionKind,
                        requiredInsulinBackCurrent, latestThreeHoursCarbs, withEntry == null ? atTime : withEntry.getTimeMillis(), primaryInsulin);
                activityImpactsNow.addAll(insulinApplicationsForThisSimulation);

                float predictValue = InsulinCurveCalculator.advanceStatus(atTime, new Reading(currentBloodsugar, 0f, 0L, 0L),
                        endTime, activityImpacts, dp).getClampedLevel();
                final float diffToTarget = predictValue - targetLevelWithoutEffects;
                // Compares the distance to the target with the previous step's distance. Example:
                // previous diff 20 and candidate diff −22 give 22 − 20 = 2 ≥ 1, so the search
                // stops and keeps the previous candidate.
                final float relativeDiffToTargetValue = Math.abs(diffToTarget) - Math.abs(diffToTargetLevel);
                if (relativeDiffToTargetValue >= 1)
                {
                    insulinAmount = requiredInsulin;
                    break;
                }
                // A candidate that is not at least 1 worse becomes the new reference for the next
                // step.
                requiredInsulin = requiredInsulinBackCurrent;
                diffToTargetLevel = diffToTarget;
            }

            // get upper boundary
            for (int requiredInsulinAdditional = 1; requiredInsulinAdditional < 50; requiredInsulinAdditional++)
            {
                int requiredInsulinAdditionalCurrent = upperLimitOfSteps + requiredInsulinAdditional;
                if (insulinApplicationsForThisSimulation != null)
                    activityImpactsNow.removeAll(insulinApplicationsForThisSimulation);
                insulinApplicationsForThisSimulation = ActivityImpact.createImpacts(actionKind,
                        requiredInsulinAdditionalCurrent, latestThreeHoursCarbs, withEntry == null ? atTime : withEntry.getTimeMillis(), primaryInsulin);
                activityImpactsNow.addAll(insulinApplicationsForThisSimulation);

                float predictValue = InsulinCurveCalculator.advanceStatus(atTime, new Reading(currentBloodsugar, 0f, 0L, 0L),
                        endTime, activityImpacts, dp).getClampedLevel();

                final float diffToTarget = predictValue - targetLevelWithoutEffects;
                final float relativeDiffToTargetValue = Math.abs(diffToTarget) - Math.abs(diffToTargetLevel);
                if (relativeDiffToTargetValue >= 1)
                {
                    insulinAmount = requiredInsulin;
                    break;
                }
                requiredInsulin = requiredInsulinAdditionalCurrent;
                diffToTargetLevel = diffToTarget;
            }
        }

        return insulinAmount * insulinRatio;
    }

    /**
     * Returns the blood sugar drop expected from sports as sportsEffect * offset. Above 150,
     * hour-long chunks are scaled by glucoseFactorFor at each chunk's level, working through
     * ActivityImpact.sportsThresholds in order.
     */
    public float sportsAdjustment(@NonNull BloodsugarCorrection.Data data, float bloodsugar,
            float bloodsugarDuringFirstHour,
            float bloodsugarAfterFirstHour, @NonNull SportType sports, int durationMinutes)
    {
        if (bloodsugar > 150)
        {
            float correctionBolus = 0f;
            int durationLeft = durationMinutes;
            for (float lowerLimit : ActivityImpact.sportsThresholds)
            {
                while (bloodsugar > lowerLimit && durationLeft > 0)
                {
                    final float f = ActivityImpact.glucoseFactorFor(ActionKind.SPORTS, bloodsugar);
                    // Chunks are at most 60 minutes. Example: 150 minutes gives chunks of 60, 60
                    // and 30.
                    final int durationPart = Math.min(durationLeft, 60);
                    correctionBolus += f * ActivityImpact.sportsEffect(sports, durationPart) * data.offset;
                    // The level for the next chunk is chosen from the minutes elapsed before this
                    // chunk. Continuing the example: elapsed 0 and 60 use
                    // bloodsugarDuringFirstHour, and elapsed 120 uses bloodsugarAfterFirstHour.
                    bloodsugar = (durationMinutes - durationLeft <
                            90) ? bloodsugarDuringFirstHour :
                            bloodsugarAfterFirstHour;
                    durationLeft -= durationPart;
                }
            }
            // Minutes left once the level has dropped under all thresholds are counted unscaled.
            if (durationLeft > 0)
                correctionBolus += ActivityImpact.sportsEffect(sports, durationLeft) * data.offset;
            return correctionBolus;
        }
        return ActivityImpact.sportsEffect(sports, durationMinutes) * data.offset;
    }

    /**
     * Chooses one advice result in a fixed branch order, and the first matching branch wins. The
     * order is: high now with carbohydrates; low now with insulin planned; sports pushing the
     * level below the low limit; future low; future high; no carbohydrates; plain bolus. Amounts
     * and explanations are computed only in the branches that use them.
     */
    @NonNull
    public BaseCarbohydrateResult computeAdvice(long atTime, float currentBloodsugar,
            float carbs, float currentBolus, float currentBasic,
            @Nullable SportType withSports, int durationMinutes,
            @NonNull InsulinEffectSummary futureEffects, @Nullable DiaryEntry withEntry,
            int startMinuteOfDay, int endMinuteOfDay, @NonNull DataProvider dp)
    {
        dp.getDoseTable();
        int atTimeMinute = TimeUtils.minuteOfDayFromMillis(atTime);
        // Factors are blended over the next 180 minutes starting at the minute of atTime.
        final BloodsugarCorrection.Data data = dataFor(dp, atTimeMinute, atTimeMinute + 180);

        final CarbohydratesUnit carbsUnit = dp.getCarbohydratesUnit();

        // Future blood sugar adds the summed pending effects to the current value; this instance
        // is passed along to the summing.
        final float futureBloodsugar = currentBloodsugar + futureEffects.sumEffect(dp, this);

        float bloodsugarDiffFromSports = 0f;
        // The first-hour level is the midpoint of current and future, and later hours use the
        // future level. Example: 200 now and 160 later gives 180 for the first hour.
        if (withSports != null)
            bloodsugarDiffFromSports = sportsAdjustment(data, currentBloodsugar, (currentBloodsugar + futureBloodsugar) / 2f, futureBloodsugar, withSports, durationMinutes);
        final BloodSugarClassifier ketoneRules = dp.getKetoneRules();
        final BaseCarbohydrateResult carbohydratesResult;

        if (currentBloodsugar > ketoneRules.highLimit && carbs > 0)
        {
            // High now with carbohydrates: the bolus is computed for the meal and a correction
            // toward the target for the projected level, and the result advises eating later.
            float missingBolusInsulinNow = bolusInsulin(dp, data, carbs, atTime, currentBloodsugar, withEntry, startMinuteOfDay, endMinuteOfDay);
            float missingBolusInsulinLater = Math.max(0, insulinForCorrection(data, futureBloodsugar, ketoneRules.targetLevel));
            final String bolusExplanation = bolusExplanation(dp, data, carbs, atTime, currentBloodsugar, withEntry, startMinuteOfDay, endMinuteOfDay, 1);
            final String correctionExplanation = correctionExplanation(dp, data, futureBloodsugar, ketoneRules.targetLevel, startMinuteOfDay, endMinuteOfDay, atTime, withEntry, 1);
            carbohydratesResult = new LaterCarbohydrateResult(carbsUnit,
                    LaterAction.EAT_LATER, carbs, missingBolusInsulinNow, missingBolusInsulinLater,
                    carbs, missingBolusInsulinNow, missingBolusInsulinLater,
                    insulinFactorSummary(dp, data, atTime),
                    null, bolusExplanation, correctionExplanation, dp);
        }
        else if (currentBloodsugar < ketoneRules.lowLimit && (currentBolus > 0 || currentBasic > 0))
        {
            // Low now while bolus or basal insulin is entered: the entered values are passed
            // through unchanged, with advice to inject later.
            carbohydratesResult = new LaterCarbohydrateResult(carbsUnit,
                    LaterAction.INJECT_LATER, carbs, currentBolus, currentBasic,
                    carbs, currentBolus, currentBasic,
                    null, null, null, null, dp);
        }
        else if (bloodsugarDiffFromSports != 0f && currentBloodsugar >= ketoneRules.lowLimit && currentBloodsugar - bloodsugarDiffFromSports < ketoneRules.lowLimit)
        {
            // Not low now, but sports would push the level under the low limit: the carbohydrates
            // to raise the sports-lowered future level to the target are recommended, and no basal
            // is carried.
            float recommendedCarbs = carbsToRaise(data, futureBloodsugar - bloodsugarDiffFromSports, ketoneRules.targetLevel);
            final String sportsExplanation = sportsExplanation(data, withSports, durationMinutes, bloodsugarDiffFromSports, dp, 1);

            carbohydratesResult = new LaterCarbohydrateResult(carbsUnit, LaterAction.EAT_MORE_OR_DO_SPORTS_LATER,
                    recommendedCarbs, currentBolus,
                    0, carbs,
                    currentBolus, 0,
                    insulinFactorSummary(dp, data, atTime), sportsExplanation, null, null, dp);
        }
        else if (futureBloodsugar < ketoneRules.lowLimit)
        {
            // Projected low: if the recommended carbohydrates exceed the entered ones, the advice
            // is to eat more with no insulin.
            float recommendedCarbs = carbsToRaise(data, futureBloodsugar - bloodsugarDiffFromSports, ketoneRules.targetLevel);
            if (recommendedCarbs > carbs)
            {
                carbohydratesResult = new LaterCarbohydrateResult(carbsUnit, LaterAction.EAT_MORE,
                        recommendedCarbs, 0, 0,
                        carbs, 0, 0,
                        null, null, null, null, dp);
            }
            else
            {
                // Otherwise the bolus covers only the carbohydrates beyond the recommended
                // quantity and uses the sports-lowered current level for the factors.
                float missingBolusInsulinNow = bolusInsulin(dp, data, carbs - recommendedCarbs, atTime,
                        currentBloodsugar - bloodsugarDiffFromSports, withEntry, startMinuteOfDay, endMinuteOfDay);
                if (bloodsugarDiffFromSports != 0f)
                {
                    carbohydratesResult = new LaterCarbohydrateResult(carbsUnit, LaterAction.DO_SPORTS_LATER,
                            carbs, missingBolusInsulinNow,
                            0,
                            carbs, missingBolusInsulinNow,
                            0,
                            null, null, null, null, dp);
                }
                else
                {
                    carbohydratesResult = new BaseCarbohydrateResult(carbsUnit,
                            carbs, missingBolusInsulinNow,
                            0f, null, null, null, null, dp);
                }
            }
        }
        else if (futureBloodsugar > ketoneRules.highLimit)
        {
            // Projected high: the correction is computed from the sports-lowered future level and
            // is passed in the later-insulin slot of the result.
            float missingBasalInsulinLater = insulinForCorrection(data, futureBloodsugar - bloodsugarDiffFromSports, ketoneRules.targetLevel);
            final String correctionExplanation = correctionExplanation(dp, data, futureBloodsugar - bloodsugarDiffFromSports, ketoneRules.targetLevel, startMinuteOfDay, endMinuteOfDay, atTime, withEntry, 1);
            // Without carbohydrates only the correction is returned, labelled do-sports-later when
            // sports changed the level.
            if (carbs == 0)
            {
                if (bloodsugarDiffFromSports != 0f)
                {
                    carbohydratesResult = new LaterCarbohydrateResult(carbsUnit,
                            LaterAction.DO_SPORTS_LATER, carbs,
                            0, missingBasalInsulinLater,
                            carbs,
                            0, missingBasalInsulinLater,
                            insulinFactorSummary(dp, data, atTime), null,
                            null, correctionExplanation, dp);
                }
                else
                {
                    carbohydratesResult = new BaseCarbohydrateResult(carbsUnit, 0f,
                            0f, missingBasalInsulinLater,
                            insulinFactorSummary(dp, data, atTime), null, null, correctionExplanation, dp);
                }
            }
            else
            {
                float missingBolusInsulinNow = bolusInsulin(dp, data, carbs, atTime, currentBloodsugar - bloodsugarDiffFromSports, withEntry, startMinuteOfDay, endMinuteOfDay);
                final String bolusExplanation = bolusExplanation(dp, data, carbs, atTime, currentBloodsugar - bloodsugarDiffFromSports, withEntry, startMinuteOfDay, endMinuteOfDay, 1);
                // Above the very-high limit the advice is to eat later. This check comes before
                // the sports case, so it wins when both apply.
                if (futureBloodsugar > ketoneRules.veryHighLimit)
                {
                    carbohydratesResult = new LaterCarbohydrateResult(carbsUnit, LaterAction.EAT_LATER,
                            carbs, missingBolusInsulinNow, missingBasalInsulinLater,
                            carbs, missingBolusInsulinNow, missingBasalInsulinLater,
                            insulinFactorSummary(dp, data, atTime), null, bolusExplanation, correctionExplanation, dp);
                }
                else if (bloodsugarDiffFromSports != 0f)
                {
                    carbohydratesResult = new LaterCarbohydrateResult(carbsUnit, LaterAction.DO_SPORTS_LATER,
                            carbs, missingBolusInsulinNow, missingBasalInsulinLater,
                            carbs, missingBolusInsulinNow, missingBasalInsulinLater,
                            insulinFactorSummary(dp, data, atTime), null, bolusExplanation, correctionExplanation, dp);
                }
                else
                {
                    carbohydratesResult = new BaseCarbohydrateResult(carbsUnit, carbs, missingBolusInsulinNow, missingBasalInsulinLater, insulinFactorSummary(dp, data, atTime), null, bolusExplanation, correctionExplanation, dp);
                }
            }
        }
        else if (carbs == 0)
        {
            // No carbohydrates and a projected level inside the limits: every amount is zero.
            carbohydratesResult = new BaseCarbohydrateResult(carbsUnit, 0f, 0f, 0f,
                    null, null, null, null, dp);
        }
        else
        {
            // Default case: a bolus for the entered carbohydrates, with no correction.
            float missingBolusInsulinNow = bolusInsulin(dp, data, carbs, atTime, currentBloodsugar - bloodsugarDiffFromSports, withEntry, startMinuteOfDay, endMinuteOfDay);
            final String bolusExplanation = bolusExplanation(dp, data, carbs, atTime, currentBloodsugar - bloodsugarDiffFromSports, withEntry, startMinuteOfDay, endMinuteOfDay, 1);
            carbohydratesResult = new BaseCarbohydrateResult(carbsUnit, carbs, missingBolusInsulinNow, 0f,
                    insulinFactorSummary(dp, data, atTime), null, bolusExplanation, null, dp);
        }
        return carbohydratesResult;
    }

    @NonNull
    public static BloodsugarCorrection.Data getDataForPart(@NonNull Settings settings, @NonNull DayPart part)
    {
        final BloodsugarCorrection.Data data;
        // Only the four named parts are handled, and any other value throws
        // IllegalArgumentException.
        switch (part)
        {
            case MORNING:
                data = loadMorning(settings);
                break;
            case NOON:
                data = loadNoon(settings);
                break;
            case EVENING:
                data = loadEvening(settings);
                break;
            case NIGHT:
                data = loadNight(settings);
                break;
            default:
                throw new IllegalArgumentException("Unexpected day part " + part);
        }
        return data;
    }

    /**
     * Reads one part's three factors, with defaults equal to Data.defaultAt. The duration runs
     * from this part's start to the next part's start, and each load method pairs its part with
     * the following one.
     */
    @NonNull
    public static BloodsugarCorrection.Data loadMorning(@NonNull Settings settings)
    {
        final SharedPreferences sp = settings.getPreferences();
        final int startMinute = DayBoundaries.readStartMinute(sp, DayPart.MORNING);
        return new BloodsugarCorrection.Data(Settings2.getFloatPreference(sp,
                "insulin_factor_morning", 0.083f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_down_per_insulin_unit_morning",
                        30f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_up_per_carbohydrate_gram_morning", 2.5f), startMinute,
                TimeUtils.minutesBetween(startMinute, DayBoundaries.readStartMinute(sp,
                        DayPart.NOON)));
    }

    @NonNull
    public static BloodsugarCorrection.Data loadNoon(@NonNull Settings settings)
    {
        final SharedPreferences sp = settings.getPreferences();
        final int startMinute = DayBoundaries.readStartMinute(sp, DayPart.NOON);
        return new BloodsugarCorrection.Data(Settings2.getFloatPreference(sp,
                "insulin_factor_noon", 0.083f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_down_per_insulin_unit_noon",
                        30f), Settings2.getFloatPreference(sp,
                "bloodsugar_up_per_carbohydrate_gram_noon", 2.5f)
                , startMinute,
                TimeUtils.minutesBetween(startMinute, DayBoundaries.readStartMinute(sp,
                        DayPart.EVENING)));
    }

    /**
     * Same reading as loadMorning for the evening keys; its duration ends at the night start.
     */
    @NonNull
    public static BloodsugarCorrection.Data loadEvening(@NonNull Settings settings)
    {
        final SharedPreferences sp = settings.getPreferences();
        final int startMinute = DayBoundaries.readStartMinute(sp, DayPart.EVENING);
        return new BloodsugarCorrection.Data(Settings2.getFloatPreference(sp,
                "insulin_factor_evening", 0.083f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_down_per_insulin_unit_evening", 30f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_up_per_carbohydrate_gram_evening", 2.5f), startMinute,
                TimeUtils.minutesBetween(startMinute, DayBoundaries.readStartMinute(sp,
                        DayPart.NIGHT)));
    }

    /**
     * The night duration runs to the morning start, which closes the cycle of four parts across
     * midnight.
     */
    @NonNull
    public static BloodsugarCorrection.Data loadNight(@NonNull Settings settings)
    {
        final SharedPreferences sp = settings.getPreferences();
        final int startMinute = DayBoundaries.readStartMinute(sp, DayPart.NIGHT);
        return new BloodsugarCorrection.Data(Settings2.getFloatPreference(sp,
                "insulin_factor_night", 0.083f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_down_per_insulin_unit_night",
                        30f),
                Settings2.getFloatPreference(sp,
                        "bloodsugar_up_per_carbohydrate_gram_night", 2.5f), startMinute,
                TimeUtils.minutesBetween(startMinute, DayBoundaries.readStartMinute(sp,
                        DayPart.MORNING)));
    }


    public BloodsugarCorrection(@NonNull Settings settings)
    {
        // Loads the slots once. Later preference changes need a new instance.
        dailyData = loadData(settings);
    }

    /**
     * Maps any index onto the array. Example with 24 slots: −1 becomes 23 and 25 becomes 1.
     */
    private int wrapIndex(int index)
    {
        int dailyDataLength = dailyData.length;
        while (index < 0)
            index += dailyDataLength;
        return index % dailyDataLength;
    }

    /**
     * Returns a new instance with rate and amount replaced over one day part, keeping offsets and
     * timing. With four slots, only the part's own slot changes. Otherwise the part's start and
     * end hours map to slot indices, and the inclusive range is updated with wrap-around. Example
     * with 24 slots: 22:00 to 06:00 gives indices 22 and 6, the end becomes 30, and slots 22, 23
     * and 0 through 6 change.
     */
    @NonNull
    public BloodsugarCorrection withCorrection(
            @NonNull DayBoundaries boundaries, @NonNull DayPart dayPart, float insulinFactor, float new_bloodsugarRisePerGram)
    {
        int length = dailyData.length;
        BloodsugarCorrection.Data[] dailyData = Arrays.copyOf(this.dailyData, length);
        int dataIndex = dayPart.getIndex();
        if (length == 4)
        {
            dailyData[dataIndex] =
                    dailyData[dataIndex].withFactors(insulinFactor, new_bloodsugarRisePerGram);
        }
        else
        {
            final int startMinute = boundaries.getStartMinute(dayPart);
            final int endMinute = boundaries.getEndMinute(dayPart);
            final float startHour = TimeUtils.minutesToHours(startMinute);
            final float endHour = TimeUtils.minutesToHours(endMinute);
            // Slots per hour. Example: 48 slots gives 2, so 06:30 maps to round(6.5 * 2) = 13.
            final float partsPerHour = length / 24f;
            int startIndex = wrapIndex(Math.round(startHour * partsPerHour));
            int endIndex = wrapIndex(Math.round(endHour * partsPerHour));
            // An end before the start means the part crosses midnight, so the end is moved one
            // full day of slots forward.
            if (endIndex < startIndex)
                endIndex += length;
            for (int i = startIndex; i <= endIndex; i++)
            {
                dailyData[wrapIndex(i)] =
                        dailyData[wrapIndex(i)].withFactors(insulinFactor, new_bloodsugarRisePerGram);
            }
        }
        return new BloodsugarCorrection(dailyData);
    }

    /**
     * Keeps the given array as is, so a caller must not change it after handing it over.
     */
    BloodsugarCorrection(@NonNull BloodsugarCorrection.Data[] dailyData)
    {
        this.dailyData = dailyData;
    }


/**
 * Correction data for one time slot: rate, offset and amount with start minute and duration
 */
public static class Data implements Parcelable {
    /**
     * Rebuilds instances from a Parcel. The read order in the Parcel constructor must match
     * writeToParcel.
     */
    public static final Creator<Data> CREATOR =
            new BloodsugarCorrectionDataCreator();
    /**
     * Per-slot insulin factor, read from the "insulin_factor_…" keys with default 0.083.
     */
    public final float rate;
    /**
     * Blood sugar drop per insulin unit, read from the "bloodsugar_down_per_insulin_unit_…" keys
     * with default 30. The correction and bolus formulas divide by it.
     */
    public final float offset;
    /**
     * Blood sugar rise per gram of carbohydrate, read from the
     * "bloodsugar_up_per_carbohydrate_gram_…" keys with default 2.5.
     */
    public final float amount;
    /**
     * Slot timing in minutes of the day. It is kept unchanged by withFactors, adjusted and
     * blendAt.
     */
    final int startMinute;
    final int durationMinutes;

    /**
     * Returns this slot's rate, ramped toward a neighbour near the slot's edges. tailElement is
     * the neighbour before, with its ramp ending at this slot's start, and headElement is the one
     * after. Each ramp reaches one third of the neighbouring slot's duration and one third of this
     * slot's into the slot. Outside both ramps the plain rate is returned.
     */
    public float valueAt(int currentMinute, @NonNull Data tailElement,
            @NonNull Data headElement) {
        float rate;

        // a third of each slot's duration is used for ramping between neighbouring slots
        final float rampDurationFraction = 0.33333334f;

        final float tailRampHalfDuration = tailElement.durationMinutes() * rampDurationFraction;
        final float headRampHalfDuration = headElement.durationMinutes() * rampDurationFraction;
        final float myRampHalfDuration = durationMinutes() * rampDurationFraction;

        final int headStart = startMinute;
        final int headEnd = endMinute();
        // Example: a slot from 360 with duration 360 after a 240-minute slot gives a ramp from 360
        // − 80 = 280 to 360 + 120 = 480. Ramp lengths are truncated to whole minutes by the int
        // cast.
        final int tailRampPairStart = TimeUtils.normalizeMinutes(headStart - (int) tailRampHalfDuration);
        final int headRampPairStart = TimeUtils.normalizeMinutes(headStart + (int) myRampHalfDuration);

        // The start ramp is checked first, so it wins if both ramps cover the minute.
        if (TimeUtils.isMinuteInRange(currentMinute, tailRampPairStart, headRampPairStart)) {
            rate = tailElement.rate + ((TimeUtils.rangeProgress(currentMinute, tailRampPairStart,
                    headRampPairStart)) * (this.rate - tailElement.rate));
        } else {
            final int headRampPairEnd = TimeUtils.normalizeMinutes(headEnd - (int) myRampHalfDuration);
            final int tailRampPairEnd = TimeUtils.normalizeMinutes(headEnd + (int) headRampHalfDuration);
            if (TimeUtils.isMinuteInRange(currentMinute, headRampPairEnd, tailRampPairEnd)) {
                rate = this.rate + ((TimeUtils.rangeProgress(currentMinute, headRampPairEnd,
                        tailRampPairEnd)) * (headElement.rate - this.rate));
            } else {
                rate = this.rate;
            }
        }
        return rate;
    }

    /**
     * Returns a new instance with rate, offset and amount blended with the neighbouring element
     * when the given minute lies within a ramp, otherwise this instance
     */
    public Data blendAt(int currentMinute, @NonNull Data earlierElement,
            @NonNull Data laterElement) {
        Data me;

        // a third of each slot's duration is used for ramping between neighbouring slots
        final float rampDurationFraction = 0.33333334f;

        final float earlierRampHalfDuration = earlierElement.durationMinutes() * rampDurationFraction;
        final float laterRampHalfDuration = laterElement.durationMinutes() * rampDurationFraction;
        final float myRampHalfDuration = durationMinutes() * rampDurationFraction;

        final int myStart = startMinute;
        final int myEnd = endMinute();
        final int earlierRampStart = TimeUtils.normalizeMinutes(myStart - (int) earlierRampHalfDuration);
        final int myRampEnd = TimeUtils.normalizeMinutes(myStart + (int) myRampHalfDuration);

        // Progress from TimeUtils.rangeProgress weights the step from the earlier slot's values to
        // this slot's.
        if (TimeUtils.isMinuteInRange(currentMinute, earlierRampStart, myRampEnd)) {
            float adjustedRate, adjustedOffset, adjustedAmount;
            final float progress = TimeUtils.rangeProgress(currentMinute, earlierRampStart, myRampEnd);
            adjustedRate = earlierElement.rate + (progress * (this.rate - earlierElement.rate));
            adjustedOffset = earlierElement.offset + (progress * (this.offset - earlierElement.offset));
            adjustedAmount =
                    earlierElement.amount + (progress * (this.amount - earlierElement.amount));
            me = new Data(adjustedRate, adjustedOffset, adjustedAmount,
                    myStart, durationMinutes);
        } else {
            final int myRampStart = TimeUtils.normalizeMinutes(myEnd - (int) myRampHalfDuration);
            final int laterRampEnd = TimeUtils.normalizeMinutes(myEnd + (int) laterRampHalfDuration);
            // In the end ramp the values move from this slot's toward the later slot's.
            if (TimeUtils.isMinuteInRange(currentMinute, myRampStart, laterRampEnd)) {
                float adjustedRate, adjustedOffset, adjustedAmount;
                final float progress = TimeUtils.rangeProgress(currentMinute, myRampStart, laterRampEnd);
                adjustedRate = this.rate + (progress * (laterElement.rate - this.rate));
                adjustedOffset = this.offset + (progress * (laterElement.offset - this.offset));
                adjustedAmount = this.amount + (progress * (laterElement.amount - this.amount));
                me = new Data(adjustedRate, adjustedOffset, adjustedAmount, myStart,
                        durationMinutes);
            } else {
                me = this;
            }
        }
        return me;
    }

    public static Data defaultLike(@NonNull Data other) {
        // Defaults at the other slot's timing; its factors are ignored.
        return defaultAt(other.startMinute, other.durationMinutes);
    }

    public static Data defaultAt(int startMinute, int durationMinutes) {
        // These defaults match the fallbacks used in loadData and in the per-part preference
        // reads.
        return new Data(0.083f, 30f, 2.5f, startMinute, durationMinutes);
    }

    public Data(float rate, float offset, float amount, int startMinute,
                                    int durationMinutes) {
        this.rate = rate;
        this.offset = offset;
        this.amount = amount;
        this.startMinute = startMinute;
        this.durationMinutes = durationMinutes;
    }

    /**
     * Adds the changes to offset and amount and keeps the rate and timing.
     */
    public Data adjusted(float offsetChange, float amountChange) {
        return new Data(rate, offset + offsetChange, amount + amountChange,
                startMinute, durationMinutes);
    }

    /**
     * Replaces rate and amount and keeps the offset and timing.
     */
    public Data withFactors(float insulinFactor, float bloodsugarRisePerGram) {
        return new Data(insulinFactor, offset, bloodsugarRisePerGram,
                startMinute, durationMinutes);
    }

    @SuppressWarnings("CopyConstructorMissesField")
    public Data(@NonNull Parcel from) {
        rate = from.readFloat();
        offset = from.readFloat();
        amount = from.readFloat();
        startMinute = from.readInt();
        durationMinutes = from.readInt();
    }

    public int startMinute() {
        return startMinute;
    }

    public int endMinute() {
        // Start plus duration passed through TimeUtils.wrapMinutes; the end ramp bounds in valueAt
        // and blendAt build on this value.
        return TimeUtils.wrapMinutes(startMinute + durationMinutes);
    }

    public int durationMinutes() {
        return durationMinutes;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order rate, offset, amount, start, duration must match the Parcel constructor.
        dest.writeFloat(rate);
        dest.writeFloat(offset);
        dest.writeFloat(amount);
        dest.writeInt(startMinute);
        dest.writeInt(durationMinutes);
    }
}
}
