/*
 * Saves the tips level chosen in an AdapterView to Settings2, using the selected position directly
 * as the level.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class TipsLevelSelectedListener implements AdapterView.OnItemSelectedListener {

    final TipsDialogFragment2 owner;

    TipsLevelSelectedListener(TipsDialogFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0, 1 and 2 are only logged; they are still saved below.
        if (position == 0 || position == 2 || position == 1) {
            ;
        } else {
            Log.e("TipsDialogFragment", "onItemSelected() Unexpected show tips level: " + position);
        }
        Settings2.getInstance(this.owner.getActivity()).setTipsLevel(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
