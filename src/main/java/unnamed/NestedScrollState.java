package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Per-view data that NestedScrollHelper.getNestedScrollState keeps in a view tag, one instance per
 * view.
 */
public class NestedScrollState extends HidingViewHelper {

    /** The axes that we are responding to. */
    int scrollAxes = View.SCROLL_AXIS_NONE;

    private int visibilityState = 0;

    ViewPropertyAnimator animator = null;

    boolean animating;

    final Animator.AnimatorListener animatorListener;

    /** Runnable that moves the hiding view back into place. */
    final Runnable showRunnable;

    /** Runnable that moves the hiding view up out of sight. */
    final Runnable hideRunnable;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AnimatorListenerAdapter createAnimatorListener() {
        return new ResetAnimatorListener(this);
    }

    protected NestedScrollState(View content) {
        super(content);

        // The animator listener exists only from Honeycomb on; on older releases it stays null.
        animatorListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? createAnimatorListener()
                : null;
        // Created once, so removeCallbacks matches the same instances that were posted.
        showRunnable = new ShowRunnable2(this);
        hideRunnable = new HideRunnable2(this);
    }
}
