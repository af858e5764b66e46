/*
 * Lists the favorite tabs, each carrying the string resource used as its title; there is a single
 * tab.
 */
package unnamed;

import android.support.annotation.StringRes;

import com.bralatia.diabetescoach.free.R;

public enum FavoriteTab {
	FAVOR_MEALS(R.string.title_favorite_meals);

	@StringRes
	public final int titleRes;

	FavoriteTab(@StringRes int titleRes) {
		this.titleRes = titleRes;
	}
}
