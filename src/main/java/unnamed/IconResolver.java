/*
 * Maps an icon key to drawable resource IDs for the normal, selected and disabled states.
 */
package unnamed;

import android.support.annotation.DrawableRes;

public interface IconResolver {
    @DrawableRes
    int getNormalIconRes(String iconKey);

    @DrawableRes
    int getSelectedIconRes(String iconKey);

    @DrawableRes
    int getDisabledIconRes(String iconKey);
}
