/*
 * Click handler for the delete button of the doctor edit dialog. It shows a confirmation dialog
 * naming the doctor and passes itself to DoctorDeleteConfirmListener for the confirm button, so
 * that listener can reach the doctor, context and edit dialog held here.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;

import com.bralatia.diabetescoach.free.R;

final class DeleteRequestListener implements View.OnClickListener {
	final Doctor doctor;
	final Context context;
	final AlertDialog dialog;

	DeleteRequestListener(Doctor pDoctor, Context pContext, AlertDialog pDialog) {
		doctor = pDoctor;
		context = pContext;
		dialog = pDialog;
	}

	@Override
	public void onClick(View v) {
		if (doctor != null) {
			BaseUtils.createDialogBuilder(context)
				.setTitle(R.string.action_delete)
				.setMessage(Html.fromHtml(context.getString(R.string.message_delete_doctor, doctor.getName())))
				.setPositiveButton(R.string.action_delete, new DoctorDeleteConfirmListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		}
	}
}
