/*
 * Models weight units in SI, US and imperial families and supplies their Android string labels and
 * conversions between them. Each family is a contiguous range of constants, and switch statements
 * over those ranges choose the base system, the unit list and set, the string resources and the
 * conversion factors. US and imperial twins share the same name and symbol resources, so only
 * their base system's factors tell them apart. Conversion goes through grams: convert picks a
 * method by target unit, which calls toGrams on this unit and then scales the result. AUTOMATIC is
 * in no family and every switch throws IllegalStateException for it, so only getCategory and the
 * three flag methods work on it.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;
import java.util.List;

import unnamed.MeasureKind;
import unnamed.PluralForm;
import unnamed.ResourceIds;
import unnamed.UnitChain;
import unnamed.UnitSystem;

/**
 * The declaration order matters: the EnumSet.range fields below take every constant between two
 * endpoints, so inserting or moving a constant changes which family it joins.
 */
public enum WeightUnit implements UnitSystemUnit<WeightUnit, WeightUnit> {
  AUTOMATIC,
  KILOGRAM,
  GRAM,
  MILLIGRAM,
  MICROGRAM,
  TON,
  POUND,
  OUNCE,
  DRAM,
  GRAIN,
  TON_IMPERIAL,
  POUND_IMPERIAL,
  OUNCE_IMPERIAL,
  DRAM_IMPERIAL,
  GRAIN_IMPERIAL;

  /**
   * Units whose isAbbreviated is true; the set holds one unit per family (GRAM, POUND,
   * POUND_IMPERIAL).
   */
  public static final EnumSet<WeightUnit> commonUnits = EnumSet.of(GRAM, POUND, POUND_IMPERIAL);
  /**
   * KILOGRAM through MICROGRAM in declaration order; AUTOMATIC comes first and lies outside this
   * and the other two ranges.
   */
  public static final EnumSet<WeightUnit> siUnits = EnumSet.range(KILOGRAM, MICROGRAM);
  public static final List<WeightUnit> siUnitList = UnitChain.toList(siUnits);
  public static final EnumSet<WeightUnit> usUnits = EnumSet.range(TON, GRAIN);
  public static final List<WeightUnit> usUnitList = UnitChain.toList(usUnits);
  public static final EnumSet<WeightUnit> imperialUnits = EnumSet.range(TON_IMPERIAL, GRAIN_IMPERIAL);
  public static final List<WeightUnit> imperialUnitList = UnitChain.toList(imperialUnits);

  /**
   * Fails fast for AUTOMATIC, which also makes toGrams and every conversion throw for it, because
   * toGrams calls this before its own switch.
   */
  @Override
  public UnitSystem getBaseSystem() {
    switch (this) {
      case KILOGRAM:
      case GRAM:
      case MILLIGRAM:
      case MICROGRAM:
        return UnitSystem.SI;
      case TON:
      case POUND:
      case OUNCE:
      case DRAM:
      case GRAIN:
        return UnitSystem.US;
      case TON_IMPERIAL:
      case POUND_IMPERIAL:
      case OUNCE_IMPERIAL:
      case DRAM_IMPERIAL:
      case GRAIN_IMPERIAL:
        return UnitSystem.IMPERIAL;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  @Override
  public MeasureKind getCategory() {
    return MeasureKind.WEIGHT;
  }

  @Override
  public boolean isAbbreviated() {return commonUnits.contains(this);}

  /**
   * True only for AUTOMATIC, which has no family and no name resources of its own.
   */
  @Override
  public boolean isPluralizable() {return this == AUTOMATIC;}

  /**
   * True for AUTOMATIC and all US and imperial units; false for the four SI units.
   */
  @Override
  public boolean isSpaced() {return !siUnits.contains(this);}

  /**
   * Every member of a family returns the same shared list object, so callers get the whole family
   * rather than a list built for one unit.
   */
  @Override
  public List<WeightUnit> getUnits() {
    switch (this) {
      case KILOGRAM:
      case GRAM:
      case MILLIGRAM:
      case MICROGRAM:
        return siUnitList;
      case TON:
      case POUND:
      case OUNCE:
      case DRAM:
      case GRAIN:
        return usUnitList;
      case TON_IMPERIAL:
      case POUND_IMPERIAL:
      case OUNCE_IMPERIAL:
      case DRAM_IMPERIAL:
      case GRAIN_IMPERIAL:
        return imperialUnitList;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  /**
   * Same grouping as getUnits, but returns the shared EnumSet field instead of the list.
   */
  @Override
  public EnumSet<WeightUnit> getUnitEnumSet() {
    switch (this) {
      case KILOGRAM:
      case GRAM:
      case MILLIGRAM:
      case MICROGRAM:
        return siUnits;
      case TON:
      case POUND:
      case OUNCE:
      case DRAM:
      case GRAIN:
        return usUnits;
      case TON_IMPERIAL:
      case POUND_IMPERIAL:
      case OUNCE_IMPERIAL:
      case DRAM_IMPERIAL:
      case GRAIN_IMPERIAL:
        return imperialUnits;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  /**
   * US and imperial twins map to the same resource here and in the next three methods, so their
   * labels are identical; for example, POUND and POUND_IMPERIAL both yield unit_name_pound.
   */
  @StringRes
  private int getNameResId() {
    switch (this) {
      case KILOGRAM:
        return ResourceIds.unit_name_kilograms;
      case GRAM:
        return ResourceIds.unit_name_grams;
      case MILLIGRAM:
        return ResourceIds.unit_name_milligrams;
      case MICROGRAM:
        return ResourceIds.unit_name_micrograms;
      case TON:
      case TON_IMPERIAL:
        return ResourceIds.unit_name_ton;
      case POUND:
      case POUND_IMPERIAL:
        return ResourceIds.unit_name_pound;
      case OUNCE:
      case OUNCE_IMPERIAL:
        return ResourceIds.unit_name_ounce;
      case DRAM:
      case DRAM_IMPERIAL:
        return ResourceIds.unit_name_dram;
      case GRAIN:
      case GRAIN_IMPERIAL:
        return ResourceIds.unit_name_grain;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  @StringRes
  private int getPluralNameResId() {
    switch (this) {
      case KILOGRAM:
        return ResourceIds.unit_name_kilograms_plural_within_sentence;
      case GRAM:
        return ResourceIds.unit_name_grams_plural_within_sentence;
      case MILLIGRAM:
        return ResourceIds.unit_name_milligrams_plural_within_sentence;
      case MICROGRAM:
        return ResourceIds.unit_name_micrograms_plural_within_sentence;
      case TON:
      case TON_IMPERIAL:
        return ResourceIds.unit_name_ton_plural_plural_within_sentence;
      case POUND:
      case POUND_IMPERIAL:
        return ResourceIds.unit_name_pound_plural_within_sentence;
      case OUNCE:
      case OUNCE_IMPERIAL:
        return ResourceIds.unit_name_ounce_plural_within_sentence;
      case DRAM:
      case DRAM_IMPERIAL:
        return ResourceIds.unit_name_dram_plural_within_sentence;
      case GRAIN:
      case GRAIN_IMPERIAL:
        return ResourceIds.unit_name_grain_plural_within_sentence;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  @StringRes
  private int getSingularNameResId() {
    switch (this) {
      case KILOGRAM:
        return ResourceIds.unit_name_kilograms_singular_within_sentence;
      case GRAM:
        return ResourceIds.unit_name_grams_singular_within_sentence;
      case MILLIGRAM:
        return ResourceIds.unit_name_milligrams_singular_within_sentence;
      case MICROGRAM:
        return ResourceIds.unit_name_micrograms_singular_within_sentence;
      case TON:
      case TON_IMPERIAL:
        return ResourceIds.unit_name_ton_singular_within_sentence;
      case POUND:
      case POUND_IMPERIAL:
        return ResourceIds.unit_name_pound_singular_within_sentence;
      case OUNCE:
      case OUNCE_IMPERIAL:
        return ResourceIds.unit_name_ounce_singular_within_sentence;
      case DRAM:
      case DRAM_IMPERIAL:
        return ResourceIds.unit_name_dram_singular_within_sentence;
      case GRAIN:
      case GRAIN_IMPERIAL:
        return ResourceIds.unit_name_grain_singular_within_sentence;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  @StringRes
  private int getSymbolResId() {
    switch (this) {
      case KILOGRAM:
        return ResourceIds.unit_kilogram;
      case GRAM:
        return ResourceIds.unit_gram;
      case MILLIGRAM:
        return ResourceIds.unit_milligram;
      case MICROGRAM:
        return ResourceIds.unit_microgram;
      case TON:
      case TON_IMPERIAL:
        return ResourceIds.unit_ton;
      case POUND:
      case POUND_IMPERIAL:
        return ResourceIds.unit_pound;
      case OUNCE:
      case OUNCE_IMPERIAL:
        return ResourceIds.unit_ounce;
      case DRAM:
      case DRAM_IMPERIAL:
        return ResourceIds.unit_dram;
      case GRAIN:
      case GRAIN_IMPERIAL:
        return ResourceIds.unit_grain;
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  /**
   * PLURAL_WITHIN_SENTENCE wins when both forms are present; with null forms, or a set holding
   * neither form, the general name resource is used.
   */
  @Override
  public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> forms) {
    if (forms != null) {
      if (forms.contains(PluralForm.PLURAL_WITHIN_SENTENCE))
        return context.getString(getPluralNameResId());
      if (forms.contains(PluralForm.SINGULAR_WITHIN_SENTENCE))
        return context.getString(getSingularNameResId());
    }
    return context.getString(getNameResId());
  }

  /**
   * Returns the symbol resource rather than a name, so it is independent of any plural form.
   */
  @Override
  public String getLabel(Context context) {
    return context.getString(getSymbolResId());
  }

  // Converts an amount given in this unit into the target unit.
  @Override
  public double convert(WeightUnit target, double amount) {
    // Dispatches on the target unit, while the amount is read in this unit; for example
    // GRAM.convert(MILLIGRAM, 2) gives toGrams(2) = 2, times 1e3 = 2000.
    switch (target) {
      case KILOGRAM:
        return toKilograms(amount);
      case GRAM:
        return toGrams(amount);
      case MILLIGRAM:
        return toGrams(amount) * 1e3;
      case MICROGRAM:
        return toGrams(amount) * 1e6;
      case TON:
      case TON_IMPERIAL:
        // Uses the factor of the target's base system, so TON and TON_IMPERIAL can give different
        // results for the same gram amount.
        return toGrams(amount) * target.getBaseSystem().getPoundFactorAlt();
      case POUND:
      case POUND_IMPERIAL:
        // The remaining cases delegate to toPounds, toOunces, toDrams or toGrains, which take
        // their factors from this unit's base system rather than from the target's.
        return toPounds(amount);
      case OUNCE:
      case OUNCE_IMPERIAL:
        return toOunces(amount);
      case DRAM:
      case DRAM_IMPERIAL:
        return toDrams(amount);
      case GRAIN:
      case GRAIN_IMPERIAL:
        return toGrains(amount);
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  /**
   * Multiplies the gram amount by the same constant that toGrams applies for MILLIGRAM; no base
   * system factor is involved.
   */
  public double toKilograms(double amount) {
    return toGrams(amount) * 0.0010000000474974513;
  }

  /**
   * Reading the base system first means AUTOMATIC throws here before the switch; the SI cases
   * ignore it, and the others take their grams-per-unit factor from it.
   */
  public double toGrams(double amount) {
    UnitSystem baseSystem = getBaseSystem();
    switch (this) {
      case KILOGRAM:
        // Example: KILOGRAM.toGrams(2.5) returns 2500.
        return amount * 1e3;
      case GRAM:
        return amount;
      case MILLIGRAM:
        return amount * 0.0010000000474974513;
      case MICROGRAM:
        return amount * 9.999999974752427e-07;
      case TON:
      case TON_IMPERIAL:
        return amount * baseSystem.getGramsPerTon();
      case POUND:
      case POUND_IMPERIAL:
        return amount * baseSystem.getGramsPerPound();
      case OUNCE:
      case OUNCE_IMPERIAL:
        return amount * baseSystem.getGramsPerOunce();
      case DRAM:
      case DRAM_IMPERIAL:
        return amount * baseSystem.getDramVolumeFactor();
      case GRAIN:
      case GRAIN_IMPERIAL:
        return amount * baseSystem.getGramsPerGrain();
      default:
        throw new IllegalStateException("Unexpected WeightUnit " + this);
    }
  }

  /**
   * Converts via grams, so for AUTOMATIC it throws inside toGrams before the factor lookup is
   * reached.
   */
  public double toTons(double amount) {
    return toGrams(amount) * getBaseSystem().getPoundFactorAlt();
  }

  /**
   * Each to-unit method here and below multiplies the gram amount by one factor from this unit's
   * own base system.
   */
  public double toPounds(double amount) {
    return toGrams(amount) * getBaseSystem().getOunceFactorBase();
  }

  public double toOunces(double amount) {
    return toGrams(amount) * getBaseSystem().getKilogramFactor();
  }

  /**
   * Uses getGrainsPerGram while toGrains uses getGrainsPerGramAlt, so the two methods read
   * different factors from the same base system.
   */
  public double toDrams(double amount) {
    return toGrams(amount) * getBaseSystem().getGrainsPerGram();
  }

  public double toGrains(double amount) {
    return toGrams(amount) * getBaseSystem().getGrainsPerGramAlt();
  }

}
