/*
 * Runnable that asks the fragment to update its basis information when run.
 */
package unnamed;

class RefreshRunnable2 implements Runnable
{
	final EditDiaryEntryFragment fragment;

	RefreshRunnable2(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.updateBasisInfo();
	}
}
