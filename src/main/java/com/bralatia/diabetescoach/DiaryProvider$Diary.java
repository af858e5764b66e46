package com.bralatia.diabetescoach;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.DiaryEntry2;
import unnamed.DiaryQueries;
import unnamed.DiaryStatistics;

public final class DiaryProvider$Diary {

  public static final String[] allColumns = {"_id" /* 0 */,
      "time" /* 1 */, "bloodsugar" /* 2 */, "ketones" /* 3 */,
      "bolus" /* 4 */, "bolus_type" /* 5 */,
      "correction" /* 6 */, "correction_type" /* 7 */,
      "basal" /* 8 */, "basal_type" /* 9 */,
      "pump_insulin" /* 10 */, "pump_insulin_correction" /* 11 */,
      "pump_insulin_type" /* 12 */,
      "(IFNULL(carbohydrates_high_gi,0)+IFNULL(carbohydrates_medium_gi,0)+IFNULL(carbohydrates_low_gi,0)) AS carbohydrates" /* 13 */,
      "carbohydrates_high_gi" /* 14 */, "carbohydrates_medium_gi" /* 15 */,
      "carbohydrates_low_gi" /* 16 */, "sports" /* 17 */,
      "sports_duration" /* 18 */, "symptoms" /* 19 */,
      "pump_delay" /* 20 */,
      "pump_delayed_percentage" /* 21 */,
      "pump_temp_basis_rate_change" /* 22 */, "pump_temp_basis_rate_change_minutes" /* 23 */,
      "pump_temp_basis_rate_change_type" /* 24 */, "actions" /* 25 */,
      "weight" /* 26 */, "blood_pressure_sys" /* 27 */,
      "blood_pressure_dia" /* 28 */, "pulse" /* 29 */,
      "comment" /* 30 */, "strftime('%s',last_modified)*1000" /* 31 */,
      "measure_tag" /* 32 */, "medicaments" /* 33 */,
      "revision" /* 34 */};

  public static final String[] idColumns = {"_id"};

  public static final String[] idTimeColumns = {"_id", "time"};

  public static final String[] revisionColumns = {"revision"};

  public static final String[] pumpTempColumns = {"_id", "time", "pump_temp_basis_rate_change",
      "pump_temp_basis_rate_change_minutes", "pump_temp_basis_rate_change_type"};

  public static final String[] bloodsugarColumns = {"_id", "time",
      "bloodsugar"};

  public static final String[] ketonesColumns = {"_id", "time",
      "ketones"};

  public static final String[] basalColumns = {"_id", "time",
      "basal"};

  public static final String[] pulseColumns = {"_id", "time",
      "pulse"};

  public static final String[] weightColumns = {"_id", "time",
      "weight"};

  public static final String[] bloodPressureColumns = {"_id", "time",
      "blood_pressure_sys", "blood_pressure_dia"};

  public static final String[] medicamentsColumns = {"_id", "time",
      "medicaments"};

  public static final String[] summaryColumns = {"_id" /* 0 */,
      "time" /* 1 */, "bloodsugar" /* 2 */, "ketones" /* 3 */,
      "bolus" /* 4 */, "bolus_type" /* 5 */,
      "correction" /* 6 */, "correction_type" /* 7 */,
      "basal" /* 8 */, "basal_type" /* 9 */,
      "pump_insulin" /* 10 */, "pump_insulin_correction" /* 11 */,
      "pump_insulin_type" /* 12 */,
      "(IFNULL(carbohydrates_high_gi,0)+IFNULL(carbohydrates_medium_gi,0)+IFNULL(carbohydrates_low_gi,0)) AS carbohydrates" /* 13 */,
      "carbohydrates_high_gi" /* 14 */, "carbohydrates_medium_gi" /* 15 */,
      "carbohydrates_low_gi" /* 16 */, "sports" /* 17 */,
      "sports_duration" /* 18 */, "symptoms" /* 19 */,
      "pump_delay" /* 20 */,
      "pump_delayed_percentage" /* 21 */,
      "pump_temp_basis_rate_change" /* 22 */, "pump_temp_basis_rate_change_minutes" /* 23 */,
      "pump_temp_basis_rate_change_type" /* 24 */};

  public static final Uri CONTENT_URI = Uri
      .parse("content://com.example.diabetescoach.free.diary_provider/diary");

  @SuppressLint("SimpleDateFormat")
  public static final SimpleDateFormat isoFormat = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

  public static int countReadings(final @NonNull Context context, final long fromTime,
                                  final long toTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "bloodsugar NOT NULL AND time>=? AND time<=?";
    final String[] whereArgs = new String[]{Long.toString(fromTime), Long.toString(toTime)};
    final Cursor c = resolver
        .query(CONTENT_URI, new String[]{"COUNT(*)"}, where, whereArgs, null);
    if (c == null) {
      return 0;
    } else if (!c.moveToFirst()) {
      c.close();
      return 0;
    } else {
      final int result = c.getInt(0);
      c.close();
      return result;
    }
  }

  public static int countDays(final @NonNull Context context, final long fromTime,
                              final long toTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time>=? AND time<? AND (bloodsugar NOT NULL)";
    final String[] whereArgs = new String[]{Long.toString(fromTime), Long.toString(toTime)};
    final Cursor c = resolver
        .query(CONTENT_URI, summaryColumns, where, whereArgs, "time ASC");
    int count = 0;
    if (c != null) {
      int lastDay = -1;

      final Calendar cal = Calendar.getInstance();
      while (c.moveToNext()) {
        final long time = c.getLong(1);
        cal.setTimeInMillis(time);
        final int day = cal.get(Calendar.DAY_OF_YEAR);
        if (day != lastDay) {
          count++;
          lastDay = day;
        }
      }
      c.close();
    }
    return count;
  }

  public static boolean hasEntries(final @NonNull Context context) {
    return DiaryQueries.hasWeightEntries(context, CONTENT_URI);
  }

  public static float getValue(final @NonNull Context context, final long fromTime) {
    return getLatestValue(context, fromTime, 0f);
  }

  public static float getLatestValue(final @NonNull Context context, final long fromTime,
                                     final float defaultValue) {
    return DiaryQueries
        .getWeightSince(context, CONTENT_URI, System.currentTimeMillis(), defaultValue);
  }

  public static long findIdByTime(final @NonNull Context context, final long time) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time=?";
    final String[] whereArgs = new String[]{Long.toString(time)};
    final Cursor c = resolver.query(CONTENT_URI, idTimeColumns, where, whereArgs, null);
    long result = -1L;
    if (c == null) {
      result = -1L;
    } else if (!c.moveToFirst()) {
      result = -1L;
      c.close();
    } else {
      result = c.getLong(0);
      c.close();
    }

    return result;
  }

  @Nullable
  public static DiaryEntry findEntryByTime(final @NonNull Context context, final long time) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time=?";
    final String[] whereArgs = new String[]{Long.toString(time)};
    final Cursor c = resolver.query(CONTENT_URI, allColumns, where, whereArgs, null);
    DiaryEntry result = null;
    if (c != null) {
      if (!c.moveToFirst()) {
        c.close();
      } else {
        result = DiaryEntry.fromCursor2(c);
        c.close();
      }
    }

    return result;
  }

  @Nullable
  public static DiaryEntry2 findPumpTempChangeBefore(final @NonNull Context context,
                                                     final long fromTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where =
        "pump_temp_basis_rate_change_type NOT NULL AND time<=?";
    final String[] whereArgs = new String[]{Long.toString(fromTime)};
    final Cursor c = resolver
        .query(CONTENT_URI, summaryColumns, where, whereArgs, null);
    DiaryEntry2 result = null;
    if (c != null) {
      if (!c.moveToFirst()) {
        c.close();
      } else {
        result = DiaryEntry2.fromCursor(c);
        c.close();
      }
    }

    return result;
  }

  @Nullable
  public static DiaryEntry2 findPumpTempChangeAfter(final @NonNull Context context,
                                                    final long fromTime) {
    final ContentResolver resolver = context.getContentResolver();
    final String where =
        "pump_temp_basis_rate_change_type NOT NULL AND time>=?";
    final String[] whereArgs = new String[]{Long.toString(fromTime + 1)};
    final Cursor c = resolver.query(CONTENT_URI, summaryColumns, where, whereArgs, null);
    DiaryEntry2 result = null;
    if (c != null) {
      if (!c.moveToFirst()) {
        c.close();
      } else {
        result = DiaryEntry2.fromCursor(c);
        c.close();
      }
    }

    return result;
  }

  @NonNull
  public static DiaryStatistics getStatistics(final @NonNull Context context) {
    final ContentResolver resolver = context.getContentResolver();
    final String[] columns = new String[]{"COUNT(*)", "COUNT(bloodsugar)",
        "MIN(time)", "MAX(time)"};
    final Cursor cursor = resolver.query(CONTENT_URI, columns, null, null, null);
    DiaryStatistics result;
    if (cursor == null || !cursor.moveToFirst()) {
      result = DiaryStatistics.empty();
    } else {
      result = new DiaryStatistics(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
          cursor.getLong(3));
      cursor.close();
    }
    return result;
  }

  public static boolean isEmpty(final @NonNull Context context) {
    return countAll(context) == 0;
  }

  public static long countAll(final @NonNull Context context) {
    final ContentResolver resolver = context.getContentResolver();
    final Cursor cursor = resolver.query(CONTENT_URI, new String[]{"COUNT(*)"}, null, null,
        null);
    long result;
    if (cursor == null) {
      result = 0;
    } else {
      result = cursor.moveToFirst() ? cursor.getLong(0) : 0;
      cursor.close();
    }
    return result;
  }

  public static long countInRange(final @NonNull Context context, final long start,
                                  final long end) {
    final ContentResolver resolver = context.getContentResolver();
    final String where = "time>=? AND time<=?";
    final String[] whereArgs = new String[]{Long.toString(start), Long.toString(end)};
    final Cursor cursor = resolver
        .query(CONTENT_URI, new String[]{"COUNT(*)"}, where, whereArgs, null);
    long result;
    if (cursor == null) {
      result = 0;
    } else {
      result = cursor.moveToFirst() ? cursor.getLong(0) : 0;
      cursor.close();
    }
    return result;
  }
}
