/*
 * Click handler that starts EditDiaryEntryActivity from the card's context and passes the entry's
 * row id as the "diary_entry_id" extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;

public class EditDiaryEntryClickListener implements View.OnClickListener
{
    final Card card;
    final DiaryEntry entry;

    public EditDiaryEntryClickListener(Card card, DiaryEntry entry) {
        this.card = card;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // The row id is read on each click, not when the listener is built.
        card.getContext().startActivity(new Intent(card.getContext(), EditDiaryEntryActivity.class).putExtra("diary_entry_id", entry.getRowId()));
    }
}
