/*
 * Turns a filter menu click into an updated filter flag word on the provider, and notifies the
 * provider's listener only when the word actually changes. Each group's options clear that group's
 * bits and set at most one of them, leaving the other groups untouched; unknown item IDs are
 * logged and the click is not consumed.
 */
package unnamed;

import android.util.Log;
import android.view.MenuItem;

import com.bralatia.base.providers.FilterActionProvider;

public class FilterMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final FilterActionProvider provider;
    public FilterMenuItemListener(FilterActionProvider provider) {
        super();
        this.provider = provider;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Flag groups: bits 0-2 blood sugar increase, 3-4 brand, 5-6 condition, 7-8 custom
        int flags = provider.filterFlags;
        int filterFlags = 0;
        int id = item.getItemId();
        if(id == ViewIds.filter_bloodsugar_increase_slow) {
            // Clears bits 0-2 and sets one of them; for flags 0x21 (slow, raw), picking fast gives
            // (0x21 & ~7) | 2 = 0x22.
            filterFlags = (flags & 0xFFFFFFF8) | 1;
        }
        else if(id == ViewIds.filter_bloodsugar_increase_fast) {
            filterFlags = (flags & 0xFFFFFFF8) | 2;
        }
        else if(id == ViewIds.filter_bloodsugar_increase_no_increase) {
            filterFlags = (flags & 0xFFFFFFF8) | 4;
        }
        else if(id == ViewIds.filter_bloodsugar_increase_no_filter) {
            filterFlags = (flags & 0xFFFFFFF8);
        }
        else if(id == ViewIds.filter_no_name_products) {
            // Brand options exclude each other: setting 0x8 clears 0x10 and the reverse, and
            // no-filter clears both.
            filterFlags = ((flags | 0x8) & 0xFFFFFFEF);
        }
        else if(id == ViewIds.filter_brand_products) {
            filterFlags = ((flags & 0xFFFFFFF7) | 0x10);
        }
        else if(id == ViewIds.filter_brand_no_filter) {
            filterFlags = (flags & 0xFFFFFFE7);
        }
        else if(id == ViewIds.filter_condition_raw) {
            // The mask removes 0x60 (bits 5-6) before setting the chosen condition bit.
            filterFlags = ((flags & 0xFFFFFF9F) | 0x20);
        }
        else if(id == ViewIds.filter_condition_cooked) {
            filterFlags = ((flags & 0xFFFFFF9F) | 0x40);
        }
        else if(id == ViewIds.filter_condition_no_filter) {
            filterFlags = (flags & 0xFFFFFF9F);
        }
        else if(id == ViewIds.filter_custom_only_custom) {
            // The mask removes 0x180 (bits 7-8) before setting the chosen custom bit.
            filterFlags = ((flags & 0xFFFFFE7F) | 0x80);
        }
        else if(id == ViewIds.filter_custom_only_fixed) {
            filterFlags = ((flags & 0xFFFFFE7F) | 0x100);
        }
        else if(id == ViewIds.filter_custom_no_filter) {
            filterFlags = (flags & 0xFFFFFE7F);
        }
        else if(id == ViewIds.filter_disable_all) {
            filterFlags = 0;
        }
        else {
            Log.e("FilterActionProvider", "onMenuItemClick() Unexpected menu item ID");
            // Returning false leaves the click unhandled, so other handlers may still process it.
            return false;
        }
        // Skipping unchanged values avoids a redundant listener callback, for example when the
        // current option is picked again.
        if(filterFlags != provider.filterFlags) {
            provider.filterFlags = filterFlags;
            provider.listener.onFilterChanged(filterFlags);
        }
        return true;
    }
}
