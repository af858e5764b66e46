/*
 * Reacts to system UI visibility changes by storing the new flags in the host, telling its
 * listener whether bit 0x100 is clear and whether the UI counts as hidden or shown, and on
 * KITKAT_WATCH and later asking for insets again when bit 0x100 flipped.
 */
package unnamed;

import android.os.Build;
import android.view.View;

class SystemUiVisibilityWatcher implements View.OnSystemUiVisibilityChangeListener {
	final NestedScrollParentBase host;

	SystemUiVisibilityWatcher(NestedScrollParentBase host) {
		this.host = host;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// XOR with the stored value gives the changed bits; e.g. 0x104 followed by 0x004 yields
		// 0x100.
		final int diff = host.scrollState ^ visibility;
		host.scrollState = visibility;
		// Both flags are false below JELLY_BEAN, so older devices always report visible and shown.
		final boolean isNavHidden = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (visibility & 4) == 0;
		final boolean isFullscreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (visibility & 0x100) != 0;
		if(host.listener != null) {
			host.listener.setSystemUiVisible(!isFullscreen);
			// Hidden is reported only when bits 4 and 0x100 are both set.
			if (!isNavHidden && isFullscreen) {
				host.listener.onSystemUiHidden();
			} else {
				host.listener.onSystemUiShown();
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			if ((diff & 0x100) != 0) {
				// Insets are requested only while a listener is attached.
				if (host.listener != null) {
					host.host.requestApplyInsets();
				}
			}
		}
	}
}
