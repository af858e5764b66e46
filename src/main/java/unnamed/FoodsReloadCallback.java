/*
 * Responds to filters being turned off by clearing the foods fragment's filter mode.
 */
package unnamed;

class FoodsReloadCallback implements FiltersDisabledListener
{
	final FoodsFragment foods;
	
	FoodsReloadCallback( FoodsFragment foods )
	{
		this.foods = foods;
	}
	public void onFiltersDisabled()
	{
		foods.clearFilterMode();
	}
}
