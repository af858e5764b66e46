/*
 * Spinner listener that passes the chosen position to the changelog fragment as its version index.
 * Clearing the selection changes nothing, so the last index stays.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class VersionSelectedListener implements AdapterView.OnItemSelectedListener {
    final ChangelogFragment owner;

    VersionSelectedListener(ChangelogFragment owner) {
        this.owner = owner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.owner.setSelectedVersionIndex(position);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
