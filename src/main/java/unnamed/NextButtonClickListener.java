/*
 * Moves the owning tips dialog's pager to the next page on each click, or closes the dialog on the
 * last page when finishOnLastTip is set.
 */
package unnamed;

import android.view.View;

class NextButtonClickListener implements View.OnClickListener {

    final TipsDialogFragment2 owner;
    final boolean finishOnLastTip;

    NextButtonClickListener(TipsDialogFragment2 owner, boolean finishOnLastTip) {
        this.owner = owner;
        this.finishOnLastTip = finishOnLastTip;
    }

    @Override
    public void onClick(View v) {
        int currentIndex = this.owner.pager.getCurrentItem();
        boolean lastItem = currentIndex == this.owner.pager.getAdapter().getCount() - 1;
        if (lastItem && this.finishOnLastTip) {
            this.owner.close();
        } else {
            // With three tips, index 2 is the last; without finishOnLastTip the pager wraps back
            // to 0.
            this.owner.pager.setCurrentItem(lastItem ? 0 : currentIndex + 1);
        }
    }
}
