/*
 * Reports each spinner item selection to the fragment as a field change, passing the spinner
 * itself; a cleared selection is ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    SpinnerSelectionListener(EditDiaryEntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.onFieldChanged(parent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // ignore
    }

    final EditDiaryEntryFragment fragment;
}
