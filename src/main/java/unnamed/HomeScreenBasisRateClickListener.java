/*
 * Opens a BasisRateDialog with the hourly rates of the most recent stored basis rate when the view
 * is clicked.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralatia.diabetescoach.BasisRate;

class HomeScreenBasisRateClickListener implements View.OnClickListener {

	final HomeScreenFragment fragment;

    HomeScreenBasisRateClickListener(HomeScreenFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onClick(View v) {
		FragmentActivity activity = fragment.getActivity();
		// A detached fragment has no activity to look up the rate or to host the dialog, so the
		// click is ignored.
		if (activity == null)
			return;

		BasisRate rate = BasisRate.findLatest(activity);
		if (rate == null)
			return;
		
		new BasisRateDialog(activity, 0, null, rate.getHourlyRates(), false).show();
	}
    
}
