/*
 * Starts the next pump step when a pump card is clicked. The card's primary data key chooses one
 * of three screens.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.view.View;

import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.diabetes.Action;
import com.bralatia.diabetescoach.dynamiclayout.Card;

public class PumpActionClickListener implements View.OnClickListener {
    final Card card;

    public PumpActionClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // A key of 0 opens the editor to log pump deactivation. A key of 1 opens the insulin pump
        // settings. A key of 2 opens the editor to log pump activation. Any other value ignores
        // the click.
        switch (Card.getPrimaryDataKey(card)) {
            case 0:
                // The instruction type is sent as an ordinal, so the receiving screen must map it
                // back by position, and reordering InstructionType would change what it reads. The
                // Parcelable cast picks the Parcelable overload of putExtra.
                card.getContext().startActivity(new Intent(card.getContext(), EditDiaryEntryActivity.class)
                        .putExtra("initially_follow_instruction_type", InstructionType.ADD_ACTION.ordinal())
                        .putExtra("initially_follow_instruction_data", (Parcelable) Action.THERAPY_DEACTIVATE_PUMP));
                break;
            case 1:
                card.getContext().startActivity(new Intent(card.getContext(), SettingsActivity.class)
                        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.InsulinPumpPreferenceFragment.class.getName()));
                break;
            case 2:
                card.getContext().startActivity(new Intent(card.getContext(), EditDiaryEntryActivity.class)
                        .putExtra("initially_follow_instruction_type", InstructionType.ADD_ACTION.ordinal())
                        .putExtra("initially_follow_instruction_data", (Parcelable) Action.THERAPY_ACTIVATE_PUMP));
                break;
            default:
                break;
        }
    }
}
