/*
 * Lookup tables that turn an enum constant's ordinal into a small case number, so a switch can use
 * fixed indices no matter how the enum is ordered; a constant that is not listed keeps the default
 * 0.
 */
package unnamed;

class EnumOrdinalMaps {

    // switch case indices, looked up by enum ordinal
    static final int[] glucoseRatings = new int[BloodsugarLevel.values().length];
    static final int[] cardTypes;

    static {
        // Each assignment has its own try, so if a constant is missing from the enum at run time,
        // NoSuchFieldError skips only that entry and leaves it at 0.
        try {
            glucoseRatings[BloodsugarLevel.TOO_HIGH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            glucoseRatings[BloodsugarLevel.MUCH_TOO_HIGH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            glucoseRatings[BloodsugarLevel.TOO_LOW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            glucoseRatings[BloodsugarLevel.MUCH_TOO_LOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Sized from the enum's constant count, so every ordinal is a valid index; for example,
        // FAVORITE_MEALS maps to 5.
        cardTypes = new int[CardType2.values().length];
        try {
            cardTypes[CardType2.INSULIN_IN_PUMP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType2.INSULIN_IN_PEN_BOLUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType2.INSULIN_IN_PEN_CORRECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType2.INSULIN_IN_PEN_BASIS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType2.FAVORITE_MEALS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType2.BASIS_RATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
