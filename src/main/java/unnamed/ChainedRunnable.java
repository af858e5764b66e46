/*
 * Runs two Runnables back to back on the calling thread, first and then second; a null in either
 * slot throws when reached.
 */
package unnamed;

class ChainedRunnable implements Runnable
{
	final FoodsFragment owner;
	final Runnable first;
	final Runnable second;
	
	
	ChainedRunnable( FoodsFragment owner, Runnable first, Runnable second )
	{
		this.owner = owner;
		this.first = first;
		this.second = second;
	}


	public void run()
	{
		first.run();
		second.run();
	}
}
