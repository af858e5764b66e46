/*
 * Click handler for a list row's edit button that opens the edit dialog for the Doctor captured
 * when that row was bound.
 */
package unnamed;

import android.content.Context;
import android.view.View;

class EditButtonListener implements View.OnClickListener {
	final DoctorListAdapter adapter;
	final Context context;
	final Doctor doctor;

	EditButtonListener(DoctorListAdapter pAdapter, Context pContext, Doctor pDoctor) {
		adapter = pAdapter;
		context = pContext;
		doctor = pDoctor;
	}

	@Override
	public void onClick(View v) {
		DoctorListAdapter.showEditDialog(context, doctor);
	}
}
