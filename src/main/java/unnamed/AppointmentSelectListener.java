/*
 * When a doctor is picked, builds an appointment for that doctor id, stores it on the entry host
 * and shows it in the editor; while there is no host nothing happens.
 */
package unnamed;

import com.bralatia.diabetescoach.DiaryProvider.Diary.Appointment;

class AppointmentSelectListener implements OnDoctorSelectedListener
{
    final EditDiaryEntryFragment owner;

    AppointmentSelectListener( final EditDiaryEntryFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onDoctorSelected( final long id )
    {
        final EditDiaryEntryFragment2 entryHost = owner.getEntryHost();
        if ( entryHost != null ) {
            final Appointment appointment = new Appointment( entryHost.selectDefaultPage(), id );
            entryHost.setAppointment( appointment );
            owner.updateAppointmentView( appointment );
        }
    }
}
