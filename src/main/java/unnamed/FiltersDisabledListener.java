package unnamed;

/**
 * Called when the user turns off all filters of the food list.
 */
public interface FiltersDisabledListener
{
	void onFiltersDisabled();
}
