/*
 * Runnable that makes the grid fragment held by the action mode callback show the entries whose
 * ids the callback currently has checked.
 */
package unnamed;

class SelectionRefresher implements Runnable
{
    final DiaryEntryActionModeCallback callback;
    final DiaryGridFragment host;

    SelectionRefresher( final DiaryEntryActionModeCallback callback, final DiaryGridFragment host )
    {
        this.callback = callback;
        this.host = host;
    }

    @Override
    public void run()
    {
        callback.host.showEntries( callback.checkedIds );
    }
}
