/*
 * A pager fragment with a stock page and a consumption page. The constructor installs both pages
 * and sets transition 1. Each resume hands the host activity and this fragment to the main
 * activity.
 */
package unnamed;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.fragments.ViewPagerFragment.FragmentData;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.fragments.ConsumptionFragment;
import com.bralatia.diabetescoach.free.R;

public class StockPagerFragment extends ViewPagerFragment implements CountProvider
{
	public StockPagerFragment()
	{
		super();
		// Runs in the constructor, so both pages are set before any lifecycle callback of this
		// fragment.
		selectDefaultPage();
		this.setPageTransition(1);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first, with the activity that currently hosts the
		// fragment.
		MainActivity.showFragmentIn(this.getActivity(), this);
	}

	@Override
	public int getCount() { return 4; }

	public void selectDefaultPage() {
		setFragments(new ViewPagerFragment.FragmentData(StockScreenFragment.class, R.string.navigation_stock), new ViewPagerFragment.FragmentData(ConsumptionFragment.class, R.string.navigation_consumption));
	}

}
