package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Static helpers used all over the app: dialogs, view visibility, dates, colors, strings.
 */
public final class BaseUtils {
	private static final String TAG = "BaseUtils";

	private BaseUtils() {
	}

	// ---- dialogs

	@NonNull
	public static AlertDialog.Builder createDialogBuilder(@NonNull Context context) {
		return new AlertDialog.Builder(context);
	}

	// ---- views

	public static void hideView(@Nullable View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as hideView.
	 */
	public static void setViewGone(@Nullable View view) {
		hideView(view);
	}

	public static void showView(@Nullable View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as showView.
	 */
	public static void showView2(@Nullable View view) {
		showView(view);
	}

	public static void setViewVisible(@Nullable View view, boolean visible) {
		if (visible) {
			showView(view);
		} else {
			hideView(view);
		}
	}

	/**
	 * Shows the hint as a toast, once: a hint already shown is not shown again.
	 */
	public static void showHint(@NonNull Context context, @NonNull Hint hint, Object... formatArgs) {
		Settings2 settings = Settings2.getInstance(context);
		// The toast is shown before the hint is marked. A hint marked as shown never shows again.
		if (!settings.wasHintShown2(hint)) {
			Toast.makeText(context, context.getString(hint.messageId, formatArgs), Toast.LENGTH_LONG).show();
			settings.setHintShown(hint, true);
		}
	}

	// ---- arrays, strings

	@NonNull
	public static <T> T[] concatArrays(@NonNull T[] first, @NonNull T[] second) {
		// copyOf keeps the runtime type of first. Elements of second that do not fit it make
		// arraycopy throw ArrayStoreException.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	@Nullable
	public static String[] splitString(@Nullable String text, @NonNull String regex) {
		if (text == null) {
			return null;
		}
		// regex is a regular expression, so "." or "|" must be escaped. Trailing empty strings are
		// dropped.
		return text.split(regex);
	}

	@Nullable
	public static String capitalize(@Nullable String text) {
		// Null and empty text come back unchanged.
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		// Only the first char is uppercased, using the default locale.
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	// ---- colors

	public static int scaleColorAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		// The alpha is clamped to 0 to 255. Example: alpha 0x80 with factor 0.5 gives 0x40. RGB
		// stays as it is.
		return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00ffffff);
	}

	/** The color as six hex digits RRGGBB, without '#'. */
	@NonNull
	public static String toHexColor(int color) {
		// Alpha is masked off: 0xFF3399CC gives "3399CC".
		return String.format(Locale.US, "%06X", color & 0x00ffffff);
	}

	/** Appends the text in a font tag of the given color. */
	public static void appendColored(@NonNull StringBuilder builder, @Nullable CharSequence text, int color) {
		builder.append("<font color=\"#").append(toHexColor(color)).append("\">")
				.append(text).append("</font>");
	}

	/** Resolves a theme attribute to a color state list; null if the theme has none. */
	@Nullable
	public static ColorStateList resolveColorStateList(@NonNull Context context, int attr) {
		// The TypedArray is recycled on every path, also when getColorStateList throws.
		TypedArray a = context.obtainStyledAttributes(new int[] {attr});
		try {
			return a.getColorStateList(0);
		} finally {
			a.recycle();
		}
	}

	// ---- math

	public static float exp(float x) {
		return (float) Math.exp(x);
	}

	/** The curve e^x, used for the gaussian weights. */
	public static float exponentialCurve(float x) {
		return (float) Math.exp(x);
	}

	// ---- dates

	@NonNull
	public static Calendar midnightCalendar(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Midnight in the default time zone.
		truncateToDay(calendar);
		return calendar;
	}

	/** Sets the calendar to the start of its day and returns that time. */
	public static long truncateToDay(@NonNull Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long startOfDayMillis(@NonNull Calendar calendar, long time) {
		calendar.setTimeInMillis(time);
		return truncateToDay(calendar);
	}

	public static long startOfNextDayMillis(@NonNull Calendar calendar, long time) {
		startOfDayMillis(calendar, time);
		// Adding a calendar day instead of 24 hours keeps days with a clock shift correct. It also
		// rolls over the year.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return calendar.getTimeInMillis();
	}

	public static long startOfDay(long time) {
		return startOfDayMillis(Calendar.getInstance(), time);
	}

	public static long startOfNextDay(long time) {
		return startOfNextDayMillis(Calendar.getInstance(), time);
	}

	public static long startOfToday() {
		return startOfDay(System.currentTimeMillis());
	}

	public static long startOfYear() {
		Calendar calendar = Calendar.getInstance();
		truncateToDay(calendar);
		// Truncated to the day first, so the result is midnight of January 1.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		return calendar.getTimeInMillis();
	}

	/** Whether the time lies on today. */
	public static boolean isSameDay(long time) {
		long today = startOfToday();
		// Half-open range: the next day's midnight is not today.
		return time >= today && time < startOfNextDay(today);
	}

	/** Whether the time lies on yesterday. */
	public static boolean isYesterday(long time) {
		Calendar calendar = Calendar.getInstance();
		long today = truncateToDay(calendar);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return time >= calendar.getTimeInMillis() && time < today;
	}

	/** The date rounded up to the next full minute (unchanged when already on one). */
	@NonNull
	public static Date roundDateUpToMinute(@NonNull Date date) {
		long time = date.getTime();
		// Example: 12:34:15.500 becomes 12:35:00.000. Exact minutes return the same Date object.
		long rest = time % DateUtils.MINUTE_IN_MILLIS;
		return rest == 0 ? date : new Date(time - rest + DateUtils.MINUTE_IN_MILLIS);
	}

	// ---- cursors

	/** Whether the cursor has rows; moves it to the first one. Closes an empty cursor when the flags say so. */
	public static boolean isCursorUsable(@Nullable Cursor cursor, @NonNull EnumSet<CursorFlag> flags) {
		// A closed cursor counts as unusable and is not touched.
		if (cursor == null || cursor.isClosed()) {
			return false;
		}
		if (cursor.moveToFirst()) {
			return true;
		}
		// An empty cursor is closed only when flags hold all of CURSOR_FLAG.CLOSE_FLAGS.
		closeCursorIfFlagged(cursor, flags);
		return false;
	}

	public static void closeCursorIfFlagged(@Nullable Cursor cursor, @NonNull EnumSet<CursorFlag> flags) {
		if (cursor != null && flags.containsAll(CursorFlag.CLOSE_FLAGS)) {
			cursor.close();
		}
	}

	// ---- classes

	/** Creates an instance of the class named by the string resource; null if that fails. */
	@Nullable
	public static Object newInstanceFromResource(@NonNull Context context, int classNameResId) {
		String className = context.getString(classNameResId);
		try {
			// Needs a public no-argument constructor. Any failure is logged and gives null.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "newInstanceFromResource() cannot create " + className + ": " + e);
			return null;
		}
	}

	// ---- Play Store

	/**
	 * Opens the Play Store page of the package (the market app, or the web page when there is none).
	 * @return whether a page could be opened
	 */
	public static boolean startGooglePlay2(@NonNull Context context, @NonNull String packageName) {
		if (startView(context, "market://details?id=" + packageName)) {
			return true;
		}
		// The web page is only tried when no app handles market links.
		return startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
	}

	private static boolean startView(@NonNull Context context, @NonNull String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Asks the user to rate the app when the launch counts and days stored in the settings say it is due.
	 */
	public static void showRateAppIfEligible(@NonNull final Activity activity, @NonNull final String packageName) {
		final Settings2 settings = Settings2.getInstance(activity);
		RateDialogState state = settings.getRateState();
		if (!state.isRateDialogDue()) {
			return;
		}
		createDialogBuilder(activity)
				.setTitle(R.string.title_rate_app)
				.setMessage(R.string.message_rate_app)
				.setPositiveButton(R.string.action_rate_app_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marked before opening the store, so the dialog stays off even when no
						// page can be opened.
						settings.setDontShowRateDialog(true);
						startGooglePlay2(activity, packageName);
					}
				})
				.setNeutralButton(R.string.action_rate_app_remind_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Postponing is left to the settings, which decide when the dialog is due
						// again.
						settings.markRateLater();
					}
				})
				.setNegativeButton(R.string.action_rate_app_do_not_show_again, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						settings.setDontShowRateDialog(true);
					}
				})
				.show();
	}
}
