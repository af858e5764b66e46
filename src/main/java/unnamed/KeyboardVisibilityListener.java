/*
 * Guesses soft keyboard visibility on each global layout pass by comparing the root view height
 * with the content height, and notifies the editor fragment only when the guess flips, using the
 * fragment's keyboardVisible flag as the shared last state.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helper used to determine whether the soft-keyboard is currently visible and react upon that state.
 */
class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final EditDiaryEntryFragment owner;
    final View contentView;

    KeyboardVisibilityListener( final EditDiaryEntryFragment owner, final View contentView )
    {
        this.owner = owner;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout()
    {
        final Context host = owner.getActivity();
        if ( host == null ) {
            // Not attached to an activity.
            return;
        }

        final Resources resources = host.getResources();
        // Looks up the platform status bar height dimension by name; 0 means it was not found, and
        // then nothing is subtracted for it.
        final int resourceId = resources.getIdentifier( "status_bar_height", "dimen", "android" );
        final int statusBarHeight = resourceId > 0 ? owner.getResources().getDimensionPixelSize( resourceId ) : 0;
        final View footerView = owner.getFooterView();
        final int footerHeight = footerView == null ? 0 : footerView.getHeight();
        // e.g. root 1920, content 1100, footer 120 and status bar 75 give 625, above 200, so
        // visible; with content 1700 the result is 25, so hidden.
        final int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight() - footerHeight - statusBarHeight;

        if ( heightDiff > 200 ) {
            // if more than 200 pixels, its probably a keyboard
            if ( !owner.keyboardVisible ) {
                owner.keyboardVisible = true;
                owner.onKeyboardVisibilityChanged( true );
            }
        } else {
            if ( owner.keyboardVisible ) {
                owner.keyboardVisible = false;
                owner.onKeyboardVisibilityChanged( false );
            }
        }
    }
}
