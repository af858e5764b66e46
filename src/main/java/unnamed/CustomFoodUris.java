package unnamed;

import android.net.Uri;

public final class CustomFoodUris {

    /**
     * Returns the base URI of the custom food content for the specified authority.
     * @param authority the content authority
     * @return the base {@link Uri} of the custom food content
     */
    public static Uri getCustomFoodUri(String authority) {
        return Uri.parse("content://"+authority+"/custom_food");
    }

    /**
     * Returns the URI for one specific custom food item.
     * @param authority the content authority
     * @param itemId the ID of the custom food item
     * @return the {@link Uri} for one specific custom food item
     */
    public static Uri getCustomFoodItemUri(String authority, long itemId) {
        return Uri.parse("content://"+authority+"/custom_food/"+itemId);
    }
}
