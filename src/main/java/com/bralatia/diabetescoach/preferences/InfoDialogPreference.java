package com.bralatia.diabetescoach.preferences;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;

import com.bralatia.base.preferences.AutoIconDialogPreference;

/**
 * {@link AutoIconDialogPreference} that by default has no negative button and formats the message as HTML.
 */
@SuppressWarnings("unused")
public class InfoDialogPreference extends AutoIconDialogPreference{
	public InfoDialogPreference(@NonNull Context context,@NonNull AttributeSet attrs){
		super(context, attrs);
		
		setNegativeButtonText(null);
		setDialogMessage(Html.fromHtml(getDialogMessage().toString()));
	}
}
