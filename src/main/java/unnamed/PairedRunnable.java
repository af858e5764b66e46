/*
 * Runs a required first Runnable, then a second one only when it is not null.
 */
package unnamed;

class PairedRunnable implements Runnable
{
	final PortionDefaults owner;
	final Runnable first;
	final Runnable second;
	
	PairedRunnable( PortionDefaults owner, Runnable first, Runnable second )
	{
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	public void run()
	{
		first.run();
		if( second != null )
		{
			second.run();
		}
	}
}
