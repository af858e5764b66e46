/*
 * Holds the child views of one medicament row, found once by id, and fetches a holder stored
 * earlier on a row view under the view_holder tag key. The constructor also tints the edit and
 * remove buttons.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

class MedicamentViewHolder {
    final ImageButton editButton;
    final ImageView foodIcon;
    final TextView amountView;
    final ImageButton removeButton;
    final TextView nameView;

    /**
     * findViewById returns null for an id not in the inflated view, so a field is null when the
     * row lacks that child.
     */
    MedicamentViewHolder(@NonNull Context context, @NonNull View view) {
        this.foodIcon = (ImageView) view.findViewById(R.id.medicament_icon);
        this.nameView = (TextView) view.findViewById(R.id.medicament_name);
        this.amountView = (TextView) view.findViewById(R.id.amount);
        this.editButton = (ImageButton) view.findViewById(R.id.edit_medicament);
        this.removeButton = (ImageButton) view.findViewById(R.id.remove_medicament);
        TintDrawable.tintImageViews(context, new ImageView[]{this.editButton, this.removeButton});
    }

    @Nullable
    static MedicamentViewHolder fromView(@NonNull View view) {
        // Storing the holder is left to callers using the same tag key. fromView returns null for
        // an untagged view or a tag of another type, which instanceof rejects without a cast
        // error.
        Object tag = view.getTag(R.id.view_holder);
        return tag instanceof MedicamentViewHolder ? (MedicamentViewHolder) tag : null;
    }
}
