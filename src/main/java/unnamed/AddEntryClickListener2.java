/*
 * Opens the diary entry editor from the grid fragment when the attached view is clicked, using an
 * intent with no extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;

class AddEntryClickListener2 implements View.OnClickListener {

	private final DiaryGridFragment diaryGrid;

	public AddEntryClickListener2(DiaryGridFragment diaryGrid) {
		this.diaryGrid = diaryGrid;
	}

	@Override
	public void onClick(View buttonView) {
        diaryGrid.startActivity(new Intent(diaryGrid.getActivity(), EditDiaryEntryActivity.class));
    }
}
