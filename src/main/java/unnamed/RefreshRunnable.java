/*
 * Runnable that asks the editor fragment to recompute its carbs info each time it runs.
 */
package unnamed;

class RefreshRunnable implements Runnable
{
    final EditDiaryEntryFragment owner;

    RefreshRunnable( final EditDiaryEntryFragment fragment )
    {
        owner = fragment;
    }

    @Override
    public void run()
    {
        owner.updateCarbsInfo();
    }
}
