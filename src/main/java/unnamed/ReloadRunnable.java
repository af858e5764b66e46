/*
 * Runnable that makes the editor fragment refresh all of its displayed info each time it runs.
 */
package unnamed;

class ReloadRunnable implements Runnable
{
    final EditDiaryEntryFragment fragment;

    ReloadRunnable( final EditDiaryEntryFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.updateAllInfo();
    }
}
