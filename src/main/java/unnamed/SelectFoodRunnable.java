/*
 * Runnable that, when run, tells the food selection activity which pager fragment is now current.
 */
package unnamed;

import com.bralatia.base.activities.SelectFoodActivity;

/**
 * Keeps the activity and the fragment so the call can be posted and run later.
 */
public class SelectFoodRunnable implements Runnable
{
	final SelectFoodActivity activity;
	final FoodPagerFragment2 item;
	
	public SelectFoodRunnable(SelectFoodActivity a, FoodPagerFragment2 i)
	{
		activity = a;
		item = i;
	}
	
	@Override
	public void run()
	{
		activity.onFragmentChanged(item);
	}
}
