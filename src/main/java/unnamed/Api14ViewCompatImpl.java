/*
 * Adds cancellation of ViewPropertyAnimator animations from API 14, and uses it in
 * setTranslationYAnimated in place of clearAnimation.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Api14ViewCompatImpl extends Api12ViewCompatImpl {
    Api14ViewCompatImpl() {
        super();
    }

    @Override
    public void cancelAnimator(ViewPropertyAnimator animator) {
        // A null animator is ignored, which matches the empty base method.
        if(animator != null) {
            animator.cancel();
        }
    }
    @Override
    public void clearAnimations(View view) {
        if(view != null) {
            view.animate().cancel();
        }
    }
    @Override
    public boolean setTranslationYAnimated(View view, float translationY, boolean cancel) {
        boolean changed = false;
        if(view != null) {
            if(cancel) {
                // Cancels the view's property animator, not a legacy Animation, before the
                // translation is set directly.
                view.animate().cancel();
            }
            if(view.getTranslationY() != translationY) {
                view.setTranslationY(translationY);
                changed = true;
            }
        }
        return changed;
    }
}
