/*
 * Supplies an icon as a DataProvider given a Context, plus an optional placeholder icon that may
 * be null.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IconProvider
{
	@NonNull
	DataProvider getIcon(@NonNull Context context);
	@Nullable
	DataProvider getPlaceholderIcon();
}
