/*
 * An app widget that shows a current blood sugar prognosis. buildRemoteViews finds the latest
 * diary blood sugar entry. If that entry is within a day, it computes a Reading from loaded
 * activity impacts. When the level is falling early it shows the formatted level; otherwise it
 * compares the level ± slope against the target bounds and shows good, low, high or "?". onUpdate
 * and updateAllWidgets both push the same views to their widget ids, and tapping a widget opens
 * MainActivity.
 */
package com.bralatia.diabetescoach.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import unnamed.ActivityImpact;
import unnamed.BloodSugarClassifier;
import unnamed.DataProvider;
import unnamed.FormatFlag;
import unnamed.InsulinCurveCalculator;
import unnamed.Reading;

public class PrognosisNowAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Update all app widgets this provider is responsible for.
	 *
	 * @param context The application's context.
	 * @param appWidgetManager The {@link android.appwidget.AppWidgetManager} containing provider's widgets.
	 * @param appWidgetIds The array of widget IDs to be updated.
	 * @see android.appwidget.AppWidgetProvider
	 */
	@Override
	public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
		// The views are built once and shared by every id in the batch.
		Log.i("PrognosisNowAppWidgetP.", "onUpdate( " + Arrays.toString(appWidgetIds) + " )");
		RemoteViews remoteViews = buildRemoteViews(context);
		for (int id: appWidgetIds)
			appWidgetManager.updateAppWidget(id, remoteViews);
	}

	/**
	 * A null context only logs, KitKat Watch is skipped, and views are built only when at least
	 * one widget exists.
	 */
	public static void updateAllWidgets(@Nullable Context context) {
		if (context == null)
			Log.e("PrognosisNowAppWidgetP.", "updateRemoteViews() Got a null context");
		else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH)
			Log.w("PrognosisNowAppWidgetP.", "updateRemoteViews() No app widgets on kitkat watch");
		else {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, PrognosisNowAppWidgetProvider.class));
			if (widgetIds.length > 0)
				manager.updateAppWidget(widgetIds, buildRemoteViews(context));
		}
	}

	@NonNull
	public static RemoteViews buildRemoteViews(@NonNull Context context) {
		long now = System.currentTimeMillis();

		// Check if latest measurement is older then 24 hours
		Cursor cursor = context.getContentResolver().query(
				Diary.CONTENT_URI,  Diary.idTimeColumns, "bloodsugar NOT NULL", null, "time DESC LIMIT 1");
		// Column 1 holds the time. With no row it is -1, so the age test below fails and "?" is
		// shown.
		long latestMeasureTime = cursor == null ? -1 : cursor.moveToFirst() ? cursor.getLong(1) : -1;
		if (cursor != null)
			cursor.close();

		// Prepare strings
		CharSequence prognosisNowText;
		int color;
		int iconResId;
		DataProvider provider= new DataProvider(context);
		Long2IntAVLTreeMap bloodsugarMap = new Long2IntAVLTreeMap();
		// bloodsugarMap is passed empty here, then handed with the returned impacts to
		// calculateStatusFromMaps at the single instant now.
		Long2ReferenceAVLTreeMap<List<ActivityImpact>> impactMap = ActivityImpact.loadImpacts(context, now, now, -1L, bloodsugarMap, provider);
		// The absolute value also accepts entries stamped slightly in the future.
		if (Math.abs(now - latestMeasureTime) < DateUtils.DAY_IN_MILLIS) {
			Reading reading = InsulinCurveCalculator.calculateStatusFromMaps(now, bloodsugarMap, impactMap, provider);

			boolean falling = reading.isFallingEarly();
			if (falling) {
				// When falling early, the exact level is shown, colored by the ketone rules from
				// the formatter's cache.
				int level = Math.round(reading.getClampedLevel());

				ExtUnitFormat formatter = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));
				prognosisNowText = Html.fromHtml(formatter.formatIntDefault(level));
				color = Settings.getBloodsugarTextColorRes(formatter.obtainCache(context).getKetoneRules(), level);
				iconResId = BackgroundService.getBloodsugarIconRes(context, level);
			}
			else {
				// The slope serves as an uncertainty band: level 120 with slope 30 gives low 90
				// and high 150.
				float high = reading.getClampedLevel() + reading.getSlope();
				float low = reading.getClampedLevel() - reading.getSlope();
				BloodSugarClassifier prefs = new BloodSugarClassifier(context);
				boolean unreliable;
				// With targets 80/140 and limits 70/180, level 120 with slope 30 stays within
				// 70..180 and shows "good"; slope 60 drops low to 60 and shows "?".
				if (reading.getClampedLevel() > prefs.lowerTarget && reading.getClampedLevel() < prefs.upperTarget) { // Considerably within bounds
					unreliable = low < prefs.lowerLimit || high > prefs.upperLimit;
					prognosisNowText = unreliable ? "?" : context.getString(R.string.good);
				} else if (reading.getClampedLevel() < prefs.lowerTarget) { // Probably hypo
					unreliable = high > prefs.upperTarget;
					prognosisNowText = unreliable ? "?" : context.getString(R.string.low);
				} else { // Probably hyper
					unreliable = low < prefs.lowerTarget;
					prognosisNowText = unreliable ? "?" : context.getString(R.string.high);
				}

				// The level still sets color and icon unless the result is unreliable, which
				// forces grey and the unknown icon.
				int level = Math.round(reading.getClampedLevel()); // Display even if prediction is unreliable
				color = unreliable ? android.R.color.secondary_text_light : Settings.getBloodsugarTextColorRes(prefs, level);
				iconResId = unreliable ? R.drawable.ic_blood_unknown_light : BackgroundService.getBloodsugarIconRes(context, level);
				Log.i("PrognosisNowAppWidgetP.", "setupRemoteViews() Is unreliable? " + unreliable);
			}
		} else {
			Log.i("PrognosisNowAppWidgetP.", "setupRemoteViews() Last measurement more then 24 hours ago");
			prognosisNowText = "?";
			color = android.R.color.secondary_text_light;
			iconResId = R.drawable.ic_blood_unknown_light;
		}

		// Apply strings
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_prognosis_now);
		view.setCharSequence(R.id.prognosisNow, "setText", prognosisNowText);
		// color holds a color resource id, resolved to a value here.
		view.setTextColor(R.id.prognosisNow, context.getResources().getColor(color));
		view.setImageViewResource(android.R.id.icon, iconResId);

		// Open the main activity when tapping the widget
		Intent intent = new Intent(context, MainActivity.class);
		// Request code 0 and no flags, so every build yields a matching PendingIntent for the same
		// intent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
		view.setOnClickPendingIntent(android.R.id.content, pending);

		return view;
	}
}
