/*
 * Runnable that asks the editor fragment to recompute and show its points text each time it runs.
 */
package unnamed;

class UpdateRunnable implements Runnable
{
    final EditDiaryEntryFragment fragment;

    UpdateRunnable( final EditDiaryEntryFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.updatePointsText();
    }
}
