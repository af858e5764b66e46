/*
 * Shows one settings dialog, chosen by the "dialog_type" intent extra, and finishes once that
 * dialog reports back. onStart attaches the matching fragment under a tag unless one is already
 * attached. Through the ExportDialogListener callbacks, progress updates the summary text, a reset
 * finishes with RESULT_OK and a dismissal finishes with RESULT_CANCELED.
 */
package com.bralatia.diabetescoach.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import java.text.NumberFormat;

import unnamed.ExportDialogFragment;
import unnamed.ExportDialogListener;

public class SettingsDialogActivity extends FragmentActivity implements ExportDialogListener {

	@Nullable
	protected TextView summaryView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_dialog_activity);

		// The layout may lack this id, which is why the callbacks null-check it.
		summaryView = (TextView) findViewById(android.R.id.summary);
	}

	@Override
	public void onProgress(float progress) {
		if(summaryView != null) {
			// The percent format multiplies by 100, so a progress of 0.5f shows as "50%" in an
			// English locale.
			summaryView.setText(getString(R.string.please_wait_percentage, NumberFormat.getPercentInstance().format(progress)));
		}
	}

	@Override
	public void onDismissed() {
		setResult(RESULT_CANCELED);
		supportFinishAfterTransition();
	}

	@Override
	public void onReset() {
		setResult(RESULT_OK);
		supportFinishAfterTransition();
	}

	@Override
	public void onAction(int itemId) {
		// ignore
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = getIntent();
		// onStart runs again after returning to the activity or after recreation, when the
		// fragment manager has restored the dialog, so this check keeps a second copy from being
		// shown.
		if (intent != null && !isDialogShown()) {
			// With no extra, type 3, the browser dialog, is used.
			int dialogType = intent.getIntExtra("dialog_type", 3);
			switch (dialogType) {
				case 0:
					ExportDialogFragment.exportToFilesDialog(this).setListener(this).show(getSupportFragmentManager(), "export");
					break;
				case 1:
					ExportDialogFragment.exportToDocumentsDialog(this).setListener(this).show(getSupportFragmentManager(), "export");
					break;
				case 2:
					ExportDialogFragment.sharePerMailDialog(this).setListener(this).show(getSupportFragmentManager(), "share_per_mail");
					break;
				case 3:
					ExportDialogFragment.showInBrowserDialog(this).setListener(this).show(getSupportFragmentManager(), "show_in_browser");
					break;
				case 4:
					ExportDialogFragment.clearDatabaseDialog((Context) this).setListener(this).show(getSupportFragmentManager(), "delete");
					break;
				case 5:
					ExportDialogFragment.importDialog(this, intent.getStringExtra("file_path")).setListener(this).show(getSupportFragmentManager(), "import");
					break;
				default:
					Log.e("SettingsDialogActivity", "onCreate() Unexpected dialog type: " + dialogType);
					// No result is set here, so the caller receives RESULT_CANCELED.
					supportFinishAfterTransition();
			}
		}
	}

	private boolean isDialogShown() {
		FragmentManager fm = getSupportFragmentManager();
		// These tags must match those passed to show() in onStart; cases 0 and 1 share "export".
		for (String tag : new String[]{"export", "share_per_mail", "show_in_browser", "delete", "import"}) {
			if (fm.findFragmentByTag(tag) != null) {
				return true;
			}
		}
		return false;
	}
}
