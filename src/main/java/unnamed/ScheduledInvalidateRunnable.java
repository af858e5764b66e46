/*
 * Invalidates an EffectManager's view, then keeps rescheduling the manager's invalidate runnable
 * while flag bit 4 or bit 8 (mask 12) is set.
 */
package unnamed;

import android.os.Build;

class ScheduledInvalidateRunnable implements Runnable {
    final EffectManager owner;

    ScheduledInvalidateRunnable(EffectManager effectManager) {
        this.owner = effectManager;
    }

    public void run() {
        this.owner.invalidateView(3);
        if ((this.owner.flags & 12) != 0) {
            Runnable runnable = this.owner.invalidateRunnable;
            // Pending copies are removed before posting, so at most one stays queued.
            this.owner.view.removeCallbacks(runnable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.owner.view.postOnAnimation(runnable);
            } else {
                // 33 ms gives about 30 frames per second.
                this.owner.view.postDelayed(runnable, 33);
            }
        }
    }
}
