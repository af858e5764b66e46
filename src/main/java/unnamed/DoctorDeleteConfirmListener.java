/*
 * On the confirming click, deletes the doctor held by the parent DeleteRequestListener through the
 * parent's context, then dismisses the parent's dialog.
 */
package unnamed;

import android.content.DialogInterface;

class DoctorDeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteRequestListener parent;

	DoctorDeleteConfirmListener(DeleteRequestListener pParent) {
		parent = pParent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.doctor.delete(parent.context);
		parent.dialog.dismiss();
	}
}
