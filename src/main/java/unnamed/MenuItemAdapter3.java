/*
 * Lists a menu's non-action items for a presenter, skipping the first itemIndexOffset entries and
 * hiding the currently expanded item. updateActiveIndex caches where that item sits; getCount and
 * getItemAt shrink and shift positions around it. notifyDataSetChanged refreshes the cache before
 * observers rebind.
 */
package unnamed;

import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class MenuItemAdapter3 extends BaseAdapter
{
	final MenuListPresenter host;
	/**
	 * Index of the expanded item in the full non-action list, or -1 when none is expanded or it is
	 * not in the list.
	 */
	private int activeIndex = -1;
	
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	public MenuItemAdapter3( MenuListPresenter host )
	{
		this.host = host;
		// This must run after host is set, because it reads the host's menu.
		updateActiveIndex();
	}
	
	public int getCount()
	{
		ArrayList<MenuItemImpl> items = host.menu.getNonActionItems();
		// Example: 5 items, offset 1 and the expanded item at index 2 give 5 - 1 - 1 = 3 rows.
		int count = items.size() - host.itemIndexOffset;
		if ( activeIndex >= 0 )
		{
			count--;
		}
		
		return count;
	}
	
	public MenuItemImpl getItemAt( int position )
	{
		ArrayList<MenuItemImpl> items = host.menu.getNonActionItems();
		position += host.itemIndexOffset;
		// With offset 1 and activeIndex 2, positions 0, 1 and 2 map to items 1, 3 and 4, stepping
		// over the hidden one.
		if ( activeIndex >= 0 && position >= activeIndex )
		{
		    position++;
		}
		return items.get(position);
	}
	
	public long getItemId( int position )
	{
		return position;
	}
	
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View v = convertView;
		if ( v == null )
		{
			v = host.inflater.inflate(
			    host.itemLayoutRes, parent, false);
		}
        // The inflated layout root must implement MenuView.ItemView, or the cast below throws.
        MenuItemImpl imtem = getItemAt( position );
        ((MenuView.ItemView) v).initialize( imtem, 0 );
		return v;
	}

    void updateActiveIndex()
    {
        MenuItemImpl expandedItem = host.menu.getExpandedItem();
        if( expandedItem != null )
        {
            ArrayList<MenuItemImpl> items = host.menu.getNonActionItems();
            final int count = items.size();
            for ( int i = 0; i < count; ++i)
            {
                MenuItemImpl item = items.get( i );
                // Matching is by identity, so the expanded object itself must be in the list.
                if ( item == expandedItem )
                {
                    this.activeIndex = i;
                    return;
                }
            }
        }
        activeIndex = -1;
    }

    void onVisibilityChanged(ProviderMenuItem item)
    {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The hidden index is recomputed first, so observers see a count and mapping that fit the
        // current menu.
        updateActiveIndex();
        super.notifyDataSetChanged();
    }
}
