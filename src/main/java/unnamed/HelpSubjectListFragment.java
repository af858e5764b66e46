/*
 * Shows a list of help items and reports the id of a tapped item to the host activity. If the
 * "item_list_id" argument resolves to a HelpCategory, the list holds that category's children;
 * otherwise it holds the registry's top-level items. Both list building and click handling repeat
 * this same choice, so a row position always indexes the list that is shown. The checked row is
 * kept in activatedPosition, saved in onSaveInstanceState and restored in onViewCreated.
 */
package unnamed;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.bralatia.diabetescoach.free.R;

import java.util.List;

public class HelpSubjectListFragment extends ListFragment {

    /**
     * Placeholder used while no activity is attached, so a click after onDetach goes to this
     * object instead of a departed activity.
     */
    private static HelpSubjectCallbacks dummyCallbacks = new LoggingSubjectCallbacks();
    private HelpSubjectCallbacks callbacks = dummyCallbacks;
    private int activatedPosition = ListView.INVALID_POSITION;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        // getArguments() must be non-null here, because containsKey is called on it directly. An
        // id that is unknown or names a plain item falls through to the full list.
        if (getArguments().containsKey("item_list_id")) {
            HelpItem parentItem = HelpRegistry.getItemsById(activity).get(getArguments().getString("item_list_id"));
            if (parentItem instanceof HelpCategory) {
                List<HelpItem> subItems = ((HelpCategory) parentItem).children;
                setListAdapter(new HelpSubjectAdapter(activity, android.R.layout.simple_list_item_activated_1, android.R.id.text1, subItems));
                // The title becomes the Help string, ": " and the category title.
                activity.setTitle(getString(R.string.help) + ": " + ((HelpCategory) parentItem).plainTitle);
                return;
            }
        }

        activity.setTitle(R.string.help);
        setListAdapter(new HelpSubjectAdapter(activity, android.R.layout.simple_list_item_activated_1, android.R.id.text1, HelpRegistry.getItems(activity)));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the theme's action bar height, or 0 if the attribute is missing.
        TypedArray actionbarSizeTypedArray = view.getContext().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int padding = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
        actionbarSizeTypedArray.recycle();

        // Move the list down to not overlay the toolbar
        if (padding > 0) {
            ListView list = (ListView) view.findViewById(android.R.id.list);
            // Adds to the existing top padding. For example, 8 px of padding and a 112 px bar give
            // 120 px.
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop() + padding, list.getPaddingRight(), list.getPaddingBottom());
            // Lets rows scroll into the padded area under the toolbar instead of being clipped.
            list.setClipToPadding(false);
        }

        // Restore the former activation
        if ((savedInstanceState != null) && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Ensure that the activity implements the help item callback interface
        if (activity instanceof HelpSubjectCallbacks) {
            callbacks = (HelpSubjectCallbacks) activity;
        } else {
            // The fragment cannot report selections without the interface, so attaching to any
            // other activity fails immediately.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = dummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        if (getArguments().containsKey("item_list_id")) {
            // Resolves the list again by the same rule as onActivityCreated, so position maps to
            // the same item.
            HelpItem parentItem = HelpRegistry.getItemsById(getActivity()).get(getArguments().getString("item_list_id"));
            if (parentItem instanceof HelpCategory) {
                List<HelpItem> subItems = ((HelpCategory) parentItem).children;
                callbacks.onItemSelected(subItems.get(position).id);
                return;
            }
        }

        List<HelpItem> items = HelpRegistry.getItems(getActivity());
        callbacks.onItemSelected(items.get(position).id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the selection, if any
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Single choice mode, combined with the activated row layout, keeps the tapped row
        // highlighted.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // INVALID_POSITION unchecks the previously stored row rather than checking a new one.
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        // Stored so onSaveInstanceState can persist it, and so a later clear knows which row to
        // uncheck.
        activatedPosition = position;
    }
}
