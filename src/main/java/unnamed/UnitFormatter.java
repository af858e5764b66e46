/*
 * Turns numeric amounts into display strings with unit labels: weights, capacities, energy,
 * carbohydrates, heart rate and counted items such as tablets or drops, optionally as HTML. The
 * public format methods choose a unit system from the preferences or from the unit's own base
 * system. For SI systems they pick one unit through formatWeightInSet or formatVolumeInSet. For
 * other systems they split a measure across a chain of units through formatUnitValue and the two
 * append walkers. Most labelled numbers are written by appendInt or appendNumber into a
 * StringBuilder, with unitLabel and unitText supplying the label as the flags require. Each
 * instance rewrites the fraction-digit limits of its one NumberFormat on every call, and all
 * instances share two static label caches.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.bralatia.base.units.CapacityUnit;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.EnergyUnit;
import com.bralatia.base.units.FrequencyUnit;
import com.bralatia.base.units.GallonCapacity;
import com.bralatia.base.units.PoundWeight;
import com.bralatia.base.units.UnitSystemUnit;
import com.bralatia.base.units.WeightUnit;

import java.text.NumberFormat;
import java.util.EnumSet;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class UnitFormatter {

    /**
     * Used for string and resource lookup in labels, levels and item counts; it stays null only
     * after the no-argument constructor.
     */
    public Context mContext;
    /**
     * Supplies unit systems, energy and carbohydrate units, and the three display preferences
     * copied into flags by the full constructor.
     */
    public UnitPreferences mCache;
    /**
     * Shared by formatDecimal, formatRounded and appendNumber, and each of them sets
     * fraction-digit limits before formatting, so its settings carry from one call to the next.
     */
    public NumberFormat numberFormat;
    /**
     * The full set of active flags, checked on every format call; the full constructor stores the
     * caller's set here, so later changes to it also show here.
     */
    public final EnumSet<FormatFlag> flags;
    /**
     * Only HTML_TAGS and NO_ABBREVIATION_DOTS survive in this copy, and it is the key that
     * selectCache uses to pick a label cache.
     */
    protected final EnumSet<FormatFlag> baseFlags;
    /**
     * Fixed at construction: "&nbsp;" when HTML_TAGS was set then, otherwise a plain space;
     * setFlag does not change it.
     */
    protected final String separator;

    /**
     * Builds a formatter with no context, no preferences and an empty flag set; unlike the full
     * constructor it does not add MULTI_UNIT_SECOND_UNIT_IS_NEXT_SMALLER.
     */
    public UnitFormatter() {
        mContext = null;
        mCache = null;
        numberFormat = NumberFormat.getNumberInstance();
        flags = EnumSet.noneOf(FormatFlag.class);
        baseFlags = EnumSet.noneOf(FormatFlag.class);
        separator = " ";
    }

    /**
     * Takes the context from the given preferences object, so both refer to the same context.
     */
    public static UnitFormatter fromCache(UnitPreferences cache) {
        return new UnitFormatter(cache.getContext(),
        EnumSet.noneOf(FormatFlag.class), cache);
    }

    /**
     * Creates a new preferences object from the context and loads the display flags from it.
     */
    public UnitFormatter(Context context) {
        this(context, EnumSet.noneOf(FormatFlag.class), new UnitPreferences(context));
    }

    public UnitFormatter(Context context, UnitPreferences cache) {
        this(context, EnumSet.noneOf(FormatFlag.class), cache);
    }

    /**
     * Unless DO_NOT_LOAD_FLAGS_FROM_SETTINGS is present, each of three flags is added or removed
     * to match the preferences, so a value the caller set for them is overridden. The caller's set
     * is changed in place and kept as flags.
     */
    public UnitFormatter(Context context, EnumSet<FormatFlag> flagSet, UnitPreferences cache) {
        mContext = context;
        // A null cache is replaced by a new preferences object for the same context.
        mCache = cache != null ? cache : new UnitPreferences(context);
        numberFormat = NumberFormat.getNumberInstance();
        if (!flagSet.contains(FormatFlag.DO_NOT_LOAD_FLAGS_FROM_SETTINGS)) {
            if (mCache.isNoAbbreviationDots()) {
                flagSet.add(FormatFlag.NO_ABBREVIATION_DOTS);
            } else {
                flagSet.remove(FormatFlag.NO_ABBREVIATION_DOTS);
            }
            if (mCache.isAllowFloatingPoint()) {
                flagSet.add(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES);
            } else {
                flagSet.remove(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES);
            }
            if (mCache.isPoundWeightNoAbbreviations()) {
                flagSet.add(FormatFlag.UNIT_NAME_INSTEAD_OF_ABBREVIATION);
            } else {
                flagSet.remove(FormatFlag.UNIT_NAME_INSTEAD_OF_ABBREVIATION);
            }
        }
        // Always added, so multi-unit output stops after a unit and the one just below it, unless
        // setFlag removes it later.
        flagSet.add(FormatFlag.MULTI_UNIT_SECOND_UNIT_IS_NEXT_SMALLER);
        flags = flagSet;
        // Cloned before the exclusion so that flags keeps every flag while baseFlags keeps only
        // the label-relevant ones.
        baseFlags = flagSet.clone();
        baseFlags.removeAll(excludedFlags);
        separator = flagSet.contains(FormatFlag.HTML_TAGS) ? "&nbsp;" : " ";
    }

    /**
     * Replaces the preferences object; the flags loaded from the old preferences at construction
     * are not reloaded.
     */
    public void setContext(Context context) {
        mContext = context;
        mCache = new UnitPreferences(context);
    }

    public Context getContext() {
        return mContext;
    }

    public UnitPreferences getCache() {
        return mCache;
    }

    /**
     * Keeps baseFlags in step with flags: enabling adds to baseFlags only HTML_TAGS or
     * NO_ABBREVIATION_DOTS, while disabling removes from both sets.
     */
    public void setFlag(FormatFlag flag, boolean enabled) {
        if (enabled) {
            flags.add(flag);
            if (!excludedFlags.contains(flag)) {
                baseFlags.add(flag);
            }
        } else {
            flags.remove(flag);
            baseFlags.remove(flag);
        }
    }

    /**
     * Maps a level to one of three theme attributes and resolves it to a colour. -4 and any level
     * of 70 or more take highAttr. -2 and 0 to 55 take lowAttr. Everything else takes defaultAttr:
     * 56 to 69, -1, -3 and other negatives. For example 60 gives defaultAttr.
     */
    public static int resolveThemeColor(Context context, int level,
            int lowAttr, int defaultAttr, int highAttr) {
        int attr;
        if (level != -4 && level < 70) {
            if (level == -2 || level >= 0 && level <= 55) {
                attr = lowAttr;
            } else {
                attr = defaultAttr;
            }
        } else {
            attr = highAttr;
        }
        // Looks the attribute up in the current theme, reads its resource id and loads that
        // colour; the TypedArray is recycled after the read.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = context.getResources().getColor(array.getResourceId(0, -1));
        array.recycle();
        return color;
    }

    /**
     * Three bands: 10 or less gives lowAttr, 11 to 19 gives mediumAttr, and 20 or more gives
     * highAttr. For example 15 gives mediumAttr.
     */
    public static int resolveThemeColorAlt(Context context, int value,
            int lowAttr, int mediumAttr, int highAttr) {
        int attr = highAttr;
        if (value < 20) {
            if (value > 10) {
                attr = mediumAttr;
            } else {
                attr = lowAttr;
            }
        }
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = context.getResources().getColor(array.getResourceId(0, -1));
        array.recycle();
        return color;
    }

    /**
     * Only the maximum is set, so a minimum left by an earlier appendNumber call can still apply.
     */
    public String formatDecimal(double value, int maxDigits) {
        numberFormat.setMaximumFractionDigits(maxDigits);
        return numberFormat.format(value);
    }

    /**
     * Caps the fraction digits by magnitude when maxDigits is positive. Values below 10^-maxDigits
     * get 1 digit, values of 10 or more get 0, and values above 1 get 1. Values between these keep
     * up to maxDigits, narrowed to 2 above 0.1, 3 above 0.01 and 4 above 0.001. Example with
     * maxDigits 3 and value 0.05: 0.05 is not below 0.001, not above 1 and not above 0.1, but it
     * is above 0.01, so 3 digits.
     */
    public String formatRounded(double value, int maxDigits) {
        int digits = maxDigits;
        if (digits > 0) {
            if (value < UnitFormatter.epsilonFor(digits)) {
                digits = 1;
            } else if (value >= 10.0) {
                digits = 0;
            } else if (value > 1.0) {
                digits = 1;
            }
            // small values keep more fraction digits, up to the requested maximum
            if (digits > 1) {
                if (value > 0.1) {
                    digits = 2;
                } else if (digits > 2) {
                    if (value > 0.01) {
                        digits = 3;
                    } else if (digits > 3 && value > 0.001) {
                        digits = 4;
                    }
                }
            }
        }
        // A maxDigits of zero or less skips every branch above and passes through unchanged.
        numberFormat.setMaximumFractionDigits(digits);
        return numberFormat.format(value);
    }

    /**
     * Formats an SI weight in one unit. AUTOMATIC chooses a concrete unit from those in the set
     * and recurses once, and each concrete unit converts and labels the value directly.
     */
    private String formatWeightInSet(double value, WeightUnit unit,
            EnumSet<WeightUnit> units) {
        // Tiny values are clamped to zero so they print as 0 instead of as noise.
        if (value < 9.999999974752427E-07) {
            value = 0.0;
        }
        String text;
        switch (unit) {
            case AUTOMATIC: {
                // At 900 or more the value moves to kilograms when kilograms are allowed. For
                // example 1500 is formatted through KILOGRAM.
                if (value >= 900.0 && units.contains(WeightUnit.KILOGRAM)) {
                    text = formatWeightInSet(value, WeightUnit.KILOGRAM, units);
                    break;
                }
                // Zero and values of 0.99 or more stay in grams when grams are allowed, so 0
                // prints as a gram value and not in a smaller unit.
                if (units.contains(WeightUnit.GRAM) && (value == 0.0 || value >= 0.99)) {
                    text = formatWeightInSet(value, WeightUnit.GRAM, units);
                    break;
                }
                // For values below 0.99 the value divided by 1000 is below 0.001 with floor 0, so
                // the fraction test below holds. For example 0.005 then chooses MILLIGRAM when it
                // is in the set.
                double kilograms = value / 1000.0;
                int wholeKilograms = (int) Math.floor(kilograms);
                // Falls back through the other units in a fixed order, ending with GRAM even when
                // the set lacks it, since concrete cases ignore the set.
                text = units.contains(WeightUnit.MILLIGRAM) && (value > 0.009000000427477062
                        || value > 0.0009000000427477062 && kilograms - wholeKilograms < 1.0E-4f)
                        ? formatWeightInSet(value, WeightUnit.MILLIGRAM, units)
                        : units.contains(WeightUnit.MICROGRAM) ? formatWeightInSet(value, WeightUnit.MICROGRAM, units)
                        : units.contains(WeightUnit.GRAM) ? formatWeightInSet(value, WeightUnit.GRAM, units)
                        : units.contains(WeightUnit.KILOGRAM) ? formatWeightInSet(value, WeightUnit.KILOGRAM, units)
                        : units.contains(WeightUnit.MILLIGRAM) ? formatWeightInSet(value, WeightUnit.MILLIGRAM, units)
                        : formatWeightInSet(value, WeightUnit.GRAM, units);
                break;
            }
            case KILOGRAM:
            case GRAM:
            case MILLIGRAM:
            case MICROGRAM:
                // Converts through WeightUnit.GRAM.convert with the chosen unit and labels the
                // result with that unit, using at most one fraction digit.
                text = formatDoubleWide(WeightUnit.GRAM.convert(unit, value), (LocalizedUnit) unit);
                break;
            default:
                throw new IllegalStateException("Unexpected weight unit " + unit);
        }
        return text;
    }

    /**
     * Only adds a separator between entries, so the first value has none in front of it.
     */
    private StringBuilder appendSeparator(StringBuilder builder) {
        if (builder.length() > 0) {
            builder.append(this.separator);
        }
        return builder;
    }

    // Walks the unit chain from the largest unit down, appending one value per unit.
    @SuppressWarnings("unchecked")
    private <T extends Enum<T> & UnitSystemUnit<T, T>, M extends UnitMeasure> void appendFloatingUnitValues(
            M measure, T unit, EnumSet<T> units, StringBuilder builder) {
        // Each unit of the chain that is the requested unit or in the set gets an entry. A unit
        // whose next unit is also allowed gets its whole count from getOrder. Other units get a
        // fractional sum from sumTowards. The last unit of the chain is handled after the loop
        // through getFactor.
        boolean onlyMostSignificant = this.flags.contains(FormatFlag.MULTI_UNIT_ONLY_MOST_SIGNIFICANT_UNIT);
        boolean secondIsNextSmaller = this.flags.contains(FormatFlag.MULTI_UNIT_SECOND_UNIT_IS_NEXT_SMALLER);
        T current = UnitChain.first(unit);
        T next = UnitChain.next(current);
        T lastUnit = null;
        // The loop stops one short of the end of the chain, because next must exist, so the
        // smallest unit is left for the code after the loop.
        while (next != null) {
            if (unit == current || units.contains(current)) {
                // The whole count is used only before lastUnit is set; after that the next unit's
                // amount comes from the summing branch.
                if (!onlyMostSignificant && units.contains(next) && lastUnit == null) {
                    int whole = measure.getOrder(current);
                    if (whole > 0 || unit == current) {
                        this.appendInt(whole, (LocalizedUnit) current, builder);
                        if (secondIsNextSmaller) {
                            lastUnit = next;
                        }
                    }
                } else {
                    // Before any cut-off, the sum includes the smaller allowed units; once
                    // lastUnit is set, or in most-significant mode, only the current unit counts.
                    double amount = measure.sumTowards(current,
                            lastUnit == null && !onlyMostSignificant ? units : EnumSet.of(current));
                    if (amount >= 1.0 || unit == current) {
                        this.appendDouble(amount, (LocalizedUnit) current, builder);
                        if (onlyMostSignificant) {
                            return;
                        }
                        if (secondIsNextSmaller && lastUnit == null) {
                            lastUnit = next;
                        }
                    }
                }
            }
            // Stops once the walk passes lastUnit, so with MULTI_UNIT_SECOND_UNIT_IS_NEXT_SMALLER
            // at most two adjacent units are printed.
            if (lastUnit != null && UnitChain.isAfter(next, lastUnit)) {
                return;
            }
            T following = UnitChain.next(next);
            current = next;
            next = following;
        }
        double amount = measure.getFactor(current);
        // The smallest unit is printed when no cut-off was set, or when the cut-off is a base unit
        // and at least 1 remains. It also needs to be the requested unit, or be allowed with at
        // least 1.
        if ((lastUnit == null || UnitChain.isBaseUnit(lastUnit) && amount >= 1.0) && (unit == current || units.contains(current) && amount >= 1.0)) {
            this.appendUnitAuto(amount, current, builder);
        }
    }

    // Same walk as appendFloatingUnitValues, but every unit gets a whole number.
    @SuppressWarnings("unchecked")
    private <T extends Enum<T> & UnitSystemUnit<T, T>, M extends UnitMeasure> void appendRoundedUnitValues(
            M measure, T unit, EnumSet<T> units, StringBuilder builder) {
        // Same walk as appendFloatingUnitValues, but each entry goes through appendInt, so sums
        // are rounded to the nearest whole number.
        boolean onlyMostSignificant = this.flags.contains(FormatFlag.MULTI_UNIT_ONLY_MOST_SIGNIFICANT_UNIT);
        boolean secondIsNextSmaller = this.flags.contains(FormatFlag.MULTI_UNIT_SECOND_UNIT_IS_NEXT_SMALLER);
        T current = UnitChain.first(unit);
        T next = UnitChain.next(current);
        T lastUnit = null;
        while (next != null) {
            if (unit == current || units.contains(current)) {
                int whole;
                // With MULTI_UNIT_SECOND_UNIT_IS_NEXT_SMALLER off, every unit whose next unit is
                // allowed takes the whole count; with it on, only units before the cut-off do.
                if (!onlyMostSignificant && units.contains(next) && (!secondIsNextSmaller || lastUnit == null)) {
                    whole = measure.getOrder(current);
                } else {
                    whole = (int) Math.round(measure.sumTowards(current,
                            lastUnit == null && !onlyMostSignificant ? units : EnumSet.of(current)));
                }
                if (whole > 0 || unit == current) {
                    this.appendInt(whole, (LocalizedUnit) current, builder);
                    if (onlyMostSignificant) {
                        return;
                    }
                    if (secondIsNextSmaller && lastUnit == null) {
                        lastUnit = next;
                    }
                }
            }
            if (lastUnit != null && UnitChain.isAfter(next, lastUnit)) {
                return;
            }
            T following = UnitChain.next(next);
            current = next;
            next = following;
        }
        double amount = measure.getFactor(current);
        // The smallest unit is printed when its amount is above 0 and it is allowed, or when it is
        // the requested unit, but after a base-unit cut-off only when more than 1 remains.
        if ((lastUnit == null || UnitChain.isBaseUnit(lastUnit) && amount > 1.0) && (unit == current || units.contains(current) && amount > 0.0)) {
            this.appendUnitAuto(amount, current, builder);
        }
    }

    /**
     * Pluralizable units stand for automatic choice: a concrete unit is found and the method
     * recurses with it. Other units are printed across the chain starting at the first unit with
     * an amount.
     */
    @SuppressWarnings("unchecked")
    private <T extends Enum<T> & UnitSystemUnit<T, T>, M extends UnitMeasure> String formatUnitValue(
            M measure, T unit, EnumSet<T> units, UnitSystem unitSystem) {
        if (((LocalizedUnit) unit).isPluralizable()) {
            // pick the largest unit of the set that holds a whole amount
            T current = unitSystem.findPrimaryUnit(unit.getDeclaringClass());
            // previous tracks the last visited unit that is in the set, because a skipped unit
            // resets current back to it.
            T next = UnitChain.next(current);
            T previous = null;
            while (next != null) {
                if (units.contains(current)) {
                    if (measure.getOrder(current) > 0) {
                        return this.formatUnitValue(measure, current, units, unitSystem);
                    }
                } else {
                    // Example with chain A, B, C where B is not in the set and A has no whole
                    // amount: after B, current falls back to A, so previous stays A while current
                    // moves on to C.
                    current = previous;
                }
                T following = UnitChain.next(next);
                previous = current;
                current = next;
                next = following;
            }
            // The smallest unit is chosen when it is allowed and holds any amount; otherwise the
            // last allowed unit takes the summed amount.
            if (units.contains(current) && measure.getFactor(current) > 0.0) {
                return this.formatUnitValue(measure, current, units, unitSystem);
            }
            if (previous != null) {
                return this.formatDoubleUnit(measure.sumTowards(previous, units), previous);
            }
            return this.formatDoubleUnit(measure.getFactor(current), (UnitSystemUnit) current);
        }
        // An empty measure keeps the requested unit, so zero still prints in that unit.
        if (!measure.isEmpty() && measure.isMissing(unit)) {
            // skip leading units without any amount
            for (T candidate = UnitChain.next(unit); candidate != null; candidate = UnitChain.next(candidate)) {
                if (!measure.isMissing(candidate)) {
                    unit = candidate;
                    break;
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder(64);
        if (this.flags.contains(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES)) {
            this.appendFloatingUnitValues(measure, unit, units, stringBuilder);
        } else {
            this.appendRoundedUnitValues(measure, unit, units, stringBuilder);
        }
        // Trimmed because labels begin with a space, which leaves no stray edge spaces.
        return stringBuilder.toString().trim();
    }

    /**
     * The count also picks the plural form of the label through PluralForm.ofCount.
     */
    public String formatInt(int n, LocalizedUnit localizedUnit) {
        return this.appendInt(n, localizedUnit, new StringBuilder(10)).toString();
    }

    public String formatDouble(double value, LocalizedUnit localizedUnit) {
        return this.appendDouble(value, localizedUnit, new StringBuilder(10)).toString();
    }

    public String formatDoubleUnit(double value, UnitSystemUnit unit) {
        StringBuilder builder = new StringBuilder(10);
        // Base units go through appendUnitAuto for magnitude-based digits; others use at most one
        // fraction digit.
        if (UnitChain.isBaseUnit(unit)) {
            return this.appendUnitAuto(value, unit, builder).toString();
        }
        return this.appendDouble(value, (LocalizedUnit) unit, builder).toString();
    }

    public String formatDoubleWide(double value, LocalizedUnit localizedUnit) {
        return this.appendDouble(value, localizedUnit, new StringBuilder(16)).toString();
    }

    /**
     * Only the second number is labelled. For example 1 and 250 give "1/250" followed by the unit
     * label.
     */
    public String formatFraction(int n, int n2, LocalizedUnit localizedUnit) {
        return Integer.toString(n) + "/" + this.formatDoubleWide(n2, localizedUnit);
    }

    public String formatPair(double value, LocalizedUnit localizedUnit, LocalizedUnit localizedUnit2) {
        // The second label is the plain label from the unit, with no cache, dots or plural form.
        return this.formatDoubleWide(value, localizedUnit) + this.separator + localizedUnit2.getLabel(this.mContext);
    }

    private StringBuilder appendInt(int n, LocalizedUnit localizedUnit, StringBuilder stringBuilder) {
        return this.appendSeparator(stringBuilder).append(n).append(this.unitLabel(localizedUnit, PluralForm.ofCount(n)));
    }

    private StringBuilder appendDouble(double value, LocalizedUnit localizedUnit, StringBuilder stringBuilder) {
        // At most one fraction digit, and no fraction at all when the value is within 0.1 of a
        // whole number.
        return this.appendDoubleDigits(value, localizedUnit, 0, 1, stringBuilder);
    }

    private StringBuilder appendDoubleDigits(double value, LocalizedUnit localizedUnit,
            int n, int n2, StringBuilder stringBuilder) {
        // The label's plural form follows the value itself, through PluralForm.ofAmount.
        return this.appendNumber(value, n, n2, stringBuilder).append(this.unitLabel(localizedUnit, PluralForm.ofAmount(value)));
    }

    private StringBuilder appendUnitDigits(double value, UnitSystemUnit unit,
            int minDigits, int maxDigits, StringBuilder builder) {
        // Without MULTI_UNIT_FLOATING_POINT_VALUES the requested digits are ignored and the value
        // is printed as a rounded whole number.
        if (this.flags.contains(FormatFlag.MULTI_UNIT_FLOATING_POINT_VALUES)) {
            return this.appendDoubleDigits(value, (LocalizedUnit) unit, minDigits, maxDigits, builder);
        }
        return this.appendDoubleDigits(value, (LocalizedUnit) unit, 0, 0, builder);
    }

    private StringBuilder appendNumber(double value, int minDigits, int maxDigits, StringBuilder builder) {
        int n = (int) Math.round(value);
        // A value within 10^-maxDigits of its rounding prints as a plain integer. With maxDigits
        // 1, 2.04 gives "2" because 0.04 < 0.1, while 2.3 goes to numberFormat.
        if (maxDigits <= 0 || Math.abs(n - value) < UnitFormatter.epsilonFor(maxDigits)) {
            return this.appendSeparator(builder).append(n);
        }
        // Both limits are set on the shared numberFormat, so the minimum stays in place for later
        // calls that set only the maximum.
        this.numberFormat.setMinimumFractionDigits(minDigits);
        this.numberFormat.setMaximumFractionDigits(maxDigits);
        return this.appendSeparator(builder).append(this.numberFormat.format(value));
    }

    /**
     * Picks fraction digits by magnitude. When the builder already holds more than two characters,
     * as for a second unit, values of at least 1 print rounded.
     */
    private StringBuilder appendUnitAuto(double value, UnitSystemUnit localizedUnit, StringBuilder formatter) {
        if (formatter.length() > 2 && value >= 1.0) {
            return this.appendInt((int) Math.round(value), (LocalizedUnit) localizedUnit, formatter);
        }
        // Whole values and values of 10 or more print rounded. Smaller fractions get 12, 6, 4 or 2
        // digits as they shrink. For example 0.005 is below 0.01, so 4 digits give 0.0050.
        if (value - Math.floor(value) != 0.0 && !(value >= 10.0)) {
            if (value < 1.0E-6) {
                return this.appendUnitDigits(value, localizedUnit, 12, 12, formatter);
            }
            if (value < 1.0E-4) {
                return this.appendUnitDigits(value, localizedUnit, 6, 6, formatter);
            }
            if (value < 0.01) {
                return this.appendUnitDigits(value, localizedUnit, 4, 4, formatter);
            }
            return this.appendUnitDigits(value, localizedUnit, 2, 2, formatter);
        }
        return this.appendInt((int) Math.round(value), (LocalizedUnit) localizedUnit, formatter);
    }

    /**
     * Returns 10^-n, for example 0.01 for n = 2; used as the closeness threshold in rounding
     * decisions.
     */
    private static double epsilonFor(int n) {
        return 1.0 / Math.pow(10.0, n);
    }

    /**
     * NUMBER_ONLY drops the label entirely. Full unit names depend on the plural forms and are
     * built fresh every time. Abbreviations ignore the forms, so they are cached per unit.
     */
    private String unitLabel(LocalizedUnit localizedUnit, EnumSet<PluralForm> enumSet) {
        if (this.flags.contains(FormatFlag.NUMBER_ONLY)) {
            return "";
        }
        if (this.flags.contains(FormatFlag.UNIT_NAME_INSTEAD_OF_ABBREVIATION)) {
            if (this.flags.contains(FormatFlag.HTML_TAGS)) {
                return "<small>&nbsp;" + this.unitText(localizedUnit, enumSet) + "</small>";
            }
                return " " + this.unitText(localizedUnit, enumSet);
        }
        // The cache is keyed by baseFlags, which covers every flag that the abbreviation text and
        // the HTML wrapper depend on.
        HashMap<LocalizedUnit, String> hashMap = this.selectCache();
        String string2 = hashMap.get(localizedUnit);
        if (string2 != null) return string2;
        // The HTML form wraps the label in a small tag with a non-breaking space; the plain form
        // starts with a space.
        string2 = this.flags.contains(FormatFlag.HTML_TAGS) ? "<small>&nbsp;" + this.unitText(localizedUnit, enumSet) + "</small>" : " " + this.unitText(localizedUnit, enumSet);
        hashMap.put(localizedUnit, string2);
        return string2;
    }

    // Two label caches, each bound to one flag set; a new flag set evicts them in turn.
    protected HashMap<LocalizedUnit, String> selectCache() {
        // Both keys start empty, so a formatter with neither HTML_TAGS nor NO_ABBREVIATION_DOTS
        // uses cacheOne with no eviction. baseFlags has at most four distinct values, and only two
        // are held at a time.
        HashMap<LocalizedUnit, String> hashMap;
        if (this.baseFlags.equals(cacheKeyOne)) {
            hashMap = cacheOne;
        } else if (this.baseFlags.equals(cacheKeyTwo)) {
            hashMap = cacheTwo;
        } else if (cacheSlot == 0) {
            cacheSlot = 1;
            cacheTwo.clear();
            cacheKeyTwo.clear();
            cacheKeyTwo.addAll(this.baseFlags);
            hashMap = cacheTwo;
        } else {
            cacheSlot = 0;
            cacheOne.clear();
            cacheKeyOne.clear();
            cacheKeyOne.addAll(this.baseFlags);
            hashMap = cacheOne;
        }
        return hashMap;
    }

    /**
     * Empties both maps but keeps their keys, so the next lookup with the same flags refills the
     * same slot.
     */
    public static void clearCaches() {
        cacheOne.clear();
        cacheTwo.clear();
    }

    /**
     * Dots are appended only to spaced units and only when NO_ABBREVIATION_DOTS is off.
     */
    private String unitText(LocalizedUnit unit, EnumSet<PluralForm> forms) {
        if (this.flags.contains(FormatFlag.NUMBER_ONLY)) {
            return "";
        }
        if (this.flags.contains(FormatFlag.UNIT_NAME_INSTEAD_OF_ABBREVIATION)) {
            return unit.getLabelForForms(this.mContext, forms);
        }
        if (this.flags.contains(FormatFlag.NO_ABBREVIATION_DOTS) || !unit.isSpaced()) {
            return unit.getLabel(this.mContext);
        }
        return unit.getLabel(this.mContext) + ".";
    }

    /**
     * USE_NUTRIENTS_UNIT_SYSTEM switches from the primary unit system to the secondary one stored
     * in the preferences.
     */
    public UnitSystem getUnitSystem() {
        if (this.flags.contains(FormatFlag.USE_NUTRIENTS_UNIT_SYSTEM)) {
            return this.getNutrientSystem();
        }
        return this.getLocalSystem();
    }

    public UnitSystem getLocalSystem() {
        return this.mCache.getPrimarySettings();
    }

    public UnitSystem getNutrientSystem() {
        return this.mCache.getSecondarySettings();
    }

    public String formatWeight(double value, WeightUnit unit) {
        // A pluralizable unit follows the user's system; any other unit is formatted in its own
        // base system.
        UnitSystem unitSystem = unit.isPluralizable() ? this.getUnitSystem() : unit.getBaseSystem();
        // Non-SI systems wrap the SI value in a PoundWeight measure and split it across that
        // system's weight units.
        if (unitSystem.isNonSi()) {
            return this.formatUnitValue(PoundWeight.builder(unitSystem).setWeightSi(value).build(), unit, unitSystem.getWeightUnitSet(), unitSystem);
        }
        return this.formatWeightInSet(value, unit, unitSystem.getWeightUnitSet());
    }

    public String formatNutrientWeight(double value, WeightUnit unit) {
        UnitSystem unitSystem = unit.isPluralizable() ? this.getNutrientSystem() : unit.getBaseSystem();
        if (unitSystem.isNonSi()) {
            return this.formatUnitValue(PoundWeight.builder(unitSystem).setWeightSi(value).build(), unit, unitSystem.getWeightUnitSet(), unitSystem);
        }
        return this.formatWeightInSet(value, unit, unitSystem.getWeightUnitSet());
    }

    public String formatVolume(double value, CapacityUnit unit) {
        UnitSystem unitSystem = unit.isPluralizable() ? this.getUnitSystem() : unit.getBaseSystem();
        if (unitSystem.isNonSi()) {
            return this.formatUnitValue(GallonCapacity.newBuilder(unitSystem).setUnitsFrom(value).build(), unit, unitSystem.getCapacityUnitSet(), unitSystem);
        }
        return this.formatVolumeInSet(value, unit, unitSystem.getCapacityUnitSet());
    }

    public String formatNutrientVolume(double value, CapacityUnit unit) {
        UnitSystem unitSystem = unit.isPluralizable() ? this.getNutrientSystem() : unit.getBaseSystem();
        if (unitSystem.isNonSi()) {
            return this.formatUnitValue(GallonCapacity.newBuilder(unitSystem).setUnitsFrom(value).build(), unit, unitSystem.getCapacityUnitSet(), unitSystem);
        }
        return this.formatVolumeInSet(value, unit, unitSystem.getCapacityUnitSet());
    }

    /**
     * A null unit set means every unit of the measure's system for the unit's enum type.
     */
    public <T extends Enum<T> & UnitSystemUnit<T, T>, M extends UnitMeasure> String format(M measure, T unit, EnumSet<T> units) {
        UnitSystem unitSystem = measure.getSystem();
        EnumSet<T> unitSet = units;
        if (units == null) {
            unitSet = unitSystem.getUnitsOfSystem(unit.getDeclaringClass());
        }
        return this.formatUnitValue(measure, unit, unitSet, unitSystem);
    }

    /**
     * Same pattern as formatWeightInSet for capacities, with a larger zero-clamp threshold and
     * only litres and millilitres.
     */
    private String formatVolumeInSet(double value, CapacityUnit unit,
            EnumSet<CapacityUnit> units) {
        if (value < 0.0010000000474974513) {
            value = 0.0;
        }
        String text;
        switch (unit) {
            case AUTOMATIC:
                // 900 or more goes to litres if allowed. Zero or 0.99 and up goes to millilitres
                // if allowed. Everything else goes to litres, for example 0.5 when millilitres are
                // allowed.
                text = value >= 900.0 && units.contains(CapacityUnit.LITER) ? formatVolumeInSet(value, CapacityUnit.LITER, units)
                        : units.contains(CapacityUnit.MILLILITER) && (value == 0.0 || value >= 0.99)
                        ? formatVolumeInSet(value, CapacityUnit.MILLILITER, units) : formatVolumeInSet(value, CapacityUnit.LITER, units);
                break;
            case LITER:
            case MILLILITER:
                text = this.formatDoubleWide(CapacityUnit.MILLILITER.convert(unit, value), (LocalizedUnit) unit);
                break;
            default:
                throw new IllegalStateException("Unexpected capacity unit " + unit);
        }
        return text;
    }

    /**
     * The amount is converted in the nutrient unit system before labelling.
     */
    public String formatCarbohydrates(double value, CarbohydratesUnit carbohydratesUnit) {
        return this.formatDoubleWide(UnitConversions.gramsToCarbohydrateUnits(value, carbohydratesUnit, this.getNutrientSystem()), (LocalizedUnit) carbohydratesUnit);
    }

    public String formatEnergy(int n, EnergyUnit energyUnit) {
        return this.formatDoubleWide(UnitConversions.toEnergyUnitInt(n, energyUnit), (LocalizedUnit) energyUnit);
    }

    public String formatAuto(boolean isVolume, double value) {
        if (isVolume) {
            return this.formatVolume(value, CapacityUnit.AUTOMATIC);
        }
        return this.formatWeight(value, WeightUnit.AUTOMATIC);
    }

    public String formatNutrientAuto(boolean isVolume, double value) {
        if (isVolume) {
            return this.formatNutrientVolume(value, CapacityUnit.AUTOMATIC);
        }
        return this.formatNutrientWeight(value, WeightUnit.AUTOMATIC);
    }

    public String formatWeightAuto(double value) {
        return this.formatWeight(value, WeightUnit.AUTOMATIC);
    }

    public String formatVolumeAuto(double value) {
        return this.formatVolume(value, CapacityUnit.AUTOMATIC);
    }

    /**
     * Builds "1 <unit> = <amount>", using the plain unit label without dots, and the nutrient
     * system for the amount.
     */
    public String formatConversion(double value, CarbohydratesUnit carbohydratesUnit, boolean isVolume) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("1 ").append(carbohydratesUnit.getLabel(this.mContext));
        stringBuilder.append(" = ");
        if (isVolume) {
            stringBuilder.append(this.formatNutrientVolume(value, CapacityUnit.AUTOMATIC));
        } else {
            stringBuilder.append(this.formatNutrientWeight(value, WeightUnit.AUTOMATIC));
        }
        return stringBuilder.toString();
    }

    /**
     * Negative levels are codes: -4, -3 and -2 map to the high, medium and low strings, and other
     * negatives give "?". Levels of 0 or more print as numbers.
     */
    public String formatLevel(int level, int lowAttr, int defaultAttr, int highAttr) {
        Context context = this.mContext;
        String text;
        if (level < 0) {
            if (level == -4) {
                text = context.getString(ResourceIds.high);
            } else if (level == -3) {
                text = context.getString(ResourceIds.medium);
            } else if (level == -2) {
                text = context.getString(ResourceIds.low);
            } else {
                text = "?";
            }
        } else {
            text = Integer.toString(level);
        }
        // The colour uses the same level. For example -3 falls in the default band of
        // resolveThemeColor.
        if (this.flags.contains(FormatFlag.HTML_TAGS)) {
            StringBuilder builder = new StringBuilder(40);
            BaseUtils.appendColored(builder, text, UnitFormatter.resolveThemeColor(context, level, lowAttr, defaultAttr, highAttr));
            text = builder.toString();
        }
        return text;
    }

    /**
     * Plain text ignores the attributes; only HTML output resolves and applies a colour.
     */
    public String formatTintedInt(int value, int lowAttr, int mediumAttr, int highAttr) {
        String text;
        if (!this.flags.contains(FormatFlag.HTML_TAGS)) {
            text = Integer.toString(value);
        } else {
            StringBuilder builder = new StringBuilder(40);
            int color = UnitFormatter.resolveThemeColorAlt(this.mContext, value, lowAttr, mediumAttr, highAttr);
            BaseUtils.appendColored(builder, Integer.toString(value), color);
            text = builder.toString();
        }
        return text;
    }

    public String formatNutrient(double value) {
        return this.formatCarbohydrates(value, this.mCache.getCarbohydratesUnit());
    }

    public String formatEnergyValue(int n) {
        return this.formatEnergy(n, this.mCache.getEnergyUnit());
    }

    public String formatEnergyAsVolume(double value) {
        EnergyUnit energyUnit = this.mCache.getEnergyUnit();
        return this.formatPair(UnitConversions.toEnergyUnit(value, energyUnit), energyUnit, CapacityUnit.MILLILITER);
    }

    public String formatFrequency(int n) {
        return this.formatInt(n, FrequencyUnit.BEATS_PER_MINUTE);
    }

    /**
     * The value is scaled by 1000 first. Non-SI output uses only the system's common weight units,
     * not its full weight set.
     */
    public String formatWeightFloat(float f2) {
        UnitSystem unitSystem = this.getLocalSystem();
        if (unitSystem.isNonSi()) {
            return this.formatUnitValue(PoundWeight.builder(unitSystem).setWeightSi(1000.0f * f2).build(), unitSystem.getBaseWeightUnit(), unitSystem.getCommonWeightUnits(), unitSystem);
        }
        return this.formatWeightInSet(f2 * 1000.0f, unitSystem.getBaseWeightUnit(), unitSystem.getWeightUnitSet());
    }

    /**
     * Zero gives the "none" string. Any value up to 0.5, negatives included, is shown as a float.
     * Larger values round up to a whole count for a quantity string, so 1.2 gives 2.
     */
    public String formatTablets(float f2) {
        String text;
        Resources resources = this.mContext.getResources();
        boolean isHtml = this.flags.contains(FormatFlag.HTML_TAGS);

        if (f2 == 0.0f) {
            text = resources.getString(ResourceIds.none);
        } else if (f2 <= 0.5f) {
            text = isHtml
                    ? resources.getString(ResourceIds.value_in_tablets_float_html, Float.valueOf(f2))
                    : resources.getString(ResourceIds.value_in_tablets_float, Float.valueOf(f2));
        } else {
            int count = (int) Math.ceil(f2);
            if(isHtml)
                text = resources.getQuantityString(UnitStrings.value_in_tablets_html, count, count);
            else text = resources.getQuantityString(UnitStrings.value_in_tablets, count, count);
        }
        return text;
    }

    /**
     * Same three cases as formatTablets, with the drop strings.
     */
    public String formatDrops(float f2) {
        String text;
        Resources resources = this.mContext.getResources();
        boolean isHtml = this.flags.contains(FormatFlag.HTML_TAGS);

        if (f2 == 0.0f) {
            text = resources.getString(ResourceIds.none);
        } else if (f2 <= 0.5f) {
            text = isHtml
                    ? resources.getString(ResourceIds.value_in_drops_float_html, Float.valueOf(f2))
                    : resources.getString(ResourceIds.value_in_drops_float, Float.valueOf(f2));
        } else {
            int count = (int) Math.ceil(f2);
            if(isHtml)
                text = resources.getQuantityString(UnitStrings.value_in_drops_html, count, count);
            else text = resources.getQuantityString(UnitStrings.value_in_drops, count, count);
        }
        return text;
    }

    /**
     * Same three cases as formatTablets, with the piece strings.
     */
    public String formatPieces(float f2) {
        String text;
        Resources resources = this.mContext.getResources();
        boolean isHtml = this.flags.contains(FormatFlag.HTML_TAGS);

        if (f2 == 0.0f) {
            text = resources.getString(ResourceIds.none);
        } else if (f2 <= 0.5f) {
            text = isHtml
                    ? resources.getString(ResourceIds.value_in_pieces_float_html, Float.valueOf(f2))
                    : resources.getString(ResourceIds.value_in_pieces_float, Float.valueOf(f2));
        } else {
            int count = (int) Math.ceil(f2);
            if(isHtml)
                text = resources.getQuantityString(UnitStrings.value_in_pieces_html, count, count);
            else text = resources.getQuantityString(UnitStrings.value_in_pieces, count, count);
        }
        return text;
    }
    public String formatPackages(float packageCount) {
        return formatPackagesWithSuffix(packageCount,null);
    }

    /**
     * The suffix follows both non-zero forms but not the "none" text; a null suffix adds nothing.
     */
    public String formatPackagesWithSuffix(float f2, String suffix) {
        String text;
        Resources resources = this.mContext.getResources();
        boolean isHtml = this.flags.contains(FormatFlag.HTML_TAGS);

        if (f2 == 0.0f) {
            text = resources.getString(ResourceIds.none);
        } else if (f2 <= 0.5f) {
            text = isHtml
                    ? resources.getString(ResourceIds.value_in_packages_float_html, Float.valueOf(f2))
                    : resources.getString(ResourceIds.value_in_packages_float, Float.valueOf(f2));
            text += suffix == null ? "" : suffix;
        } else {
            int count = (int) Math.ceil(f2);
            if(isHtml)
                text = resources.getQuantityString(UnitStrings.value_in_packages_html, count, count);
            else text = resources.getQuantityString(UnitStrings.value_in_packages, count, count);
            text += suffix == null ? "" : suffix;
        }
        return text;
    }

    /**
     * Static, so both label caches are shared by every formatter instance.
     */
    private static final HashMap<LocalizedUnit, String> cacheOne;
    private static final HashMap<LocalizedUnit, String> cacheTwo;
    /**
     * Every flag except HTML_TAGS and NO_ABBREVIATION_DOTS; removing these from a flag set leaves
     * the label-cache key.
     */
    private static final EnumSet<FormatFlag> excludedFlags;
    private static final EnumSet<FormatFlag> cacheKeyOne;
    private static final EnumSet<FormatFlag> cacheKeyTwo;
    /**
     * Marks which slot was replaced last, so the next miss replaces the other one.
     */
    private static int cacheSlot;
    static {
        cacheSlot = 0;
        cacheOne = new HashMap<LocalizedUnit, String>(10);
        cacheTwo = new HashMap<LocalizedUnit, String>(10);
        excludedFlags = EnumSet.complementOf(EnumSet.of(FormatFlag.HTML_TAGS, FormatFlag.NO_ABBREVIATION_DOTS));
        cacheKeyOne = EnumSet.noneOf(FormatFlag.class);
        cacheKeyTwo = EnumSet.noneOf(FormatFlag.class);
    }
}
