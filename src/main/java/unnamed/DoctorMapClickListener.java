/*
 * Opens a map app at the doctor's stored address, or shows a short toast naming the doctor when no
 * address is stored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

class DoctorMapClickListener implements View.OnClickListener {
    final AlarmFragment fragment;
    final Doctor doctor;
    final Context context;

    DoctorMapClickListener(AlarmFragment fragment, Doctor doctor, Context context) {
        this.fragment = fragment;
        this.doctor = doctor;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty treats both a null and an empty address as missing.
        if (TextUtils.isEmpty(doctor.getAddress()))
            Toast.makeText(context, context.getString(R.string.toast_no_address_stored_for_doctor, doctor.getName()), Toast.LENGTH_SHORT).show();
        else {
            // The address goes into the query of a geo: URI at coordinates 0,0, so the map app
            // searches for it; the activity is started through the fragment.
            final Uri uri = Uri.parse("geo:0,0?q=" + doctor.getAddress());
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
