package unnamed;

import android.view.View;

/**
 * A service that is responsible for changing the opacity of the ActionBar's background.
 */
public interface ActionBarFader {

	/**
	 * Fades in an foreground and at the same time fades out a background (or vice versa).
	 * @param background The background.
	 * @param foreground The foreground.
	 * @param fadeForeground <code>True</code> to fade in the foreground and to fade out the background, <code>false</code> for the opposite.
	 */
	void crossFadeBackground(View background, View foreground, boolean fadeForeground);

	/**
	 * Fades the foreground effect of the <code>Drawables</code> in the top area. Typically these are the background of the
	 * ActionBar and the top position of a tab pager title strip.
	 * @param view The view to apply an alpha to, if not <code>null</code>.
	 * @param alpha The alpha to fade to, in range 0 (transparent) to 255 (opaque).
	 * @param animate Whether to animate the change.
	 * @return <code>True</code> if something was changed, <code>false</code> if nothing was done.
	 */
	boolean fadeBackground(View view, int alpha, boolean animate);

}
