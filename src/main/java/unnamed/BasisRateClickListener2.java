package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralatia.diabetescoach.BasisRate;

class BasisRateClickListener2
        implements View.OnClickListener {
    /**
     * The fragment whose activity shows the dialog.
     */
    final StockScreenFragment fragment;

    BasisRateClickListener2(final StockScreenFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Resolves the active activity and displays a dialog containing the basis rates.
     * The data are fetched from the current {@link BasisRate}, if existent.
     */
    @Override
    public void onClick(final View view) {
        final FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            final BasisRate basisRate = BasisRate.findLatest(activity);

            if (basisRate != null) {
                final BasisRateDialog dialog = new BasisRateDialog(activity, 0, null, basisRate.getHourlyRates(), false);

                dialog.show();
            }
        }
    }
}
