/*
 * Menu handler that switches a PiecesUnitActionProvider between pieces and packages when the
 * matching item is chosen.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.PiecesUnitActionProvider;

public class PiecesUnitMenuListener implements MenuItem.OnMenuItemClickListener {

    final PiecesUnitActionProvider provider;

    public PiecesUnitMenuListener(PiecesUnitActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem menuItem) {
        final PiecesUnit unit;
        switch (menuItem.getItemId()) {
            case R.id.action_values_in_pieces:
                unit = PiecesUnit.PIECES;
                break;

            case R.id.action_values_in_packages:
                unit = PiecesUnit.PACKAGES;
                break;

            // Unknown item IDs are logged and return false, which leaves the click unconsumed.
            default:
                Log.e("PiecesUnitActionProv.", "onMenuItemClick() Unexpected menu item ID");
                return false;
        }
        // Choosing the current unit returns true but skips checking, storing and notifying, so the
        // listener fires only on a real change.
        if (unit != provider.getUnit()) {
            menuItem.setChecked(true);
            provider.setUnit(unit);
            // The provider already holds the new unit when the listener runs.
            provider.getListener().onPiecesUnitChanged(unit);
        }
        return true;
    }
}
