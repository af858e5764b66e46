package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.bralatia.base.fragments.ViewPagerFragment;

/**
 * The pager adapter of a {@link ViewPagerFragment}: creates the fragments of its
 * {@link ViewPagerFragment.FragmentData} list and keeps the ones that are instantiated.
 */
public class FragmentProvider extends FragmentStatePagerAdapter {

    private final ViewPagerFragment owner;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment primaryFragment = null;

    public FragmentProvider(ViewPagerFragment owner) {
        super(owner.getChildFragmentManager());
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.getFragmentCount();
    }

    @Override
    public Fragment getItem(int position) {
        ViewPagerFragment.FragmentData[] data = owner.getFragments2();
        if (data == null || position < 0 || position >= data.length) {
            return null;
        }
        return Fragment.instantiate(owner.getActivity(), data[position].fragmentClass.getName(), new Bundle());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ViewPagerFragment.FragmentData[] data = owner.getFragments2();
        if (data == null || position < 0 || position >= data.length || owner.getActivity() == null) {
            return null;
        }
        return data[position].getTitle(owner.getActivity());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment && object != primaryFragment) {
            notifyPageChanged(position);
        }
    }

    /**
     * @return the fragment shown at the given position, or null if it has not been created
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Tells the owner that the fragment at the given position is now the current one.
     */
    public void notifyPageChanged(int position) {
        Fragment current = getFragment(position);
        if (current == null || current == primaryFragment) {
            return;
        }
        Fragment previous = primaryFragment;
        primaryFragment = current;
        owner.onFragmentSelected(current);
        owner.onFragmentSwitched(current, previous);
        if (current.getView() != null && !current.getUserVisibleHint()) {
            // loaded beside the shown page before it got its arguments: it loads again with them
            owner.getChildFragmentManager().beginTransaction().detach(current).attach(current).commitNowAllowingStateLoss();
        }
    }
}
