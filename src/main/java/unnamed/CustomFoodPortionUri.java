/*
 * Builds the content URI that addresses custom food portion sizes under a given provider
 * authority.
 */
package unnamed;

import android.net.Uri;

@SuppressWarnings({"JavadocType", "JavadocLinkAsPlainText"})
public final class CustomFoodPortionUri
{
    @SuppressWarnings("JavadocMethod")
    public static Uri buildPortionSizesUri(String authority)
    {        
        StringBuilder builder = new StringBuilder();
        
        builder.append("content://");
        builder.append(authority);
        builder.append("/custom_food_portion_sizes");
        
        //noinspection UnnecessaryLocalVariable,UnnecessaryLocalVariable
        Uri uri = Uri.parse(builder.toString());
        
        return uri;
    }
}
