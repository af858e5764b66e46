/*
 * Gives the fallback ViewCompatImpl for devices below API 11. Translation is emulated with a
 * zero-length TranslateAnimation whose offset is remembered in a view tag. getTranslationY reads
 * that tag back, and getTranslationX is always 0. Alpha is approximated by switching visibility at
 * a 0.5 threshold. setAlphaAnimated and setDrawableAlpha pick between two overridable methods by
 * the cancel flag, so subclasses change behaviour by overriding those pairs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BaseViewCompatImpl implements ViewCompatImpl {
    BaseViewCompatImpl() {
        super();
    }

    @Override
    public Drawable getDrawable2(Context context, @DrawableRes int id) {
        return context.getResources().getDrawable(id);
    }
    @Override
    public void setCompoundDrawables(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(textView != null) {
            textView.setCompoundDrawables(left, top, right, bottom);
        }
    }
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
    @Override
    public void setCompoundDrawablesWithIntrinsicBoundsRes(TextView textView, @DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        if(textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
    @Override
    public void cancelAnimator(ViewPropertyAnimator animator) {
    }
    @Override
    public void clearAnimations(View view) {
        if(view != null) {
            view.clearAnimation();
        }
    }
    @Override
    public boolean setTranslationYAnimated(View view, float translationY, boolean cancel) {
        boolean changed = false;
        if(view != null) {
            // Pre-Honeycomb: emulate translationY with a zero-length, filled-after animation
            Object object0 = view.getTag(ViewIds.support_translation_y);
            // A missing or non-Float tag counts as a translation of 0, so a first call with 0
            // changes nothing and returns false.
            float translationY0 = (object0 instanceof Float ? ((Float)object0).floatValue() : 0.0f);
            if(translationY0 != translationY) {
                view.setTag(ViewIds.support_translation_y, Float.valueOf(translationY));
                // Starts and ends at the same y offset with no x offset. The zero duration and
                // fill-after keep the view drawn at that offset until the animation is cleared.
                TranslateAnimation animation0 = new TranslateAnimation(0.0f, 0.0f, translationY, translationY);
                animation0.setFillAfter(true);
                animation0.setDuration(0L);
                if(cancel) {
                    // Clearing happens only when the value changed, so an unchanged call never
                    // disturbs a running animation.
                    view.clearAnimation();
                }
                view.startAnimation(animation0);
                changed = true;
            }
        }
        return changed;
    }
    @Override
    public float getTranslationY(View view) {
        Object object0 = view.getTag(ViewIds.support_translation_y);
        // Returns the last value stored by setTranslationYAnimated, not the view's drawn position.
        return (object0 instanceof Float ? ((Float)object0).floatValue() : 0.0f);
    }
    @Override
    public float getTranslationX(View view) {
        return 0.0f;
    }
    @Override
    public void setViewAlpha(View view, float alpha) {
        // Alpha 0.5 or more shows the view and anything lower hides it while keeping its layout
        // space, for example 0.49 gives INVISIBLE.
        view.setVisibility(alpha >= 0.5f ? View.VISIBLE : View.INVISIBLE);
    }
    public void setViewVisibility(View view, float alpha) {
        view.setVisibility(alpha >= 0.5f ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    public void setAlphaAnimated(View view, float alpha, boolean cancel) {
        if(cancel) {
            // Subclasses change this path: Api11 sets alpha directly and Api12 fades with a cached
            // target.
            this.setViewVisibility(view, alpha);
        }
        else {
            this.setViewAlpha(view, alpha);
        }
    }
    /**
     * Both base drawable methods ignore id and set alpha at once; Api11 overrides them to track
     * state per id.
     */
    public void setDrawableAlphaImmediate(Drawable drawable, int alpha, int id) {
        drawable.setAlpha(alpha);
    }
    public void setDrawableAlphaPlain(Drawable drawable, int alpha, int id) {
        drawable.setAlpha(alpha);
    }
    @Override
    public void setDrawableAlpha(Drawable drawable, int alpha, int id, boolean cancel) {
        // cancel true leads to the animating override from Api11 onward, and false records and
        // applies the alpha at once.
        if(cancel) {
            this.setDrawableAlphaImmediate(drawable, alpha, id);
        }
        else {
            this.setDrawableAlphaPlain(drawable, alpha, id);
        }
    }
}
