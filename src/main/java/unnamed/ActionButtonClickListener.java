/*
 * Swipe callback for an action button: when the button is swiped out it shows a hint naming that
 * button, hides the soft keyboard and then passes the event on to an optional wrapped listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

final class ActionButtonClickListener implements SwipeOutListener
{
	/**
	 * Supplies the button title for the hint, looked up by the stored position.
	 */
	final ActionButtonHolder holder;
	final int position;
	final Activity activity;
	final SwipeOutListener listener;
	final Context context;

	ActionButtonClickListener(Context context, ActionButtonHolder holder, int position, Activity activity, SwipeOutListener listener)
	{
		this.context = context;
		this.holder = holder;
		this.position = position;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onSwipedOut(View v, int position)
	{
		// Uses the position fixed at construction, not the callback's position argument, which is
		// only forwarded.
		BaseUtils.showHint(context, Hint.USE_MENU_TO_SHOW_BUTTON_AGAIN, holder.getButtonTitle(this.position));
		KeyboardUtils.hideKeyboard(activity);

		// The wrapped listener is optional; when it is null the swipe is still handled locally.
		if (listener != null)
		{
			listener.onSwipedOut(v, position);
		}
	}

	@Override
	public void onSwipeCancelled(View v)
	{
		if (listener != null)
		{
			listener.onSwipeCancelled(v);
		}
	}
}
