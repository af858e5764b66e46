/*
 * Binds doctor rows from a cursor into list items and builds the dialogs for adding, editing,
 * deleting and picking doctors. showAppointmentDialog creates an adapter, starts a loader that
 * fills it through DoctorLoaderCallbacks, and shows the list in a dialog. Each bound row gets two
 * listeners. An ItemClickListener reports the doctor and closes that dialog. An EditButtonListener
 * opens showDoctorDialog, whose save, delete, map and gender controls are wired to separate
 * listener classes once the dialog is shown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

public class DoctorListAdapter extends CursorAdapter {
	/**
	 * Set only by showAppointmentDialog after the dialog is shown, so ItemClickListener can close
	 * it on a row click; stays null for adapters built elsewhere.
	 */
	@Nullable
	AlertDialog appointmentDialog = null;
	/**
	 * Receives the row id of a clicked doctor; may be null, in which case a row click only closes
	 * the dialog.
	 */
	@Nullable
	final OnDoctorSelectedListener doctorSelectedListener;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DoctorListAdapter(Context pContext, @Nullable Cursor pCursor, int pFlags, @Nullable OnDoctorSelectedListener pDoctorSelectedListener) {
		super(pContext, pCursor, pFlags);
		doctorSelectedListener = pDoctorSelectedListener;
	}

	@Deprecated
	public DoctorListAdapter(@NonNull Context pContext, @Nullable Cursor pCursor, @Nullable OnDoctorSelectedListener pDoctorSelectedListener) {
		super(pContext, pCursor);
		doctorSelectedListener = pDoctorSelectedListener;
	}

	@Override
	public @Nullable View newView(Context pContext, Cursor pCursor, ViewGroup pParent) {
		LayoutInflater inflater = LayoutInflater.from(pContext);
		return inflater.inflate(R.layout.doctor_list_item, pParent, false);
	}

	/**
	 * Each bind builds a fresh Doctor and fresh listeners, because recycled item views must not
	 * keep an earlier row's doctor. For name N, type label T and comment C the HTML is
	 * "<big>N</big><br /><i>T</i><br />C"; without a comment the last break and C are left out.
	 */
	@Override
	public void bindView(View pView, Context pContext, Cursor pCursor) {
		final Doctor doctor = new Doctor(pCursor);

		TextView firstLine = (TextView) pView.findViewById(android.R.id.text1);
		String text = "<big>" + doctor.getName() + "</big><br /><i>" + doctor.getTypeLabel(pContext) + "</i>";
		if (!TextUtils.isEmpty(doctor.getComment())) {
			text += "<br />" + doctor.getComment();
		}

		firstLine.setTypeface(TypefaceCache.getTypefaceWithStyle(pContext, android.graphics.Typeface.ITALIC, firstLine.getTypeface()));
		firstLine.setText(Html.fromHtml(text));

		pView.findViewById(R.id.editButton).setOnClickListener(new EditButtonListener(this, pContext, doctor));
		pView.setOnClickListener(new ItemClickListener(this, doctor));
	}



	/**
	 * Uses the flags constructor from API 11 on and the deprecated two-argument one below it,
	 * where pFlags is ignored.
	 */
	private static DoctorListAdapter createAdapter(Context pContext, @Nullable Cursor pCursor, int pFlags, @Nullable OnDoctorSelectedListener pDoctorSelectedListener) {
		DoctorListAdapter adapter;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapter = new DoctorListAdapter(pContext, pCursor, pFlags, pDoctorSelectedListener);
		} else {
			adapter = new DoctorListAdapter(pContext, pCursor, pDoctorSelectedListener);
		}

		return adapter;
	}

	protected static void showAddDialog(@NonNull Context pContext) {
		showDoctorDialog(pContext, null);
	}

	protected static void showEditDialog(@NonNull Context pContext, @NonNull Doctor pDoctor) {
		showDoctorDialog(pContext, pDoctor);
	}

	/**
	 * Does nothing when ProRestrictions.checkLimitAndShowDialog returns true. A null pDoctor gives
	 * the add form with the male type list; otherwise the fields are filled from the doctor and a
	 * delete button is added.
	 */
	protected static void showDoctorDialog(@NonNull Context pContext, @Nullable Doctor pDoctor) {
		if (!ProRestrictions.checkLimitAndShowDialog(pContext, 2)) {
			View view = LayoutInflater.from(pContext).inflate(R.layout.doctor_edit, null);

			final EditText name = (EditText) view.findViewById(R.id.name);
			RadioButton ditchMister = (RadioButton) view.findViewById(R.id.form_mister);
			RadioButton ditchMiss = (RadioButton) view.findViewById(R.id.form_miss);
			final EditText address = (EditText) view.findViewById(R.id.address);
			final EditText email = (EditText) view.findViewById(R.id.email);
			final EditText comments = (EditText) view.findViewById(R.id.comments);
			final Spinner type = (Spinner) view.findViewById(R.id.doctor_type);
			View showMap = view.findViewById(R.id.show_map);
			TextView label1 = (TextView) view.findViewById(R.id.nameLabel);
			TextView label2 = (TextView) view.findViewById(R.id.addressLabel);
			TextView label3 = (TextView) view.findViewById(R.id.emailLabel);
			TextView label4 = (TextView) view.findViewById(R.id.commentLabel);
			label1.setTypeface(TypefaceCache.getTypeface(pContext, android.graphics.Typeface.ITALIC));
			label2.setTypeface(TypefaceCache.getTypeface(pContext, android.graphics.Typeface.ITALIC));
			label3.setTypeface(TypefaceCache.getTypeface(pContext, android.graphics.Typeface.ITALIC));
			label4.setTypeface(TypefaceCache.getTypeface(pContext, android.graphics.Typeface.ITALIC));

			// A form other than 0 selects the female labels; the spinner then shows the doctor's
			// stored type index within that list.
			int typesResId = R.array.doctor_types;
			if (pDoctor != null) {
				if (pDoctor.getForm() != 0) {
					typesResId = R.array.doctor_types_female;
				}
			}

			ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(pContext, typesResId, android.R.layout.simple_spinner_dropdown_item);
			type.setAdapter(typeAdapter);

			// Add a listener to change the doctor types list depending on the form.
			GenderChangeListener listener = new GenderChangeListener(type, pContext, ditchMister);
			ditchMister.setOnCheckedChangeListener(listener);
			ditchMiss.setOnCheckedChangeListener(listener);

			// Buttons get null listeners here and their real ones after show(). getButton only
			// returns buttons once the dialog is shown. Listeners set on the buttons themselves
			// also keep the dialog open when saving fails validation.
			AlertDialog.Builder alertDialogBuilder = BaseUtils.createDialogBuilder(pContext)
				.setTitle(pDoctor == null ? R.string.title_add_doctor : R.string.title_edit_doctor)
				.setView(view)
				.setPositiveButton(R.string.save, null)
				.setNegativeButton(android.R.string.cancel, null);

			if (pDoctor != null) {
				name.setText(pDoctor.getName());
				if (pDoctor.getForm() == 1) ditchMiss.setChecked(true);
				else ditchMister.setChecked(true);
				address.setText(pDoctor.getAddress());
				email.setText(pDoctor.getEmail());
				comments.setText(pDoctor.getComment());
				type.setSelection(pDoctor.getType());

				alertDialogBuilder.setNeutralButton(R.string.action_delete, null);
			}

			showMap.setOnClickListener(new OpenMapListener(address, pContext));

			final AlertDialog dialog = alertDialogBuilder.show();
			Button b;

			b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (b != null) {
				b.setOnClickListener(new SaveDoctorListener(name, pContext, ditchMiss, address, email, comments, type, pDoctor, dialog));
			}

			// Null in add mode, because only the edit form adds a neutral button.
			b = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (b != null) {
				b.setOnClickListener(new DeleteRequestListener(pDoctor, pContext, dialog));
			}
		}
	}

	/**
	 * SuppressLint covers Builder.setOnDismissListener, which exists only from API 17 and is
	 * called only behind the version check.
	 */
	@SuppressLint("NewApi")
	public @NonNull static AlertDialog showAppointmentDialog(@NonNull Context pContext,
			@NonNull LoaderManager pLoaderManager,
			@Nullable OnDoctorSelectedListener pDoctorSelectedListener,
			@Nullable DialogInterface.OnDismissListener pDismissListener) {
		// Starts with no cursor; loader 0 later delivers the doctor rows to the adapter, and the
		// empty view shows until then.
		final DoctorListAdapter adapter = createAdapter(pContext, null, 0, pDoctorSelectedListener);
		pLoaderManager.initLoader(0, null, new DoctorLoaderCallbacks(pContext, adapter));

		View view = View.inflate(pContext, R.layout.appointment_edit, null);
		ListView doctorsList = (ListView) view.findViewById(android.R.id.list);
		doctorsList.setEmptyView(view.findViewById(android.R.id.empty));
		doctorsList.setAdapter(adapter);

		boolean dismissTakesCancel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		AlertDialog.Builder builder = BaseUtils.createDialogBuilder(pContext)
			.setView(view)
			.setTitle(R.string.title_edit_appointment_doctor)
			.setNeutralButton(R.string.action_add_doctor, null)
			.setNegativeButton(android.R.string.cancel, new DialogDismissListener(dismissTakesCancel, pDismissListener));
		// Below API 17 the dismiss listener cannot go on the builder. The dialog is therefore made
		// non-cancelable, and the cancel button's DialogDismissListener receives the listener and
		// the flag instead.
		if (dismissTakesCancel) {
			builder.setOnDismissListener(pDismissListener);
		} else {
			builder.setCancelable(false);
		}
		AlertDialog dialog = builder.show();

		adapter.appointmentDialog = dialog;
		// The neutral button always exists here. Replacing its listener after show() keeps the
		// picker open while the add dialog appears.
		Button add = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		add.setOnClickListener(new AddDoctorListener(pContext));

		return dialog;
	}
}
