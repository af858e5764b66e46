package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import com.bralatia.base.preferences.ThemePreference;

import java.util.HashMap;

/**
 * Next step of the preview animation of a theme: slides the preview back and forth until the iterations are used up.
 */
public class ThemeAnimationRunnable implements Runnable {
	final ThemePreference preference;
	final int iterations;
	final View view;
	final boolean negativeTranslation;
	final int effectWidth;
	final Interpolator interpolator;

	public ThemeAnimationRunnable(ThemePreference preference, int iterations, View view, boolean negativeTranslation, int effectWidth, Interpolator interpolator) {
		this.preference = preference;
		this.iterations = iterations;
		this.view = view;
		this.negativeTranslation = negativeTranslation;
		this.effectWidth = effectWidth;
		this.interpolator = interpolator;
	}

	@Override
	public void run() {
		final HashMap<View, Runnable> animations = preference.pendingAnimations;
		if (animations == null || animations.get(view) != this) {
			// cancelled or replaced
			return;
		}
		animations.remove(view);

		if (iterations > 1) {
			preference.animatePreview(view, iterations - 1);
		} else {
			// last step: back to the start, slowing down over the width of the effect
			if (negativeTranslation) {
				final int width = Math.max(1, view.getLayoutParams().width);
				final long duration = 3500L * Math.min(width, Math.max(effectWidth, 1)) / width;
				view.animate().translationX(0).setDuration(duration).setInterpolator(interpolator);
			}
			if (view instanceof EffectManagerOwner) {
				((EffectManagerOwner) view).getEffectManager().setRealtime(false);
			}
		}
	}
}
