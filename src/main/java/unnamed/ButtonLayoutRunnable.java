/*
 * Runnable that lays out an action button holder's buttons, using the padding dimension read from
 * the stored Resources.
 */
package unnamed;

import android.content.res.Resources;

final class ButtonLayoutRunnable implements Runnable
{
	final ActionButtonHolder holder;
	final Resources resources;

	ButtonLayoutRunnable(ActionButtonHolder holder, Resources resources)
	{
		this.holder = holder;
		this.resources = resources;
	}

	@Override
	public void run()
	{
		// The padding is read when run, not at construction.
		ActionButtonHelper.layoutButtons(holder, resources.getDimensionPixelSize(DimenResourceIds.default_padding_more));
	}
}
