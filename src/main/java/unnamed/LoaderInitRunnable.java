/*
 * Starts loader 0 with the foods fragment as callbacks, but only while that fragment is still
 * added and attached.
 */
package unnamed;

class LoaderInitRunnable implements Runnable
{
	final FoodsFragment foods;
	
	LoaderInitRunnable( FoodsFragment foods )
	{
		this.foods = foods;
	}
	
	public void run()
	{
		if ( foods.isAdded() && foods.getActivity() != null )
		{
			foods.getLoaderManager().initLoader( 0, null, foods );
		}
	}
}
