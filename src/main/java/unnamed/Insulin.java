/*
 * Keeps a static catalogue of insulin kinds, builds Insulin objects from a content provider, and
 * turns their timing figures into readable text. A static map keyed by id is filled once with
 * single insulins (ids 0–8) and premixed ones (ids from 100), and loadAll adds a localized
 * placeholder under -1 on its first call. Rows read through contentUri with the columns projection
 * become a MixedInsulin, given the shared map, when the type column is 5, and a plain Insulin
 * otherwise. All fields are final and set by one of four constructors. findCurvePoint picks the
 * tightest curve bound that still covers a given minute.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.free.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance describes one insulin's type code, its timing in minutes and an optional
 * amount-dependent curve, while the static members act as the registry that getById and
 * getNameById read.
 */
public class Insulin {
	protected final long id;
	/**
	 * Type codes 0–4 run from ultrashort to ultralong acting and 5 is premixed, as in getTypeName;
	 * -1 marks the empty placeholder, which isValid rejects.
	 */
	protected final int type;
	protected final int flags;

	@Nullable
	protected final String name;
	@Nullable
	protected final String shortName;
	@Nullable
	protected final String brands;

	/**
	 * These are minutes, as fed to describeTime. The premixed constructor copies them from its
	 * base, or leaves them 0 when there is no base.
	 */
	protected final int onset, maximum, duration;
	protected final int effectivityShape;

	/**
	 * Null when there is no amount-dependent curve, in which case curvePointAt returns null and
	 * hasRelativeCurve returns false.
	 */
	@Nullable
	protected final List<CurvePoint> amountDependencies;

	/**
	 * The order is fixed because the Cursor constructor reads by index, for example 9 for flags
	 * and 10 for the curve blob. Reordering or inserting entries shifts every read.
	 */
	public static final String[] columns = {
			BaseColumns._ID,
			"type",
			"name",
			"short_name",
			"brands",
			"onset",
			"maximum",
			"duration",
			"effectivity_shape",
			"flags",
			"amount_dependencies"
	};

	public static final Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/insulin");

	@NonNull
	public static Insulin getEmpty() {
		// With id -1 and type -1, isValid returns false. loadById falls back to this value when no
		// row is found.
		return new Insulin(-1, -1, 0, "", "", "", 0, 0, 0, 0);
	}

	@NonNull
	public static LongSparseArray<Insulin> loadAll(@NonNull Context context) {
		// the localized "none" entry is added once, after the built-in insulins
		if (insulins.indexOfKey(-1) < 0) {
			String none = context.getString(R.string.none);
			// Only the first caller's Context supplies this text, so a later locale change leaves
			// the entry as it was.
			insulins.put(-1, new Insulin(-1, -1, 0, none, none, "", 0, 0, 0, 0));
		}
		// The shared static map itself is returned, so any put or remove by a caller changes what
		// getById and getNameById see.
		return insulins;
	}

	public static final int PRE_MIXED_TYPE = 5;
	/**
	 * Premixed keys start here so they stay clear of the single insulins 0–8 in the table below.
	 */
	public static final int FIRST_COMPOSITE_BASE_ID = 100;

	public static final LongSparseArray<Insulin> insulins = new LongSparseArray<>(15);

	static {
		// Keys equal each insulin's own id. Insertion order does not affect lookups, because
		// LongSparseArray keeps its keys sorted.
		insulins.put(0, new Insulin(0, 0, 3, "Aspart", "Aspart", "<u>Novo Nordisk:</u> <i>NovoRapid\u00AE, NovoLog\u00AE</i>", 10, 60, 240, 3));
		insulins.put(1, new Insulin(1, 0, 3, "Lispro", "Lispro", "<u>Eli Lilly:</u> <i>Humalog\u00AE</i>,<br /><u>Berlin-Chemie:</u> <i>Liprolog\u00AE</i>", 15, 60, 210, 3));
		insulins.put(3, new Insulin(3, 0, 3, "Glulisine", "Glulisine", "<u>Sanofi:</u> <i>Apidra\u00AE</i>", 15, 60, 200, 3));
		insulins.put(4, new Insulin(4, 1, 3, "Regular insulin", "Regular", "<u>Novo Nordisk:</u> <i>Novolin\u00AE R, Actrapid\u00AE</i>,<br /><u>Eli Lilly:</u> <i>Humulin\u00AE R</i>,<br /><u>Sanofi:</u> <i>Insuman\u00AE Rapid, Insulin Human Winthrop\u00AE Rapid, Insuman\u00AE Infusat</i>,<br /><u>Berlin-Chemie:</u> <i>Berlinsulin\u00AE H Normal</i>,<br /><u>B. Braun Melsungen AG:</u> <i>Insulin B. Braun\u00AE Rapid</i>", 30, 180, 480, 0));
		insulins.put(2, new Insulin(2, 1, 2, "Velosulin\u00AE", "Velosulin", "<u>Novo Nordisk:</u> <i>Velosulin\u00AE</i>", 30, 120, 150, 0));
		insulins.put(5, new Insulin(5, 2, 1, "NPH (Neutral Protamine Hagedorn, Isophan)", "NPH", "<u>Novo Nordisk:</u> <i>Novolin\u00AE N, Insulatard\u00AE, Protaphane\u00AE</i>,<br /><u>Eli Lilly:</u> <i>Humulin\u00AE N</>,<br /><u>Sanofi:</u> <i>Insuman\u00AE Basal, Insulin Human Winthrop\u00AE Basal</i>,<br /><u>Berlin-Chemie:</u> <i>Berlinsulin\u00AE H Basal</i><br /><u>B. Braun Melsungen AG:</u> <i>Insulin B. Braun\u00AE Basal</i>", 90, 360, 780, 0));
		// Detemir and Glargine are the only single built-ins that carry curve points, and only
		// Detemir's are created as relative points.
		insulins.put(6, new Insulin(6, 3, 1, "Detemir", "Detemir", "<u>Novo Nordisk:</u> <i>Levemir\u00AE</i>", 60, 360, 1440, 2,
				CurvePoint.createRelative(.4f, 50, 300, 1200),
				CurvePoint.createRelative(.3f, 40, 240, 1020),
				CurvePoint.createRelative(.2f, 30, 180, 720)
		));
		insulins.put(7, new Insulin(7, 3, 1, "Glargine", "Glargine", "<u>Sanofi:</u> <i>Lantus\u00AE</i>", 30, 360, 1530, 1,
				CurvePoint.createAbsolute(12f, 50, 300, 1260),
				CurvePoint.createAbsolute(11f, 40, 240, 1140),
				CurvePoint.createAbsolute(10f, 30, 180, 1020),
				CurvePoint.createAbsolute(9f, 20, 120, 900),
				CurvePoint.createAbsolute(8f, 10, 60, 780)
		));
		insulins.put(8, new Insulin(8, 4, 1, "Degludec", "Degludec", "<u>Novo Nordisk:</u> <i>Tresiba\u00AE</i>", 60, 360, 2400, 1));

		// The single insulins are put first, so the map already holds them when each MixedInsulin
		// receives it.
		insulins.put(FIRST_COMPOSITE_BASE_ID, new MixedInsulin(FIRST_COMPOSITE_BASE_ID, 1, "Novolin\u00AE 70/30", "Novolin 70/30", "<u>Novo Nordisk:</u> <i>Novolin\u00AE 70/30, ReliOn/Novolin\u00AE 70/30, Actraphane\u00AE 30/70, Mixtard\u00AE 30, Penmix\u00AE 30, Novolin\u00AE 30R</i>", 70, 5, 30, 4, insulins));
		insulins.put(FIRST_COMPOSITE_BASE_ID + 1, new MixedInsulin(FIRST_COMPOSITE_BASE_ID + 1, 1, "NovoLog\u00AE 70/30", "NovoLog 70/30", "<u>Novo Nordisk:</u> <i>NovoLog\u00AE Mix 70/30 (FlexPen/PenFill), NovoMix 30</i>", 70, 7, 30, 0, insulins));
		insulins.put(FIRST_COMPOSITE_BASE_ID + 2, new MixedInsulin(FIRST_COMPOSITE_BASE_ID + 2, 1, "Humulin\u00AE 70/30", "Humulin 70/30", "<u>Eli Lilly:</u> <i>Humulin\u00AE 70/30 (Pen), Humulin\u00AE 3/7, Humulin\u00AE 30/70, Humulina\u00AE 30/70, Humulin\u00AE M3, Profil 30, Umuline\u00AE Profil 30, Humulin\u00AE Mix 30/70, Humulin\u00AE ReliOn 70/30, Huminsulin Profil III, Insuman\u00AE Comb 30, Insuhuman\u00AE Comb 30, Winthrop Comb 30,<br /><u>Berlin-Chemie:</u> <i>Berlinsulin\u00AE H 30/70</i>", 70, 5, 30, 4, insulins));
		insulins.put(FIRST_COMPOSITE_BASE_ID + 3, new MixedInsulin(FIRST_COMPOSITE_BASE_ID + 3, 1, "Humulin\u00AE 50/50", "Humulin 50/50", "<u>Eli Lilly:</u> <i>Humulin\u00AE 50/50 (Pen), Humulina\u00AE 50/50, Humuline\u00AE 50/50, Huminsulin\u00AE 50/50, Humulin M5, Insuman\u00AE Comb 50, Insuhuman\u00AE Comb 50, Winthrop\u00AE Comb 50</i>,<br /><u>Berlin-Chemie:</u> <i>Berlinsulin\u00AE H 50/50</i>", 50, 5, 50, 4, insulins));
		insulins.put(FIRST_COMPOSITE_BASE_ID + 4, new MixedInsulin(FIRST_COMPOSITE_BASE_ID + 4, 1, "Humalog\u00AE 75/25", "Humalog 75/25", "<u>Eli Lilly:</u> <i>Humalog\u00AE 75/25, Humalog\u00AE mix 25</i>", 75, 6, 25, 1, insulins));
		insulins.put(FIRST_COMPOSITE_BASE_ID + 5, new MixedInsulin(FIRST_COMPOSITE_BASE_ID + 5, 1, "Humalog\u00AE 50/50", "Humalog 50/50", "<u>Eli Lilly:</u> <i>Humalog\u00AE 50/50, Humalog\u00AE mix 50</i>", 50, 6, 50, 1, insulins));
		insulins.put(FIRST_COMPOSITE_BASE_ID + 6, new MixedInsulin(FIRST_COMPOSITE_BASE_ID + 6, 1, "Ryzodeg\u00AE", "Ryzodeg", "<u>Novo Nordisk:</u> <i>Ryzodeg\u00AE</i>", 70, 8, 30, 0, insulins));
	}

	@Nullable
	public static Insulin getById(@NonNull Context context, long id) {
		// Looks only in the static map, so an id that exists only in the provider yields null
		// here; loadById queries the provider instead.
		return insulins.get(id);
	}

	/**
	 * Premixed constructor: type is always PRE_MIXED_TYPE. Timing, shape and the curve list come
	 * from baseInsulin, and the curve list is the same list reference, not a copy. With a null
	 * base, timing and shape are 0 and there is no curve.
	 */
	protected Insulin(long id, int flags, @NonNull String name, @NonNull String shortName, @NonNull String brands, @Nullable Insulin baseInsulin) {
		this.id = id;
		this.type = PRE_MIXED_TYPE;
		this.flags = flags;
		this.name = name;
		this.shortName = shortName;
		this.brands = brands;

		if (baseInsulin == null) {
			onset = 0;
			maximum = 0;
			duration = 0;

			effectivityShape = 0;

			amountDependencies = null;
		} else {
			onset = baseInsulin.onset;
			maximum = baseInsulin.maximum;
			duration = baseInsulin.duration;

			effectivityShape = baseInsulin.effectivityShape;

			amountDependencies = baseInsulin.amountDependencies;
		}
	}

	protected Insulin(long id, int type, int flags, @NonNull String name, @NonNull String shortName, @NonNull String brands, int onset, int maximum, int duration, int effectivityShape) {
		// The cast passes a null array rather than a one-element array holding null, which is the
		// case the null check in the varargs constructor expects.
		this(id, type, flags, name, shortName, brands, onset, maximum, duration, effectivityShape, (CurvePoint[]) null);
	}

	protected Insulin(long id, int type, int flags, @NonNull String name, @NonNull String shortName, @NonNull String brands, int onset, int maximum, int duration, int effectivityShape, @Nullable CurvePoint... xxAmountDependencies) {
		this.id = id;
		this.type = type;
		this.flags = flags;
		this.name = name;
		this.shortName = shortName;
		this.brands = brands;

		this.onset = onset;
		this.maximum = maximum;
		this.duration = duration;

		this.effectivityShape = effectivityShape;

		// Arrays.asList wraps the varargs array directly, giving a fixed-size list backed by that
		// array.
		this.amountDependencies = xxAmountDependencies == null ? null : Arrays.asList(xxAmountDependencies);
	}

	/**
	 * The cursor must come from a query using the columns projection and already be positioned on
	 * a row. Flags sit at index 9, after effectivity_shape.
	 */
	protected Insulin(@NonNull Cursor insulinCursor) {
		this.id = insulinCursor.getLong(0);
		this.type = insulinCursor.getInt(1);
		this.flags = insulinCursor.getInt(9);
		this.name = insulinCursor.getString(2);
		this.shortName = insulinCursor.getString(3);
		this.brands = insulinCursor.getString(4);

		this.onset = insulinCursor.getInt(5);
		this.maximum = insulinCursor.getInt(6);
		this.duration = insulinCursor.getInt(7);

		this.effectivityShape = insulinCursor.getInt(8);

		this.amountDependencies = CurvePoint.fromBytes(insulinCursor.getBlob(10));
	}

	@Nullable
	public CurvePoint curvePointAt(float minutes, float decayFactor) {
		return findCurvePoint(minutes, decayFactor, amountDependencies);
	}

	@Nullable
	public static CurvePoint findCurvePoint(float minutes, float decayFactor, @Nullable List<CurvePoint> xxAmountDependencies) {
		CurvePoint bestAmountDependency = null;

		if (xxAmountDependencies != null)
			for (CurvePoint currentAmountDependency : xxAmountDependencies) {
				float currentValue = currentAmountDependency.valueAt(decayFactor);
				if ((bestAmountDependency == null || currentValue < bestAmountDependency.valueAt(decayFactor)) && minutes <= currentValue)
					bestAmountDependency = currentAmountDependency;
			}

		return bestAmountDependency;
	}

	public boolean hasRelativeCurve() {
		if (amountDependencies != null)
			for (CurvePoint curvePoint : amountDependencies)
				if (curvePoint.relative)
					return true;

		return false;
	}

	@NonNull
	public String describe(@NonNull Context context) {
		return context.getString(R.string.insulin_parameter_description, describeTime(context, onset), describeTime(context, maximum), describeTime(context, duration));
	}

	/**
	 * Rounds coarser the longer the span. For example, 10 becomes "~" plus 10 minutes (step 5), 40
	 * becomes "~" plus 45 minutes (step 15), and 780 becomes "~" plus 13 hours (step 60). Only
	 * 53–360 minutes use the hour-remainder branch.
	 */
	private static String describeTime(@NonNull Context context, int minutes) {
		String duration;

		if (minutes == 0)
			duration = context.getString(R.string.immediately);
		else if (minutes < 25)
			duration = "~" + formatDuration(context, minutes, 5);
		else if (minutes < 53)
			duration = "~" + formatDuration(context, minutes, 15);
		else if (minutes > 360)
			duration = "~" + formatDuration(context, minutes, 60);
		else {
			// Examples: 240 has remainder 0 and is shown exactly. 190 has remainder 10, giving ">
			// " plus 180 minutes. 170 has remainder 50, giving "< " plus 180. 200 has remainder 20
			// and falls to the 30-minute step, round(6.67) = 7, giving "~" plus 210.
			int minuteReminder = minutes % 60;
			if (minuteReminder == 0)
				duration = "~" + formatMillis(context, minutes);
			else if (minuteReminder < 20)
				duration = formatRoundedDuration(context, minutes, 60, "> ");
			else if (minuteReminder > 40)
				duration = formatRoundedDuration(context, minutes, 60, "< ");
			else
				duration = "~" + formatDuration(context, minutes, 30);
		}

		return duration;
	}

	private static String formatDuration(@NonNull Context context, int minutes, int roundTo) {
		return formatRoundedDuration(context, minutes, roundTo, null);
	}

	private static String formatRoundedDuration(@NonNull Context context, int minutes, int roundTo, @Nullable String notEqualsPrefix) {
		// Math.round rounds halves up. For example, 40/15 = 2.67 rounds to 3, giving 45 minutes.
		int minutesRounded = Math.round(((float) minutes) / roundTo);

		String resultTime;
		// A value that rounds to 0 without a prefix becomes "< " plus one step. For example, 2
		// minutes with step 5 gives round(0.4) = 0, shown as "< " plus 5 minutes.
		if (minutesRounded == 0 && TextUtils.isEmpty(notEqualsPrefix))
			resultTime = "< " + formatMillis(context, roundTo);
		else if (TextUtils.isEmpty(notEqualsPrefix))
			resultTime = formatMillis(context, minutesRounded * roundTo);
		else
			resultTime = notEqualsPrefix + formatMillis(context, minutesRounded * roundTo);
		return resultTime;
	}

	private static String formatMillis(@NonNull Context context, int minutes) {
		// Multiplying by the long MINUTE_IN_MILLIS makes the product a long, so large minute
		// counts do not overflow int.
		return DurationFormatter.formatDurationWithFlags(context, minutes * DateUtils.MINUTE_IN_MILLIS, 2);
	}

	public final float getRatioFactor() {
		// For a plain Insulin of type 5, getActiveFraction returns 1, so the factor is 1. Only
		// premixed insulins divide by the active fraction.
		return isPremixed() ? 1f / getActiveFraction() : 1f;
	}

	public float getActiveFraction() {
		// Types 2–4 count as fully inactive (0 active, 1 inactive), and every other type counts as
		// fully active.
		return isLongActing() ? 0 : 1;
	}

	public float getInactiveFraction() {
		return 1 - getActiveFraction();
	}

	public boolean isValid() {
		return id >= 0 && type != -1;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	private boolean isRegular() {
		// Matches by shortName, so any row, built-in or loaded, whose short name is "Regular" gets
		// the localized names below.
		return "Regular".equals(shortName);
	}

	public boolean isLongActing() {
		return type == 2 || type == 3 || type == 4;
	}

	public boolean isPremixed() {
		return type == PRE_MIXED_TYPE;
	}

	@Nullable
	public String getDisplayName(@NonNull Context context) {
		// Name and shortName come back raw unless isRegular matches, in which case localized
		// resources replace them.
		return isRegular() ? context.getString(R.string.insulin_regular) : name;
	}

	@Nullable
	public String getShortName(@NonNull Context context) {
		return isRegular() ? context.getString(R.string.insulin_regular_short) : shortName;
	}

	@Nullable
	public String getBrands() {
		return brands;
	}

	public int getFlags() {
		return flags;
	}

	public int getEffectivityShape() {
		return effectivityShape;
	}

	public int getOnset() {
		return onset;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getDuration() {
		return duration;
	}

	@Nullable
	public List<CurvePoint> getAmountDependencies() {
		return amountDependencies;
	}

	@NonNull
	public static Insulin loadById(@NonNull Context context, long id) {
		Cursor result = null;
		if (id < 0) {
			// The LIMIT clause rides in the sort argument, so the query returns one row: the
			// lowest type, then the lowest short_name.
			result = context.getContentResolver().query(contentUri, columns, null, null, "type ASC,short_name ASC LIMIT 1");
			id = (result != null && result.moveToFirst()) ? result.getLong(0) : -1;
		} else {
			result = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, id), columns, null, null, null);
			if (result == null || !result.moveToFirst())
				id = -1;
		}

		Insulin insulin;
		// The cursor is closed on both paths, whether or not a row was found.
		if (id != -1 && result != null) {
			insulin = Insulin.fromCursor(context, result);
			result.close();
		} else {
			if (result != null)
				result.close();

			insulin = Insulin.getEmpty();
		}

		return insulin;
	}

	@NonNull
	public static Insulin fromCursor(@NonNull Context context, @NonNull Cursor insulinCursor) {
		// Calling loadAll here also inserts the localized -1 entry into the shared map if it is
		// not there yet.
		return insulinCursor.getInt(1) == PRE_MIXED_TYPE ? new MixedInsulin(insulinCursor, Insulin.loadAll(context)) : new Insulin(insulinCursor);
	}

	@Nullable
	public static CharSequence getNameById(@NonNull Context context, long insulinId, @Nullable CharSequence defaultName) {
		Insulin insulinById = Insulin.getById(context, insulinId);
		// Returns the raw name field, so the Regular entry is not localized here, unlike
		// getDisplayName.
		return insulinById != null ? insulinById.name : defaultName;
	}

	@Nullable
	public static String getTypeName(@NonNull Context context, int type) {
		switch (type) {
			case 0:
				return context.getString(R.string.insulin_type_ultrashort_acting);

			case 1:
				return context.getString(R.string.insulin_type_short_acting);

			case 2:
				return context.getString(R.string.insulin_type_intermediate_acting);

			case 3:
				return context.getString(R.string.insulin_type_long_acting);

			case 4:
				return context.getString(R.string.insulin_type_ultralong_acting);

			case 5:
				return context.getString(R.string.insulin_type_pre_mixed);
		}

		return null;
	}
}
