/*
 * Handles the +1 button click by launching the intent the button supplies, for a result with
 * request code 0; a null intent is ignored.
 */
package unnamed;

import android.content.Intent;

import com.bralatia.diabetescoach.activities.AboutActivity;
import com.google.android.gms.plus.PlusOneButton.OnPlusOneClickListener;

public class PlusOneResultListener implements OnPlusOneClickListener {
    final AboutActivity activity;

    public PlusOneResultListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlusOneClick(Intent intent) {
        if (intent != null)
            activity.startActivityForResult(intent, 0);
    }
}
