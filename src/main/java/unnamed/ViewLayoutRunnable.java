/*
 * Runnable that lays out an action button holder's buttons, using a padding dimension taken from
 * the given view's resources.
 */
package unnamed;

import android.view.View;

final class ViewLayoutRunnable implements Runnable
{
	final ActionButtonHolder holder;
	final View view;

	ViewLayoutRunnable(ActionButtonHolder holder, View view)
	{
		this.holder = holder;
		this.view = view;
	}

	@Override
	public void run()
	{
		// The padding is read when run, so it comes from the resources the view has at that time.
		ActionButtonHelper.layoutButtons(holder, view.getResources().getDimensionPixelSize(DimenResourceIds.default_padding_more));
	}
}
