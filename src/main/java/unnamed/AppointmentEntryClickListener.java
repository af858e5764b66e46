/*
 * Opens the diary-entry editor for one appointment when a view is clicked. It starts the activity
 * from the card's context rather than the clicked view's, and passes the appointment's diary entry
 * id as the "diary_entry_id" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;

public class AppointmentEntryClickListener implements View.OnClickListener {
    final Card card;
    final DiaryProvider.Diary.Appointment appointment;

    public AppointmentEntryClickListener(Card card, DiaryProvider.Diary.Appointment appointment) {
        this.card = card;
        this.appointment = appointment;
    }

    @Override
    public void onClick(View view) {
        card.getContext().startActivity(new Intent(card.getContext(), EditDiaryEntryActivity.class).putExtra("diary_entry_id", appointment.getDiaryEntryId()));
    }
}
