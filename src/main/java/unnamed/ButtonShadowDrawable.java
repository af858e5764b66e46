package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.bralatia.base.widgets.CircleButton;

/**
 * The circle background of a {@link CircleButton} before Lollipop: a shape with a drop shadow whose
 * color follows the button state and whose shadow grows while the button is pressed.
 */
public class ButtonShadowDrawable extends ShapeDrawable {

	static final int SHADOW_COLOR = 0x1E000000;
	static final int SHADOW_COLOR_PRESSED = 0x3C000000;
	static final long CLICK_ANIMATION_DURATION = 200L;

	final CircleButton button;
	ColorStateList colors;
	boolean pressed = false;
	final float shadowRadius;
	final float shadowOffsetY;

	public ButtonShadowDrawable(CircleButton button, Shape shape, ColorStateList colors) {
		super(shape);
		this.button = button;
		final float density = button.getResources().getDisplayMetrics().density;
		this.shadowRadius = 3.5f * density;
		this.shadowOffsetY = 1.75f * density;
		setColor(colors, false);
	}

	/**
	 * Sets the state dependent color of the circle. A null list means gray.
	 */
	public void setColor(ColorStateList colors, boolean invalidate) {
		if (colors == null) {
			colors = ColorStateList.valueOf(Color.GRAY);
		}
		this.colors = colors;
		getPaint().setColor(CircleButton.opaqueColor(colors.getColorForState(getState(), colors.getDefaultColor())));
		if (invalidate) {
			invalidateSelf();
		}
	}

	@Override
	public boolean isStateful() {
		return colors != null && colors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		if (colors == null) {
			return false;
		}
		int color = CircleButton.opaqueColor(colors.getColorForState(stateSet, colors.getDefaultColor()));
		if (color != getPaint().getColor()) {
			getPaint().setColor(color);
			invalidateSelf();
			return true;
		}
		return false;
	}

	/**
	 * Raises (pressed) or lowers the shadow of the button.
	 */
	public void setPressedState(boolean pressed) {
		if (this.pressed != pressed) {
			this.pressed = pressed;
			if (pressed) {
				getPaint().setShadowLayer(shadowRadius * 1.5f, 0f, shadowOffsetY * 2f, SHADOW_COLOR_PRESSED);
			} else {
				getPaint().setShadowLayer(shadowRadius, 0f, shadowOffsetY, SHADOW_COLOR);
			}
			invalidateSelf();
			button.invalidate();
		}
	}

	/**
	 * Shows the pressed shadow for a short moment, as feedback for a click.
	 */
	public void startClickAnimation() {
		setPressedState(true);
		button.postDelayed(new ReleaseRunnable(this), CLICK_ANIMATION_DURATION);
	}

	static class ReleaseRunnable implements Runnable {
		final ButtonShadowDrawable drawable;

		ReleaseRunnable(ButtonShadowDrawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public void run() {
			drawable.setPressedState(false);
		}
	}
}
