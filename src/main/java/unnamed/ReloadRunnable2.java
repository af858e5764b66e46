/*
 * Runnable that asks the fragment to update its correction information when run.
 */
package unnamed;

class ReloadRunnable2 implements Runnable
{
	final EditDiaryEntryFragment fragment;

	ReloadRunnable2(EditDiaryEntryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.updateCorrectionInfo();
	}
}
