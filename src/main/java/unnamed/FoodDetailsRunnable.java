/*
 * Runnable that looks up the pager index of the FoodDetailsFragment page at run time and tells the
 * diary entry fragment that page changed.
 */
package unnamed;

import com.bralatia.diabetescoach.fragments.FoodDetailsFragment;

class FoodDetailsRunnable implements Runnable {
    final EditDiaryEntryFragment2 fragment;

    FoodDetailsRunnable(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void run() {
        this.fragment.notifyPageChanged(this.fragment.getFragmentIndex(FoodDetailsFragment.class));
    }
}
