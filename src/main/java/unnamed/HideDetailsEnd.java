/*
 * Completes a details hide after its animation: only if the state still says hiding, it removes
 * the pane from layout, resets the state and removes the pane's fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bralatia.diabetescoach.free.R;

class HideDetailsEnd implements Runnable {

	private final DiaryGridFragment diaryGrid;
	private final View details;

	public HideDetailsEnd(DiaryGridFragment diaryGrid, View details) {
		this.diaryGrid = diaryGrid;
		this.details = details;
	}

	@Override
	public void run() {
		if (diaryGrid.detailsAnimState == 2) {
			details.setVisibility(View.GONE);
			diaryGrid.detailsAnimState = 0;
			Fragment fragment = diaryGrid.getFragmentManager().findFragmentById(R.id.details);
	        if (fragment != null)
	        	diaryGrid.getFragmentManager().beginTransaction().remove(fragment).commit();
		}
	}
}
