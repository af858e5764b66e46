/*
 * Tracks which diary grid items are selected while the contextual action bar is open, and runs
 * menu actions on them. The selection is kept in three sets: checked cursor positions, checked
 * database ids, and positions of entries that have no id. These sets exist only between
 * onCreateActionMode and onDestroyActionMode; while they are null, the other callbacks return
 * early. Each check change updates the sets, re-runs onPrepareActionMode to adjust the menu,
 * retitles the mode and schedules a delayed details refresh. Menu clicks go through performAction,
 * which tries single-entry actions first when exactly one position is checked.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.free.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Callback triggered when diary entries are selected.
 * It handles display of the Cab and actions to take on entries.
 */
@TargetApi( Build.VERSION_CODES.HONEYCOMB )
class DiaryEntryActionModeCallback implements AbsListView.MultiChoiceModeListener
{
    final DiaryGridFragment host;

    /**
     * Kept so that onItemCheckedStateChanged can re-run onPrepareActionMode after each change; it
     * is null outside an active mode.
     */
    @Nullable
    Menu menu;

    private final Handler handler;
    /**
     * Cursor index and id of the entry that single-entry actions target; INVALID_POSITION and -1
     * mean there is none.
     */
    int lastCheckedPosition;
    long lastCheckedId;
    @Nullable
    Set<Long> checkedIds;
    /**
     * Keyed by cursor index, not adapter position, and holds only entries whose id is above zero.
     */
    @Nullable
    Set<Integer> checkedPositions;
    /**
     * Cursor indexes of checked entries whose id is zero or below; they keep the mode open but are
     * left out of the title count and the id-based actions.
     */
    @Nullable
    Set<Integer> positionsWithoutId;
    @NonNull
    final Runnable refreshRunnable;

    /**
     * Besides building the callback, this stores the adapter on the host fragment, so the
     * fragment's adapter field is set as a side effect.
     */
    public DiaryEntryActionModeCallback( final DiaryGridFragment hostFragment, final DiaryGridAdapter adapter )
    {
        super();

        host = hostFragment;
        handler = new Handler();
        host.adapter = adapter;
        menu = null;
        lastCheckedPosition = AdapterView.INVALID_POSITION;
        lastCheckedId = -1L;
        checkedIds = null;
        checkedPositions = null;
        positionsWithoutId = null;
        refreshRunnable = new SelectionRefresher( this, hostFragment );
    }

    @Override
    public void onItemCheckedStateChanged( @NonNull final ActionMode mode, final int position, final long id, final boolean checked )
    {
        final Set<Integer> checkedPositions = this.checkedPositions;
        final Set<Long> checkedIds = this.checkedIds;
        final Set<Integer> positionsWithoutId = this.positionsWithoutId;
        if ( checkedPositions == null || checkedIds == null || positionsWithoutId == null || host.adapter == null ) {
            return;
        }

        // Converts the adapter position to a cursor index, so every set is keyed the same way.
        final int cursorIndex = host.adapter.getCursorPosition( position );
        boolean modifiedIds = false;
        if ( checked ) {
            if ( id <= 0 ) {
                // Entries without a database id are only tracked by their position.
                modifiedIds = positionsWithoutId.add( cursorIndex );
            } else {
                // The non-short-circuit | makes both sets update even when the first call already
                // returns false.
                modifiedIds = checkedPositions.add( cursorIndex ) | checkedIds.add( id );
                lastCheckedId = id;
                lastCheckedPosition = cursorIndex;
            }
        } else {
            if ( id <= 0 ) {
                modifiedIds = positionsWithoutId.remove( cursorIndex );
            } else {
                modifiedIds = checkedPositions.remove( cursorIndex ) | checkedIds.remove( id );
            }
            // After an uncheck with exactly one entry left, that entry becomes the target. For
            // example, check id 5 then id 7, so the target is 7; uncheck 7 and the target falls
            // back to 5. Otherwise the target is cleared only if it was the entry just unchecked.
            if ( checkedPositions.size() == 1 && checkedIds.size() == 1 ) {
                lastCheckedPosition = checkedPositions.iterator().next();
                lastCheckedId = checkedIds.iterator().next();
            } else if ( lastCheckedPosition == cursorIndex ) {
                lastCheckedPosition = AdapterView.INVALID_POSITION;
                lastCheckedId = -1L;
            }
        }

        // The mode closes only when both the id-bearing and id-less sets are empty.
        if ( checkedPositions.isEmpty() && positionsWithoutId.isEmpty() ) {
            // Nothing is selected anymore: close the CAB.
            mode.finish();
        } else {
            if ( menu != null ) {
                onPrepareActionMode( mode, menu );
            }
            if ( modifiedIds ) {
                // Only update the details if the selection actually changed.
                if ( host.isDetailsShown() ) {
                    // Delay refreshing the details so that quick selection changes are combined.
                    handler.removeCallbacks( refreshRunnable );
                    // Removing the pending refresh before reposting it means a burst of changes
                    // within 200 ms triggers a single refresh.
                    handler.postDelayed( refreshRunnable, 200 );
                }

                // Update the title directly.
                final int checkedCount = checkedIds.size();
                // The count comes from checkedIds, so id-less entries are not counted in the
                // title.
                mode.setTitle( host.getResources().getQuantityString( R.plurals.cab_title_selected_items, checkedCount, checkedCount ) );
            }
        }
    }

    @Override
    public boolean onCreateActionMode( @NonNull final ActionMode mode, final Menu menu )
    {
        this.menu = menu;
        lastCheckedPosition = AdapterView.INVALID_POSITION;
        lastCheckedId = -1L;
        checkedIds = new HashSet<Long>( 10 );
        checkedPositions = new HashSet<Integer>( 10 );
        positionsWithoutId = new HashSet<Integer>( 10 );
        mode.getMenuInflater().inflate( R.menu.diary_context, menu );
        return true;
    }

    @Override
    public void onDestroyActionMode( final ActionMode mode )
    {
        // Drops any pending refresh so it cannot run after the selection sets are cleared below.
        handler.removeCallbacks( refreshRunnable );

        host.actionMode = null;
        menu = null;
        checkedIds = null;
        checkedPositions = null;
        positionsWithoutId = null;
        lastCheckedPosition = AdapterView.INVALID_POSITION;
        lastCheckedId = -1L;
    }

    @Override
    public boolean onPrepareActionMode( final ActionMode mode, @NonNull final Menu menu )
    {
        // Before onCreateActionMode has built the sets, this reports that nothing changed.
        if ( checkedPositions == null ) {
            return false;
        }

        this.menu = menu;
        final MenuItem actionShowDetails = menu.findItem( R.id.action_show_details );
        final MenuItem actionShowNutrients = menu.findItem( R.id.action_show_nutrients );
        final MenuItem actionShowBasisRate = menu.findItem( R.id.action_show_new_basis_rate );
        final MenuItem actionEdit = menu.findItem( R.id.action_edit );
        final MenuItem actionDelete = menu.findItem( R.id.action_delete );

        if ( actionShowDetails != null ) {
            actionShowDetails.setEnabled( !host.isDetailsShown() );
        }
        if ( actionShowNutrients != null ) {
            // Nutrients appear only when a single entry is checked and food amounts exist for
            // lastCheckedId.
            actionShowNutrients.setVisible( checkedPositions.size() == 1 && FoodAmount.exists( host.getActivity(), lastCheckedId, DiaryFoodContract2.contentUri ) );
        }
        if ( actionShowBasisRate != null ) {
            // This visibility depends only on lastCheckedId, not on how many entries are checked.
            actionShowBasisRate.setVisible( BasisRate.exists( host.getActivity(), lastCheckedId ) );
        }
        if ( actionEdit != null ) {
            actionEdit.setVisible( checkedPositions.size() == 1 );
        }
        if ( actionDelete != null ) {
            // Only id-bearing entries count here, so a selection made up of id-less entries alone
            // hides Delete.
            actionDelete.setVisible( !checkedPositions.isEmpty() );
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked( @NonNull final ActionMode mode, @NonNull final MenuItem item )
    {
        // performAction takes only the item id, so it can also be called without a MenuItem.
        return performAction( mode, item.getItemId() );
    }

    /**
     * Performs the given menu action on the selected entries.
     * @param mode The active action mode.
     * @param actionId The id of the triggered menu action.
     * @return Whether the action was handled.
     */
    boolean performAction( @NonNull final ActionMode mode, final int actionId )
    {
        if ( checkedPositions == null || checkedIds == null || positionsWithoutId == null ) {
            return false;
        }

        final Context context = host.getActivity();

        // With one entry checked and a valid target, these ids act on that single entry; any other
        // id, such as delete, falls through to the selection-wide switch below.
        if ( checkedPositions.size() == 1 && lastCheckedPosition != AdapterView.INVALID_POSITION ) {
            switch ( actionId ) {
                case R.id.action_show_details:
                    host.showEntry( lastCheckedPosition, lastCheckedId );
                    return true;

                case R.id.action_show_nutrients:
                    DiaryListFragment.showNutrients( context, host.getChildFragmentManager(), lastCheckedId );
                    return true;

                case R.id.action_show_new_basis_rate:
                    DiaryListFragment.showBasisRate( context, lastCheckedId );
                    return true;

                case R.id.action_edit:
                    final Intent editIntent = new Intent( context, EditDiaryEntryActivity.class );
                    // The full entry is loaded by lastCheckedId and passed to the edit activity
                    // under the "diary_entry" extra.
                    editIntent.putExtra( "diary_entry", DiaryEntry.getEntryById( context, lastCheckedId ) );
                    host.startActivity( editIntent );
                    return true;
                default:
                    break;
            }
        }

        // If only id-less entries are checked, no action applies.
        if ( checkedPositions.isEmpty() ) {
            return false;
        }

        switch ( actionId ) {
            case R.id.action_show_details:
                host.showEntries( checkedIds );
                return true;

            case R.id.action_delete:
                final Resources resources = context.getResources();
                final int checkedCount = checkedIds.size();
                // Deleting happens only after confirmation: the positive button hands this
                // callback and the mode to DiaryEntryDeleteConfirmListener, while cancel has no
                // listener and simply closes the dialog.
                BaseUtils.createDialogBuilder( context )
                        .setTitle( resources.getQuantityString( R.plurals.title_delete_diary_entries, checkedCount, checkedCount ) )
                        .setMessage( resources.getQuantityString( R.plurals.message_delete_diary_entries, checkedCount ) )
                        .setNegativeButton( android.R.string.cancel, null )
                        .setPositiveButton( R.string.action_delete, new DiaryEntryDeleteConfirmListener( this, context, mode ) )
                        .show();
                return true;
            default:
                break;
        }

        return false;
    }
}
