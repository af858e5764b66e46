/*
 * Validates and saves the doctor edit form. It reads every field, then either inserts a new Doctor
 * or updates the one being edited, and closes the dialog. Because it replaces the positive
 * button's listener after show(), a missing name shows a toast and leaves the dialog open.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

final class SaveDoctorListener implements View.OnClickListener {
	final EditText nameField;
	final Context context;
	final RadioButton misterButton;
	final EditText addressField;
	final EditText emailField;
	final EditText commentsField;
	final Spinner typeSpinner;
	final Doctor doctor;
	final AlertDialog dialog;

	/**
	 * showDoctorDialog passes its form_miss radio button as pMisterButton.
	 */
	SaveDoctorListener(EditText pNameField, Context pContext, RadioButton pMisterButton, EditText pAddressField, EditText pEmailField, EditText pCommentsField, Spinner pTypeSpinner, Doctor pDoctor, AlertDialog pDialog) {
		nameField = pNameField;
		context = pContext;
		misterButton = pMisterButton;
		addressField = pAddressField;
		emailField = pEmailField;
		commentsField = pCommentsField;
		typeSpinner = pTypeSpinner;
		doctor = pDoctor;
		dialog = pDialog;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(nameField.getText())) {
			Toast.makeText(context, R.string.toast_please_enter_a_name, Toast.LENGTH_SHORT).show();
		} else {
			String name = nameField.getText().toString();
			// A checked button gives form 1, otherwise 0. With the button showDoctorDialog passes,
			// this matches the form 1 it uses to pre-check that same button.
			byte form = (byte) (misterButton.isChecked() ? 1 : 0);
			String address = addressField.getText() == null ? null : addressField.getText().toString();
			String email = emailField.getText() == null ? null : emailField.getText().toString();
			String comment = commentsField.getText() == null ? null : commentsField.getText().toString();
			// The spinner position is stored as the type number, so it depends on the order of the
			// entries in the type arrays.
			byte type = (byte) typeSpinner.getSelectedItemPosition();

			if (doctor == null) {
				new Doctor(name, form, address, email, type, comment).save(context);
			} else {
				doctor.setName(name);
				doctor.setForm(form);
				doctor.setAddress(address);
				doctor.setEmail(email);
				doctor.setComment(comment);
				doctor.setType(type);
				doctor.save(context);
			}

			dialog.dismiss();
		}
	}
}
