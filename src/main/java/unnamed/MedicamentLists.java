/*
 * Serves the item lists that Medicament's static getters delegate to. Each list is built once from
 * the enum constants and then kept in static fields.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/*
 * Lazily built and cached selection lists for medicament groups, types and units.
 */
final class MedicamentLists {

    @Nullable
    private static List<MedicamentGroupItem> groups = null;
    @Nullable
    private static List<SpinnerItem> types = null;
    /**
     * Keyed by group ordinal and sized for the four groups, so each group's list is built
     * separately on its first request.
     */
    @NonNull
    private static final SparseArray<List<SpinnerItem>> typesByGroup = new SparseArray<>(MedicamentGroup.ALL_GROUPS.size());
    @Nullable
    private static List<InsulinType> units = null;

    @NonNull
    static List<MedicamentGroupItem> getGroups(@NonNull Context context) {
        // Only the first call's context builds the items; later calls return the same list object
        // whatever context they pass, so all callers share one instance.
        if (groups == null) {
            groups = new ArrayList<>(MedicamentGroup.ALL_GROUPS.size());
            for (MedicamentGroup group : MedicamentGroup.ALL_GROUPS) {
                groups.add(new MedicamentGroupItem(context, group));
            }
        }

        return groups;
    }

    @NonNull
    static List<SpinnerItem> getTypes(@NonNull Context context, @NonNull MedicamentGroup group) {
        // A missing key makes SparseArray return null, which triggers the build. For example,
        // ANTIDIABETICS builds eight items in declaration order and stores them under key 1.
        List<SpinnerItem> list = typesByGroup.get(group.ordinal());
        if (list == null) {
            EnumSet<MedicamentType> groupTypes = group.getTypes();
            list = new ArrayList<>(groupTypes.size());
            for (MedicamentType type : groupTypes) {
                list.add(new SpinnerItem(context, type));
            }
            typesByGroup.put(group.ordinal(), list);
        }

        return list;
    }

    @NonNull
    static List<InsulinType> getUnits(@NonNull Context context) {
        if (units == null) {
            units = new ArrayList<>(MedicamentUnit.ALL_UNITS.size());
            for (MedicamentUnit unit : MedicamentUnit.ALL_UNITS) {
                units.add(new InsulinType(context, unit));
            }
        }

        return units;
    }

}
