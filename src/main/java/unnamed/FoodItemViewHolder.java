/*
 * Caches the views of one food row, its edit and remove buttons tinted on creation, together with
 * the entry id and a mutable quantity. The holder is recovered from the row through the
 * view_holder tag.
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

class FoodItemViewHolder {
    @NonNull
    final ImageView icon;

    @NonNull
    final TextView name;

    @NonNull
    final TextView amount;

    @NonNull
    final TextView carbUnits;

    @NonNull
    final ImageButton editButton;

    @NonNull
    final ImageButton removeButton;

    /**
     * Quantity can change after construction, while entryId stays fixed for the row.
     */
    double quantity;
    final long entryId;

    /**
     * Returns null when the tag is absent or holds another type; the constructor never sets this
     * tag, so the caller must store the holder under R.id.view_holder.
     */
    @Nullable
    static FoodItemViewHolder fromView(@NonNull View itemView) {
        Object viewHolder = itemView.getTag(R.id.view_holder);
        return viewHolder instanceof FoodItemViewHolder ? (FoodItemViewHolder)viewHolder : null;
    }

    FoodItemViewHolder(@NonNull Context context, @NonNull View itemView, long entryId, double quantity) {
        this.entryId = entryId;
        this.quantity = quantity;
        icon = (ImageView)itemView.findViewById(R.id.food_icon);
        name = (TextView)itemView.findViewById(R.id.food_name);
        this.amount = (TextView)itemView.findViewById(R.id.amount);
        this.carbUnits = (TextView)itemView.findViewById(R.id.amountInCarbohydrateUnits);
        editButton = (ImageButton)itemView.findViewById(R.id.edit_food);
        removeButton = (ImageButton)itemView.findViewById(R.id.remove_food);
        // Tinting runs once per holder, so rows that reuse a holder are not tinted again.
        TintDrawable.tintImageViews(context, new ImageView[]{editButton, removeButton});
    }
}
