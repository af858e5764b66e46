/*
 * Builds a lookup table from each NutrientType constant to a fixed small integer code, from 1 up
 * to 78, filled once when the class is first initialized. The array is sized to the enum's full
 * constant count, and the static block writes one code per listed constant at the index given by
 * that constant's ordinal. A caller can switch on the stored code instead of on the enum itself.
 * Slots for constants not listed here keep the int default of 0. Each write is guarded on its own,
 * so one constant that cannot be resolved does not stop the rest of the table from being filled.
 */
package unnamed;

import com.bralatia.base.adapters.NutrientType;

/**
 * Holds only static state, which the JVM sets up once and under its class-initialization lock, so
 * concurrent first uses all see the finished table.
 */
public class NutrientTypeSwitchMap {
    /**
     * Sized by NutrientType.values().length rather than by the 78 codes below, so every ordinal is
     * a valid index. For example, if the enum had 80 constants, the array would have 80 slots and
     * the two slots not written below would read 0. This initializer is textually above the static
     * block, and static initializers run in source order, so the array exists before the block
     * writes into it; moving the block above this field would make the first store throw
     * NullPointerException.
     */
    public static final int[] $SwitchMap$com$bralatia$base$adapters$NutrientType = new int[NutrientType.values().length];

    static {
        // Each store has its own try, so a failed lookup skips just that one constant and leaves
        // its slot at 0.
        try {
            // The reference to NutrientType.CHLORIDE is resolved at run time against whatever
            // NutrientType class is loaded. If that constant is absent there, resolution throws
            // NoSuchFieldError before the store happens, and the empty catch swallows it. Only
            // that error is caught; any other failure here would abort class initialization.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CHLORIDE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        // Whatever ordinal IODINE has, the slot at that index becomes 2, so map[IODINE.ordinal()]
        // yields 2 when read afterwards.
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IODINE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            // The index is always in range, because an ordinal is less than values().length, which
            // was used to size the array in the field initializer.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IRON.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.MAGNESIUM.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.POTASSIUM.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.PHOSPHORUS.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CALCIUM.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SODIUM.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ZINC.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.WATER.ordinal()] = 10;
        } catch (NoSuchFieldError e10) {
        }
        try {
            // The three fatty-acid constants get codes 11, 12 and 13. Any switch reading this
            // table matches on these numbers, so renumbering an entry here must be matched by the
            // case that tests for it.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.MONO_UNSATURATED_FATTY_ACIDS.ordinal()] = 11;
        } catch (NoSuchFieldError e11) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.POLY_UNSATURATED_FATTY_ACIDS.ordinal()] = 12;
        } catch (NoSuchFieldError e12) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SATURATED_FATTY_ACIDS.ordinal()] = 13;
        } catch (NoSuchFieldError e13) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B9.ordinal()] = 14;
        } catch (NoSuchFieldError e14) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_A.ordinal()] = 15;
        } catch (NoSuchFieldError e15) {
        }
        try {
            // ENERGY and its five related constants take the consecutive codes 16 through 21, in
            // the order they are listed here.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY.ordinal()] = 16;
        } catch (NoSuchFieldError e16) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_CARBOHYDRATES.ordinal()] = 17;
        } catch (NoSuchFieldError e17) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_FAT.ordinal()] = 18;
        } catch (NoSuchFieldError e18) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_PROTEIN.ordinal()] = 19;
        } catch (NoSuchFieldError e19) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_FROM_ALCOHOL.ordinal()] = 20;
        } catch (NoSuchFieldError e20) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ENERGY_DENSITY.ordinal()] = 21;
        } catch (NoSuchFieldError e21) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SUGAR.ordinal()] = 22;
        } catch (NoSuchFieldError e22) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.STARCH.ordinal()] = 23;
        } catch (NoSuchFieldError e23) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.OTHER_CARBOHYDRATES.ordinal()] = 24;
        } catch (NoSuchFieldError e24) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.PROTEIN.ordinal()] = 25;
        } catch (NoSuchFieldError e25) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.FAT.ordinal()] = 26;
        } catch (NoSuchFieldError e26) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.FIBER.ordinal()] = 27;
        } catch (NoSuchFieldError e27) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ALCOHOL.ordinal()] = 28;
        } catch (NoSuchFieldError e28) {
        }
        try {
            // BETA_CAROTENE and BETA_CAROTENE_EQUIVALENTS are separate constants with separate
            // codes, 29 and 30, so a reader of the table can tell them apart.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.BETA_CAROTENE.ordinal()] = 29;
        } catch (NoSuchFieldError e29) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.BETA_CAROTENE_EQUIVALENTS.ordinal()] = 30;
        } catch (NoSuchFieldError e30) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CARBOHYDRATES.ordinal()] = 31;
        } catch (NoSuchFieldError e31) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CARBOHYDRATE_UNITS.ordinal()] = 32;
        } catch (NoSuchFieldError e32) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.ONE_CARBOHYDRATE_UNIT_IN.ordinal()] = 33;
        } catch (NoSuchFieldError e33) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CHOLESTEROL.ordinal()] = 34;
        } catch (NoSuchFieldError e34) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.GLYCEMIC_INDEX.ordinal()] = 35;
        } catch (NoSuchFieldError e35) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.GLYCEMIC_LOAD.ordinal()] = 36;
        } catch (NoSuchFieldError e36) {
        }
        try {
            // As a traced case, if VITAMIN_A1 were missing from the loaded enum, the field access
            // throws, the catch below discards the error, and control moves straight to the
            // VITAMIN_B1 block. No slot receives 37, and a lookup for that constant cannot occur
            // anyway, because it has no ordinal.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_A1.ordinal()] = 37;
        } catch (NoSuchFieldError e37) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B1.ordinal()] = 38;
        } catch (NoSuchFieldError e38) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B12.ordinal()] = 39;
        } catch (NoSuchFieldError e39) {
        }
        try {
            // The codes follow listing order rather than the digits in the names: VITAMIN_B12 gets
            // 39, which comes before VITAMIN_B2 at 40.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B2.ordinal()] = 40;
        } catch (NoSuchFieldError e40) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B3.ordinal()] = 41;
        } catch (NoSuchFieldError e41) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B5.ordinal()] = 42;
        } catch (NoSuchFieldError e42) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_B6.ordinal()] = 43;
        } catch (NoSuchFieldError e43) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_C.ordinal()] = 44;
        } catch (NoSuchFieldError e44) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_D.ordinal()] = 45;
        } catch (NoSuchFieldError e45) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMIN_E.ordinal()] = 46;
        } catch (NoSuchFieldError e46) {
        }
        try {
            // From TOTAL_WEIGHT onward the listed constants get codes 47 and up. They are mapped
            // the same way as the nutrient constants above, with no special handling.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TOTAL_WEIGHT.ordinal()] = 47;
        } catch (NoSuchFieldError e47) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.WW_POINTS.ordinal()] = 48;
        } catch (NoSuchFieldError e48) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.MACRO_MINERALS.ordinal()] = 49;
        } catch (NoSuchFieldError e49) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TRACE_MINERALS.ordinal()] = 50;
        } catch (NoSuchFieldError e50) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.VITAMINS.ordinal()] = 51;
        } catch (NoSuchFieldError e51) {
        }
        try {
            // DATA_ORIGIN, NAME and SYNONYMS share the table with the numeric entries. Their
            // codes, 52 to 54, are just distinct integers, and the table holds no value for them.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DATA_ORIGIN.ordinal()] = 52;
        } catch (NoSuchFieldError e52) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.NAME.ordinal()] = 53;
        } catch (NoSuchFieldError e53) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SYNONYMS.ordinal()] = 54;
        } catch (NoSuchFieldError e54) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.SPECIFIC_GRAVITY.ordinal()] = 55;
        } catch (NoSuchFieldError e55) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IS_FLUID.ordinal()] = 56;
        } catch (NoSuchFieldError e56) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.IS_BRAND.ordinal()] = 57;
        } catch (NoSuchFieldError e57) {
        }
        try {
            // The title, category and control constants continue the same numbering, 58 through
            // 78. Adding a new enum constant without a block here leaves its slot at 0, which a
            // switch on these codes would treat as no listed case.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_CATEGORY.ordinal()] = 58;
        } catch (NoSuchFieldError e58) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CATEGORY_1.ordinal()] = 59;
        } catch (NoSuchFieldError e59) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CATEGORY_2.ordinal()] = 60;
        } catch (NoSuchFieldError e60) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CATEGORY_3.ordinal()] = 61;
        } catch (NoSuchFieldError e61) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CATEGORY_4.ordinal()] = 62;
        } catch (NoSuchFieldError e62) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.CATEGORY_CONTROLS.ordinal()] = 63;
        } catch (NoSuchFieldError e63) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_NAME.ordinal()] = 64;
        } catch (NoSuchFieldError e64) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_NUTRIENTS_IN_100_GRAMS.ordinal()] = 65;
        } catch (NoSuchFieldError e65) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_MACRO_MINERALS.ordinal()] = 66;
        } catch (NoSuchFieldError e66) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_TRACE_MINERALS.ordinal()] = 67;
        } catch (NoSuchFieldError e67) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_VITAMINS.ordinal()] = 68;
        } catch (NoSuchFieldError e68) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_OTHERS.ordinal()] = 69;
        } catch (NoSuchFieldError e69) {
        }
        try {
            // DEFAULT_PORTION_1 through DEFAULT_PORTION_6 take codes 71 to 76 in that order, one
            // code per constant.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.TITLE_DEFAULT_PORTION.ordinal()] = 70;
        } catch (NoSuchFieldError e70) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_1.ordinal()] = 71;
        } catch (NoSuchFieldError e71) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_2.ordinal()] = 72;
        } catch (NoSuchFieldError e72) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_3.ordinal()] = 73;
        } catch (NoSuchFieldError e73) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_4.ordinal()] = 74;
        } catch (NoSuchFieldError e74) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_5.ordinal()] = 75;
        } catch (NoSuchFieldError e75) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_6.ordinal()] = 76;
        } catch (NoSuchFieldError e76) {
        }
        try {
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.DEFAULT_PORTION_CONTROLS.ordinal()] = 77;
        } catch (NoSuchFieldError e77) {
        }
        try {
            // FOOD_CONTROL receives the highest code, 78. Every code from 1 to 78 is used exactly
            // once in this block, so after initialization a 0 in any slot can mean only two
            // things: a constant that is not listed here, or one that could not be resolved at run
            // time.
            $SwitchMap$com$bralatia$base$adapters$NutrientType[NutrientType.FOOD_CONTROL.ordinal()] = 78;
        } catch (NoSuchFieldError e78) {
        }
    }
}
