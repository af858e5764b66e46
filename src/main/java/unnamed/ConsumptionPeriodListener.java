/*
 * Turns the position picked in an adapter view into a period length in days and passes that length
 * to the consumption fragment.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bralatia.diabetescoach.fragments.ConsumptionFragment;

public class ConsumptionPeriodListener implements AdapterView.OnItemSelectedListener {
    final ConsumptionFragment fragment;

    public ConsumptionPeriodListener(ConsumptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 gives 365 days, then 30, 14, 7 and 1 for positions 1 to 4. Any other position
        // leaves the fragment's period unchanged.
        switch (position) {
            case 0:
                fragment.setPeriodDays(365);
                break;
            case 1:
                fragment.setPeriodDays(30);
                break;
            case 2:
                fragment.setPeriodDays(14);
                break;
            case 3:
                fragment.setPeriodDays(7);
                break;
            case 4:
                fragment.setPeriodDays(1);
                break;
        }
    }

    /**
     * When the selection is cleared, the fragment keeps its current period.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
