/*
 * Forwards taps on the appointment view to the setup's fragment, which then shows the appointment
 * picker.
 */
package unnamed;

import android.view.View;

class AppointmentClickListener implements View.OnClickListener {

    AppointmentClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showAppointmentPicker();
    }

    final FormSetupRunnable setup;
}
