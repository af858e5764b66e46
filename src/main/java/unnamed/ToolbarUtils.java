/*
 * Locates action bar related pieces by walking the view hierarchy: the enclosing
 * ToolbarParentLayout, its hide offset, the action bar view and an overlay to dim.
 * setActionBarAlpha relies on findOverlayDrawable, which falls back to findActionBarView when
 * given no view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralatia.base.support.widgets.ToolbarParentLayout;

import java.lang.reflect.Field;

public class ToolbarUtils {
	
	public static ToolbarParentLayout findToolbarLayoutFromContext(Context context) {
		if (context instanceof ActionBarHost) {
			return findToolbarLayoutFromView(((ActionBarHost)context).getToolbarView());
		}
		return null;
	}
	
	/**
	 * Returns the nearest ToolbarParentLayout among all ancestors. It returns null for a null
	 * toolbar or when none is found.
	 */
	public static ToolbarParentLayout findToolbarLayoutFromView(View toolbar) {
		if (toolbar != null) {
			ViewParent parent = toolbar.getParent();
			while (parent instanceof ViewGroup) {
				if (parent instanceof ToolbarParentLayout) {
					return (ToolbarParentLayout)parent;
				}
				parent = parent.getParent();
			}
		}
		return null;
	}

	/**
	 * Unlike findToolbarLayoutFromView, only the direct parent is checked. Returns 0 when it is
	 * not a ToolbarParentLayout.
	 */
	public static int getActionBarHideOffset2(Context context) {
		if (context instanceof ActionBarHost) {
			View toolbar = ((ActionBarHost)context).getToolbarView();
			if (toolbar != null && toolbar.getParent() instanceof ToolbarParentLayout) {
				return ((ToolbarParentLayout)toolbar.getParent()).getActionBarHideOffset();
			}
		}
		return 0;
	}
	
	
	/**
	 * alpha is 0..255. A drawable takes it directly, while a view gets alpha/255, so 128 gives
	 * about 0.5. A null result changes nothing.
	 */
	public static void setActionBarAlpha(Activity activity, int alpha) {
		if (activity != null) {
			Object obj = findOverlayDrawable(activity, null);
			
			if (obj instanceof Drawable) {
				((Drawable)obj).setAlpha(alpha);
			} else if (obj instanceof View) {
				ViewCompatImpl compat = ViewCompatFactory.impl;
				compat.setViewAlpha((View)obj, (float)alpha / 255);
			}
		}
	}
	
	
	/**
	 * For each ancestor, a private mWindowContentOverlay field is tried by reflection and any
	 * failure is ignored. getDeclaredField searches only that exact class, not its superclasses.
	 * Next comes the ancestor's first ImageView child, and last the content FrameLayout's
	 * foreground. The result is a Drawable, a View or null.
	 */
	public static Object findOverlayDrawable(Activity activity, View actionBarView) {
		if (actionBarView == null) {
			actionBarView = findActionBarView(activity);
		}
		
		if (actionBarView != null) {
			// look through the parents for an overlay drawable or an ImageView
			ViewParent parent = actionBarView.getParent();
			while (parent instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)parent;
				try {
					Field field = vg.getClass().getDeclaredField("mWindowContentOverlay");
					field.setAccessible(true);
					Object cachedOverlay = field.get(vg);
					if (cachedOverlay instanceof Drawable) {
						return cachedOverlay;
					}
				} catch (Exception e) {
					// ignore
				}

				int length = vg.getChildCount();
				for (int i = 0; i < length; ++i) {
					View v = vg.getChildAt(i);
					if (v instanceof ImageView) {
						return v;
					}
				}
				parent = parent.getParent();
			}
		}
		
		View actionBarContent = activity.findViewById(android.R.id.content);
		return actionBarContent instanceof FrameLayout ? ((FrameLayout) actionBarContent).getForeground() : null;
	}


	/**
	 * The lookup order is the app's action_bar id, then the platform's action_bar_container id
	 * resolved by name at runtime, then the app's container id. getIdentifier returns 0 when the
	 * name does not exist.
	 */
	public static View findActionBarView(Activity activity) {
		View actionBar = (Toolbar)activity.findViewById(ViewIds.action_bar);
		if (actionBar == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int id = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
				if (id != 0) {
					actionBar = activity.findViewById(id);
					if (actionBar != null) {
						return actionBar;
					}
				}
				actionBar = activity.findViewById(ViewIds.action_bar_container);
			} else {
				actionBar = activity.findViewById(ViewIds.action_bar_container);
				if (actionBar == null) {
					actionBar = null;
				}
			}
		}
		return actionBar;
	}
	
}
