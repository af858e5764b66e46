/*
 * Row click handler: reports the doctor's row id to the adapter's listener first, then closes the
 * picker dialog, skipping each step whose target is null.
 */
package unnamed;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	final DoctorListAdapter adapter;
	final Doctor doctor;

	ItemClickListener(DoctorListAdapter pAdapter, Doctor pDoctor) {
		adapter = pAdapter;
		doctor = pDoctor;
	}

	@Override
	public void onClick(View pView) {
		if (adapter.doctorSelectedListener != null) {
			adapter.doctorSelectedListener.onDoctorSelected(doctor.getRowId());
		}

		if (adapter.appointmentDialog != null) {
			adapter.appointmentDialog.dismiss();
		}
	}
}
