/*
 * Opens the settings screen directly on the therapy preferences page when a card is clicked. It
 * names the fragment through EXTRA_SHOW_FRAGMENT using that fragment's class name.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;

public class TherapyPreferenceClickListener implements View.OnClickListener {
    final Card card;

    public TherapyPreferenceClickListener(Card card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        card.getContext().startActivity(new Intent(card.getContext(), SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.TherapyPreferenceFragment.class.getName()));
    }
}
