/*
 * A support list fragment that inflates its own nested-scrolling list layout, keeps the layout's
 * empty-text view, and reports its creation and view creation to FragmentEvents. Once the view
 * exists, it turns on nested scrolling for the list, and its container is the list itself. The
 * list can be shown or hidden with or without a fade, and only a real change of state does
 * anything.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatia.base.support.widgets.NestedListView;

public class NestedListFragment extends ListFragment implements ViewGroupProvider {
    protected TextView emptyView = null;
    protected CharSequence emptyText = null;
    /**
     * Starts false, so a first call asking to hide the list changes nothing, because it matches
     * the stored state.
     */
    boolean listShown;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentEvents.notifyFragmentReady(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_support_nested_scrolling_list, container, false);
        this.emptyView = ((TextView)view.findViewById(android.R.id.empty));
        return view;
    }

    public void setEmptyText(CharSequence text) {
        if (this.emptyView != null) {
            this.emptyView.setText(text);
            ListView listView = this.getListView();
            // The empty view is attached to the list only while no text has been stored yet; later
            // calls change only the text.
            if (listView != null && this.emptyText == null) {
                listView.setEmptyView(this.emptyView);
            }

            this.emptyText = text;
        }

    }

    public void setListShown(boolean shown) {
        this.setListShownAnimated(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        this.setListShownAnimated(shown, false);
    }

    private void setListShownAnimated(boolean shown, boolean animate) {
        ListView view = this.getListView();
        // Repeated calls with the same state return early, so a running fade is not restarted.
        if (this.listShown != shown) {
            this.listShown = shown;
            if (shown) {
                if (animate) {
                    view.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in));
                } else {
                    // Cancels any fade still running, so the immediate change is not overlaid by
                    // an older animation.
                    view.clearAnimation();
                }

                view.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    view.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_out));
                } else {
                    view.clearAnimation();
                }

                view.setVisibility(View.GONE);
            }
        }

    }

    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        FragmentEvents.notifyFragmentViewReady(this, v);
        ListView listview = this.getListView();
        // Turns on the list's support flag only when the inflated list is a NestedListView.
        if (listview instanceof NestedListView) {
            ((NestedListView)listview).setSupportNestedScrollingEnabled(true);
        }

        // View.setNestedScrollingEnabled exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listview.setNestedScrollingEnabled(true);
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes setEmptyText do nothing until onCreateView inflates a new
        // layout.
        this.emptyView = null;
    }

    @Override
    public ViewGroup getContainer() {
        // Returns null while the fragment has no view instead of calling getListView.
        return this.getView() == null ? null : this.getListView();
    }
}
