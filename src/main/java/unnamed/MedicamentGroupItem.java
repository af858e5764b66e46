/*
 * Wraps a MedicamentGroup as a spinner or list entry that shows the group's localized name and
 * gives the group back when it is picked.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public class MedicamentGroupItem {

    @NonNull
    private final Context context;
    @NonNull
    private final MedicamentGroup group;

    public MedicamentGroupItem(@NonNull Context context, @NonNull MedicamentGroup group) {
        this.context = context;
        this.group = group;
    }

    @NonNull
    public MedicamentGroup getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return group.getName(context);
    }

}
