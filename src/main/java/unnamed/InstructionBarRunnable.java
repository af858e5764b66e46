/*
 * Runnable that refreshes the fragment's instructions; FormSetupRunnable posts it 250 ms after
 * setup.
 */
package unnamed;

class InstructionBarRunnable implements Runnable {

    InstructionBarRunnable(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void run() {
        setup.fragment.updateInstructions();
    }

    final FormSetupRunnable setup;
}
