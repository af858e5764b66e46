/*
 * Draws an ImageButton as a filled circle whose fill comes from a ColorStateList, gray when none
 * is given. The constructor reads the radius, color and text attributes, then builds one of two
 * backgrounds. On Lollipop and later, outside edit mode, it uses an oval ShapeDrawable wrapped in
 * a RippleDrawable plus elevation; otherwise it uses a ButtonShadowDrawable with a painted shadow
 * and extra padding. The circle field is shared by setColor, touch handling, hit testing, sizing
 * and state updates, which branch on its runtime type or on the API level. Before Lollipop, touch
 * events fake the pressed look, the measured size is fixed to the circle plus shadow, and a long
 * press shows the text as a toast.
 */
package com.bralatia.base.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;
import com.bralatia.base.support.drawables.RippleDrawableCompat;

import unnamed.AttributeIds;
import unnamed.DimenResourceIds;
import unnamed.ButtonShadowDrawable;
import unnamed.ButtonShadowShape;

/**
 * This is a circular ImageButton. Use setColor() to set the background color of
 * the button, per default it will have a gray background.
 *
 */
public class CircleButton extends ImageButton {

    /**
     * Radius in pixels, taken from the CircleButton_radius attribute or else the
     * action_button_radius dimension; onMeasure uses it for the fixed size and for the ripple
     * hotspot's vertical position.
     */
    private final int radius;
    /**
     * Shadow size in pixels, 3.5dp truncated to an int, so 7px at density 2; it is added to the
     * padding and measured size only on the pre-Lollipop path.
     */
    private final int shadowSize;
    /**
     * Background circle; whether it is a plain ShapeDrawable or a ButtonShadowDrawable decides
     * which branch setColor, performClick and setPressedInternal take.
     */
    private final ShapeDrawable circle;

    /**
     * Last pressed state applied by setPressedInternal, so repeated touch events only act when the
     * state actually changes.
     */
    private boolean pressed = false;
    /**
     * Long-press toast text and content description; stays null when no text attribute is given.
     */
    private CharSequence text;

    public CircleButton(Context context) {
        this(context, null, 0);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both key focus and touch-mode focus are disabled, so the button never takes focus.
        setFocusable(false);
        setFocusableInTouchMode(false);

        // Init defaults
        final float density = context.getResources().getDisplayMetrics().density;
        ColorStateList circleColor = null;
        // Default radius, replaced below only when attributes are present.
        int radius = context.getResources().getDimensionPixelSize(DimenResourceIds.action_button_radius);

        // Without attributes the circle is gray and there is no text, so the button is not
        // long-clickable.
        if (attrs == null) {
            // ColorStateList over color list with default color
            circleColor = new ColorStateList(new int[][] { new int[] {}, },
                    new int[] { Color.GRAY });
            text = null;
        } else {
            // defStyle is passed as the default style attribute, so themed defaults apply to
            // values the XML leaves out.
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleButton, defStyle, 0);

            circleColor = a.getColorStateList(R.styleable.CircleButton_circleColor);
            // getColorStateList returns null when circleColor is unset, so fall back to a single
            // gray color.
            if (circleColor == null) {
                circleColor = ColorStateList.valueOf(Color.GRAY);
            }
            radius = a.getDimensionPixelSize(R.styleable.CircleButton_radius,
                    radius);
            text = a.getText(R.styleable.CircleButton_text);
            a.recycle();

            // Long-click is enabled only for non-empty text, the same rule setText applies.
            if (!TextUtils.isEmpty(text)) {
                setContentDescription(text);
                setLongClickable(true);
            }
        }

        // Calculate some sizes
        int diameter = radius << 1;
        // 1.75dp truncated to an int, so 3px at density 2.
        int shadowOffsetY = (int) (1.75f * density);
        int shadowOffsetX = (int) (0.0f * density);
        this.shadowSize = (int) (3.5f * density);
        this.radius = radius;

        ShapeDrawable circle;
        Drawable topLayer;
        // Edit mode is excluded from the ripple path, so the layout preview renders the shadow
        // drawable instead.
        if (isLollipopOrLater() && !isInEditMode()) {
            // Lollipop or later:
            // Create a simple ShapeDrawable and set it as the background
            // Use a RippleDrawable for the pressed effect
            circle = new ShapeDrawable(new OvalShape());
            if (circleColor != null) {
                // Alpha is forced to 255 so a translucent color still paints an opaque disc, e.g.
                // 0x80FF0000 becomes 0xFFFF0000.
                circle.getPaint().setColor(stripAlpha(circleColor.getDefaultColor()));
            }
            // The ripple color is the list's activated or pressed color, otherwise the theme
            // accent; the oval is the ripple's content layer.
            topLayer = new RippleDrawable(resolveRippleColor(context, circleColor), circle, null);
            // A 4dp elevation lets the platform draw the shadow that the other path paints itself.
            ViewCompat.setElevation(this, density * 4);
        } else {
            // Preemptive:
            // Create a ShapeDrawable with a shadow and use it as the
            // background
            circle = new ButtonShadowDrawable(this, new ButtonShadowShape(this, shadowSize, diameter), circleColor);
            // Shadow blur of shadowSize, shifted down by shadowOffsetY, in mostly transparent
            // black.
            circle.getPaint().setShadowLayer(shadowSize, shadowOffsetX, shadowOffsetY, 0x1E000000);

            // Padding grows by shadowSize on every side so the icon stays inside the disc while
            // the shadow fills the margin; onMeasure adds the same amount to the size.
            this.setPadding(this.getPaddingLeft() + shadowSize, this.getPaddingTop() + shadowSize,
                            this.getPaddingRight() + shadowSize, this.getPaddingBottom() + shadowSize);

            topLayer = circle;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19, pad the drawable by 1px so the shadow is not cropped.
            circle.setPadding(1,1,1,1);
        }

        this.circle = circle;

        // OS version < JB?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from Jelly Bean on; older versions need setBackgroundDrawable.
            setBackground(topLayer);
        } else {
            setBackgroundDrawable(topLayer);
        }

        // Attach ripple, if supported
        RippleDrawableCompat.attachRippleWithColor(this, resolveDefaultColor(context, circleColor));
    }

    /**
     * @return the ShapeDrawable that is used to display the circle background.
     */
    public ShapeDrawable getCircle() {
        return circle;
    }

    /**
     * Sets the text for the button. This is displayed as toast when long
     * pressed. This text is also used as content description for accessibility
     * functions.
     */
    public void setText(CharSequence text) {
        this.text = text;
        setContentDescription(text);
        // Empty or null text turns long-click off, so no empty toast can appear.
        setLongClickable(!TextUtils.isEmpty(text));
    }

    /**
     * Sets the state-dependent color of the button.
     */
    @SuppressLint("NewApi")
    public void setColor(ColorStateList c) {
        // On the shadow path the list goes to ButtonShadowDrawable. On the ripple path both the
        // ripple color and the oval's fill are updated, but a null list only resets the ripple
        // color to the accent and leaves the fill unchanged.
        if (circle instanceof ButtonShadowDrawable) {
            ((ButtonShadowDrawable) circle).setColor(c, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getBackground() instanceof RippleDrawable) {
            RippleDrawable rd = (RippleDrawable) getBackground();
            rd.setColor(resolveRippleColor(getContext(), c));
            // Layer 0 is the oval that the constructor passed as the ripple's content.
            if (rd.getNumberOfLayers() > 0
                    && rd.getDrawable(0) instanceof ShapeDrawable
                    && c != null) {
                ((ShapeDrawable) rd.getDrawable(0)).getPaint().setColor(
                        stripAlpha(c.getDefaultColor()));
            }
        }
    }

    /**
     * Checks if the ripple-drawable is supported. Only supported on Lollipop
     * and up.
     */
    public static boolean isRippleSupported() {
        return isLollipopOrLater();
    }

    /**
     * Reads the theme's colorAccent as a list; the result is null when the theme does not define
     * it.
     */
    private static ColorStateList getAccentColorList(Context c) {
        final int[] colorAttr = new int[] { AttributeIds.colorAccent };
        final TypedArray a = c.obtainStyledAttributes(colorAttr);
        ColorStateList color = a.getColorStateList(0);
        a.recycle();
        return color;
    }

    /**
     * Resolves the color used for RippleDrawable.
     */
    private static ColorStateList resolveRippleColor(Context context,
                                                     ColorStateList circleColor) {
        // Only stateful lists are probed, so a single-color list such as the gray default always
        // ripples in the accent color.
        if (circleColor != null
                && circleColor.isStateful()) {
            // Try version >= HONEYCOMB
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 0 doubles as "not found", so an activated entry that is fully transparent black
                // falls through to the pressed state.
                int c = circleColor.getColorForState(new int[] {
                        android.R.attr.state_activated }, 0);
                if (c != 0) {
                    return ColorStateList.valueOf(c);
                }
            }

            // Try STATE_PRESSED
            int c = circleColor.getColorForState(new int[] {
                    android.R.attr.state_pressed }, 0);
            if (c != 0) {
                return ColorStateList.valueOf(c);
            }
        }

        return getAccentColorList(context);
    }

    /**
     * Same lookup as getAccentColorList but reduced to one int, transparent when the attribute is
     * missing.
     */
    private static int getAccentColor(Context c) {
        final int[] colorAttr = new int[] { AttributeIds.colorAccent };
        final TypedArray a = c.obtainStyledAttributes(colorAttr);
        ColorStateList color = a.getColorStateList(0);
        a.recycle();
        return color != null ? color.getDefaultColor() : Color.TRANSPARENT;
    }

    /**
     * Int counterpart of resolveRippleColor with the same order (activated, pressed, accent); the
     * constructor hands its result to RippleDrawableCompat.
     */
    private static int resolveDefaultColor(Context context,
                                           ColorStateList circleColor) {
        if (circleColor != null
                && circleColor.isStateful()) {
            // Try version >= HONEYCOMB
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int c = circleColor.getColorForState(new int[] {
                        android.R.attr.state_activated }, 0);
                if (c != 0) {
                    return c;
                }
            }

            // Try STATE_PRESSED
            int c = circleColor.getColorForState(new int[] {
                    android.R.attr.state_pressed }, 0);
            if (c != 0) {
                return c;
            }
        }

        return getAccentColor(context);
    }

    /**
     * Public access to stripAlpha.
     */
    public static int opaqueColor(int color) {
        return stripAlpha(color);
    }

    private static int stripAlpha(int color) {
        // Opaque colors are returned as they are; others are rebuilt from their RGB channels with
        // alpha 255.
        if (Color.alpha(color) == 255) {
            return color;
        } else {
            return Color.rgb(Color.red(color), Color.green(color),
                             Color.blue(color));
        }
    }

    /**
     * Before Lollipop an enabled button starts the shadow drawable's click animation, then the
     * normal click dispatch runs.
     */
    @Override
    public boolean performClick() {
        // Show shadow-animation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isEnabled()) {
            if (circle instanceof ButtonShadowDrawable) {
                ((ButtonShadowDrawable) circle).startClickAnimation();
            }
        }

        return super.performClick();
    }

    /**
     * From Lollipop on, the platform result is returned unchanged. Earlier, the toast appears only
     * when no listener consumed the long click, and this branch returns true in both cases so the
     * press counts as handled.
     */
    @Override
    public boolean performLongClick() {
        // Before Lollipop, the text is shown as Toast on long press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.performLongClick();
        } else {
            // Check if some extern OnLongPressListener did consume the
            // event, else display toast
            if (super.performLongClick()) {
                // External onLongPressListener did consume the event,
                // so no need to create toast.
            } else {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // Preemptive: fake the pressed state
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && isEnabled()) {
            // Only Honeycomb up to pre-Lollipop, and only while enabled: a down inside the disc
            // presses, up or cancel releases, and a move outside the view or the disc releases.
            // Moving back inside does not press again.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (isPointInside(event.getX(), event.getY())) {
                        setPressedInternal(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressedInternal(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (circle != null) {
                        final float x = event.getX();
                        final float y = event.getY();
                        // The rectangle test rejects points outside the view before the circle
                        // test runs.
                        if (x < 0 || y < 0 || x > getWidth() || y > getHeight()
                                || !isPointInside(x, y)) {
                            setPressedInternal(false);
                        }
                    }
                    break;
            }

            // super still runs so normal click and long-click detection keep working.
            result = super.onTouchEvent(event);
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Checks if the simulated circle contains a touch event.
     */
    protected boolean isPointInside(float x, float y) {
        // The center is taken as (r, r), with r half the width of the circle's bounds, which
        // onSizeChanged sets from the view origin. With width 100, r is 50: a touch at (90, 50)
        // gives 1600/2500 = 0.64, inside; (95, 95) gives 4050/2500, outside.
        if (circle != null) {
            int radius = circle.getBounds().width() >> 1;
            float distanceX = (x - radius);
            float distanceY = (y - radius);
            float distanceFromCenterSquared = (distanceX * distanceX) + (distanceY * distanceY);
            return distanceFromCenterSquared / (radius * radius) <= 1.0f;
        }
        return false;
    }

    private void setPressedInternal(boolean pressed) {
        // Calls that repeat the current state do nothing.
        if (pressed != this.pressed) {
            if (circle instanceof ButtonShadowDrawable) {
                ((ButtonShadowDrawable) circle).setPressedState(pressed);
            }

            // Lollipop: animate elevation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final float density = this.getResources().getDisplayMetrics().density;
                // Pressing raises translationZ to 4dp over 300 ms; releasing returns it to 0 over
                // 200 ms.
                if (pressed) {
                    this.animate().translationZ(4 * density).setDuration(300L);
                } else {
                    this.animate().translationZ(0).setDuration(200L);
                }
            }

            // Stored after the visuals change so the next call compares against it.
            this.pressed = pressed;
        }
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so a measured width exists. Before Lollipop the size is then forced to
        // 2*(radius+shadowSize) both ways, whatever the layout asked for; radius 28 and shadow 7
        // give 70px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Preserve a stable size
        if (!isLollipopOrLater()) {
            setMeasuredDimension(((radius + shadowSize) << 1), ((radius + shadowSize) << 1));
        }

        // Set the ripple center
        RippleDrawableCompat ripple = RippleDrawableCompat.getRipple(this);
        if (ripple != null) {
            // The hotspot is centered horizontally and placed at y = radius.
            ripple.setHotspot((float) getMeasuredWidth() / 2, radius);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Let the circle know, that its state changed.
        final int[] curState = getDrawableState();
        final Drawable circle = this.circle;
        if (circle != null) {
            // Only a stateful circle receives the new drawable state, so it can follow pressed and
            // enabled changes.
            if (circle.isStateful()) {
                circle.setState(curState);
            }
        }
        // For preemptive use we need to set the alpha-value
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If not enabled, fade icon out a little bit
            boolean isEnabled = false;
            // The drawable state contains state_enabled only while the view is enabled; without
            // it, the whole button is drawn at half opacity.
            for (int state : curState) {
                if (state == android.R.attr.state_enabled) {
                    isEnabled = true;
                    break;
                }
            }
            this.setAlpha(isEnabled ? 1f : 0.5f);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Resize circle to match new size.
        if (circle != null) {
            // Bounds cover the whole view, including the shadow padding on the pre-Lollipop path;
            // isPointInside takes its radius from this width.
            circle.setBounds(0, 0, width, height);
        }
    }
}
