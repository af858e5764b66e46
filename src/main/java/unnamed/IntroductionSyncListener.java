/*
 * Dialog click handler that turns Drive sync on in the settings and, when the context can supply a
 * connector, starts a connection.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.diabetescoach.Settings;

class IntroductionSyncListener implements DialogInterface.OnClickListener {

	final IntroductionFragment fragment;
	final Context context;

	IntroductionSyncListener(IntroductionFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs for any button, since which is never checked.
		Settings.getInstance2(this.context).setDriveSyncEnabled(true);
		if (this.context instanceof ConnectorProvider)
			((ConnectorProvider) this.context).getConnector().connect(0);
	}

}
