/*
 * Loads the action bar background drawable from the activity's theme when constructed and installs
 * it on the action bar, which is the support action bar for an AppCompatActivity and otherwise the
 * framework one. Below API 17 the drawable also gets a callback. Each invalidation then re-sets it
 * on the action bar, and its scheduled frames are posted through a Handler. The loaded drawable is
 * kept and exposed through a getter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class ActionBarBackground {

	final Activity activity;

	protected Drawable backgroundDrawable = null;
	
	protected boolean needsRefresh = false;
	
	protected final Handler handler = new Handler();
	/**
	 * When the drawable invalidates itself, re-setting it on the action bar makes the bar pick up
	 * the new state. Scheduling goes through the Handler, which is bound to the looper of the
	 * thread that built this object.
	 */
	protected final Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			setActionBarBackground(who);
		}
		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
    		handler.postAtTime(what, when);
		}
		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
	    	handler.removeCallbacks(what);
		}
	};
	
	
	/**
	 * An AppCompatActivity uses its support action bar. Any other activity has a framework action
	 * bar only from Honeycomb on. If no action bar exists, nothing is set.
	 */
	private void setActionBarBackground(Drawable drawable) {
		if (activity instanceof AppCompatActivity) {
			ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(drawable);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				android.app.ActionBar actionBar = activity.getActionBar();
				if (actionBar != null) {
					actionBar.setBackgroundDrawable(drawable);
				}
			}
		}
	}
	
	public ActionBarBackground(Activity activity) {
		this.activity = activity;
		applyThemeBackground();
	}
	
	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}
	
	
    @SuppressLint("InlinedApi")
	public static Drawable loadThemeBackground(Context context) {
		boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		// This is a two-step lookup: the theme's actionBarStyle gives a style resource id, and the
		// background is then read from that style. Before Honeycomb the library attribute ids are
		// used in place of the platform ones.
		TypedArray arr = context.obtainStyledAttributes(new int[] { isHoneycomb ? android.R.attr.actionBarStyle : AttributeIds.actionBarStyle });
		int resId = arr.getResourceId(0, 0);
		arr.recycle();
		arr = context.getTheme().obtainStyledAttributes(resId, new int[] { isHoneycomb ? android.R.attr.background : AttributeIds.background });
		Drawable drawable = arr.getDrawable(0);
		arr.recycle();
		return drawable;
    }
    
    private void applyThemeBackground() {
    	backgroundDrawable = loadThemeBackground(activity);
    	setActionBarBackground(backgroundDrawable);
		needsRefresh = false;
		// The callback is attached only below API 17, and only when the theme supplied a drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && backgroundDrawable != null) {
			backgroundDrawable.setCallback(drawableCallback);
		}
    }

}
