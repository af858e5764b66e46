/*
 * Groups medicament types into named categories, maps a type back to its category, and supplies a
 * localized label for each category. The non-ALL sets are contiguous ranges, so they depend on the
 * declaration order in MedicamentType.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

public enum MedicamentGroup {

    ALL(EnumSet.allOf(MedicamentType.class)),
    /**
     * EnumSet.range includes both endpoints and every constant declared between them, so a type
     * added inside the range joins this group.
     */
    ANTIDIABETICS(EnumSet.range(MedicamentType.ANTIDIABETIC_BIGUANIDES, MedicamentType.ANTIDIABETIC_SGLT2_INHIBITORS)),
    ANTI_HYPERTENSIVES(EnumSet.range(MedicamentType.ANTI_HYPERTENSIVE_ACE_INHIBITOR, MedicamentType.ANTI_HYPERTENSIVE_DIURETICS)),
    HYPERTENSIVES(EnumSet.range(MedicamentType.HYPERTENSIVE_SYMPATHOMIMETIC, MedicamentType.HYPERTENSIVE_MINERALOCORTICOIDS)),

    ;

    /**
     * Contains ALL as well as the three ranged groups.
     */
    public static final EnumSet<MedicamentGroup> ALL_GROUPS = EnumSet.allOf(MedicamentGroup.class);

    @NonNull
    public static MedicamentGroup groupOf(@NonNull MedicamentType type) {
        if (ANTIDIABETICS.includes(type)) {
            return ANTIDIABETICS;
        }
        if (ANTI_HYPERTENSIVES.includes(type)) {
            return ANTI_HYPERTENSIVES;
        } else if (HYPERTENSIVES.includes(type)) {
            return HYPERTENSIVES;
        }
        return ALL;
    }

    @NonNull
    private final EnumSet<MedicamentType> types;

    MedicamentGroup(@NonNull EnumSet<MedicamentType> types) {
        this.types = types;
    }

    @NonNull
    public EnumSet<MedicamentType> getTypes() {
        return types;
    }

    public boolean includes(@NonNull MedicamentType type) {
        return types.contains(type);
    }

    @NonNull
    public String getName(@NonNull Context c) {
        switch (this) {
            case ANTIDIABETICS:
                return c.getString(R.string.medicament_group_antidiabetics);
            case ANTI_HYPERTENSIVES:
                return c.getString(R.string.medicament_group_antihypertensives);
            case HYPERTENSIVES:
                return c.getString(R.string.medicament_group_hypertensives);

            case ALL:
                return c.getString(R.string.medicament_group_all);

            // No current constant reaches this, since all four are handled above.
            default:
                return c.getString(R.string.unknown);
        }
    }

}
