package unnamed;

class EnumOrdinalMaps {

    // switch case indices, looked up by enum ordinal
    static final int[] glucoseRatings = new int[GlucoseRating.values().length];
    static final int[] cardTypes;

    static {
        try {
            glucoseRatings[GlucoseRating.TOO_HIGH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            glucoseRatings[GlucoseRating.MUCH_TOO_HIGH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            glucoseRatings[GlucoseRating.TOO_LOW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            glucoseRatings[GlucoseRating.MUCH_TOO_LOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        cardTypes = new int[CardType.values().length];
        try {
            cardTypes[CardType.INSULIN_IN_PUMP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType.INSULIN_IN_PEN_BOLUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType.INSULIN_IN_PEN_CORRECTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType.INSULIN_IN_PEN_BASIS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType.FAVORITE_MEALS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            cardTypes[CardType.BASIS_RATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }

}
