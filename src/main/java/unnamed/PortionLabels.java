/*
 * Maps a portion type code to string resource ids through three parallel tables: plural names,
 * singular names and abbreviations, each indexed by the type code itself. Every read goes through
 * lookup, which returns 0 for a code outside the table. The value 0 also fills the unused codes 12
 * to 19. Each public getter turns 0 into null and any other id into the string from the given
 * Resources. isKnownType consults only the plural table.
 */
package unnamed;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The names of the portion types stored in the column portion_type of the food portion sizes:
 * 0-2 pieces (normal, small, big), 3-5 slices, 6-8 bottles, 9-11 glasses,
 * 20 bunch, 21 package, 22 tin, 23 tablespoon, 24 teaspoon, 25 pinch.
 */
public final class PortionLabels {

    /**
     * Plural names. There are 26 slots, for codes 0 to 25, and the eight zeros fill codes 12 to 19
     * so that bunch lands at index 20.
     */
    private static final int[] NAMES = {
            ResourceIds.portion_name_piece, ResourceIds.portion_name_piece_small, ResourceIds.portion_name_piece_big,
            ResourceIds.portion_name_slice, ResourceIds.portion_name_slice_small, ResourceIds.portion_name_slice_big,
            ResourceIds.portion_name_bottle, ResourceIds.portion_name_bottle_small, ResourceIds.portion_name_bottle_big,
            ResourceIds.portion_name_glass, ResourceIds.portion_name_glass_small, ResourceIds.portion_name_glass_big,
            0, 0, 0, 0, 0, 0, 0, 0,
            ResourceIds.portion_name_bunch, ResourceIds.portion_name_package, ResourceIds.portion_name_tin,
            ResourceIds.portion_name_table_spoon, ResourceIds.portion_name_tea_spoon, ResourceIds.portion_name_pinch
    };

    /**
     * Aligned index by index with NAMES. A code reads the same slot here, so a zero here yields a
     * null singular label even for a type that isKnownType accepts.
     */
    private static final int[] SINGULAR_NAMES = {
            ResourceIds.portion_name_piece_singular, ResourceIds.portion_name_piece_small_singular, ResourceIds.portion_name_piece_big_singular,
            ResourceIds.portion_name_slice_singular, ResourceIds.portion_name_slice_small_singular, ResourceIds.portion_name_slice_big_singular,
            ResourceIds.portion_name_bottle_singular, ResourceIds.portion_name_bottle_small_singular, ResourceIds.portion_name_bottle_big_singular,
            ResourceIds.portion_name_glass_singular, ResourceIds.portion_name_glass_small_singular, ResourceIds.portion_name_glass_big_singular,
            0, 0, 0, 0, 0, 0, 0, 0,
            ResourceIds.portion_name_bunch_singular, ResourceIds.portion_name_package_singular, ResourceIds.portion_name_tin_singular,
            ResourceIds.portion_name_table_spoon_singular, ResourceIds.portion_name_tea_spoon_singular, ResourceIds.portion_name_pinch_singular
    };

    /**
     * Abbreviations, aligned the same way: code 24 (teaspoon) reads slot 24 in all three tables.
     */
    private static final int[] ABBREVIATIONS = {
            ResourceIds.portion_abbreviation_piece, ResourceIds.portion_abbreviation_piece_small, ResourceIds.portion_abbreviation_piece_big,
            ResourceIds.portion_abbreviation_slice, ResourceIds.portion_abbreviation_slice_small, ResourceIds.portion_abbreviation_slice_big,
            ResourceIds.portion_abbreviation_bottle, ResourceIds.portion_abbreviation_bottle_small, ResourceIds.portion_abbreviation_bottle_big,
            ResourceIds.portion_abbreviation_glass, ResourceIds.portion_abbreviation_glass_small, ResourceIds.portion_abbreviation_glass_big,
            0, 0, 0, 0, 0, 0, 0, 0,
            ResourceIds.portion_abbreviation_bunch, ResourceIds.portion_abbreviation_package, ResourceIds.portion_abbreviation_tin,
            ResourceIds.portion_abbreviation_table_spoon, ResourceIds.portion_abbreviation_tea_spoon, ResourceIds.portion_abbreviation_pinch
    };

    /**
     * Holds only static lookups, so no instances are made.
     */
    private PortionLabels() {
    }

    /**
     * The bounds check keeps negative or too large codes from throwing: type -1 or 26 yields 0,
     * the same result as an unused code such as 15.
     */
    private static int lookup(@NonNull int[] table, int type) {
        return type >= 0 && type < table.length ? table[type] : 0;
    }

    public static boolean isKnownType(int type) {
        // True exactly when the plural table has a non-zero id, so codes 12 to 19 and anything
        // past 25 count as unknown.
        return lookup(NAMES, type) != 0;
    }

    /**
     * @return the plural name of the portion type (the label of the portion unit), null for an unknown type
     */
    @Nullable
    public static String getPortionLabel(@NonNull Resources res, int type) {
        int id = lookup(NAMES, type);
        // Example: type 23 reads the tablespoon id and returns its string, while type 15 reads 0
        // and returns null without touching res.
        return id == 0 ? null : res.getString(id);
    }

    /**
     * @return the singular name of the portion type, null for an unknown type
     */
    @Nullable
    public static String getSingularLabel(@NonNull Resources res, int type) {
        int id = lookup(SINGULAR_NAMES, type);
        return id == 0 ? null : res.getString(id);
    }

    /**
     * @return the abbreviation of the portion type, null for an unknown type
     */
    @Nullable
    public static String getAbbreviation(@NonNull Resources res, int type) {
        int id = lookup(ABBREVIATIONS, type);
        return id == 0 ? null : res.getString(id);
    }
}
