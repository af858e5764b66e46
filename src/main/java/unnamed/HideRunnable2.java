/*
 * Slides the hiding view up by its own height, out of sight, when run directly or after a delayed
 * post. It first cancels any pending show or hide and any running animation for the same view. It
 * then acts only while the content is visible and a hiding view exists.
 */
package unnamed;

import android.os.Build;

class HideRunnable2 implements Runnable {
    final NestedScrollState state;

    HideRunnable2(NestedScrollState state) {
        this.state = state;
    }

    @Override
    public void run() {
        NestedScrollHelper.cancelPending(state.view);
        NestedScrollState nss = NestedScrollHelper.getNestedScrollState(state.view);

        if (nss.isContentVisible() && nss.hidingView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Below HONEYCOMB_MR1 this branch only sets the translation; the clip offset and
                // the listener call happen only in the animator branch.
                ViewCompatFactory.impl.setTranslationYAnimated(nss.hidingView,
                        -nss.hidingView.getHeight(), false);
            }
            else {
                // The animator is stored on the state so that cancelPending can stop it if another
                // show or hide starts.
                this.state.animator = nss.hidingView.animate()
                        .translationY(-nss.hidingView.getHeight())
                        .setListener(state.animatorListener);

                NestedScrollParentBase.setViewClipOffset(nss.hidingView,
                        -nss.hidingView.getHeight());
                if (this.state.visibilityListener != null) {
                    this.state.visibilityListener.onHideEnd();
                }
            }
        }
    }
}
