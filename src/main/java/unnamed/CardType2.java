/*
 * Enumerates the card types, each with a numeric code and a string key. Codes are grouped by
 * range: 1 to 2 for general cards, 10 to 31 for dashboard cards, 100s for statistics, 200s for
 * stock and 300s for consumption. The two lookups match a code or a key back to its constant.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public enum CardType2 {
    CARD_INFO(1, "card_info"),
    /**
     * The key "pro_version_required" does not follow the constant name, so a lookup must use key
     * and not name().
     */
    PRO_FLAVOR_REQUIRED(2, "pro_version_required"),

    COACH(10, "coach"),
    MEASUREMENT_PROGNOSIS(11, "measurement_prognosis"),
    LATER_PROGNOSIS(12, "later_prognosis"),
    PROGNOSIS_CHART(13, "prognosis_chart"),
    INSULIN_AND_CARBOHYDRATES_CHART(14, "insulin_carbohydrates_chart"),
    AVERAGE_BLOODSUGAR_NOW(15, "average_bloodsugar_now"),
    CORRECTED_AVERAGE_BLOODSUGAR_NOW(16, "corrected_average_bloodsugar_now"),
    HBA1C(17, "hba1c"),
    POST_PRANDIAL(18, "post_prandial"),
    APPOINTMENTS(19, "appointments"),
    GUESSES(20, "guesses"),
    LAST_DIARY_ENTRY(21, "last_diary_entry"),
    MEASURING_FREQUENCY(22, "measuring_frequency"),
    RATING(23, "rating"),
    BASIS_RATE(24, "basis_rate"),
    INSULIN_IN_PUMP(25, "insulin_in_pump"),
    INSULIN_IN_PEN_BOLUS(26, "insulin_in_pen_bolus"),
    INSULIN_IN_PEN_CORRECTION(27, "insulin_in_pen_correction"),
    INSULIN_IN_PEN_BASIS(28, "insulin_in_pen_basis"),
    PUMP_STATE(29, "pump_state"),
    INSULIN_FACTOR(30, "insulin_factor"),
    FAVORITE_MEALS(31, "favorite_meals"),

    /* Statistics */
    STATISTICS_BLOODSUGAR(100, "statistics_bloodsugar"),
    STATISTICS_CORRECTED_BLOODSUGAR(101, "statistics_corrected_bloodsugar"),
    STATISTICS_KETONES(102, "statistics_ketones"),
    STATISTICS_INSULIN(103, "statistics_insulin"),
    STATISTICS_WEIGHT(104, "statistics_weight"),

    /* Stock */
    STOCK_TEST_STRIPES(201, "stock_test_stripes"),
    STOCK_LANCETS(202, "stock_lancets"),
    STOCK_NEEDLES(203, "stock_needles"),
    STOCK_BOLUS_INSULIN(204, "stock_bolus_insulin"),
    STOCK_CORRECTION_INSULIN(205, "stock_correction_insulin"),
    STOCK_BASIS_INSULIN(206, "stock_basis_insulin"),
    STOCK_PUMP_INSULIN(207, "stock_pump_insulin"),

    /* Consumption */
    CONSUMPTION_INSULIN(300, "consumption_insulin"),
    CONSUMPTION_BLOODSUGAR_TESTS(301, "consumption_bloodsugar_tests");

    /**
     * Every code in this enum is distinct, so fromCode finds at most one match.
     */
    public final int code;

    /**
     * Every key in this enum is distinct, so fromKey finds at most one match.
     */
    @NonNull
    public final String key;

    @Nullable
    public static CardType2 fromCode(int code) {
        // Scans Card.allTypes rather than values(), so a type missing from that collection is
        // never found. For example, fromCode(15) returns AVERAGE_BLOODSUGAR_NOW only if allTypes
        // holds it, and fromCode(99) returns null.
        for (CardType2 cardType : Card.allTypes) {
            if (cardType.code == code) {
                return cardType;
            }
        }
        return null;
    }

    @Nullable
    public static CardType2 fromKey(@NonNull String key) {
        // Compares keys exactly and is case-sensitive. For example, "hba1c" matches HBA1C but
        // "HbA1c" returns null.
        for (CardType2 cardType : Card.allTypes) {
            if (cardType.key.equals(key)) {
                return cardType;
            }
        }
        return null;
    }

    CardType2( int code, @NonNull String key) {
        this.code = code;
        this.key = key;
    }
}
