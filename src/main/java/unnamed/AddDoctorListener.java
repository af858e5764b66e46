/*
 * Click handler that opens the empty add-doctor dialog through DoctorListAdapter.showAddDialog
 * with the stored context.
 */
package unnamed;

import android.content.Context;
import android.view.View;

final class AddDoctorListener implements View.OnClickListener {
	final Context context;

	AddDoctorListener(Context pContext) {
		context = pContext;
	}

	@Override
	public void onClick(View v) {
		DoctorListAdapter.showAddDialog(context);
	}
}
