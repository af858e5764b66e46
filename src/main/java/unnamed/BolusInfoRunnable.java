/*
 * Wraps the fragment's bolus info update in a Runnable so the call can be queued and run later.
 */
package unnamed;

class BolusInfoRunnable implements Runnable {

    BolusInfoRunnable(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateBolusInfo();
    }

    final EditDiaryEntryFragment fragment;
}
