package unnamed;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final boolean dismissOnCancel;
	final DialogInterface.OnDismissListener dismissListener;

	DialogDismissListener(boolean pDismissOnCancel, DialogInterface.OnDismissListener pDismissListener) {
		dismissOnCancel = pDismissOnCancel;
		dismissListener = pDismissListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// If the dismiss listener was not set on the dialog itself,
		// it has to be notified here.
		if (!dismissOnCancel && dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}
}
