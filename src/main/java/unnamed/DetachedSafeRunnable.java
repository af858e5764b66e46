/*
 * Defers view setup until the fragment is no longer detached: while detached it re-posts itself on
 * the fragment's view every 100 ms, otherwise it runs ensureViews once.
 */
package unnamed;

import android.view.View;

class DetachedSafeRunnable implements Runnable
{
    final EditDiaryEntryFragment fragment;

    DetachedSafeRunnable( final EditDiaryEntryFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        if ( fragment.isDetached() ) {
            // Retry shortly while the fragment is detached.
            final View fragmentView = fragment.getView();
            if ( fragmentView != null ) {
                // Removing the pending copy first keeps at most one retry queued.
                fragmentView.removeCallbacks( this );
                fragmentView.postDelayed( this, 100 );
            }
        } else {
            fragment.ensureViews();
        }
    }
}
