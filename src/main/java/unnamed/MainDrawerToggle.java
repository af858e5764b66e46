/*
 * Drawer toggle for the main screen. It keeps its own open flag and turns drawer events into
 * navigation and visual updates. A position chosen through setPendingPosition is held until the
 * main drawer view closes. Then that item, or else the currently selected one, is loaded as the
 * main fragment. Slide offsets drive both the open flag and the effect manager of views that own
 * one. setDrawerOpen acts only when the flag changes: unless Settings2.isKitKatWatch is set, it
 * shows the action bar, and when closing it also swaps in the selected item's fragment.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

public class MainDrawerToggle extends ActionBarDrawerToggle
{

    public MainDrawerToggle(MainActivity mainactivity, @NonNull MainActivity activity1, @NonNull DrawerLayout drawerlayout)
    {
        super(activity1, drawerlayout, R.string.action_open_drawer, R.string.action_close_drawer);
        pendingPosition = -1;
        drawerOpen = false;
        mainActivity = mainactivity;
        activity = activity1;
    }

    public boolean isDrawerOpen()
    {
        return drawerOpen;
    }

    /**
     * Only the main drawer view triggers navigation. Closing any other drawer just disables its
     * effects and clears the open flag.
     */
    public void onDrawerClosed(View view)
    {
        super.onDrawerClosed(view);
        if (view == MainActivity.getDrawerMainView(mainActivity))
        {
            ItemList itemlist = MainActivity.getNavigationManager(mainActivity);
            if (itemlist != null)
            {
                MainActivity activity1 = activity;
                boolean flag;
                int i;
                // When a pending position exists, flag is true and that position wins over the
                // list's current selection. setMainFragmentFromItem is told which case applied.
                if (pendingPosition != -1)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                if (flag)
                {
                    i = pendingPosition;
                } else
                {
                    i = itemlist.getSelectedId();
                }
                ExpandableItem expandableitem = itemlist.findItem(i);
                // Cleared before the fragment call, so a throwing call cannot leave a stale
                // position that would be used on the next close.
                pendingPosition = -1;
                try
                {
                    activity1.setMainFragmentFromItem(flag, expandableitem);
                }
                catch (Exception exception)
                {
                    ((TrackingApplication)activity1.getApplication()).onError(exception);
                }
            }
        }
        if (view instanceof EffectManagerOwner)
        {
            ((EffectManagerOwner)view).getEffectManager().setEnabled(false);
        }
        // If an earlier slide already set the flag to false, this call changes nothing.
        setDrawerOpen(false);
    }

    public void onDrawerOpened(View view)
    {
        super.onDrawerOpened(view);
        // Opening a drawer other than the main view enables the expandable list and closes the
        // main drawer. Opening the main view instead closes the drawer identified by the gravity
        // constant.
        if (view != MainActivity.getDrawerMainView(mainActivity))
        {
            MainActivity.enableExpandableList(mainActivity);
            if (mainActivity.getDrawerLayout() != null && MainActivity.getDrawerMainView(mainActivity) != null)
            {
                mainActivity.getDrawerLayout().closeDrawer(MainActivity.getDrawerMainView(mainActivity));
            }
        } else
        if (mainActivity.getDrawerLayout() != null)
        {
            try
            {
                mainActivity.getDrawerLayout().closeDrawer(8388613);
            }
            // thrown when there is no drawer at the end edge
            catch (IllegalArgumentException illegalargumentexception) { }
        }
        setDrawerOpen(true);
    }

    /**
     * Converts the slide offset into the open flag. Offsets above 0.1 count as open, so 0.05
     * reports closed and 0.2 reports open.
     */
    public void onDrawerSlide(View view, float f)
    {
        super.onDrawerSlide(view, f);
        boolean flag;
        if (f > 0.1F)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (view instanceof EffectManagerOwner)
        {
            EffectManager effectmanager = ((EffectManagerOwner)view).getEffectManager();
            // Any offset above zero keeps effects running. The first frame after enabling asks for
            // an update with true, and later frames ask with false. An offset of exactly zero
            // turns the effects off.
            if (f > 0.0F)
            {
                if (effectmanager.isEnabled())
                {
                    effectmanager.requestUpdateFor(false);
                } else
                {
                    effectmanager.setEnabled(true);
                    effectmanager.requestUpdateFor(true);
                }
            } else
            {
                effectmanager.setEnabled(false);
            }
        }
        setDrawerOpen(flag);
    }

    /**
     * Returns early when the value is unchanged. This makes repeated calls from slide, open and
     * close events cheap.
     */
    public void setDrawerOpen(boolean flag)
    {
        if (flag != drawerOpen)
        {
            drawerOpen = flag;
            if (!Settings2.isKitKatWatch)
            {
                // On closing, if the navigation list's selected item is selectable and yields a
                // fragment, that fragment replaces the current one. It is marked with the item's
                // top-level flag. A null list or a non-selectable item skips the swap.
                if (!flag)
                {
                    ItemList itemlist = MainActivity.getNavigationManager(mainActivity);
                    ExpandableItem expandableitem;
                    if (itemlist == null)
                    {
                        expandableitem = null;
                    } else
                    {
                        expandableitem = itemlist.findItem(itemlist.getSelectedId());
                    }
                    if (expandableitem instanceof SelectableItem)
                    {
                        SelectableItem selectableitem = (SelectableItem)expandableitem;
                        Fragment fragment = selectableitem.getFragment(mainActivity);
                        if (fragment != null)
                        {
                            MainActivity.replaceFragmentWithItem(mainActivity, fragment, selectableitem.getTopLevel());
                        }
                    }
                }
                mainActivity.setActionBarVisible(true);
            }
        }
    }

    /**
     * Ids 13 and 14 are stored as 4. A value of -1 means no pending position, and onDrawerClosed
     * resets the field to that after use.
     */
    public void setPendingPosition(int i)
    {
        if (i == 13 || i == 14)
        {
            i = 4;
        }
        pendingPosition = i;
    }

    @NonNull
    private final MainActivity activity;
    /**
     * Tracks the toggle's own idea of whether the drawer is open. It is written only through
     * setDrawerOpen.
     */
    private boolean drawerOpen;
    final MainActivity mainActivity;
    private int pendingPosition;
}
