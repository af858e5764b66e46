/*
 * Builds a table that turns each listed NutrientType into a fixed small integer, so code can
 * switch on a nutrient type by case number rather than by the constant itself. The table is
 * indexed by ordinal, filled once by the static initializer when the class loads, and afterwards
 * only read. A caller looks up the slot at type.ordinal(): SUGAR yields 10 and IS_BRAND yields 49.
 * Any slot that gets no assignment keeps the default 0.
 */
package unnamed;

import com.bralatia.base.adapters.NutrientType;

/**
 * Ordinal lookup table for switches over {@link NutrientType}.
 */
public class NutrientTypeMap {

  /**
   * The length equals the count of NutrientType constants present at load time, so the ordinal of
   * any non-null constant is a valid index and a lookup cannot go out of bounds. Java zero-fills
   * the new array, and the numbers assigned below run from 1 to 49, so 0 never stands for a real
   * case here.
   */
  public static final int[] $SwitchMap$com$bralatia$base$adapters$NutrientType = new int[NutrientType.values().length];

  static {
    // Each assignment sits in its own try. If a constant named here is absent from the
    // NutrientType class actually loaded, the NoSuchFieldError is thrown for that one line only.
    // The catch swallows it, that slot keeps 0, and the remaining assignments still run. With a
    // single try around all of them, one missing constant would leave every later entry at 0.
    try {
      // Numbers are handed out by the order of these blocks, starting at 1, and not by ordinal.
      // Reordering the enum changes which index is written but keeps TOTAL_WEIGHT mapped to 1.
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TOTAL_WEIGHT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_CARBOHYDRATES.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_FAT.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_PROTEIN.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_ALCOHOL.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_DENSITY.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.WW_POINTS.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CARBOHYDRATES.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SUGAR.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.STARCH.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.OTHER_CARBOHYDRATES.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.FAT.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SATURATED_FATTY_ACIDS.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.MONO_UNSATURATED_FATTY_ACIDS.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.POLY_UNSATURATED_FATTY_ACIDS.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.PROTEIN.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.FIBER.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      // Worked lookup: for WATER the code reads the slot at WATER.ordinal() and gets 19, whatever
      // position WATER holds in the enum.
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.WATER.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ALCOHOL.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.GLYCEMIC_INDEX.ordinal()] = 21;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.GLYCEMIC_LOAD.ordinal()] = 22;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CHOLESTEROL.ordinal()] = 23;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SODIUM.ordinal()] = 24;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.POTASSIUM.ordinal()] = 25;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CHLORIDE.ordinal()] = 26;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CALCIUM.ordinal()] = 27;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.MAGNESIUM.ordinal()] = 28;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.PHOSPHORUS.ordinal()] = 29;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IRON.ordinal()] = 30;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ZINC.ordinal()] = 31;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IODINE.ordinal()] = 32;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.BETA_CAROTENE.ordinal()] = 33;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.BETA_CAROTENE_EQUIVALENTS.ordinal()] = 34;
    } catch (NoSuchFieldError e) {}
    try {
      // VITAMIN_A and VITAMIN_A1 are distinct constants with distinct numbers, 35 and 36, so a
      // switch on this table can treat them differently.
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_A.ordinal()] = 35;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_A1.ordinal()] = 36;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B1.ordinal()] = 37;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B2.ordinal()] = 38;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B3.ordinal()] = 39;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B5.ordinal()] = 40;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B6.ordinal()] = 41;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B9.ordinal()] = 42;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B12.ordinal()] = 43;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_C.ordinal()] = 44;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_D.ordinal()] = 45;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_E.ordinal()] = 46;
    } catch (NoSuchFieldError e) {}
    try {
      // This table stores only a case number for the last three entries, 47 to 49, as it does for
      // every other type. It holds no unit or value for them.
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SPECIFIC_GRAVITY.ordinal()] = 47;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IS_FLUID.ordinal()] = 48;
    } catch (NoSuchFieldError e) {}
    try {
      // IS_BRAND closes the sequence at 49. A new constant needs a new block with the next number,
      // 50. A repeated number would send two types to the same case, and a constant with no block
      // stays at 0.
      $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IS_BRAND.ordinal()] = 49;
    } catch (NoSuchFieldError e) {}
  }
}
