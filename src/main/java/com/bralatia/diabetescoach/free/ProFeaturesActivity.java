/*
 * Shows the pro features tips dialog in an activity that has no layout of its own. The theme from
 * the shared settings is applied before the superclass onCreate so that it styles the window.
 */
package com.bralatia.diabetescoach.free;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.bralatia.diabetescoach.Settings;

import unnamed.ProFeaturesTipsDialogFragment;

public class ProFeaturesActivity
		extends FragmentActivity {
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		setTheme(Settings.getInstance2(this).getThemeId());
		super.onCreate(savedInstanceState);
		
		new ProFeaturesTipsDialogFragment().show(getSupportFragmentManager(),
				"pro_features");
	}
}
