package com.bralatia.diabetescoach.diabetes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.units.BloodPressureUnit;
import com.bralatia.base.units.CartridgesUnit;
import com.bralatia.base.units.FrequencyUnit;
import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.EnumSet;

import unnamed.BaseUtils;
import unnamed.BloodSugarClassifier;
import unnamed.DataProvider;
import unnamed.DataType;
import unnamed.FormatFlag;
import unnamed.InsulinCurveCalculator;
import unnamed.UnitConverter;
import unnamed.UnitFormatter;
import unnamed.UnitPreferences;

/**
 * Extensions of the unit formatter.
 */
@SuppressLint("DefaultLocale")
public class ExtUnitFormat extends UnitFormatter implements Serializable {
    /**
     * DO NOT EDIT THE UIDS! These provide the serialization compatibility between different versions.
     */
    private static final long serialVersionUID = -3852427723457553059L;

    @Nullable
    @Override
    public UnitPreferences getCache() {
        return getOrCreateCache();
    }

    public ExtUnitFormat(@NonNull Context context) {
        this(context, EnumSet.noneOf(FormatFlag.class), null);
    }

    public ExtUnitFormat(@NonNull Context context, @Nullable DataProvider cache) {
        this(context, EnumSet.noneOf(FormatFlag.class), cache);
    }

    public ExtUnitFormat(@NonNull Context context, @NonNull EnumSet<FormatFlag> flags) {
        this(context, flags, null);
    }

    public ExtUnitFormat(@NonNull Context context, @NonNull EnumSet<FormatFlag> flags, @Nullable DataProvider cache) {
        super(context, flags, cache);
    }

    public static ExtUnitFormat fromContext(@NonNull Context context) {
        return new ExtUnitFormat(context, EnumSet.noneOf(FormatFlag.class), null);
    }

    public static ExtUnitFormat fromCache(@NonNull DataProvider cache) {
        return new ExtUnitFormat(cache.getContext(), EnumSet.noneOf(FormatFlag.class), cache);
    }

    public static ExtUnitFormat htmlFromContext(@NonNull Context context) {
        return new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS), null);
    }

    public static ExtUnitFormat htmlFromCache(@NonNull DataProvider cache) {
        return new ExtUnitFormat(cache.getContext(), EnumSet.of(FormatFlag.HTML_TAGS), cache);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        numberFormat = NumberFormat.getNumberInstance();
    }

    @NonNull
    public DataProvider obtainCache(@NonNull Context context) {
        setContext(context);
        if (mCache instanceof DataProvider) {
            return (DataProvider) mCache;
        } else {
            DataProvider newCache = new DataProvider(context);
            mCache = newCache;
            return newCache;
        }
    }

    @Nullable
    public DataProvider getOrCreateCache() {
        if (mCache instanceof DataProvider) {
            return (DataProvider) mCache;
        } else if (mContext == null) {
            return null;
        } else {
            DataProvider newCache = new DataProvider(mContext);
            mCache = newCache;
            return newCache;
        }
    }

    /**
     * Returns the hex color of a data value, or null if the data type has no color.
     *
     * @param dataType The type of the value
     * @param value    A parameter with meaning dependent on dataType (primary value)
     * @param value2   Unused
     */
    @Nullable
    public String formatDataValue(@NonNull DataType dataType, float value, float value2) {
        return mContext == null ? null : ExtUnitFormat.formatDataValueWithContext(mContext, dataType, value, value2);
    }

    /**
     * Returns the hex color of a data value, shared implementation.
     */
    @Nullable
    public static String formatDataValueWithContext(@NonNull Context context, @NonNull DataType dataType, float value, float value2) {
        String result = null;
        switch (dataType) {
            case BLOODSUGAR_DATA:
                result = Settings.getBloodsugarHexColor(new BloodSugarClassifier(context), (int) value);
                break;

            case KETONES_DATA:
                result = Settings.getBloodsugarHexColorByValue(context, (float) (int) value);
                break;

            case GLYCEMIC_INDEX_DATA: {
                int color = InsulinCurveCalculator.bloodsugarColor(context, (int) value);
                if (color < 0) {
                    result = null;
                } else {
                    result = BaseUtils.toHexColor(color);
                }
            }
            break;

            case GLYCEMIC_LOAD_DATA: {
                int color = InsulinCurveCalculator.deviationColor(context, (int) value);
                if (color < 0) {
                    result = null;
                } else {
                    result = BaseUtils.toHexColor(color);
                }
            }
            break;

            case INSULIN_UNIT_DATA:
            case BOLUS_INSULIN_UNIT_DATA:
            case CORRECTION_INSULIN_UNIT_DATA:
            case BASIS_INSULIN_UNIT_DATA:
            case HBA1C_DATA:
            case CARBOHYDRATES_DATA:
            case WEIGHT_DATA:
            case BLOOD_PRESSURE_DATA:
            case PULSE_DATA:
            case PIECES_DATA:
            case CARTRIDGES_DATA:
            case PACKAGES_DATA:
                // nothing to do
                break;

            default:
                throw new IllegalStateException("Unexpected data format " + dataType);
        }
        return result;
    }

    @Nullable
    public static String getIconName(@NonNull DataType dataType) {
        String result = null;
        switch (dataType) {
            case BLOODSUGAR_DATA:
                result = "iconBloodsugar";
                break;

            case KETONES_DATA:
                result = "iconKetones";
                break;

            case GLYCEMIC_INDEX_DATA:
            case GLYCEMIC_LOAD_DATA:
                // no icon
                break;

            case INSULIN_UNIT_DATA:
                result = "iconInsulinPen";
                break;

            case BOLUS_INSULIN_UNIT_DATA:
                result = "iconInsulinPenBolus";
                break;

            case CORRECTION_INSULIN_UNIT_DATA:
                result = "iconInsulinPenCorrection";
                break;

            case BASIS_INSULIN_UNIT_DATA:
                result = "iconInsulinPenBasis";
                break;

            case HBA1C_DATA:
                // no icon
                break;

            case CARBOHYDRATES_DATA:
                // no icon
                break;

            case WEIGHT_DATA:
                result = "iconWeight";
                break;

            case BLOOD_PRESSURE_DATA:
                result = "iconBloodPressure";
                break;

            case PULSE_DATA:
                result = "iconPulse";
                break;

            case PIECES_DATA:
            case CARTRIDGES_DATA:
            case PACKAGES_DATA:
                // no icon
                break;

            default:
                throw new IllegalArgumentException("Unexpected data format " + dataType);
        }
        return result;
    }

    public String formatDataValueSimple(@NonNull DataType dataType, float value) {
        return formatDataByType(dataType, value, -1.0f);
    }

    /**
     * Formats a dataType and its values.
     *
     * @param dataType The type of the value
     * @param value    A parameter with meaning dependent on dataType (primary value)
     * @param value2   A parameter with meaning dependent on dataType (secondary value)
     */
    public String formatDataByType(@NonNull DataType dataType, float value, float value2) {
        String result;
        switch (dataType) {
            case BLOODSUGAR_DATA:
                result = formatBloodsugarValue(value);
                break;

            case KETONES_DATA:
                result = formatBloodsugarMgdl(value);
                break;

            case GLYCEMIC_INDEX_DATA:
                result = epsilonFor((int) value);
                break;

            case GLYCEMIC_LOAD_DATA:
                result = formatGlycemicLoad((int) value);
                break;

            case INSULIN_UNIT_DATA:
            case BOLUS_INSULIN_UNIT_DATA:
            case CORRECTION_INSULIN_UNIT_DATA:
            case BASIS_INSULIN_UNIT_DATA:
                result = formatInsulin(value);
                break;

            case HBA1C_DATA:
                result = formatHbA1cFromSettings(value);
                break;

            case CARBOHYDRATES_DATA:
                result = formatNutrient((double) value);
                break;

            case WEIGHT_DATA:
                result = formatWeightFloat(value);
                break;

            case BLOOD_PRESSURE_DATA:
                result = formatBloodPressure((int) value, (int) value2);
                break;

            case PULSE_DATA:
                result = formatFrequency((int) value);
                break;

            case PIECES_DATA:
                result = formatPieces(value);
                break;

            case CARTRIDGES_DATA:
                result = formatCartridges(value);
                break;

            case PACKAGES_DATA:
                result = formatPackages(value);
                break;

            default:
                throw new IllegalStateException("Unexpected data format " + dataType);
        }
        return result;
    }

    @NonNull
    public String formatBloodsugar(float mgdl, @NonNull BloodsugarUnit unit) {
        if (mgdl < 1) {
            return mContext.getResources().getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_bloodsugar_low_html : R.string.value_bloodsugar_low);
        } else {
            boolean json = flags.contains(FormatFlag.NUMBER_ONLY);
            switch (unit) {
                case MILLI_GRAM_PER_DECILITER:
                    if (mgdl - Math.floor(mgdl) < 0.1f) {
                        return json ? Integer.toString(Math.round(mgdl)) : formatDoubleWide(Math.round(mgdl), unit);
                    } else {
                        return json ? formatDecimal((double) mgdl, 1) : formatDoubleWide(mgdl, unit);
                    }
                case GRAM_PER_LITER:
                case MILLI_MOL_PER_LITER: {
                    double value = UnitConverter.convertFromMgDl(mgdl, unit);
                    return json ? formatDecimal(value, 1) : formatDoubleWide(value, unit);
                }
                default:
                    throw new IllegalArgumentException("Unexpected bloodsugar unit " + unit);
            }
        }
    }

    public String formatBloodsugarInt(int mgdl, @NonNull BloodsugarUnit unit) {
        boolean json = flags.contains(FormatFlag.NUMBER_ONLY);
        switch (unit) {
            case MILLI_GRAM_PER_DECILITER:
                return json ? Integer.toString(mgdl) : formatDoubleWide(mgdl, unit);
            case GRAM_PER_LITER:
            case MILLI_MOL_PER_LITER: {
                double value = UnitConverter.convertFromMgDl(mgdl, unit);
                return json ? formatDecimal(value, 1) : formatDoubleWide(value, unit);
            }
            default:
                throw new IllegalArgumentException("Unexpected bloodsugar unit " + unit);
        }
    }

    public String formatPiecesUnit(float value, int scale, @NonNull PiecesUnit unit) {
        return formatPiecesUnitWithSuffix(value, scale, unit, null);
    }

    public String formatPiecesUnitWithSuffix(float value, int scale, @NonNull PiecesUnit unit, @Nullable String suffix) {
        switch (unit) {
            case PIECES:
                return formatPiecesWithSuffix(value, suffix == null ? "" : suffix);
            case PACKAGES:
                return formatPackagesWithSuffix(value / (float) scale, suffix == null ? "" : suffix);
            default:
                throw new IllegalArgumentException("Unexpected pieces unit " + unit);
        }
    }

    public String formatCartridgesUnit(float value, int scale, @NonNull CartridgesUnit unit) {
        return formatCartridgesUnitWithSuffix(value, scale, unit, null);
    }

    public String formatCartridgesUnitWithSuffix(float value, int scale, @NonNull CartridgesUnit unit, @Nullable String suffix) {
        switch (unit) {
            case CARTRIDGES:
                return formatCartridgesWithSuffix(value, suffix == null ? "" : suffix);
            case PACKAGES:
                return formatPackagesWithSuffix(value / (float) scale, suffix == null ? "" : suffix);
            default:
                throw new IllegalArgumentException("Unexpected pieces unit " + unit);
        }
    }

    public String formatHbA1c(float value, @NonNull HbA1cUnit unit) {
        return formatDoubleWide(UnitConverter.convertHbA1c(value, unit), unit);
    }

    @NonNull
    private String formatIntOrLow(int value) {
        return valueOrLow(value, Integer.toString(value));
    }

    @NonNull
    private String valueOrLow(int value, @NonNull String orHigher) {
        if (value < 1) {
            return mContext.getString(R.string.value_bloodsugar_low_html);
        } else {
            return orHigher;
        }
    }

    @NonNull
    public String formatBloodsugarRange(int lowerMgdl, int upperMgdl, @NonNull BloodsugarUnit unit) {
        Resources resources = mContext.getResources();
        switch (unit) {
            case MILLI_GRAM_PER_DECILITER:
                return resources.getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_milligramPerDeciliter_range_html : R.string.value_in_milligramPerDeciliter_range, formatIntOrLow(lowerMgdl), formatIntOrLow(upperMgdl));
            case GRAM_PER_LITER:
                return resources.getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_gramPerLiter_range_html : R.string.value_in_gramPerLiter_range, valueOrLow(lowerMgdl, numberFormat.format(UnitConverter.convertFromMgDl(lowerMgdl, unit))), valueOrLow(upperMgdl, numberFormat.format(UnitConverter.convertFromMgDl(upperMgdl, unit))));
            case MILLI_MOL_PER_LITER:
                return resources.getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_millimolPerLiter_range_html : R.string.value_in_millimolPerLiter_range, valueOrLow(lowerMgdl, numberFormat.format(UnitConverter.convertFromMgDl(lowerMgdl, unit))), valueOrLow(upperMgdl, numberFormat.format(UnitConverter.convertFromMgDl(upperMgdl, unit))));
            default:
                throw new IllegalArgumentException("Unexpected bloodsugar unit " + unit);
        }
    }

    public String formatBloodsugarWithError(int bloodsugarMgdl, float errorMgdl, @NonNull BloodsugarUnit unit) {
        Resources resources = mContext.getResources();
        switch (unit) {
            case MILLI_GRAM_PER_DECILITER:
                return resources.getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_milligramPerDeciliter_withError_html : R.string.value_in_milligramPerDeciliter_withError, bloodsugarMgdl, errorMgdl);
            case GRAM_PER_LITER:
                return resources.getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_gramPerLiter_withError_html : R.string.value_in_gramPerLiter_withError, UnitConverter.convertFromMgDl(bloodsugarMgdl, unit), UnitConverter.convertFromMgDl(errorMgdl, unit));
            case MILLI_MOL_PER_LITER:
                return resources.getString(flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_millimolPerLiter_withError_html : R.string.value_in_millimolPerLiter_withError, UnitConverter.convertFromMgDl(bloodsugarMgdl, unit), UnitConverter.convertFromMgDl(errorMgdl, unit));
            default:
                throw new IllegalStateException("Unexpected bloodsugar unit " + unit);
        }
    }

    @NonNull
    public String epsilonFor(int epsilon) {
        String text;
        if (epsilon < 0) {
            if (epsilon == -4) {
                text = mContext.getString(R.string.high);
            } else if (epsilon == -3) {
                text = mContext.getString(R.string.medium);
            } else if (epsilon == -2) {
                text = mContext.getString(R.string.low);
            } else {
                // unknown
                text = "?";
            }
        } else {
            text = Integer.toString(epsilon);
        }

        if (flags.contains(FormatFlag.HTML_TAGS)) {
            StringBuilder out = new StringBuilder(40);
            BaseUtils.appendColored(out, text, InsulinCurveCalculator.bloodsugarColor(mContext, epsilon));
            return out.toString();
        } else {
            return text;
        }
    }

    @NonNull
    public String formatGlycemicLoad(int load) {
        if (flags.contains(FormatFlag.HTML_TAGS)) {
            // the value, colored
            StringBuilder out = new StringBuilder(40);
            int color = InsulinCurveCalculator.deviationColor(mContext, load);
            BaseUtils.appendColored(out, Integer.toString(load), color);
            return out.toString();
        } else {
            return Integer.toString(load);
        }
    }

    /**
     * Returns a string containing the given bloodsugar value formatted in mg/dL.
     */
    public String formatBloodsugarMgdl(float mgdl) {
        return formatDoubleWide(mgdl, BloodsugarUnit.MILLI_GRAM_PER_DECILITER);
    }

    /**
     * Formats the given bloodsugar value in the configured bloodsugar unit.
     */
    @NonNull
    public String formatBloodsugarValue(double mgdl) {
        BloodsugarUnit unit = getOrCreateCache().getBloodsugarUnit();
        return formatDouble(UnitConverter.convertFromMgDl(mgdl, unit), unit);
    }

    /**
     * Returns a string containing the given bloodsugar value (mg/dL) formatted in the configured bloodsugar unit.
     */
    public String formatIntDefault(int mgdl) {
        return formatBloodsugarInt(mgdl, this.getOrCreateCache().getBloodsugarUnit());
    }

    @NonNull
    public String formatIntRange(int lowerMgdl, int upperMgdl) {
        return formatBloodsugarRange(lowerMgdl, upperMgdl, this.getOrCreateCache().getBloodsugarUnit());
    }

    public String formatIntWithError(int bloodsugarMgdl, float errorMgdl) {
        return formatBloodsugarWithError(bloodsugarMgdl, errorMgdl, this.getOrCreateCache().getBloodsugarUnit());
    }

    public String formatRangeMgdl(float lower, float upper) {
        return this.mContext.getResources().getString(this.flags.contains(FormatFlag.HTML_TAGS) ? R.string.value_in_milligramPerDeciliter_range_html : R.string.value_in_milligramPerDeciliter_range, this.formatDecimal((double) lower, 1), this.formatDecimal((double) upper, 1));
    }

    public String formatHbA1cFromSettings(float value) {
        return this.formatHbA1c(value, Settings.getInstance(this.mContext).getHbA1cUnit());
    }

    @Override
    public String formatEnergyValue(int kcal) {
        return this.formatInt(kcal, this.mCache.getEnergyUnit());
    }

    public String formatInsulin(float units) {
        if (Float.isNaN(units)) {
            return this.mContext.getString(R.string.not_available);
        }
        return this.formatDoubleWide(units, InsulinUnit.INTERNATIONAL_UNIT);
    }

    /**
     * Formats an insulin value and prefixes the "+" sign if the unit value is positive.
     * There is no plus prefix for 0 changes.
     */
    public String formatInsulinSigned(float units) {
        if (Float.isNaN(units)) {
            return this.mContext.getString(R.string.not_available);
        }
        return (units > 0 ? "+" : "") + this.formatDoubleWide(units, InsulinUnit.INTERNATIONAL_UNIT);
    }

    public String formatWithUnit(float value, @NonNull String unitLabel, int decimals) {
        if (Float.isNaN(value)) {
            return this.mContext.getString(R.string.not_available);
        } else if (this.flags.contains(FormatFlag.HTML_TAGS)) {
            return this.formatDecimal((double) value, decimals) + "<small>&nbsp;" + unitLabel + "</small>";
        } else {
            return this.formatDecimal((double) value, decimals) + " " + unitLabel;
        }
    }

    public String formatBloodPressure(int systolicMmHg, int diastolicMmHg) {
        return this.formatFraction(systolicMmHg, diastolicMmHg, BloodPressureUnit.MILLIMETER_HG);
    }

    @Override
    public String formatFrequency(int beatsPerMinute) {
        return formatDoubleWide(beatsPerMinute, FrequencyUnit.BEATS_PER_MINUTE);
    }

    @Override
    public String formatPieces(float pieces) {
        return this.formatPiecesWithSuffix(pieces, (String) null);
    }

    public String formatPiecesWithSuffix(float pieces, @Nullable String suffix) {
        Resources res = this.mContext.getResources();
        boolean html = this.flags.contains(FormatFlag.HTML_TAGS);
        if (pieces == 0) {
            return res.getString(R.string.none);
        } else if (pieces <= 0.5f) {
            // not properly plurifyable
            return (html ? res.getString(R.string.value_in_pieces_float_html, pieces) : res.getString(R.string.value_in_pieces_float, pieces)) + (suffix == null ? "" : suffix);
        } else {
            int decimal = (int) Math.ceil((double) pieces);
            return (html ? res.getQuantityString(R.plurals.value_in_pieces_html, decimal, decimal) : res.getQuantityString(R.plurals.value_in_pieces, decimal, decimal)) + (suffix == null ? "" : suffix);
        }
    }

    public String formatCartridges(float cartridges) {
        return this.formatCartridgesWithSuffix(cartridges, (String) null);
    }

    public String formatCartridgesWithSuffix(float cartridges, @Nullable String suffix) {
        Resources res = this.mContext.getResources();
        boolean html = this.flags.contains(FormatFlag.HTML_TAGS);
        if (cartridges == 0) {
            return res.getString(R.string.none);
        } else if (cartridges <= 0.5f) {
            // not properly plurifyable
            return (html ? res.getString(R.string.value_in_cartridges_float_html, cartridges) : res.getString(R.string.value_in_cartridges_float, cartridges)) + (suffix == null ? "" : suffix);
        } else {
            int decimal = (int) Math.ceil((double) cartridges);
            return (html ? res.getQuantityString(R.plurals.value_in_cartridges_html, decimal, decimal) : res.getQuantityString(R.plurals.value_in_cartridges, decimal, decimal)) + (suffix == null ? "" : suffix);
        }
    }
}
