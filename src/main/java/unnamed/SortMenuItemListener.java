/*
 * Turns a sort menu click into an updated sort flag word on the provider, and notifies the
 * provider's listener only when the word changes. Favorites, brands and alphabetical order each
 * use a pair of bits, where choosing one bit clears the other. The nutrient options share bits
 * 6-15 and keep at most one of them set. Unknown item IDs are logged and return false, so the
 * click is not consumed.
 */
package unnamed;

import android.util.Log;
import android.view.MenuItem;

import com.bralatia.base.providers.SortActionProvider;

public class SortMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final SortActionProvider provider;
    public SortMenuItemListener(SortActionProvider provider) {
        super();
        this.provider = provider;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Flag groups: bits 0-1 favorites, 2-3 brands, 4-5 alphabetical, 6-15 nutrients
        int flags = provider.sortFlags;
        int sortFlags = 0;
        int id = item.getItemId();
        if(id == ViewIds.sort_favorites_first) {
            // Sets bit 0 and clears bit 1; the none option clears both, so at most one favorites
            // bit is ever set.
            sortFlags = ((flags | 0x1) & 0xFFFFFFFD);
        }
        else if(id == ViewIds.sort_favorites_last) {
            sortFlags = ((flags & 0xFFFFFFFE) | 0x2);
        }
        else if(id == ViewIds.sort_favorites_none) {
            sortFlags = ((flags & 0xFFFFFFFE) & 0xFFFFFFFD);
        }
        else if(id == ViewIds.sort_brands_first) {
            sortFlags = ((flags | 0x4) & 0xFFFFFFF7);
        }
        else if(id == ViewIds.sort_brands_last) {
            sortFlags = ((flags & 0xFFFFFFFB) | 0x8);
        }
        else if(id == ViewIds.sort_brands_none) {
            sortFlags = ((flags & 0xFFFFFFFB) & 0xFFFFFFF7);
        }
        else if(id == ViewIds.sort_carbohydrates_ascending) {
            // 0xFFFF003F clears bits 6-15, so one nutrient sort replaces any other; for example,
            // 0x119 with carbohydrates ascending becomes 0x19 | 0x40 = 0x59.
            sortFlags = ((flags & 0xFFFF003F) | 0x40);
        }
        else if(id == ViewIds.sort_carbohydrates_descending) {
            sortFlags = ((flags & 0xFFFF003F) | 0x80);
        }
        else if(id == ViewIds.sort_glycemic_index_ascending) {
            sortFlags = ((flags & 0xFFFF003F) | 0x100);
        }
        else if(id == ViewIds.sort_glycemic_index_descending) {
            sortFlags = ((flags & 0xFFFF003F) | 0x200);
        }
        else if(id == ViewIds.sort_glycemic_load_ascending) {
            sortFlags = flags & 0xFFFF003F;
            sortFlags |= 0x400;
        }
        else if(id == ViewIds.sort_glycemic_load_descending) {
            sortFlags = flags & 0xFFFF003F;
            sortFlags |= 0x800;
        }
        else if(id == ViewIds.sort_fat_ascending) {
            sortFlags = flags & 0xFFFF003F;
            sortFlags |= 0x1000;
        }
        else if(id == ViewIds.sort_fat_descending) {
            sortFlags = flags & 0xFFFF003F;
            sortFlags |= 0x2000;
        }
        else if(id == ViewIds.sort_fiber_ascending) {
            sortFlags = flags & 0xFFFF003F;
            sortFlags |= 0x4000;
        }
        else if(id == ViewIds.sort_fiber_descending) {
            sortFlags = flags & 0xFFFF003F;
            sortFlags |= 0x8000;
        }
        else if(id == ViewIds.sort_nutrients_none) {
            sortFlags = flags & 0xFFFF003F;
        }
        else if(id == ViewIds.sort_alphabetically_ascending) {
            // Alphabetical ascending is bit 4 (0x10) and descending is bit 5 (0x20); setting one
            // clears the other.
            sortFlags = (flags | 0x10) & 0xFFFFFFDF;
        }
        else if(id == ViewIds.sort_alphabetically_descending) {
            // & binds tighter than |, so this clears bit 4 and then sets bit 5.
            sortFlags = flags & 0xFFFFFFEF | 0x20;
        }
        else if(id == ViewIds.sort_reset_defaults) {
            // 25 is 0x1 | 0x8 | 0x10: favorites first, brands last and alphabetical ascending,
            // with no nutrient sort.
            sortFlags = 25;
        }
        else {
            Log.e("SortActionProvider", "onMenuItemClick() Unexpected menu item ID");
            return false;
        }
        if(sortFlags != provider.sortFlags) {
            // The field is stored before the callback, so a listener that reads provider.sortFlags
            // sees the new value.
            provider.sortFlags = sortFlags;
            provider.listener.onSortChanged(sortFlags);
        }
        return true;
    }
}
