/*
 * Pager fragment holding two pages, the home screen and then the coach, each with its title
 * string; on every resume it asks the main activity to show this fragment.
 */
package unnamed;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

public class MainPagerFragment extends ViewPagerFragment implements CountProvider {

    public MainPagerFragment() {
        selectDefaultPage();
        setPageTransition(1);
    }

    @Override
    public int getCount() {
        // Returns 0 regardless of the pages that are set.
        return 0;
    }

    public void selectDefaultPage() {
        setFragments(
            new  FragmentData(HomeScreenFragment.class, R.string.navigation_home),
            new FragmentData(CoachFragment.class, R.string.coach_title));
    }

    @Override
    public void onResume() {
    	super.onResume();
    	MainActivity.showFragmentIn(getActivity(), this);
    }

}
