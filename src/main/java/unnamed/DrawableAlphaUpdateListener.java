/*
 * Applies each animation frame's current value to a drawable as its alpha.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

class DrawableAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final Api11ViewCompatImpl owner;
    final Drawable drawable;
    DrawableAlphaUpdateListener(Api11ViewCompatImpl impl, Drawable drawable) {
        super();
        this.owner = impl;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is cast to Integer, so the animator must animate int values; a float animator
        // would throw ClassCastException here.
        Object alpha = animation.getAnimatedValue();
        drawable.setAlpha(((Integer)alpha).intValue());
    }
}
