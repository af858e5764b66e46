/*
 * Moves the hiding view back to translation 0, its resting place, after first cancelling any
 * pending show or hide and running animation for the view. It acts only while the content is
 * visible and a hiding view exists.
 */
package unnamed;

import android.os.Build;

class ShowRunnable2 implements Runnable {
    final NestedScrollState state;

    ShowRunnable2(NestedScrollState state) {
        this.state = state;
    }

    @Override
    public void run() {
        NestedScrollHelper.cancelPending(state.view);
        NestedScrollState nss = NestedScrollHelper.getNestedScrollState(state.view);

        if (nss.isContentVisible() && nss.hidingView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                ViewCompatFactory.impl.setTranslationYAnimated(nss.hidingView,
                        0.0F, false);
            }
            else {
                // The animator is stored so that cancelPending can stop it. On this branch the
                // clip offset is also reset to 0 and the visibility listener is called, while the
                // older branch only sets the translation.
                this.state.animator = nss.hidingView.animate()
                        .translationY(0.0F).setListener(state.animatorListener);
                NestedScrollParentBase.setViewClipOffset(nss.hidingView, 0.0F);

                if (this.state.visibilityListener != null) {
                    this.state.visibilityListener.onHideEnd();
                }
            }
        }
    }
}
