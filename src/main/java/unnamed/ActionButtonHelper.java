/*
 * Creates and places circular action buttons for fragments that implement ActionButtonHolder. The
 * Fragment entry points check for that interface and take the fragment's view and activity. They
 * pass these through the setup methods into setupButtonInternal, each with a creation type. That
 * method reuses the holder's button while it is still attached. Otherwise it inflates a ViewStub,
 * inflates a layout or finds an existing view, then attaches click and swipe handling. When the
 * last of several buttons is set up, a relayout is posted, and layoutButtons then lines the
 * visible buttons up side by side.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bralatia.base.widgets.CircleButton;

public class ActionButtonHelper
{
	/**
	 * Returns the diameter of an action button in pixels.
	 */
	static public int getActionButtonDiameter(Context context)
	{
		return context.getResources().getDimensionPixelSize(DimenResourceIds.action_button_diameter);
	}
	
	/**
	 * Checks whether at least one button is visible.
	 */
	static public boolean hasVisibleButton(ActionButtonHolder holder)
	{
		// Scans indices from 0 upward and stops at the first visible button; with a count of zero
		// the loop never runs and false is returned.
		boolean rc = false;
		final int size = holder.getButtonCount();
		
		for (int i = 0; i < size; ++i)
		{
			if (holder.isButtonVisible(i))
			{
				rc = true;
				break;
			}
		}
		
		return rc;
	}
	
	/**
	 * Inflates the ViewStub with id viewStubId inside the fragment's view. It returns null after
	 * logging when the fragment is not an ActionButtonHolder, and also while fragment.getView() is
	 * still null. The fragment serves as swipe container provider only if it implements
	 * ViewGroupProvider.
	 */
	static public CircleButton inflateButtonFromStub(Fragment fragment, int pos, int viewStubId, SwipeOutListener listenerSwipe, OnClickListener listenerClick)
	{
		CircleButton button = null;
		if (!(fragment instanceof ActionButtonHolder))
		{
			Log.e("CActionButtonHelper", "inflateStubAndSetupButton() " + fragment.getClass().getSimpleName() + " does not implement ActionButtonHolder");
		}
		else
		{
			button = setupButton((ActionButtonHolder) fragment,
					pos, 
					viewStubId, 
					(fragment instanceof ViewGroupProvider) ? ((ViewGroupProvider) fragment) : null, 
					fragment.getView(), 
					fragment.getActivity(),
					listenerSwipe,
					listenerClick);
		}
		
		return button;
	}
	
	/**
	 * <p>
	 * Creates and inflates an action button.
	 * </p>
	 * <p>
	 * Note: The fragment parameter has to implement {@link ActionButtonHolder}.
	 * </p>
	 */
	static public CircleButton createButton(Fragment fragment, int pos, int layoutId, int viewId, SwipeOutListener listenerSwipe, OnClickListener listenerClick)
	{
		CircleButton button = null;
		if (!(fragment instanceof ActionButtonHolder))
		{
			Log.e("CActionButtonHelper", "createButton() " + fragment.getClass().getSimpleName() + " does not implement ActionButtonHolder");
		}
		else
		{
			// layoutId is inflated into the fragment's root view, and viewId is then looked up
			// inside it to find the button.
			button = setupButtonWithId(
					(ActionButtonHolder) fragment,
					pos,
					layoutId,
					viewId,
					(fragment instanceof ViewGroupProvider) ? ((ViewGroupProvider) fragment) : null, 
					fragment.getView(),
					fragment.getActivity(),
					listenerSwipe,
					listenerClick);
		}
		
		return button;
	}
	
	/**
	 * Uses the shared circle button layout, and buttonId becomes the inflated button's id, so a
	 * later call with the same id finds and reuses that button instead of inflating again.
	 * colorResId and drawableResId go to obtainStyledAttributes, so they are theme attribute ids;
	 * -1 leaves that property unset.
	 */
	static public CircleButton createTextButton(Fragment fragment, int pos, int buttonId, int colorResId, int drawableResId, CharSequence text, SwipeOutListener listenerSwipe, OnClickListener listenerClick)
	{
		CircleButton button = null;
		if (!(fragment instanceof ActionButtonHolder))
		{
			Log.e("CActionButtonHelper", "createButton() " + fragment.getClass().getSimpleName() + " does not implement ActionButtonHolder");
		}
		else
		{
			button = setupTextButton(
					(ActionButtonHolder) fragment,
					pos,
					buttonId,
					colorResId,
					drawableResId,
					text,
					(fragment instanceof ViewGroupProvider) ? ((ViewGroupProvider) fragment) : null, 
					fragment.getView(),
					fragment.getActivity(),
					listenerSwipe,
					listenerClick);
		}
		
		return button;
	}
	
	/**
	 * Sets up/creates an action button and attaches some common listeners.
	 */
	static public CircleButton setupButton(ActionButtonHolder holder, final int position, final int viewId, 
			final ViewGroupProvider containerProvider,
			View containerView, 
			Activity activity,
			SwipeOutListener listenerSwipe, 
			OnClickListener listenerClick)
	{
		// The -1 values mark the layout, color, drawable and button-id arguments as unused; the
		// view stub path reads only viewId.
		return setupButtonInternal(
				holder,
				position,
				containerProvider,
				containerView,
				activity, 
				listenerSwipe,
				listenerClick,
				-1,
				viewId,
				CREATION_TYPE_VIEW_STUB,
				-1,
				-1,
				null,
				-1);
	}
	
	static public CircleButton setupButtonWithId(ActionButtonHolder holder, final int position, final int buttonLayoutResId, final int viewId, 
			final ViewGroupProvider containerProvider,
			View containerView, 
			Activity activity,
			SwipeOutListener listenerSwipe, 
			OnClickListener listenerClick)
	{
		// No color, drawable, text or id override is passed, so the inflated button keeps the id
		// it has in its layout.
		return setupButtonInternal(
				holder,
				position,
				containerProvider,
				containerView,
				activity, 
				listenerSwipe,
				listenerClick,
				buttonLayoutResId,
				viewId,
				CREATION_TYPE_CREATE,
				-1,
				-1,
				null,
				-1);
	}
	
	static public CircleButton setupTextButton(ActionButtonHolder holder, final int position, final int buttonId, 
			final int colorResId, final int drawableId, final CharSequence text,
			final ViewGroupProvider containerProvider,
			View containerView, 
			Activity activity,
			SwipeOutListener listenerSwipe, 
			OnClickListener listenerClick)
	{
		return setupButtonInternal(
				holder,
				position,
				containerProvider,
				containerView,
				activity, 
				listenerSwipe,
				listenerClick,
				LayoutIds.circle_action_button,
				ViewIds.circle_action_button,
				CREATION_TYPE_CREATE,
				colorResId,
				drawableId,
				text,
				buttonId);
	}
	
	/**
	 * Select how setupButtonInternal obtains a button when the holder has none: look up an
	 * existing view, inflate a ViewStub, or inflate a layout.
	 */
	static final int CREATION_TYPE_FIND_VIEW = 0;
	static final int CREATION_TYPE_VIEW_STUB = 1;
	static final int CREATION_TYPE_CREATE = 2;
	/**
	 * Returns the holder's button if it is still attached, and otherwise obtains one by
	 * creationType; each failure is logged and yields null. On success the click listener is
	 * replaced, and swipeable buttons get a swipe handler each time, so calling it again for a
	 * reused button attaches the handlers again.
	 */
	protected static CircleButton setupButtonInternal(final ActionButtonHolder holder, 
			final int position,
			final ViewGroupProvider containerProvider, 
			final View containerView, 
			final Activity activity,
			final SwipeOutListener swipeCallback, 
			final OnClickListener clickCallback,
			final int buttonLayoutResId,
			final int viewId, 
			final int creationType,
			final int buttonColorResId,
			final int buttonDrawableId,
			final CharSequence buttonText,
			final int buttonViewId)
	{
		// Nothing can be looked up or inflated without the container, for example before the
		// fragment's view exists.
		if (containerView == null)
		{
			return null;
		}

		CircleButton btn = holder.getActionButton(position);
		
		
		// isAttachedToWindow exists only from KitKat on, so older releases keep whatever the
		// holder returns. A detached button belongs to a torn-down view hierarchy and is dropped
		// so that a fresh one is created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && btn != null && !btn.isAttachedToWindow())
		{
			Log.e("CActionButtonHelper", "setupButton() AddButtonHolder.getActionButton() returned a detached View - Free the reference eg. in Fragment.onDestroyView()");
			btn = null;
		}
		
		final Context context = containerView.getContext();
		final Resources resources = context.getResources();
		
		if (btn == null)
		{
			switch (creationType)
			{
				default:
					Log.w("CActionButtonHelper", "setupButton() Unexpected creation type: " + creationType);
					return null;

				case CREATION_TYPE_FIND_VIEW:
				{
					btn = (CircleButton) containerView.findViewById(viewId);
					if (btn == null)
					{
						Log.w("CActionButtonHelper", "setupButton() View " + resources.getResourceName(viewId) + " not found");
						return null;
					}
					break;
				}

				case CREATION_TYPE_CREATE:
				{
					if (buttonLayoutResId == -1)
					{
						Log.w("CActionButtonHelper", "setupButton() No buttonLayoutResId argument given for creation type CREATION_TYPE_CREATE");
						return null;
					}
					
					// With a target id, a CircleButton that already carries it is reused, which
					// keeps repeated calls from adding duplicate buttons; any other view, or none,
					// leads to inflation.
					if(buttonViewId != -1)
					{
						View v = containerView.findViewById(buttonViewId);
						
						if(v instanceof CircleButton)
						{
							btn = (CircleButton) v;
						}
						else
						{
							LayoutInflater inflater = LayoutInflater.from(context);
							// attachToRoot true adds the inflated layout to the container, which
							// is why the container is cast to ViewGroup.
							inflater.inflate(buttonLayoutResId, (ViewGroup) containerView, true);
							
							btn = (CircleButton) containerView.findViewById(viewId);
						}
					}
					else
					{
						LayoutInflater inflater = LayoutInflater.from(context);
						inflater.inflate(buttonLayoutResId, (ViewGroup) containerView, true);
						
						btn = (CircleButton) containerView.findViewById(viewId);
					}
					
					if (btn == null)
					{
						Log.w("CActionButtonHelper", "setupButton() Inflating view " + resources.getResourceName(buttonLayoutResId) + " failed or view " +
								resources.getResourceName(viewId) + " not found in the inflated view");
						
						return null;
					}
					
					if (buttonViewId != -1)
					{ 
						// Renaming the button frees viewId, so the next inflation of the same
						// shared layout is found by findViewById rather than an earlier button
						// still carrying viewId.
						btn.setId(buttonViewId); 
					}
					
					// Both ids are theme attributes resolved against the context's theme; when
					// both are given they are read in one call, with the drawable at index 0 and
					// the color at index 1.
					if (buttonDrawableId != -1 || buttonColorResId != -1)
					{
						if(buttonDrawableId == -1)
						{
							TypedArray a = context.obtainStyledAttributes(new int[] { buttonColorResId });
							ColorStateList colors = a.getColorStateList(0);
							a.recycle();
							btn.setColor(colors);
						}
						else if(buttonColorResId == -1)
						{
							TypedArray a = context.obtainStyledAttributes(new int[] { buttonDrawableId });
							Drawable d = a.getDrawable(0);
							a.recycle();
							btn.setImageDrawable(d);
						}
						else
						{
							TypedArray a = context.obtainStyledAttributes(new int[] { buttonDrawableId, buttonColorResId });
							Drawable d = a.getDrawable(0);
							ColorStateList colors = a.getColorStateList(1);
							a.recycle();
							btn.setColor(colors);
							btn.setImageDrawable(d);
						}
					}
					// TextUtils.isEmpty treats null like the empty string, so in both cases the
					// text stays as the layout defines it.
					if (!TextUtils.isEmpty(buttonText))
					{ 
						btn.setText(buttonText);
					}

					break;
				}

				case CREATION_TYPE_VIEW_STUB:
					View vs = containerView.findViewById(viewId);
					if (vs == null)
					{
						Log.w("CActionButtonHelper",
								"setupButton() Inflating ViewStub " + resources.getResourceName(viewId) + " failed because the ViewStub could not be found");
						
						return null;
					}

					// ViewStub.inflate replaces the stub in its parent with the inflated layout,
					// so a stub can be found and inflated only once, and the layout's root must be
					// a CircleButton.
					btn = (CircleButton) ((ViewStub) vs).inflate();
					if (btn == null)
					{
						Log.w("CActionButtonHelper", "setupButton() Inflating ViewStub " + resources.getResourceName(viewId) + " failed");
						return null;
					}
					break;
			}
		}

		// Fix layout if more than one button is used
		if (position > 0 && position == holder.getButtonCount() - 1)
		{
			// Posting defers the relayout through the view's message queue; with a single button
			// at position 0 nothing is posted.
			containerView.post(new ButtonLayoutRunnable(holder, resources));
		}

		btn.setOnClickListener(clickCallback);

		// Flag bit 1: the button can be swiped away
		if ((holder.getButtonFlags(position) & 1) == 1)
		{
			// A swipe container is passed only when the caller supplied a ViewGroupProvider;
			// otherwise the handler receives null.
			ViewGroup container = (containerProvider == null) ? null : containerProvider.getContainer();

			// Without an activity the caller's swipe callback goes straight to the handler; with
			// one it is wrapped in an ActionButtonClickListener that also gets the holder and
			// position.
			if (activity == null)
			{
				SwipeOutHandler.create(context, btn, swipeCallback, container, 1);
			}
			else
			{
				SwipeOutHandler.create(context, btn, new ActionButtonClickListener(context, holder, position, activity, swipeCallback), container,
						1);
			}
		}

		return btn;
	}
	
	/**
	 * Relayouts the action buttons.
	 */
	static public void relayoutButtons(View anchor, ActionButtonHolder holder)
	{
		// A null anchor, such as a fragment without a view, skips the relayout entirely; otherwise
		// the work is posted to the anchor's queue.
		if (anchor != null)
		{
			anchor.post(new ViewLayoutRunnable(holder, anchor));
		}
	}
	
	/**
	 * Lines visible buttons up from the last index toward the first. The first visible button
	 * found keeps its place, and each earlier one moves left by the widths plus defaultPadding of
	 * the buttons after it. For two visible 100 px buttons and a padding of 16, button 1 stays and
	 * button 0 gets translationX -116. With one button or fewer nothing changes, and hidden
	 * buttons or null views take no space.
	 */
	static void layoutButtons(ActionButtonHolder holder, int defaultPadding)
	{
		final int buttonCount = holder.getButtonCount();
		if (buttonCount > 1)
		{
			View view;
			int marginRight;
			int margin = 0;

			for (int i = buttonCount - 1; i >= 0; --i)
			{
				if (holder.isButtonVisible(i))
				{
					view = holder.getActionButton(i);
					if (view != null)
					{
						if (margin == 0)
						{
							marginRight = 0;
							// Before Honeycomb there is no translation, so offsets are written as
							// right margins and the anchor button's own right margin is counted
							// in.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
							{
								if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
								{
									marginRight = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin;
								}
							}
							margin += marginRight;
						}
						else
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							{
								view.setTranslationX(-margin);
							}
							else
							{
								ViewGroup.LayoutParams lp = view.getLayoutParams();
								if (lp instanceof ViewGroup.MarginLayoutParams)
								{
									((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
								}
							}
						}

						// Widths come from the last layout pass, so a button not yet measured adds
						// only the padding.
						margin += view.getWidth() + defaultPadding;
					}
				}
			}
		}
	}
}
