/*
 * Handles a tip's action button: a non-null package name is passed to BaseUtils.startGooglePlay2
 * with the owner's activity; otherwise the owning fragment starts the stored intent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

class TipActionClickListener implements View.OnClickListener {

    final TipFragment owner;
    final String packageName;
    final Intent intent;

    TipActionClickListener(TipFragment owner, String packageName, Intent intent) {
        this.owner = owner;
        this.packageName = packageName;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        if (this.packageName != null) {
            BaseUtils.startGooglePlay2(this.owner.getActivity(), this.packageName);
        } else {
            this.owner.startActivity(this.intent);
        }
    }
}
