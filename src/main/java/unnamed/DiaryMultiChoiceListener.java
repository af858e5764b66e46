/*
 * Tracks the rows checked in the list's multi-choice action mode and drives the contextual menu
 * and title from them. onCreateActionMode allocates the selection sets, onItemCheckedStateChanged
 * updates them and refreshes the menu, and onDestroyActionMode nulls them again, so every other
 * method first checks them for null. Rows with a positive id go into checkedPositions and
 * checkedIds, and all other rows go into positionsWithoutId. The most recently checked entry is
 * remembered for the single-selection actions edit, nutrients and basis rate, while delete covers
 * all checked ids behind a confirmation dialog.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.free.R;

import java.util.HashSet;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class DiaryMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
    final DiaryListFragment fragment;
    /**
     * Kept so each selection change can re-run onPrepareActionMode on the live menu.
     */
    @Nullable Menu menu;
    /**
     * -1 means no single remembered entry; it is reset on creating and destroying the mode.
     */
    int lastCheckedPosition;
    long lastCheckedId;
    @Nullable Set<Long> checkedIds;
    @Nullable Set<Integer> checkedPositions;
    @Nullable Set<Integer> positionsWithoutId;

    public DiaryMultiChoiceListener(DiaryListFragment fragment, DiaryAdapter adapter) {
        this.fragment = fragment;
        this.fragment.adapter = adapter;
        menu = null;
        lastCheckedPosition = -1;
        lastCheckedId = -1;
        checkedIds = null;
        checkedPositions = null;
        positionsWithoutId = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemCheckedStateChanged(@NonNull ActionMode mode, int position, long id, boolean checked) {
        Set<Integer> positions = checkedPositions;
        Set<Long> ids = checkedIds;
        Set<Integer> nullIds = positionsWithoutId;
        if (positions == null || ids == null || nullIds == null || fragment.adapter == null)
            return;
        boolean idsChanged;
        if (checked) {
            // Ids of zero or below are tracked only by position and never counted in the title.
            if (id <= 0) {
                idsChanged = nullIds.add(position);
            } else {
                // The non-short-circuit | updates both sets even when the first one reports no
                // change.
                idsChanged = positions.add(position) | ids.add(id);
                lastCheckedPosition = position;
                lastCheckedId = id;
            }
        } else {
            if (id <= 0) {
                idsChanged = nullIds.remove((Integer)position);
            } else {
                idsChanged = positions.remove((Integer)position) | ids.remove(id);
            }
            // When the remembered entry is unchecked and exactly one selection remains, that
            // selection becomes the last checked entry. For example, checking A, then B, then
            // unchecking B leaves A remembered; otherwise it resets to -1.
            if (lastCheckedPosition == position) {
                if (positions.size() == 1 && ids.size() == 1) {
                    lastCheckedPosition = positions.iterator().next();
                    lastCheckedId = ids.iterator().next();
                } else {
                    lastCheckedPosition = -1;
                    lastCheckedId = -1;
                }
            }
        }
        // Ends the mode once no row of either kind is checked.
        if (positions.isEmpty() && nullIds.isEmpty()) {
            mode.finish();
            return;
        }
        if (menu != null)
            onPrepareActionMode(mode, menu);
        // The title counts real ids only; for example, three entries plus one row without an id
        // shows 3.
        if (idsChanged) {
            int count = ids.size();
            mode.setTitle(fragment.getResources().getQuantityString(R.plurals.cab_title_selected_items, count, count));
        }
    }

    @Override
    public boolean onCreateActionMode(@NonNull ActionMode mode, Menu menu) {
        this.menu = menu;
        lastCheckedPosition = -1;
        lastCheckedId = -1;
        // Fresh sets for each action mode; 10 is only the initial capacity.
        checkedIds = new HashSet<Long>(10);
        checkedPositions = new HashSet<Integer>(10);
        positionsWithoutId = new HashSet<Integer>(10);
        mode.getMenuInflater().inflate(R.menu.diary_context, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.menu = null;
        checkedIds = null;
        checkedPositions = null;
        positionsWithoutId = null;
        lastCheckedPosition = -1;
        lastCheckedId = -1;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, @NonNull Menu menu) {
        Set<Integer> positions = checkedPositions;
        if (positions == null)
            return false;
        this.menu = menu;
        MenuItem item1 = menu.findItem(R.id.action_show_details);
        MenuItem item2 = menu.findItem(R.id.action_show_nutrients);
        MenuItem item3 = menu.findItem(R.id.action_show_new_basis_rate);
        MenuItem item4 = menu.findItem(R.id.action_edit);
        MenuItem item5 = menu.findItem(R.id.action_delete);
        if (item1 != null)
            item1.setVisible(false);
        if (item3 != null)
            item3.setVisible(BasisRate.exists(fragment.getActivity(), lastCheckedId));
        // Nutrients and edit require exactly one checked position, and delete requires at least
        // one.
        if (item2 != null)
            item2.setVisible(positions.size()==1 && FoodAmount.exists(fragment.getActivity(), lastCheckedId, DiaryFoodContract2.contentUri));
        if (item4 != null)
            item4.setVisible(positions.size()==1);
        if (item5 != null)
            item5.setVisible(!positions.isEmpty());
        return true;
    }

    @Override
    public boolean onActionItemClicked(@NonNull ActionMode mode, @NonNull MenuItem item) {
        return handleAction(mode, item.getItemId());
    }

    boolean handleAction(@NonNull final ActionMode mode, int actionItem) {
        // Needs at least one checked id, so a selection made only of rows without ids triggers
        // nothing.
        if (checkedPositions == null || checkedIds == null || checkedIds.isEmpty() || positionsWithoutId == null)
            return false;
        Context context = fragment.getActivity();
        // Single-entry actions require one checked position and a known last entry; otherwise they
        // fall through to the second switch, which returns false for them.
        if (checkedPositions.size() == 1 && lastCheckedPosition != -1) {
            switch (actionItem) {
            case R.id.action_edit: {
                Intent i = new Intent(context, EditDiaryEntryActivity.class);
                long id = lastCheckedId;
                // Loads the entry by id, unlike the context-menu path, which builds it from a
                // cursor row.
                DiaryEntry e = DiaryEntry.getEntryById(context, id);
                i.putExtra("diary_entry", e);
                fragment.startActivity(i);
                return true;
            }
            case R.id.action_show_nutrients:
                DiaryListFragment.showNutrients(context, fragment.getChildFragmentManager(), lastCheckedId);
                return true;
            case R.id.action_show_new_basis_rate:
                DiaryListFragment.showBasisRate(context, lastCheckedId);
                return true;
            }
        }
        if (checkedPositions.isEmpty())
            return false;
        switch (actionItem) {
        case R.id.action_delete: {
            Resources res = context.getResources();
            // The dialog wording uses the number of checked ids, so rows without ids don't change
            // it.
            int count = checkedIds.size();
            BaseUtils.createDialogBuilder(context)
                .setTitle(res.getQuantityString(R.plurals.title_delete_diary_entries, count,  count))
                .setMessage(res.getQuantityString(R.plurals.message_delete_diary_entries, count))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.action_delete, new DeleteActionListener(this, context, mode)).show();
            return true;
        }
        default:
            return false;
        }
    }
}
