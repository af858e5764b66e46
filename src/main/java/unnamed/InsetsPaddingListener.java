/*
 * Sets the system window insets as margins on the view it listens to, keeping that view clear of
 * the system bars while letting it overlap the header. The top margin is the top inset minus the
 * header height. The insets are then consumed so later listeners see none.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.View.OnApplyWindowInsetsListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowInsets;

import com.bralatia.base.activities.SelectFoodActivity;

public class InsetsPaddingListener implements OnApplyWindowInsetsListener
{
	final SelectFoodActivity activity;
	final View headerView;
	
	public InsetsPaddingListener(SelectFoodActivity activity, View headerView)
	{
		this.activity = activity;
		this.headerView = headerView;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	@Override
	public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
	{
		if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) v.getLayoutParams();
			TypedArray a;
			
			int headerHeight = 0;
			
			
			
			if(headerView == null) { headerHeight = 0; }
			else { headerHeight = headerView.getHeight(); }
			
			// A missing header, or one not yet laid out, reads as height 0, so the theme's
			// actionBarOverlaySize is used instead, defaulting to 0; a top inset of 80 and a
			// height of 56 give a top margin of 24.
			if(headerHeight == 0)
			{
				Context ctx = v.getContext();
				a = ctx.obtainStyledAttributes(new int[] { AttributeIds.actionBarOverlaySize });
				headerHeight = a.getDimensionPixelSize(0, 0);
				a.recycle();
			}

			// Set to current system window inset.
			lp.topMargin = insets.getSystemWindowInsetTop() - headerHeight;
			lp.leftMargin = insets.getSystemWindowInsetLeft();
			lp.rightMargin = insets.getSystemWindowInsetRight();
			lp.bottomMargin = insets.getSystemWindowInsetBottom();
			
			// The changed margins take effect only after a new layout pass.
			v.requestLayout();
		}
		
		// Return WindowInsets
		return insets.consumeSystemWindowInsets();
	}
}
