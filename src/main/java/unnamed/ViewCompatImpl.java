/*
 * Declares view and drawable helpers behind one interface: drawable loading, compound drawables,
 * translation reads, and alpha or translation changes with an optional animation. Callers use the
 * same calls whichever implementation is supplied.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

public interface ViewCompatImpl {
    Drawable getDrawable2(Context context, @DrawableRes int resId);
    void setCompoundDrawables(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom);
    void setCompoundDrawablesWithIntrinsicBounds(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom);
    void setCompoundDrawablesWithIntrinsicBoundsRes(TextView textView, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom);
    void cancelAnimator(ViewPropertyAnimator animator);
    void clearAnimations(View view);
    float getTranslationX(View view);
    float getTranslationY(View view);
    boolean setTranslationYAnimated(View view, float translationY, boolean cancel);
    void setAlphaAnimated(View view, float alpha, boolean cancel);
    void setViewAlpha(View view, float alpha);
    void setDrawableAlpha(Drawable drawable, int alpha, int id, boolean cancel);
}
