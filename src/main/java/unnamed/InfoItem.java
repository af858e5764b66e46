/*
 * Drawer entry for plain text such as the version line built by DrawerBuilder; it reports type 3
 * and always passes 0xE to TintDrawable.wrap, the value secondary SelectableItem icons use.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class InfoItem extends ExpandableItem {
    public InfoItem(@NonNull Context context, int id, @Nullable CharSequence title,
                    int iconRes) {
        super(context, id, title, iconRes);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    @Nullable
    public Drawable getIcon() {
        return iconRes > 0 ? TintDrawable.wrap(context, 0xE,
                ViewCompatFactory.impl.getDrawable2(context, iconRes)) : null;
    }
}
