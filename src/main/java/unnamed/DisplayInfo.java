package unnamed;

import android.content.Context;

/**
 * Objects that implement this interface can provide useful info to display their representation in the UI.
 */
public interface DisplayInfo {
    public String getTitle(Context context);
    public String getSubtitle(Context context);
    public int getIconAttr(Context context);
    public boolean isEnabled();
    /**
     * Only isEnabled and getSortOrder take no Context, so implementations cannot derive them from
     * resources or the theme.
     */
    public int getSortOrder();
    public int getActionBarIconAttr(Context context);
}
