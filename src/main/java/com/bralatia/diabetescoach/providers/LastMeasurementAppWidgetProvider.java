/*
 * Fills the home-screen widget with the newest diary blood sugar entry. It shows the formatted
 * value, a color and icon for that value, and the reading time. Both onUpdate and the static
 * updateWidgets call buildRemoteViews. That method queries the diary content provider once and
 * returns one RemoteViews. Tapping the widget opens MainActivity.
 */
package com.bralatia.diabetescoach.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.EnumSet;

import unnamed.FormatFlag;

public class LastMeasurementAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Update all app widgets this provider is responsible for.
	 *
	 * @param context The application's context
	 * @param appWidgetManager The {@link android.appwidget.AppWidgetManager} containing provider's widgets
	 * @param appWidgetIds The array of widget IDs to be updated
	 * @see android.appwidget.AppWidgetProvider
	 */
	@Override
	public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
		Log.i("PrognosisNowAppWidgetP.", "onUpdate( " + Arrays.toString(appWidgetIds) + " )");
		// One RemoteViews is built and reused for every id, so the provider is queried once per
		// update rather than once per widget.
		RemoteViews remoteViews = buildRemoteViews(context);
		for (int id: appWidgetIds)
			appWidgetManager.updateAppWidget(id, remoteViews);
	}

	/**
	 * Refreshes every widget bound to this provider by its ComponentName, so callers do not need
	 * widget ids.
	 */
	public static void updateWidgets(@NonNull Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = buildRemoteViews(context);
		manager.updateAppWidget(new ComponentName(context, LastMeasurementAppWidgetProvider.class), views);
	}

	@NonNull
	public static RemoteViews buildRemoteViews(@NonNull Context context) {
		// The filter skips rows without a blood sugar value. Appending LIMIT 1 to the descending
		// time sort returns only the latest reading.
		Cursor cursor = context.getContentResolver().query(
				Diary.CONTENT_URI, Diary.bloodsugarColumns, "bloodsugar NOT NULL", null, "time DESC LIMIT 1");
		long time;
		int bloodSugar;
		CharSequence mgdl;
		int color;
		CharSequence timeText;
		int mgdlIcon;
		if (cursor != null && cursor.moveToFirst()) {
			// Time and value are read from positions 1 and 2 of Diary.bloodsugarColumns. The
			// cursor is closed right after this, before formatting.
			time = cursor.getLong(1);
			bloodSugar = cursor.getInt(2);
			cursor.close();

			// The value is formatted with HTML tags and then parsed into a Spanned, so the widget
			// text keeps its styling.
			ExtUnitFormat formatter = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));
			String formatted = formatter.formatIntDefault(bloodSugar);
			Spanned spanned = Html.fromHtml(formatted);
			// Returns a color resource id, not a color. It is resolved with getColor when set on
			// the view.
			color = Settings.getBloodsugarTextColorRes(formatter.obtainCache(context).getKetoneRules(), bloodSugar);
			// formatSameDayTime shows only the time for readings from today, and the date for
			// older ones.
			timeText = DateUtils.formatSameDayTime(time, System.currentTimeMillis(), DateFormat.MEDIUM, DateFormat.MEDIUM);
			mgdlIcon = BackgroundService.getBloodsugarIconRes(context, bloodSugar);
			mgdl = spanned;
		}
		else {
			// A null cursor or an empty result both fall through to the placeholder dash, a
			// neutral color and the unknown icon.
			if (cursor != null)
				cursor.close();
			mgdl = "–";
			color = android.R.color.secondary_text_light;
			timeText = "";
			mgdlIcon = R.drawable.ic_blood_unknown_light;
		}
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_last_measurement);
		view.setCharSequence(R.id.lastMeasurement, "setText", mgdl);
		view.setTextColor(R.id.lastMeasurement, context.getResources().getColor(color));
		view.setImageViewResource(android.R.id.icon, mgdlIcon);

		view.setCharSequence(R.id.lastMeasurementTime, "setText", timeText);

		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 and flags 0 mean every update reuses the same PendingIntent for
		// MainActivity.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		view.setOnClickPendingIntent(android.R.id.content, pending);

		return view;
	}
}
