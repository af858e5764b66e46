/*
 * Models one diary record and moves it between an Android Parcel (writeToParcel and the Parcel
 * constructor), a provider Cursor row (fromCursor2) and the ContentValues built by writeEntry.
 * Each save method that writes, from save and saveNote to saveWithFoods and the appointment
 * variants, goes through writeEntry. writeEntry normalizes the insulin fields, inserts or updates
 * the row and may log to DiaryChangeLog. It then updates the treatment rating and asks
 * BackgroundService to refresh its notification. A rowId of -1 marks an unstored entry; insert
 * assigns the real id and delete resets it. Static helpers query neighbouring entries by time to
 * derive pump state, measurement tags and insulin-type changes.
 */
package com.bralatia.diabetescoach;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.Meal;
import com.bralatia.diabetescoach.diabetes.Action;
import com.bralatia.diabetescoach.free.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.ActionKind;
import unnamed.BloodsugarGuesses;
import unnamed.DataProvider;
import unnamed.DiaryChangeLog;
import unnamed.DiaryEntry2;
import unnamed.DiaryEntryCreator;
import unnamed.DiaryFoodContract2;
import unnamed.FoodUris;
import unnamed.Medicament;
import unnamed.SportType;
import unnamed.Symptom;
import unnamed.TreatmentRating;

public class DiaryEntry extends DiaryEntry2 implements Parcelable
{
	/**
	 * Compiled once with LITERAL so the comma is matched as plain text; parseSymptoms and
	 * parseActions split the comma-joined names stored in the symptoms and actions columns with
	 * it.
	 */
	private static final Pattern commaPattern = Pattern.compile(",", Pattern.LITERAL);

	/**
	 * Android reads this static field to rebuild entries sent through a Parcel.
	 */
	public static final Parcelable.Creator<DiaryEntry> CREATOR = new DiaryEntryCreator();
	/**
	 * Kept apart from date: new entries take System.currentTimeMillis() when built, and stored
	 * entries read it back from their own column.
	 */
	protected long createdTime;
	/**
	 * Starts at 0 for an unsaved entry; writeEntry sets it to 1 on insert and adds 1 after a
	 * successful update (with logging, only when the stored values differed). Neither equals nor
	 * hashCode looks at it.
	 */
	protected int revision = 0;
	/**
	 * Null means not recorded. writeEntry stores measureTag only while bloodSugar is set, and
	 * stores the blood pressure values only as a complete pair; hasMeasureTag also treats a tag of
	 * 0 as absent.
	 */
	@Nullable
	protected Integer measureTag, bloodPressureSys, bloodPressureDia, pulse;
	@Nullable
	protected Float weight;
	/**
	 * Kept either null or non-empty: the constructor and setSymptoms turn an empty set into null,
	 * and removeSymptom drops the set once it empties, so a null check alone decides presence.
	 */
	@Nullable
	protected EnumSet<Symptom> symptoms;
	/**
	 * Same null-or-non-empty rule as symptoms; pump activation and deactivation events live here
	 * and drive isPumpActiveAt and updatePumpState.
	 */
	@Nullable
	protected EnumSet<Action> actions;
	/**
	 * Serialized with Medicament.toBytes for both the database blob column and the Parcel; copy
	 * and mergeFrom share this list object instead of duplicating it.
	 */
	@Nullable
	protected List<Medicament> medications;
	/**
	 * The Parcel form writes null as an empty string, and the Parcel constructor maps an empty
	 * string back to null.
	 */
	@Nullable 
	protected String comment;

	/**
	 * Main constructor that every other constructor and factory delegates to. The carbohydrate
	 * parameters arrive as low, medium, high GI but are passed to the superclass as high, medium,
	 * low.
	 */
	public DiaryEntry(long rowId, @NonNull Date date, long createdTime, int revision, 
			@Nullable Integer bloodsugar, @Nullable Integer measureTag,	@Nullable Float ketones,
			@Nullable Float bolus, @Nullable Long bolusTypeID, @Nullable Float correction, @Nullable Long corrTypeID, @Nullable Float basal, @Nullable Long basalTypeID,
			@Nullable Float pumpBolus, @Nullable Float pumpCorrection, @Nullable Long pumpBolusTypeID,
			@Nullable Integer lowGI, @Nullable Integer mediumGI, @Nullable Integer highGI,
			@Nullable SportType sportsType, @Nullable Integer sportsDuration, @Nullable Integer bloodPressureSys, @Nullable Integer bloodPressureDia, @Nullable Integer pulse, @Nullable Float weight,
			@Nullable EnumSet<Symptom> symptoms, @Nullable EnumSet<Action> actions,
			@Nullable Integer pumpBolusDelay, @Nullable Integer pumpBolusDelayPercentage, @Nullable Integer pumpTempBasisRateChangeValue, @Nullable Integer pumpTempBasisRateChangeMinutes, @Nullable Integer pumpTempBasisRateChangeType,
			@Nullable List<Medicament> medications, @Nullable String comment)
	{
		super(rowId, date, bloodsugar, ketones, bolus, bolusTypeID, correction, corrTypeID, basal, basalTypeID, pumpBolus, pumpCorrection, pumpBolusTypeID, highGI, mediumGI, lowGI, sportsType, sportsDuration, pumpBolusDelay, pumpBolusDelayPercentage, pumpTempBasisRateChangeValue, pumpTempBasisRateChangeMinutes, pumpTempBasisRateChangeType);
		this.createdTime = createdTime;
		this.revision = revision;
		this.measureTag = measureTag;
		this.bloodPressureSys = bloodPressureSys;
		this.bloodPressureDia = bloodPressureDia;
		this.pulse = pulse;
		this.weight = weight;
		// Collapsing empty sets to null lets hasSymptoms, equals and the stored column treat an
		// empty set and an absent one the same.
		this.symptoms = symptoms == null || symptoms.isEmpty() ? null : symptoms;
		this.actions = actions == null || actions.isEmpty() ? null : actions;
		this.medications = medications;
		this.comment = comment;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
	 * in one needs the same change in the other. Optional numbers are read back as null for any
	 * negative value, except the temporary basal change value, which uses Integer.MIN_VALUE as its
	 * null marker. Java evaluates the arguments left to right, which fixes the read order inside
	 * the super call.
	 */
	public DiaryEntry(@NonNull Parcel p)
	{
		// Sports and its duration are passed as null here and set below, because writeToParcel
		// stores them after the other fields.
		super(p.readLong(), new Date(p.readLong()), readOptionalInt(p), readOptionalFloat(p), readOptionalFloat(p),
				readOptionalLong(p), readOptionalFloat(p), readOptionalLong(p), readOptionalFloat(p), readOptionalLong(p),
				readOptionalFloat(p), readOptionalFloat(p), readOptionalLong(p), readOptionalInt(p), readOptionalInt(p), readOptionalInt(p),
				null, null, readOptionalInt(p), readOptionalInt(p), readSignedOptionalInt(p), readOptionalInt(p), readOptionalInt(p));

		createdTime = p.readLong();
		measureTag = readOptionalInt(p);
		bloodPressureSys = readOptionalInt(p);
		bloodPressureDia = readOptionalInt(p);
		pulse = readOptionalInt(p);
		weight = readOptionalFloat(p);

		// A sport is restored only when both ordinal and duration are non-negative and the ordinal
		// lies within SportType.values(); otherwise both stay null, so the pair is never half set.
		// Example: the -1 written for no sport leaves sports and sportsDuration null.
		final int sportsOrdinal = p.readInt();
		final int sportsDur = p.readInt();
		if (sportsOrdinal >= 0 && sportsDur >= 0)
		{
			SportType[] sportValues = SportType.values();
			final int swlen = sportValues.length;
			if (sportsOrdinal >= 0 && sportsOrdinal < swlen)
			{
				this.sports = sportValues[sportsOrdinal];
				this.sportsDuration = sportsDur;
			}
			else
			{
				this.sports = null;
				this.sportsDuration = null;
			}
		}
		else
		{
			this.sports = null;
			this.sportsDuration = null;
		}

		// Ordinals index Symptom.values() directly, so the enum order must be the same as when the
		// Parcel was written. An empty array, which writeToParcel sends for no symptoms, yields
		// null.
		int[] symptomOrdinals = p.createIntArray();
		if (symptomOrdinals == null || symptomOrdinals.length == 0)
		{
			symptoms = null;
		}
		else
		{
			EnumSet<Symptom> s = EnumSet.noneOf(Symptom.class);
			Symptom[] values = Symptom.values();
			for(final int o : symptomOrdinals)
				s.add(values[o]);
			symptoms = s;
		}

		// The same int-array variable is reused for the action ordinals, which writeToParcel
		// writes right after the symptoms.
		symptomOrdinals = p.createIntArray();
		if (symptomOrdinals == null || symptomOrdinals.length == 0)
		{
			actions = null;
		}
		else
		{
			EnumSet<Action> s = EnumSet.noneOf(Action.class);
			Action[] values = Action.values();
			for(final int o : symptomOrdinals)
				s.add(values[o]);
			actions = s;
		}

		// The byte form is the same one used for the medicaments column.
		medications = Medicament.fromBytes(p.createByteArray());
		comment = p.readString();
		if (TextUtils.isEmpty(comment))
			comment = null;
	}

	/**
	 * Builds an entry from a diary-table row by column position. count is the cursor's column
	 * count: columns 19, 25 to 30 and 33 are read only when the projection reaches them, and are
	 * null otherwise. Columns 14, 15 and 16 hold high, medium and low GI carbohydrates and are
	 * passed in low, medium, high order. The sport name in column 17 must match a SportType
	 * constant, since valueOf throws otherwise.
	 */
	private DiaryEntry(@NonNull Cursor data, int count)
	{
		this(data.getLong(0), new Date(data.getLong(1)), data.getLong(31), data.getInt(34),
			data.isNull(2) ? null : data.getInt(2), data.isNull(32) ? null : data.getInt(32),
			data.isNull(3) ? null : data.getFloat(3), data.isNull(4) ? null : data.getFloat(4),
			data.isNull(5) ? null : data.getLong(5), data.isNull(6) ? null : data.getFloat(6),
			data.isNull(7) ? null : data.getLong(7), data.isNull(8) ? null : data.getFloat(8),
			data.isNull(9) ? null : data.getLong(9), data.isNull(10) ? null : data.getFloat(10),
			data.isNull(11) ? null : data.getFloat(11), data.isNull(12) ? null : data.getLong(12),
			data.isNull(16) ? null : data.getInt(16), data.isNull(15) ? null : data.getInt(15), data.isNull(14) ? null : data.getInt(14),
			data.isNull(17) ? null : SportType.valueOf(data.getString(17)), data.isNull(18) ? null : data.getInt(18),
			count > 27 ? (data.isNull(27) ? null : data.getInt(27)) : null, count > 28 ? (data.isNull(28) ? null : data.getInt(28)) : null, count > 29 ? (data.isNull(29) ? null : data.getInt(29)) : null,
			count > 26 ? (data.isNull(26) ? null : data.getFloat(26)) : null,
			count > 19 ? (data.isNull(19) ? null : parseSymptoms(data.getString(19))) : null,
			count > 25 ? (data.isNull(25) ? null : parseActions(data.getString(25))) : null,
			data.isNull(20) ? null : data.getInt(20), data.isNull(21) ? null : data.getInt(21), data.isNull(22) ? null : data.getInt(22),
			data.isNull(23) ? null : data.getInt(23), data.isNull(24) ? null : data.getInt(24),
			count > 33 ? (data.isNull(33) ? null : Medicament.fromBytes(data.getBlob(33))) : null,
			count > 30 ? (data.isNull(30) ? null : data.getString(30)) : null
		);
	}

	/**
	 * Null when no tag is set; a tag outside 1 to 9 resolves to "None".
	 */
	@Nullable public String getMeasureTagLabel(@NonNull Context ctx)
	{
		return measureTag == null ? null : getMeasureTagName(ctx, measureTag);
	}

	/**
	 * Tags 1 to 9 index the string-array resource directly, so its entries must line up with the
	 * tag numbers; if the array is too short for the tag, "None" is returned. Any other tag,
	 * including 0, gives "None" without reading resources.
	 */
	@NonNull public static String getMeasureTagName(@NonNull Context ctx, int tagId)
	{
		switch(tagId)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			{
				String[] lbl = ctx.getResources().getStringArray(R.array.bloodsugar_measurement_tag_names);
				return tagId >= 0 && tagId < lbl.length ? lbl[tagId] : "None";
			}
			default:
				return "None";
		}
	}

	/**
	 * Unlike getMeasureTagName it reads no resources, so toString gives the same English labels on
	 * any locale; the numbering matches getMeasureTagName and getMealTag.
	 */
	@NonNull private static String getMealTimingLabel(int tagId)
	{
		switch(tagId)
		{
			case 1:
				return "Before breakfast";
			case 2:
				return "After breakfast";
			case 3:
				return "Before lunch";
			case 4:
				return "After lunch";
			case 5:
				return "Before dinner";
			case 6:
				return "After dinner";
			case 7:
				return "Before bedtime";
			case 8:
				return "After waking up";
			case 9:
				return "Intermediate";
			default:
				return "None";
		}
	}

	/**
	 * Extends toString with data kept outside the diary row: a positive blood sugar guess, the
	 * basis rate, the appointment and the food list, with each food printed only as grams and id.
	 * Example: guess 0 with a null rate, appointment and food gives toString's text with one extra
	 * space before the closing brace.
	 */
	@NonNull public String describeWithDetails(@Nullable List<FoodAmount> food, @Nullable BasisRate rate, @Nullable DiaryProvider.Diary.Appointment app, int bgGuess)
	{
		final StringBuilder b = new StringBuilder(256);
		// Removes the last character of toString's output, its closing brace, so the extra details
		// land inside the same braces; a matching " }" is appended at the end.
		b.append(toString()).deleteCharAt(b.length() - 1);
		if (bgGuess > 0)
			b.append(", bloodsugar guess: ").append(bgGuess).append("mg/dl");
		if (rate != null)
			b.append(", new basis rate: ").append(rate.toString());
		if (app != null)
			b.append(", appointment: ").append(app.toString());
		if (food != null)
		{
			b.append(", ").append(food.size()).append(" foods (");
			boolean first = true;
			for(FoodAmount fa : food)
			{
				if (first)
					first = false;
				else
					b.append(", ");

				b.append(fa.getGrams()).append("g of food ").append(fa.getFoodId());
			}
			b.append(')');
		}
		b.append(" }");
		return b.toString();
	}

	/**
	 * Single-line debug text listing only the fields that are set, in a fixed order, with the date
	 * formatted by the default locale's DateFormat instance.
	 */
	@Override
	@NonNull
	public String toString()
	{
		final StringBuilder b = new StringBuilder(128);
		b.append("DiaryEntry { ");
		b.append("time: ").append(DateFormat.getInstance().format(date));
		if (bloodSugar != null)
		{
			b.append(", bloodsugar: ").append(bloodSugar).append(" mg/dl");
			if (measureTag != null)
			{
				String lbl = getMealTimingLabel(measureTag);
				if (!TextUtils.isEmpty(lbl))
					b.append(" (").append(lbl).append(')');
			}
		}
		if (ketones != null)
			b.append(", ketones: ").append(ketones).append(" mg/dl");
		if (bolus != null)
		{
			b.append(", bolus: ").append(bolus).append(" IU");
			if (bolusTypeId != null)
				b.append(" (type ID: ").append(bolusTypeId).append(')');
		}
		if (correction != null)
		{
			b.append(", correction: ").append(correction).append(" IU");
			if (correctionTypeId != null)
				b.append(" (type ID: ").append(correctionTypeId).append(')');
		}
		if (basal != null)
		{
			b.append(", basis: ").append(basal).append(" IU");
			if (basalTypeId != null)
				b.append(" (type ID: ").append(basalTypeId).append(')');
		}
		if (pumpBolus != null)
			b.append(", pump insulin: ").append(pumpBolus).append(" IU");
		if (pumpCorrection != null)
			b.append(", pump insulin (correction): ").append(pumpCorrection).append(" IU");
		// The pump type id is printed once after both pump doses because both share
		// pumpBolusTypeId.
		if ((pumpBolus != null || pumpCorrection != null) && pumpBolusTypeId != null)
			b.append(" (type ID: ").append(pumpBolusTypeId).append(')');
		// pumpDelayedPercentage is divided by 10 with integer division, so a stored 505 prints as
		// 50.
		if (hasPumpDelay())
			b.append(", bolus delay: ").append(pumpDelay.intValue()).append(" minutes for ").append(pumpDelayedPercentage.intValue() / 10).append(" %");

		final float totalCarbs = getCarbs();
		if (totalCarbs > 0f)
		{
			b.append(", carbohydrates: ").append(totalCarbs).append(" g (");
			// needSep puts ", " only between parts that are present, so low 20 and high 10 with no
			// medium value print "(low GI: 20 g, high GI: 10 g)".
			boolean needSep = false;
			if (carbsLowGi != null)
			{
				needSep = true;
				b.append("low GI: ").append(carbsLowGi).append(" g");
			}
			if (carbsMediumGi != null)
			{
				if (needSep)
					b.append(", ");
				b.append("medium GI: ").append(carbsMediumGi).append(" g");
				needSep = true;
			}
			if (carbsHighGi != null)
			{
				if (needSep)
					b.append(", ");
				b.append("high GI: ").append(carbsHighGi).append(" g");
			}
			b.append(')');
		}
		if (pulse != null)
			b.append(", pulse: ").append(pulse).append(" Hz");
		if (weight != null)
			b.append(", weight: ").append(weight).append(" kg");
		if (bloodPressureSys != null && bloodPressureDia != null)
			b.append(", blood pressure: ").append(bloodPressureSys).append('/').append(bloodPressureDia).append(" mmHg");
		if (hasSports())
			b.append(", sports: ").append(sports).append(" for ").append(sportsDuration).append(" minutes ");
		if (hasSymptoms())
			b.append(", symptoms: ").append(symptoms);
		if (hasActions())
			b.append(", actions: ").append(actions);
		if (hasMedications())
			b.append(", medication: ").append(medications);
		if (hasPumpTempRate())
			b.append(", temp. basis rate change: Type ").append(pumpTempRateKind).append(" for ").append(pumpTempRateMinutes).append(", value ").append(pumpTempRateThousandths);
		if (comment != null)
			b.append(", comments: \"").append(comment).append('"');
		b.append(" }");
		return b.toString();
	}

	@Override
	@Nullable
	public Object clone()
	{
		// Delegates to copy instead of Object.clone.
		return copy();
	}

	@Nullable public final DiaryEntry copy()
	{
		// Field-by-field copy through the main constructor that keeps rowId, createdTime and
		// revision. Symptom and action sets are duplicated with EnumSet.copyOf, but the
		// medications list is shared with this entry.
		return new DiaryEntry(rowId, date, createdTime, revision, bloodSugar, measureTag, ketones, bolus, bolusTypeId, correction, correctionTypeId, basal, basalTypeId,
			pumpBolus, pumpCorrection, pumpBolusTypeId, carbsLowGi, carbsMediumGi, carbsHighGi, sports, sportsDuration, bloodPressureSys, bloodPressureDia, pulse, weight,
			symptoms == null ? null : EnumSet.copyOf(symptoms), actions == null ? null : EnumSet.copyOf(actions), pumpDelay, pumpDelayedPercentage, pumpTempRateThousandths, pumpTempRateMinutes, pumpTempRateKind,
			medications, comment);
	}
	
	public int getRevision()
	{
		return revision;
	}

	public void setRevision(int revision)
	{
		this.revision = revision;
	}

	/**
	 * True if any diary column holds a value or related data for this entry exists; save writes
	 * nothing when this is false, and updatePumpState deletes rather than rewrites an entry for
	 * which it is false.
	 */
	public boolean hasAnyData(@NonNull Context context)
	{
		return hasAnyValue() || hasFoodData(context);
	}

	public boolean hasAnyValue()
	{
		// A measure tag, a type id or a bolus delay on its own does not count as a value here.
		return hasBloodSugar() || hasKetones() || hasBolus() || hasCorrection() || hasBasal() || hasBloodPressure()
				|| hasCarbsPositive() || hasPulse() || hasWeight() || hasSports() || hasSymptoms() || hasActions()
				|| hasComment() || hasPumpBolus() || hasPumpCorrection() || hasPumpTempRate() || hasMedications();
	}

	public boolean hasFoodData(@NonNull Context context)
	{
		// These checks look beyond the row itself, so each may query storage.
		return isAppointmentScheduled(context) || isBasisRateEnabled(context) || hasFoodAmounts(context) || hasBasisRate(context);
	}

	public boolean hasMeasureTag()
	{
		// A tag of 0 counts as absent, matching getMeasureTag and setMeasureTag, which both use 0
		// for "no tag".
		return measureTag != null && measureTag != 0;
	}

	public boolean hasBloodPressure()
	{
		// Both halves are required; a single value counts as no blood pressure, just as writeEntry
		// stores the pair only when both are set.
		return bloodPressureDia != null && bloodPressureSys != null;
	}

	public boolean hasPulse()
	{
		return pulse != null;
	}

	public boolean hasWeight()
	{
		// Zero or negative weights count as unset.
		return weight != null && weight > 0f;
	}

	public boolean hasActions()
	{
		return actions != null && !actions.isEmpty();
	}

	public boolean hasSymptoms()
	{
		return symptoms != null && !symptoms.isEmpty();
	}

	public boolean hasMedications()
	{
		return medications != null && !medications.isEmpty();
	}

	public boolean hasComment()
	{
		return !TextUtils.isEmpty(comment);
	}

	public boolean isPumpActiveNow(@NonNull Context context)
	{
		// The pump state stored before this entry's time is overridden by the entry's own actions:
		// a deactivation here turns it off, an activation turns it on, and activation wins if both
		// are present. Example: no earlier pump events and no actions gives true.
		return (isPumpActiveAt(context, date.getTime()) && (actions == null || !actions.contains(Action.THERAPY_DEACTIVATE_PUMP))) || (actions != null && actions.contains(Action.THERAPY_ACTIVATE_PUMP));
	}

	public int getFoodCount(@NonNull Context context)
	{
		// Counts distinct food ids linked to this rowId; since they are collected in a set, a food
		// listed twice counts once, and no list gives 0.
		final it.unimi.dsi.fastutil.longs.LongArraySet ids = FoodAmount.loadFoodIds(context, rowId, DiaryProvider.baseUri.getSummaryUri());
		return ids == null ? 0 : ids.size();
	}

	@Nullable public ArrayList<FoodAmount> getFoodAmounts(@NonNull Context context)
	{
		// The food list is resolved against the food database selected in Settings.
		return FoodAmount.loadFoodList(context, rowId, DiaryProvider.baseUri, Settings.getInstance2(context).getFoodDatabase());
	}

	public boolean hasFoodAmounts(@NonNull Context context)
	{
		return FoodAmount.exists(context, rowId, DiaryFoodContract2.contentUri);
	}

	@Nullable public Meal getMeal(@NonNull Context context)
	{
		return getMealAt(context, rowId);
	}

	@Nullable public static Meal getMealAt(@NonNull Context context, long time)
	{
		// Returns null when no food list is stored for the key; otherwise the list is wrapped in a
		// Meal bound to the configured food database.
		FoodUris uris = Settings.getInstance2(context).getFoodDatabase();
		ArrayList<FoodAmount> foods = FoodAmount.loadFoodList(context, time, DiaryProvider.baseUri, uris);
		return foods == null ? null : new Meal(context, foods, uris);
	}

	public static void saveNote(@NonNull Context context, @NonNull DataProvider indexData, int resId)
	{
		// Resolves the string resource and stores it as the comment of a new note entry.
		saveNote(context, indexData, context.getResources().getString(resId));
	}

	public static void saveNote(@NonNull Context context, @NonNull DataProvider indexData, @NonNull String note)
	{
		// Builds an entry at the current minute holding only the comment and writes it with change
		// logging; it calls writeEntry directly, so unlike save it skips the hasAnyData check.
		new DiaryEntry(-1, getCurrentMinute(), System.currentTimeMillis(), 0,
				null, null,
				null, null, null, null, null, null, null,null, null, null,
				null, null, null,
				null, null,
				null, null,
				null, null, null, null,
				null, null, null, null, null,
				null, note
		).writeEntry(context, indexData, true);
	}

	public DiaryEntry()
	{
		// Unsaved empty entry at the current minute; rowId -1 makes the first writeEntry insert
		// it.
		this(-1, getCurrentMinute(), System.currentTimeMillis(), 0,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null);
	}

	public DiaryEntry(@NonNull Date date)
	{
		this(-1, date, System.currentTimeMillis(), 0,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null);
	}

	public DiaryEntry(@NonNull Date date, @Nullable Integer bloodSugar)
	{
		this(-1, date, System.currentTimeMillis(), 0,
				bloodSugar, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null);
	}

	@NonNull
	public static DiaryEntry createPumpEntry(@NonNull Date date, boolean turnOn)
	{
		// The single pump action makes this entry a pump event for isPumpActiveAt,
		// getLastPumpEvent and updatePumpState; no other field is set.
		return new DiaryEntry(-1, date, System.currentTimeMillis(), 0,
				null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null,
				null, null,
				EnumSet.of(turnOn ? Action.THERAPY_ACTIVATE_PUMP : Action.THERAPY_DEACTIVATE_PUMP),
				null, null, null, null, null, null, null);
	}

	public static DiaryEntry createFoodEntry(@NonNull Date date, @Nullable List<FoodAmount> list)
	{
		// Carbohydrates come from the foods' serving sums via setCarbsFromFoods; the food list
		// itself is not stored until one of the saveWith methods runs.
		final DiaryEntry e = new DiaryEntry(date, null);
		e.setCarbsFromFoods(list);
		return e;
	}

	public static DiaryEntry createCarbEntry(@NonNull Date date, @Nullable Integer carbsLow, @Nullable Integer carbsMedium, @Nullable Integer carbsHigh)
	{
		// Only the three GI carbohydrate amounts are set.
		return new DiaryEntry(-1, date, System.currentTimeMillis(), 0, null, null, null,
				null, null, null, null, null, null,
				null, null, null,
				carbsLow, carbsMedium, carbsHigh,
				null, null, null, null,
				null, null, null, null, null, null, null,
				null, null, null, null);
	}

	@NonNull
	public static DiaryEntry createInsulinEntry(@NonNull Date date, @NonNull ActionKind actionKind, long typeId, float amount)
	{
		// Pump and injection kinds fill the same injection fields; writeEntry later moves bolus
		// and correction to the pump fields when the pump feature is on and the pump is active.
		// Any other ActionKind leaves all doses null. Example: CORRECTION_INSULIN with type 3 and
		// amount 2.5 gives correction 2.5 with type id 3.
		Float bolus = null, correction = null, basal = null;
		Long bolusTypeId = null, corrTypeId = null, basalTypeId = null;
		switch(actionKind)
		{
			case BOLUS_INSULIN:
			case PUMP_BOLUS_INSULIN:
				bolus = amount;
				bolusTypeId = typeId;
				break;
			case CORRECTION_INSULIN:
			case PUMP_CORRECTION_INSULIN:
				correction = amount;
				corrTypeId = typeId;
				break;
			case BASIS_INSULIN:
			case PUMP_BASIS_INSULIN:
				basal = amount;
				basalTypeId = typeId;
				break;
		}
		return createDosedEntry(date, bolus, bolusTypeId, correction, corrTypeId, basal, basalTypeId, null, null);
	}

	@NonNull
	public static DiaryEntry createMeasurementEntry(@NonNull Date date, float bolus, float correction, int delay, int delayPercentage)
	{
		// Zero or negative inputs become null: bolus 0, correction 1.5, delay 15 and percentage 0
		// give correction 1.5 and a delay of 15 with no percentage. Type ids stay null, and
		// writeEntry fills them with defaults.
		return createDosedEntry(date, bolus <= 0 ? null : bolus, null, correction <= 0 ? null : correction, null, null, null, delay <= 0 ? null : delay, delayPercentage <= 0 ? null : delayPercentage);
	}

	@NonNull
	public static DiaryEntry createDosedEntry(@NonNull Date date, @Nullable Float bolus, @Nullable Long bolusType, @Nullable Float correction, @Nullable Long corrType, @Nullable Float basal, @Nullable Long basalType, @Nullable Integer delay, @Nullable Integer delayPercentage)
	{
		// Nullable values pass through unchanged; unlike createMeasurementEntry, no sign check
		// happens here.
		return new DiaryEntry(-1, date, System.currentTimeMillis(), 0,
				null, null,
				null, bolus, bolusType, correction, corrType, basal, basalType,
				null, null, null,
				null, null, null,
				null, null,
				null, null,
				null, null, null, null,
				delay, delayPercentage,
				null, null, null,
				null, null);
	}

	@NonNull
	public static DiaryEntry createWeightEntry(@NonNull Date date, float weight)
	{
		// Weight is stored as given; hasWeight treats a non-positive value as no weight.
		return new DiaryEntry(-1, date, System.currentTimeMillis(), 0,
				null, null,
				null, null, null, null, null, null, null,
				null, null, null,
				null, null, null,
				null, null,
				null, null,
				null, weight,
				null, null, null, null,
				null, null, null,
				null, null);
	}

	public void setCarbsFromFoods(@Nullable List<FoodAmount> foods)
	{
		// A null list clears all three carbohydrate fields.
		if (foods == null)
		{
			this.carbsHighGi = this.carbsLowGi = this.carbsMediumGi = null;
		}
		else
		{
			// Servings A, B and C are summed over all foods into low, medium and high GI grams,
			// each total rounded and set to null when not positive. Example: A servings of 10.3
			// and 2.4 sum to 12.7, stored as 13, while B summing to 0 leaves medium null.
			float carbs1 = 0, carbs2 = 0, carbs3 = 0;

			for(FoodAmount fa : foods)
			{
				carbs1 += fa.getServingA();
				carbs2 += fa.getServingB();
				carbs3 += fa.getServingC();
			}
			this.carbsLowGi = carbs1 <= 0f ? null : Math.round(carbs1);
			this.carbsMediumGi = carbs2 <= 0f ? null : Math.round(carbs2);
			this.carbsHighGi = carbs3 <= 0f ? null : Math.round(carbs3);
			// This last step runs only when all three getters report 0.
			if (getCarbsLowGi() == 0 && getCarbsMediumGi() == 0 && getCarbsHighGi() == 0)
				setCarbsMediumGi(0);
		}
	}

	@NonNull public DiaryEntry withCommentResource(@NonNull Context context, int resource)
	{
		// Appends the resource text as a new comment line and returns this for chaining.
		return appendComment(context.getResources().getString(resource));
	}

	@NonNull public DiaryEntry appendComment(String text)
	{
		// Lines are joined with a newline character.
		if (comment == null)
			comment = text;
		else
			comment += '\n'+text;
		return this;
	}

	public boolean addSymptom(@NonNull Symptom s)
	{
		// The set is created on first use; the result tells whether the set changed, which is true
		// when the symptom was new.
		final EnumSet<Symptom> ss = symptoms;
		if (ss == null)
		{
			symptoms = EnumSet.of(s);
			return true;
		}
		return ss.add(s);
	}

	public boolean removeSymptom(@NonNull Symptom s)
	{
		final EnumSet<Symptom> ss = symptoms;
		if (ss == null)
			return false;
		if (ss.remove(s))
		{
			// An emptied set is dropped so the field stays either null or non-empty.
			if (ss.isEmpty())
				symptoms = null;
			return true;
		}
		return false;
	}

	public boolean addAction(@NonNull Action s)
	{
		final EnumSet<Action> ss = actions;
		if (ss == null)
		{
			actions = EnumSet.of(s);
			return true;
		}
		// The set is created on first use; the result tells whether the action was new.
		return ss.add(s);
	}

	public boolean containsAction(@Nullable Action s)
	{
		// Null-safe for both the set and the argument.
		return actions != null && s != null && actions.contains(s);
	}

	public boolean removeAction(@NonNull Action s)
	{
		final EnumSet<Action> ss = actions;
		if (ss == null)
			return false;
		if (ss.remove(s))
		{
			// An emptied set is dropped so the field stays either null or non-empty.
			if (ss.isEmpty())
				actions = null;
			return true;
		}
		return false;
	}

	/**
	 * Returns whether there are health measurements other than insulin doses or carbohydrates.
	 */
	public boolean hasMeasurements()
	{
		// The temporary basis rate counts only when its value, minutes and kind are all set, while
		// a bolus delay counts even without its percentage.
		return bloodSugar != null || ketones != null || pulse != null || weight != null || bloodPressureDia != null || bloodPressureSys != null
				|| symptoms != null || pumpDelay != null || pumpDelayedPercentage != null
				|| (pumpTempRateThousandths != null && pumpTempRateMinutes != null && pumpTempRateKind != null);
	}

	public boolean clearMeasurements()
	{
		// Clears the fields hasMeasurements checks plus measureTag, leaving insulin,
		// carbohydrates, sports, actions, medications and comment; the result is whether anything
		// had been set before.
		final boolean had = hasMeasurements();
		bloodSugar = null;
		measureTag = null;
		ketones = null;
		pulse = null;
		weight = null;
		bloodPressureDia = bloodPressureSys = null;
		symptoms = null;
		pumpDelay = null;
		pumpDelayedPercentage = null;
		pumpTempRateThousandths = null;
		pumpTempRateMinutes = null;
		pumpTempRateKind = null;
		return had;
	}

	private void notifyChanges(@NonNull Context context, @Nullable DiaryEntry oldData, @Nullable List<FoodAmount> food, boolean exists)
	{
		// exists carries writeEntry's result, which is true for a fresh insert, so that case logs
		// all fields as new. Otherwise the stored food list is read back; callers save their foods
		// only after this runs, so it still holds the old foods, and an update is logged only if
		// the entry or its foods differ.
		if (exists)
		{
			DiaryChangeLog.logNewEntryFields(context, System.currentTimeMillis(), this, food, -1, 0, null);
		}
		else
		{
			// see if anything changed
			final ArrayList<FoodAmount> oldFood = getFoodAmounts(context);
			if (!equals(oldData) || (oldFood == null && food != null) || (oldFood != null && !oldFood.equals(food)))
			{
				if (oldData == null)
					// no previous entry existed, and thus, nothing may have been changed.
					DiaryChangeLog.logNewEntryFields(context, System.currentTimeMillis(), this, food, -1, 0, null);
				else
					DiaryChangeLog.logEntryUpdate(context, System.currentTimeMillis(), oldData, oldFood, -1, 0, null, this, food, -1, 0, null, 2);
			}
		}
	}

	private void notifyChanges(@NonNull Context context, @Nullable DiaryEntry oldData, @Nullable List<FoodAmount> food, long appointment, int guess, @Nullable float[] rates, boolean exists)
	{
		// Works like the overload above but also compares the appointment id, basis rate id and
		// hourly rates with the stored ones; a difference in any of these alone triggers an update
		// log. Arrays.equals treats two null rate arrays as equal.
		if (exists)
		{
			DiaryChangeLog.logNewEntryFields(context, System.currentTimeMillis(), this, food, appointment, guess, rates);
		}
		else
		{
			// see if anything changed
			final ArrayList<FoodAmount> oldFood = getFoodAmounts(context);
			long oldAppointment = getAppointmentId(context);
			int oldGuess = getBasisRateId(context);
			float[] oldRates = getBasisRateValues(context);
			if (!equals(oldData) || (oldFood == null && food != null) || (oldFood != null && !oldFood.equals(food)) || appointment != oldAppointment || guess != oldGuess || !Arrays.equals(rates, oldRates))
			{
				if (oldData == null)
					// no previous entry existed, and thus, nothing may have been changed.
					DiaryChangeLog.logNewEntryFields(context, System.currentTimeMillis(), this, food, appointment, guess, rates);
				else
					DiaryChangeLog.logEntryUpdate(context, System.currentTimeMillis(), oldData, oldFood, oldAppointment, oldGuess, oldRates, this, food, appointment, guess, rates, 3);
			}
		}
	}

	@Override
	public boolean delete(@NonNull Context context)
	{
		// Only stored entries are deleted; a negative rowId, or a delete that removed no row,
		// returns false. A successful delete is recorded through DiaryChangeLog.
		if (rowId >= 0)
		{
			final Uri uri = ContentUris.withAppendedId(DiaryProvider.Diary.CONTENT_URI, rowId);
			final ContentResolver r = context.getContentResolver();

			if (r.delete(uri, null, null) > 0)
			{
				DiaryChangeLog.logEntryCreated(context, System.currentTimeMillis(), this);
				// the entry no longer has a database ID
				rowId = -1;
				return true;
			}
		}
		return false;
	}

	/**
	 * saves/updates a diary entry together with its food amounts.
	 * This method must be called from a background thread, since it may access the database multiple times.
	 */
	public boolean saveWithFoods(@NonNull Context context, @Nullable List<FoodAmount> food, int notifyOptions, @NonNull DataProvider indexData)
	{
		// Carbohydrates are recomputed from the new foods before the row is written so the stored
		// carbohydrate columns match them; a null list keeps the current carbohydrate values.
		if (food != null)
			setCarbsFromFoods(food);

		// The old state must be read before writeEntry overwrites the row, or the change log would
		// compare the entry with itself.
		final DiaryEntry old = rowId < 0 ? null : getEntryById(context, rowId);
		// writeEntry runs without its own logging; bit 1 of notifyOptions decides whether
		// notifyChanges logs instead, with food changes included.
		final boolean exists = writeEntry(context, indexData, false);
		if ((notifyOptions & 1) == 1)
			notifyChanges(context, old, food, exists);

		// Foods are saved last because, on insert, rowId only now holds the real id.
		FoodAmount.saveFoods(context, rowId, food, DiaryFoodContract2.contentUri);
		return exists;
	}

	/**
	 * saves/updates a diary entry; if doctorId is negative, the appointment is removed,
	 * if rates is null, the basis rate is removed.
	 * This method must be called from a background thread, since it may access
	 * the database multiple times.
	 */
	public boolean saveWithAppointmentAndRates(@NonNull Context context, @Nullable List<FoodAmount> food, long doctorId, int rateId, @Nullable float[] rates, int notifyOptions, @NonNull DataProvider indexData)
	{
		// Same order as saveWithFoods: carbohydrates from foods, the old row read, the entry
		// written, optional logging, then foods saved under the final rowId.
		if (food != null)
			setCarbsFromFoods(food);

		final DiaryEntry old = rowId < 0 ? null : getEntryById(context, rowId);
		final boolean exists = writeEntry(context, indexData, false);
		if ((notifyOptions & 1) == 1)
			notifyChanges(context, old, food, doctorId, rateId, rates, exists);

		FoodAmount.saveFoods(context, rowId, food, DiaryFoodContract2.contentUri);
		if (doctorId < 0)
			DiaryProvider.Diary.Appointment.delete4(context, rowId);
		else
			new DiaryProvider.Diary.Appointment(this, doctorId).save(context);
		if (rates == null)
			BasisRate.deleteById(context, rowId);
		else
			new BasisRate(this, rates).save(context);
		// A blood sugar guess is stored only for a positive rate id and only when this entry has a
		// blood sugar value.
		if (rateId > 0 && bloodSugar != null)
			BloodsugarGuesses.insertGuess(context, rowId, rateId);
		return exists;
	}

	/**
	 * saves/updates a diary entry; if app is null, the appointment is removed,
	 * if rate is null, the basis rate is removed.
	 * This method must be called from a background thread, since it may access
	 * the database multiple times.
	 */
	public boolean saveWithAppointmentAndRate(@NonNull Context context, @Nullable List<FoodAmount> food, @Nullable DiaryProvider.Diary.Appointment app, int rateIndex, @Nullable BasisRate rate, int notifyOptions, @NonNull DataProvider indexData)
	{
		if (food != null)
			setCarbsFromFoods(food);

		final DiaryEntry old = rowId < 0 ? null : getEntryById(context, rowId);
		final boolean exists = writeEntry(context, indexData, false);
		if ((notifyOptions & 1) == 1)
			notifyChanges(context, old, food, app == null ? -1 : app.getDoctorId(), rateIndex, rate == null ? null : rate.getHourlyRates(), exists);

		FoodAmount.saveFoods(context, rowId, food, DiaryFoodContract2.contentUri);
		if (app == null)
			DiaryProvider.Diary.Appointment.delete4(context, rowId);
		else
		{
			// The appointment and rate receive this entry's id only after writeEntry, which
			// matters on insert, since rowId was -1 until then.
			app.setDiaryEntryId(rowId);
			app.save(context);
		}
		if (rate == null)
			BasisRate.deleteById(context, rowId);
		else
		{
			rate.setDiaryEntryId(rowId);
			rate.save(context);
		}
		// A blood sugar guess is stored only for a positive rate index and only when this entry
		// has a blood sugar value.
		if (rateIndex > 0 && bloodSugar != null)
			BloodsugarGuesses.insertGuess(context, rowId, rateIndex);
		return exists;
	}

	/**
	 * Saves/updates a diary entry. This should be called from a background thread as it may involve more than one database access.
	 */
	@Override
	public boolean save(@NonNull Context context, @NonNull DataProvider indexData)
	{
		// Returns writeEntry's result, which is true only for a new insert; updates return false,
		// and so does an entry with no data, which is not written at all.
		return hasAnyData(context) ? writeEntry(context, indexData, true) : false;
	}

	protected boolean writeEntry(@NonNull Context context, @NonNull DataProvider indexData, boolean logChanges)
	{
		// Central write path, and it changes this entry before writing. With the pump feature on
		// and the pump active, injected bolus and correction become pump doses and basal is
		// dropped. Missing type ids are replaced with defaults from indexData, and the type ids of
		// absent doses are cleared. The result is true only when a row was inserted.
		final ContentResolver r = context.getContentResolver();
		final ContentValues entry = new ContentValues(30);
		entry.put("time", date.getTime());
		entry.put("bloodsugar", bloodSugar);
		entry.put("measure_tag", bloodSugar == null ? null : measureTag);
		entry.put("ketones", ketones);
		// Injection values take precedence over existing pump values: bolus 4 with pumpBolus 2
		// gives pumpBolus 4, while bolus null with pumpBolus 2 keeps 2. A result of 0 becomes
		// null.
		if (indexData.isFeatureTwoEnabled() && isPumpActiveNow(context))
		{
			float ib = bolus == null ? (pumpBolus == null ? 0 : pumpBolus) : bolus;
			float ic = correction == null ? (pumpCorrection == null ? 0 : pumpCorrection) : correction;

			pumpBolus = ib == 0f ? null : ib;
			pumpCorrection = ic == 0f ? null : ic;

			bolus = null;
			correction = null;
			basal = null;
			basalTypeId = null;
		}
		// The pump type is replaced when it is null or any negative value, while the injection
		// types below are replaced only when null or exactly -1.
		if (pumpBolus == null && pumpCorrection == null)
			pumpBolusTypeId = null;
		else if (pumpBolusTypeId == null || pumpBolusTypeId < 0)
			pumpBolusTypeId = indexData.getSettingFourth();

		if (bolus != null)
		{
			if (bolusTypeId == null || bolusTypeId == -1)
				bolusTypeId = indexData.getSettingFirst();
		}
		else
		{
			bolusTypeId = null;
		}

		if (correction != null)
		{
			if (correctionTypeId == null || correctionTypeId == -1)
				correctionTypeId = indexData.getSettingSecond();
		}
		else
		{
			correctionTypeId = null;
		}

		if (basal != null)
		{
			if (basalTypeId == null || basalTypeId == -1)
				basalTypeId = indexData.getSettingThird();
		}
		else
		{
			basalTypeId = null;
		}

		entry.put("bolus", bolus);
		entry.put("bolus_type", bolusTypeId);

		entry.put("correction", correction);
		entry.put("correction_type", correctionTypeId);

		entry.put("basal", basal);
		entry.put("basal_type", basalTypeId);

		entry.put("pump_insulin", pumpBolus);
		entry.put("pump_insulin_correction", pumpCorrection);
		entry.put("pump_insulin_type", pumpBolusTypeId);

		entry.put("carbohydrates_high_gi", carbsHighGi);
		entry.put("carbohydrates_medium_gi", carbsMediumGi);
		entry.put("carbohydrates_low_gi", carbsLowGi);

		entry.put("sports", sports == null ? null : sports.name());
		entry.put("sports_duration", sportsDuration);

		// Sets are stored as joined enum names and read back with parseSymptoms and parseActions,
		// which split them with commaPattern.
		if (symptoms == null)
			entry.putNull("symptoms");
		else
			entry.put("symptoms", Symptom.joinNames(symptoms));

		if (actions == null)
			entry.putNull("actions");
		else
			entry.put("actions", Action.joinNames(actions));

		entry.put("pump_delay", pumpDelay);
		entry.put("pump_delayed_percentage", pumpDelayedPercentage);

		entry.put("pump_temp_basis_rate_change", pumpTempRateThousandths);
		entry.put("pump_temp_basis_rate_change_minutes", pumpTempRateMinutes);
		entry.put("pump_temp_basis_rate_change_type", pumpTempRateKind);

		entry.put("weight", weight);
		if (bloodPressureSys != null && bloodPressureDia != null)
		{
			entry.put("blood_pressure_sys", bloodPressureSys);
			entry.put("blood_pressure_dia", bloodPressureDia);
		}
		else
		{
			entry.putNull("blood_pressure_sys");
			entry.putNull("blood_pressure_dia");
		}
		entry.put("pulse", pulse);
		entry.put("medicaments", Medicament.toBytes(medications));
		entry.put("comment", comment);

		final boolean inserted;
		Uri uri;

		// A negative rowId means insert; rowId then comes from the returned URI and stays -1 if
		// the provider returns none.
		if (rowId < 0)
		{
			uri = r.insert(DiaryProvider.Diary.CONTENT_URI, entry);

			this.rowId = uri == null ? -1 : ContentUris.parseId(uri);
			this.revision = 1;
			inserted = true;

			if (logChanges)
				DiaryChangeLog.logNewEntryFields(context, System.currentTimeMillis(), this, null, -1, 0, null);
		}
		else
		{
			// URI of the entry to update
			uri = ContentUris.withAppendedId(DiaryProvider.Diary.CONTENT_URI, rowId);

			// With logging, the old row is loaded before the update so the change log can hold
			// both versions; revision rises only when the update hit a row and the new values
			// differ from the old ones. Without logging, any successful update raises it.
			if (logChanges)
			{
				// read old entry first
				final DiaryEntry old = rowId < 0 ? null : getEntryById(context, rowId);

				if (r.update(uri, entry, null, null) > 0L && !equals(old))
				{
					// count the entry's revisions up
					this.revision += 1;
					if (old == null)
						// no previous entry existed, and thus, nothing may have been changed.
						DiaryChangeLog.logNewEntryFields(context, System.currentTimeMillis(), this, null, -1, 0, null);
					else
						DiaryChangeLog.logEntryUpdate(context, System.currentTimeMillis(), old, null, -1, 0, null, this, null, -1, 0, null, 0);
				}
			}
			else if (r.update(uri, entry, null, null) > 0L)
			{
				// count the entry's revisions up
				this.revision += 1;
			}
			inserted = false;
		}

		// this should update the entry's rating
		TreatmentRating.insert2(context, this);

		// Runs after every insert or update and asks BackgroundService, through the
		// "update_notification" action, to refresh its notification.
		context.startService(new Intent(context, BackgroundService.class).setAction("update_notification"));

		return inserted;
	}

	/**
	 * This method only determines the entry's time, if it exists. Otherwise, -1 is returned.
	 * 
	 * @param context
	 *            the application's context.
	 * @param id
	 *            the ID of the data set to query.
	 * @return the data set's time, or -1 if there is no data set with that ID.
	 */
	public static long getEntryTime(@NonNull Context context, long id)
	{

		// Column 1 of idTimeColumns is read as the time, and the cursor is closed before
		// returning.
		if (id >= 0)
		{
			final Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(DiaryProvider.Diary.CONTENT_URI, id), DiaryProvider.Diary.idTimeColumns, null, null, "time DESC LIMIT 1");
			if (c != null)
			{
				final long time = c.moveToFirst() ? c.getLong(1) : -1;
				c.close();
				return time;
			}
		}
		return -1;
	}

	@Nullable
	public static DiaryEntry getLatestEntry(@NonNull Context context)
	{
		// -1 selects the branch without an upper time bound, so this is the newest entry that has
		// a blood sugar value.
		return getLastMeasurementBefore(context, -1);
	}

	@Nullable
	public static DiaryEntry getLastMeasurementBefore(@NonNull Context context, long time)
	{
		Cursor c;
		// A time of 0 or below drops the time filter; otherwise only entries strictly before time
		// qualify. Both queries return the newest entry that has blood sugar.
		if (time <= 0)
			c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					"bloodsugar NOT NULL", null, "time DESC LIMIT 1");
		else
			c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					"bloodsugar NOT NULL AND time<?", new String[]{Long.toString(time)}, "time DESC LIMIT 1");
		if (c != null)
		{
			final DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
			c.close();
			return e;
		}
		return null;
	}

	@Nullable
	public static DiaryEntry getCurrentEntry(@NonNull Context context)
	{
		// Newest entry at or before now, so entries dated in the future are skipped.
		final Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns, "time<=?", new String[]{Long.toString(System.currentTimeMillis())}, "time DESC LIMIT 1");
		final DiaryEntry d;
		if (c != null)
		{
			d = c.moveToFirst() ? fromCursor2(c) : null;
			c.close();
		}
		else
		{
			d = null;
		}
		return d;
	}

	public static long getPreviousEntryTime(@NonNull Context context, long id)
	{
		// Newest time among all other entries, which need not be earlier than the given entry; -1
		// if there is none.
		final Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.idTimeColumns, "_id!=?", new String[]{Long.toString(id)}, "time DESC LIMIT 1");
		if (c != null)
		{
			final long time = c.moveToFirst() ? c.getLong(1) : -1;
			c.close();
			return time;
		}
		return -1;
	}

	@Nullable public static Cursor getAllEntries(@NonNull Context context)
	{
		return queryEntries(context, null, null);
	}

	@Nullable public static Cursor queryEntries(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs)
	{
		// The caller owns the returned cursor and must close it; rows come newest first.
		return context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns, selection, selectionArgs, "time DESC");
	}

	@Nullable
	public static DiaryEntry getEntryById(@NonNull Context context, long id)
	{
		// Negative ids return null without a query.
		if (id >= 0)
		{
			final Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					"_id=?", new String[]{Long.toString(id)}, "time DESC");
			if (c != null)
			{
				final DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
				c.close();
				return e;
			}
		}
		return null;
	}

	@Nullable
	public static DiaryEntry getEntryByTime(@NonNull Context context, long time)
	{
		// Matches the time to the exact millisecond; non-positive times return null without a
		// query.
		if (time > 0)
		{
			final Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					"time=?", new String[]{Long.toString(time)}, "time DESC LIMIT 1");
			if (c != null)
			{
				final DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
				c.close();
				return e;
			}
		}
		return null;
	}

	public static boolean isPumpActiveAt(@NonNull Context context, long time)
	{
		// Looks at the newest entry before time whose actions text contains either pump action,
		// matched with LIKE on the joined names. Without such an entry the pump counts as active;
		// otherwise it is active unless that entry deactivates it.
		final DiaryEntry latest = getEntryBefore(context, time, "actions NOT NULL AND (actions LIKE '%"+Action.THERAPY_ACTIVATE_PUMP+"%' OR actions LIKE '%"+Action.THERAPY_DEACTIVATE_PUMP+"%')");
		return latest == null || !latest.containsAction(Action.THERAPY_DEACTIVATE_PUMP);
	}

	public static boolean isPumpActiveFor(@NonNull Context context, @NonNull DiaryEntry entry)
	{
		// Applies the same rule as isPumpActiveNow to another entry.
		return (isPumpActiveAt(context, entry.date.getTime()) && (entry.actions == null || !entry.actions.contains(Action.THERAPY_DEACTIVATE_PUMP)))
				|| (entry.actions != null && entry.actions.contains(Action.THERAPY_ACTIVATE_PUMP));
	}

	@Nullable public static DiaryEntry getLastPumpActivation(@NonNull Context context, long time)
	{
		// Returns the newest entry after time that mentions a pump activation, not the first one
		// after it.
		return getEntryAfter(context, time, "actions NOT NULL AND actions LIKE '%"+Action.THERAPY_ACTIVATE_PUMP+"%'");
	}

	@Nullable public static DiaryEntry getLastPumpDeactivation(@NonNull Context context, long time)
	{
		// Returns the newest entry after time that mentions a pump deactivation, not the first one
		// after it.
		return getEntryAfter(context, time, "actions NOT NULL AND actions LIKE '%"+Action.THERAPY_DEACTIVATE_PUMP+"%'");
	}

	@Nullable public static DiaryEntry getLastPumpEvent(@NonNull Context context, long time)
	{
		Cursor c;
		// A negative time searches all entries; otherwise only entries after time qualify. Either
		// way the newest entry with a pump action is returned.
		if (time < 0)
			c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					"actions NOT NULL AND (actions LIKE '%"+Action.THERAPY_ACTIVATE_PUMP.name()+"%' OR actions LIKE '%"+Action.THERAPY_DEACTIVATE_PUMP.name()+"%')",
					null, "time DESC LIMIT 1");
		else
			c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					"time>? AND actions NOT NULL AND (actions LIKE '%"+Action.THERAPY_ACTIVATE_PUMP.name()+"%' OR actions LIKE '%"+Action.THERAPY_DEACTIVATE_PUMP.name()+"%')",
					new String[]{Long.toString(time)}, "time DESC LIMIT 1");

		if (c != null)
		{
			DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
			c.close();
			return e;
		}
		return null;
	}

	@Nullable public static DiaryEntry getEntryBefore(@NonNull Context context, long time, @Nullable String where)
	{
		// where is joined to the time filter with AND through DatabaseUtils.concatenateWhere, and
		// a null where leaves only the time filter. Negative times return null; otherwise the
		// newest entry strictly before time is returned.
		if (time >= 0)
		{
			Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					DatabaseUtils.concatenateWhere("time<?", where), new String[]{Long.toString(time)}, "time DESC LIMIT 1");
			if (c != null)
			{
				final DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
				c.close();
				return e;
			}
		}
		return null;
	}

	@Nullable public static DiaryEntry getEntryAfter(@NonNull Context context, long time, @Nullable String where)
	{
		// Entries strictly after time are sorted newest first, so the latest match is returned,
		// not the nearest one.
		if (time >= 0)
		{
			Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					DatabaseUtils.concatenateWhere("time>?", where), new String[]{Long.toString(time)}, "time DESC LIMIT 1");
			if (c != null)
			{
				final DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
				c.close();
				return e;
			}
		}
		return null;
	}

	@Nullable public static DiaryEntry getEntryBetween(@NonNull Context context, long time1, long time2, @Nullable String where)
	{
		// Both bounds are inclusive; the newest matching entry in the range is returned.
		if (time1 >= 0 && time2 >= 0)
		{
			Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
					DatabaseUtils.concatenateWhere("time>=? AND time<=?", where), new String[]{Long.toString(time1), Long.toString(time2)}, "time DESC LIMIT 1");
			if (c != null)
			{
				final DiaryEntry e = c.moveToFirst() ? fromCursor2(c) : null;
				c.close();
				return e;
			}
		}
		return null;
	}

	public static void updatePumpState(@NonNull Context context, @NonNull DataProvider data, boolean pumpState)
	{
		// If a pump event newer than five minutes (300000 ms) holds the opposite action, that
		// action is removed as an undo instead of adding an event; the entry is rewritten if it
		// still has data and deleted otherwise. In every other case, including a recent event with
		// the same state, a new pump entry is written at now.
		final long now = System.currentTimeMillis();
		Settings.getInstance2(context).setUseInsulinPumpLastModified(now);

		final DiaryEntry latest = getLastPumpEvent(context, now - 300000L);
		if (latest != null && latest.actions != null)
		{
			if (!pumpState && latest.actions.contains(Action.THERAPY_ACTIVATE_PUMP))
			{
				latest.removeAction(Action.THERAPY_ACTIVATE_PUMP);
				if (latest.hasAnyData(context))
					latest.writeEntry(context, data, true);
				else
					latest.delete(context);
				return;
			}
			else if (pumpState && latest.actions.contains(Action.THERAPY_DEACTIVATE_PUMP))
			{
				latest.removeAction(Action.THERAPY_DEACTIVATE_PUMP);
				if (latest.hasAnyData(context))
					latest.writeEntry(context, data, true);
				else
					latest.delete(context);
				return;
			}
		}
		final DiaryEntry e = createPumpEntry(new Date(now), pumpState);
		e.writeEntry(context, data, true);
	}

	@Nullable
	public static EnumSet<Symptom> parseSymptoms(@Nullable String symptomString)
	{
		// Keeps only the parts that exactly match a Symptom constant name, skipping unknown or
		// empty parts; null, empty text or no valid name gives null.
		if (TextUtils.isEmpty(symptomString))
			return null;

		String[] values = commaPattern.split(symptomString);

		if (values.length == 0)
			return null;

		EnumSet<Symptom> result = EnumSet.noneOf(Symptom.class);
		for(String val : values)
		{
			try
			{
				result.add(Symptom.valueOf(val));
			}
			catch(IllegalArgumentException e)
			{
				// unknown names are skipped
			}
		}
		return result.isEmpty() ? null : result;
	}

	@Nullable
	public static EnumSet<Action> parseActions(@Nullable String actionString)
	{
		// Parses action names with the same rules as parseSymptoms.
		if (TextUtils.isEmpty(actionString))
			return null;

		String[] values = commaPattern.split(actionString);

		if (values.length == 0)
			return null;

		EnumSet<Action> result = EnumSet.noneOf(Action.class);
		for(String val : values)
		{
			try
			{
				result.add(Action.valueOf(val));
			}
			catch(IllegalArgumentException e)
			{
				// unknown names are skipped
			}
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * Creates a DiaryEntry from the cursor's current row. The cursor must
	 * contain the diary table's columns.
	 * 
	 * @param c
	 *            the cursor to read the values from.
	 * @return a new DiaryEntry with values from the table's row.
	 */
	@NonNull
	public static DiaryEntry fromCursor2(@NonNull final Cursor c)
	{
		// Passes the column count so the private constructor skips optional columns missing from
		// the projection.
		return new DiaryEntry(c, c.getColumnCount());
	}

	@Override
	public int hashCode()
	{
		// Covers this class's fields and the inherited ones; revision and createdTime are left
		// out, as in equals, and rowId's 64 bits are folded by XOR of the high and low halves.
		final int prime = 31;
		int result = 1;
		result = prime * result + (basal == null ? 0 : basal.hashCode());
		result = prime * result + (basalTypeId == null ? 0 : basalTypeId.hashCode());
		result = prime * result + (bloodPressureDia == null ? 0 : bloodPressureDia.hashCode());
		result = prime * result + (bloodPressureSys == null ? 0 : bloodPressureSys.hashCode());
		result = prime * result + (bloodSugar == null ? 0 : bloodSugar.hashCode());
		result = prime * result + (measureTag == null ? 0 : measureTag.hashCode());
		result = prime * result + (bolus == null ? 0 : bolus.hashCode());
		result = prime * result + (bolusTypeId == null ? 0 : bolusTypeId.hashCode());
		result = prime * result + (carbsHighGi == null ? 0 : carbsHighGi.hashCode());
		result = prime * result + (carbsLowGi == null ? 0 : carbsLowGi.hashCode());
		result = prime * result + (carbsMediumGi == null ? 0 : carbsMediumGi.hashCode());
		result = prime * result + (correction == null ? 0 : correction.hashCode());
		result = prime * result + (correctionTypeId == null ? 0 : correctionTypeId.hashCode());
		result = prime * result + (ketones == null ? 0 : ketones.hashCode());
		result = prime * result + (int) (rowId ^ (rowId >>> 32));
		result = prime * result + (pulse == null ? 0 : pulse.hashCode());
		result = prime * result + (symptoms == null ? 0 : symptoms.hashCode());
		result = prime * result + (actions == null ? 0 : actions.hashCode());
		result = prime * result + (pumpDelay == null ? 0 : pumpDelay.hashCode());
		result = prime * result + (pumpDelayedPercentage == null ? 0 : pumpDelayedPercentage.hashCode());
		result = prime * result + (pumpTempRateThousandths == null ? 0 : pumpTempRateThousandths.hashCode());
		result = prime * result + (pumpTempRateMinutes == null ? 0 : pumpTempRateMinutes.hashCode());
		result = prime * result + (pumpTempRateKind == null ? 0 : pumpTempRateKind.hashCode());
		result = prime * result + date.hashCode();
		result = prime * result + (weight == null ? 0 : weight.hashCode());
		result = prime * result + (sports == null ? 0 : sports.hashCode());
		result = prime * result + (sportsDuration == null ? 0 : sportsDuration.hashCode());
		result = prime * result + (medications == null ? 0 : medications.hashCode());
		result = prime * result + (comment == null ? 0 : comment.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		// Requires the exact same class, lets super.equals compare the inherited fields, then
		// compares this class's own nullable fields; revision and createdTime are not compared.
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;
		final DiaryEntry other = (DiaryEntry) obj;
		if (measureTag == null)
		{
			if (other.measureTag != null)
				return false;
		}
		else if (!measureTag.equals(other.measureTag))
			return false;
		if (bloodPressureDia == null)
		{
			if (other.bloodPressureDia != null)
				return false;
		}
		else if (!bloodPressureDia.equals(other.bloodPressureDia))
			return false;
		if (bloodPressureSys == null)
		{
			if (other.bloodPressureSys != null)
				return false;
		}
		else if (!bloodPressureSys.equals(other.bloodPressureSys))
			return false;
		if (comment == null)
		{
			if (other.comment != null)
				return false;
		}
		else if (!comment.equals(other.comment))
			return false;
		if (pulse == null)
		{
			if (other.pulse != null)
				return false;
		}
		else if (!pulse.equals(other.pulse))
			return false;
		if (symptoms == null)
		{
			if (other.symptoms != null)
				return false;
		}
		else if (!symptoms.equals(other.symptoms))
			return false;
		if (actions == null)
		{
			if (other.actions != null)
				return false;
		}
		else if (!actions.equals(other.actions))
			return false;
		if (medications == null)
		{
			if (other.medications != null)
				return false;
		}
		else if (!medications.equals(other.medications))
			return false;
		if (pumpDelay == null)
		{
			if (other.pumpDelay != null)
				return false;
		}
		else if (!pumpDelay.equals(other.pumpDelay))
			return false;
		if (pumpDelayedPercentage == null)
		{
			if (other.pumpDelayedPercentage != null)
				return false;
		}
		else if (!pumpDelayedPercentage.equals(other.pumpDelayedPercentage))
			return false;
		if (pumpTempRateThousandths == null)
		{
			if (other.pumpTempRateThousandths != null)
				return false;
		}
		else if (!pumpTempRateThousandths.equals(other.pumpTempRateThousandths))
			return false;
		if (pumpTempRateMinutes == null)
		{
			if (other.pumpTempRateMinutes != null)
				return false;
		}
		else if (!pumpTempRateMinutes.equals(other.pumpTempRateMinutes))
			return false;
		if (pumpTempRateKind == null)
		{
			if (other.pumpTempRateKind != null)
				return false;
		}
		else if (!pumpTempRateKind.equals(other.pumpTempRateKind))
			return false;
		if (weight == null)
		{
			if (other.weight != null)
				return false;
		}
		else if (!weight.equals(other.weight))
			return false;
		return true;
	}

	@Nullable
	private static Long readOptionalLong(@NonNull Parcel p)
	{
		// Any negative long reads back as null, matching the -1 that writeToParcel writes for
		// null.
		final long m = p.readLong();
		return m < 0 ? null : m;
	}

	@Nullable
	private static Integer readOptionalInt(@NonNull Parcel p)
	{
		final int m = p.readInt();
		return m < 0 ? null : m;
	}

	/**
	 * Integer.MIN_VALUE is the null marker here, so negative values survive the round trip.
	 */
	@Nullable
	private static Integer readSignedOptionalInt(@NonNull Parcel p)
	{
		final int m = p.readInt();
		return m == Integer.MIN_VALUE ? null : m;
	}

	@Nullable
	private static Float readOptionalFloat(@NonNull Parcel p)
	{
		// Any negative float reads back as null, matching the -1 written for null.
		final float m = p.readFloat();
		return m < 0f ? null : m;
	}

	/**
	 * Merges this entry with another entry. Any value set to null in the other
	 * entry is ignored, and does not affect this instance.
	 * 
	 * @param other
	 *            the other entry whose values should be used.
	 * @return this entry for call chaining.
	 */
	@NonNull
	public DiaryEntry mergeFrom(@Nullable DiaryEntry other)
	{
		// Linked values are copied as units: blood sugar together with its tag (even a null tag),
		// each dose with its type id, sports with its duration, and blood pressure only when both
		// halves are set. Sets and the medications list are taken by reference, so later changes
		// to them affect both entries. rowId, date, revision and createdTime are left as they are.
		if (other != null)
		{
			// bloodsugar: taken together with its tag
			if (other.bloodSugar != null)
			{
				this.bloodSugar = other.bloodSugar;
				this.measureTag = other.measureTag;
			}
			if (other.ketones != null)
				this.ketones = other.ketones;
			// bolus: taken together with its type
			if (other.bolus != null)
			{
				this.bolus = other.bolus;
				this.bolusTypeId = other.bolusTypeId;
			}
			// correction: taken together with its type
			if (other.correction != null)
			{
				this.correction = other.correction;
				this.correctionTypeId = other.correctionTypeId;
			}
			// basal: taken together with its type
			if (other.basal != null)
			{
				this.basal = other.basal;
				this.basalTypeId = other.basalTypeId;
			}
			// pump insulin: taken together with the pump insulin type
			if (other.pumpBolus != null)
			{
				this.pumpBolus = other.pumpBolus;
				this.pumpBolusTypeId = other.pumpBolusTypeId;
			}
			if (other.pumpCorrection != null)
			{
				// Both pump doses share pumpBolusTypeId, so copying either one also copies the
				// type.
				this.pumpCorrection = other.pumpCorrection;
				this.pumpBolusTypeId = other.pumpBolusTypeId;
			}

			if (other.carbsHighGi != null)
				this.carbsHighGi = other.carbsHighGi;
			if (other.carbsMediumGi != null)
				this.carbsMediumGi = other.carbsMediumGi;
			if (other.carbsLowGi != null)
				this.carbsLowGi = other.carbsLowGi;
			if (other.sports != null && other.sportsDuration != null)
			{
				this.sports = other.sports;
				this.sportsDuration = other.sportsDuration;
			}
			if (other.bloodPressureSys != null && other.bloodPressureDia != null)
			{
				this.bloodPressureSys = other.bloodPressureSys;
				this.bloodPressureDia = other.bloodPressureDia;
			}
			if (other.pulse != null)
				this.pulse = other.pulse;
			if (other.weight != null)
				this.weight = other.weight;
			if (other.symptoms != null)
				this.symptoms = other.symptoms;
			if (other.actions != null)
				this.actions = other.actions;
			if (other.pumpDelay != null)
				this.pumpDelay = other.pumpDelay;
			if (other.pumpDelayedPercentage != null)
				this.pumpDelayedPercentage = other.pumpDelayedPercentage;
			if (other.pumpTempRateThousandths != null)
				this.pumpTempRateThousandths = other.pumpTempRateThousandths;
			if (other.pumpTempRateMinutes != null)
				this.pumpTempRateMinutes = other.pumpTempRateMinutes;
			if (other.pumpTempRateKind != null)
				this.pumpTempRateKind = other.pumpTempRateKind;
			if (other.medications != null)
				this.medications = other.medications;
			if (other.comment != null)
				this.comment = other.comment;
		}
		return this;
	}

	public void refreshActions(@NonNull Context context, @NonNull DataProvider indexData)
	{
		// Only the NEW_INSULIN_TYPE_SET flags are replaced with freshly computed ones; every other
		// action is kept.
		if (actions == null)
			actions = computeActions(context, indexData);
		else
		{
			actions.removeAll(Action.NEW_INSULIN_TYPE_SET);
			actions.addAll(computeActions(context, indexData));
		}
	}

	public void refreshActions(@NonNull Context context)
	{
		// Builds a new DataProvider from the context and delegates.
		refreshActions(context, new DataProvider(context));
	}

	@Nullable
	public EnumSet<Action> computeActions(@NonNull Context context, @NonNull DataProvider indexData)
	{
		// For each insulin kind this entry uses, finds the newest earlier entry carrying that
		// kind's type id and flags a NEW_ action when that type differs from the default
		// configured in indexData. With the pump feature on and the pump active, bolus and
		// correction count as pump insulin and the injection checks are skipped. Example: pump
		// off, a bolus here, previous bolus type 2 and default 5 give NEW_BOLUS_INSULIN_TYPE. The
		// result is never null.
		final long time = getTimeMillis();

		final boolean isPumpEnabled = indexData.isFeatureTwoEnabled() && isPumpActiveAt(context, time);
		final boolean isBolusEnabled = !isPumpEnabled && hasBolus();
		final boolean isCorrectionEnabled = !isPumpEnabled && hasCorrection();
		final boolean isPumpInsulinEnabled = isPumpEnabled && (hasBolus() || hasCorrection());

		final DiaryEntry bolusEntry = isBolusEnabled ? getEntryBefore(context, time, "bolus_type NOT NULL") : null;
		final DiaryEntry basalEntry = hasBasal() ? getEntryBefore(context, time, "basal_type NOT NULL") : null;
		final DiaryEntry corrEntry = isCorrectionEnabled ? getEntryBefore(context, time, "correction_type NOT NULL") : null;
		final DiaryEntry pumpEntry = isPumpInsulinEnabled ? getEntryBefore(context, time, "pump_insulin_type NOT NULL") : null;

		EnumSet<Action> a = EnumSet.noneOf(Action.class);
		if (bolusEntry != null && bolusEntry.getBolusTypeId() != indexData.getSettingFirst())
		{
			a.add(Action.NEW_BOLUS_INSULIN_TYPE);
		}
		if (basalEntry != null && basalEntry.getBasalTypeId() != indexData.getSettingThird())
		{
			a.add(Action.NEW_BASIS_INSULIN_TYPE);
		}
		if (corrEntry != null && corrEntry.getCorrectionTypeId() != indexData.getSettingSecond())
		{
			a.add(Action.NEW_CORRECTION_INSULIN_TYPE);
		}
		if (pumpEntry != null && pumpEntry.getPumpBolusTypeId() != indexData.getSettingFourth())
		{
			a.add(Action.NEW_PUMP_INSULIN_TYPE);
		}
		return a;
	}

	/**
	 * Get this entry's creation time.
	 * <p>The creation time is stored in the database, <em>not</em> computed from
	 * the entry's date.</p>
	 */
	public long getCreatedTime()
	{
		return createdTime;
	}

	/**
	 * Guesses the measurement tag for the given time. If an entry within the five hours before
	 * carries a tag, the tag following it is used; otherwise the tag is derived from the hour of day
	 * and whether carbohydrates were eaten within the four hours before.
	 *
	 * @return the guessed tag.
	 */
	public int getMealTag(@NonNull Context c, long time)
	{
		DiaryEntry carbs;
		{
			// The newest tagged entry within the five hours before decides first, its tag mapped
			// through remapMealTag; a tag 1 entry two hours earlier gives 2, and a tag 9 entry
			// gives 0.
			final long beforeTime = time - 18000000L; // 5 hours
			carbs = getEntryBetween(c, beforeTime, time, "measure_tag NOT NULL");
			if (carbs != null && carbs.hasMeasureTag())
			{
				int mealTag = carbs.getMeasureTag();
				if (mealTag != 0)
					return remapMealTag(mealTag);
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Hour of day in the default time zone.
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		// With carbohydrates on this entry the result is a "before" tag chosen by hour: below 3 or
		// from 22 gives 7, below 10 gives 1, below 16 gives 3, otherwise 5. Example: 13:00 gives
		// 3.
		if (hasAnyCarbs())
		{
			if (hour < 3)
			{
				return 7; // before bedtime
			}
			else
			{
				if (hour < 10)
					return 1; // before breakfast
				else if (hour < 16)
					return 3; // before lunch
				else if (hour < 22)
					return 5; // before dinner
				else
					return 7; // before bedtime
			}
		}
		else
		{
			// Without carbohydrates here, an entry with carbohydrates in the four hours (14400000
			// ms) before selects an "after" tag by hour; without one, the same "before" tags as
			// above apply. Example: 14:30 with a carbohydrate entry at 13:00 gives 4.
			carbs = getEntryBetween(c, time - 14400000L, time, "carbohydrates>0");
			if (carbs == null)
			{
				if (hour < 3)
				{
					return 7; // before bedtime
				}
				else
				{
					if (hour < 10)
						return 1; // before breakfast
					else if (hour < 16)
						return 3; // before lunch
					else if (hour < 22)
						return 5; // before dinner
					else
						return 7; // before bedtime
				}
			}
			else
			{
				if (hour < 3)
					return 6; // after dinner
				else if (hour < 5)
					return 8; // after waking up
				else if (hour < 12)
					return 2; // after breakfast
				else if (hour < 19)
					return 4; // after lunch
				else
					return 6; // after dinner
			}
		}
	}

	// maps a measurement tag to the one that usually follows it
	public static int remapMealTag(int mealTag)
	{
		// Tags 1 to 7 advance by one and 8 wraps to 1; 9 and any other value give 0.
		switch(mealTag)
		{
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
			case 8:
				return 1;
		}
		return 0;
	}

	public int getMeasureTag()
	{
		// An absent tag reads as 0.
		return measureTag == null ? 0 : measureTag;
	}

	public void setMeasureTag(@Nullable Integer measureTag)
	{
		// 0 and null are both stored as null, so hasMeasureTag and the stored column see no tag.
		this.measureTag = measureTag == null || measureTag == 0 ? null : measureTag;
	}

	public int getBloodPressureSys()
	{
		return bloodPressureSys == null ? 0 : bloodPressureSys;
	}

	public void setBloodPressureSys(@Nullable Integer bloodPressureSys)
	{
		this.bloodPressureSys = bloodPressureSys;
	}

	public int getBloodPressureDia()
	{
		return bloodPressureDia == null ? 0 : bloodPressureDia;
	}

	public void setBloodPressureDia(@Nullable Integer bloodPressureDia)
	{
		this.bloodPressureDia = bloodPressureDia;
	}

	public int getPulse()
	{
		return pulse == null ? 0 : pulse;
	}

	public void setPulse(@Nullable Integer pulse)
	{
		this.pulse = pulse;
	}

	public float getWeight()
	{
		return weight == null ? 0f : weight;
	}

	public void setWeight(@Nullable Float weight)
	{
		this.weight = weight;
	}

	@Nullable
	public List<Medicament> getMedications()
	{
		return medications;
	}

	public void setMedications(@Nullable List<Medicament> medications)
	{
		this.medications = medications;
	}

	@Nullable
	public EnumSet<Symptom> getSymptoms()
	{
		return symptoms;
	}

	public void setSymptoms(@Nullable EnumSet<Symptom> symptoms)
	{
		// Like the constructor, stores an empty set as null.
		this.symptoms = symptoms == null || symptoms.isEmpty() ? null : symptoms;
	}

	@Nullable
	public EnumSet<Action> getActions()
	{
		return actions;
	}

	public void setActions(@Nullable EnumSet<Action> actions)
	{
		// Like the constructor, stores an empty set as null.
		this.actions = actions == null || actions.isEmpty() ? null : actions;
	}

	@Nullable
	public String getComment()
	{
		return comment;
	}

	public void setComment(@Nullable String comment)
	{
		this.comment = comment;
	}

	// whether the field with the given index holds a value
	public boolean isFieldSet(int item)
	{
		// Uses the same index numbering as getFieldValue and setFieldValue. Indices 3 (time) and 4
		// (rowId) always count as set; the paired sports and blood pressure indices and the three
		// temporary rate indices report the whole group's state; unknown indices give false.
		switch(item)
		{
			case 3:
			case 4:
				return true;
			case 5:
				return hasBloodSugar();
			case 6:
				return hasMeasureTag();
			case 7:
				return hasKetones();
			case 8:
				return hasBolus();
			case 9:
				return hasBolusType();
			case 10:
				return hasCorrection();
			case 11:
				return hasCorrectionType();
			case 12:
				return hasBasal();
			case 13:
				return hasBasalType();
			case 14:
				return hasPumpBolus();
			case 15:
				return hasPumpCorrection();
			case 16:
				return hasPumpInsulinType();
			case 17:
				return hasHighGiCarbs();
			case 18:
				return hasMediumGiCarbs();
			case 19:
				return hasLowGiCarbs();
			case 20:
				return hasSports();
			case 21:
				return hasSports();
			case 22:
				return hasSymptoms();
			case 23:
				return hasWeight();
			case 24:
				return hasBloodPressure();
			case 25:
				return hasBloodPressure();
			case 26:
				return hasPulse();
			case 27:
				return hasPumpTempRate();
			case 28:
				return hasPumpTempRate();
			case 29:
				return hasPumpTempRate();
			case 30:
				return hasActions();
			case 31:
				return hasMedications();
			case 32:
				return hasComment();
			case 33:
			case 34:
				return hasPumpDelay();
		}
		return false;
	}

	// returns the value of the field with the given index, or null
	@Nullable
	public Object getFieldValue(int item)
	{
		// Numbers are narrowed to compact boxes: blood sugar, carbohydrates, sports duration,
		// blood pressure, pulse, temporary rate minutes and pump delay come back as Short, and
		// measure tag and temporary rate kind as Byte. Example: blood sugar 123 returns Short 123.
		// Sets come back as joined names and medications as bytes.
		switch(item)
		{
			case 3:
				return getTimeMillis();
			case 4:
				return rowId;
			case 5:
				return bloodSugar == null ? null : bloodSugar.shortValue();
			case 6:
				return measureTag == null ? null : measureTag.byteValue();
			case 7:
				return ketones;
			case 8:
				return bolus;
			case 9:
				return bolusTypeId;
			case 10:
				return correction;
			case 11:
				return correctionTypeId;
			case 12:
				return basal;
			case 13:
				return basalTypeId;
			case 14:
				return pumpBolus;
			case 15:
				return pumpCorrection;
			case 16:
				return pumpBolusTypeId;
			case 17:
				return carbsHighGi == null ? null : carbsHighGi.shortValue();
			case 18:
				return carbsMediumGi == null ? null : carbsMediumGi.shortValue();
			case 19:
				return carbsLowGi == null ? null : carbsLowGi.shortValue();
			case 20:
				return sports == null ? null : sports.name();
			case 21:
				return sportsDuration == null ? null : sportsDuration.shortValue();
			case 22:
				return Symptom.joinNames(symptoms);
			case 23:
				return weight;
			case 24:
				return bloodPressureSys == null ? null : bloodPressureSys.shortValue();
			case 25:
				return bloodPressureDia == null ? null : bloodPressureDia.shortValue();
			case 26:
				return pulse == null ? null : pulse.shortValue();
			case 27:
				return pumpTempRateKind == null ? null : pumpTempRateKind.byteValue();
			case 28:
				return pumpTempRateMinutes == null ? null : pumpTempRateMinutes.shortValue();
			case 29:
				return pumpTempRateThousandths;
			case 30:
				return Action.joinNames(actions);
			case 31:
				return Medicament.toBytes(medications);
			case 32:
				return comment;
			case 33:
				return pumpDelay == null ? null : pumpDelay.shortValue();
			case 34:
				return pumpDelayedPercentage;
		}
		return null;
	}

	public void setFieldValue(int item, @Nullable Object value)
	{
		// Reverses getFieldValue. Cases that cast to Float, Long or Integer need exactly that
		// boxed type and throw ClassCastException otherwise, while the Number cases accept any
		// numeric box. Index 4 and unknown indices are ignored, 23 keeps only positive Floats, and
		// 32 maps an empty comment to null.
		switch(item)
		{
			case 3:
				// A null time is passed on as -1.
				setTimeMillis(value == null ? -1 : (Long) value);
				break;
			case 5:
				bloodSugar = value == null ? null : ((Number) value).intValue();
				break;
			case 6:
				measureTag = value == null ? null : ((Number) value).intValue();
				break;
			case 7:
				ketones = value == null ? null : (Float)value;
				break;
			case 8:
				bolus = value == null ? null : (Float)value;
				break;
			case 9:
				bolusTypeId = value == null ? null : (Long)value;
				break;
			case 10:
				correction = value == null ? null : (Float)value;
				break;
			case 11:
				correctionTypeId = value == null ? null : (Long)value;
				break;
			case 12:
				basal = value == null ? null : (Float)value;
				break;
			case 13:
				basalTypeId = value == null ? null : (Long)value;
				break;
			case 14:
				pumpBolus = value == null ? null : (Float)value;
				break;
			case 15:
				pumpCorrection = value == null ? null : (Float)value;
				break;
			case 16:
				pumpBolusTypeId = value == null ? null : (Long)value;
				break;
			case 17:
				carbsHighGi = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 18:
				carbsMediumGi = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 19:
				carbsLowGi = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 20:
				sports = value == null ? null : SportType.valueOf((String) value);
				break;
			case 21:
				sportsDuration = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 22:
				symptoms = value == null ? null : parseSymptoms((String) value);
				break;
			case 23:
				weight = value instanceof Float && ((Float)value) > 0 ? (Float)value : null;
				break;
			case 24:
				bloodPressureSys = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 25:
				bloodPressureDia = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 26:
				pulse = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 27:
				pumpTempRateKind = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 28:
				pumpTempRateMinutes = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 29:
				pumpTempRateThousandths = value instanceof Integer ? (Integer)value : null;
				break;
			case 30:
				actions = value == null ? null : parseActions((String) value);
				break;
			case 31:
				medications = value instanceof byte[] ? Medicament.fromBytes((byte[]) value) : null;
				break;
			case 32:
				comment = value == null || TextUtils.isEmpty((CharSequence) value) ? null : (String) value;
				break;
			case 33:
				pumpDelay = value instanceof Number ? ((Number)value).intValue() : null;
				break;
			case 34:
				pumpDelayedPercentage = value instanceof Integer ? (Integer)value : null;
				break;
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags)
	{
		// Field order here must match the Parcel constructor exactly. Null optional numbers are
		// written as -1, which the reader maps back to null along with any other negative value.
		// Sports is written as its ordinal, the sets as ordinal arrays and a null comment as an
		// empty string.
		dest.writeLong(rowId);
		dest.writeLong(date.getTime());
		dest.writeInt(bloodSugar == null ? -1 : bloodSugar);
		dest.writeFloat(ketones == null ? -1f : ketones);
		dest.writeFloat(bolus == null ? -1f : bolus);
		dest.writeLong(bolusTypeId == null ? -1 : bolusTypeId);
		dest.writeFloat(correction == null ? -1f : correction);
		dest.writeLong(correctionTypeId == null ? -1 : correctionTypeId);
		dest.writeFloat(basal == null ? -1f : basal);
		dest.writeLong(basalTypeId == null ? -1 : basalTypeId);
		dest.writeFloat(pumpBolus == null ? -1f : pumpBolus);
		dest.writeFloat(pumpCorrection == null ? -1f : pumpCorrection);
		dest.writeLong(pumpBolusTypeId == null ? -1 : pumpBolusTypeId);
		dest.writeInt(carbsHighGi == null ? -1 : carbsHighGi);
		dest.writeInt(carbsMediumGi == null ? -1 : carbsMediumGi);
		dest.writeInt(carbsLowGi == null ? -1 : carbsLowGi);
		dest.writeInt(pumpDelay == null ? -1 : pumpDelay);
		dest.writeInt(pumpDelayedPercentage == null ? -1 : pumpDelayedPercentage);
		dest.writeInt(pumpTempRateThousandths == null ? Integer.MIN_VALUE : pumpTempRateThousandths); // a lowering change is negative
		dest.writeInt(pumpTempRateMinutes == null ? -1 : pumpTempRateMinutes);
		dest.writeInt(pumpTempRateKind == null ? -1 : pumpTempRateKind);
		dest.writeLong(createdTime);
		dest.writeInt(measureTag == null ? -1 : measureTag);
		dest.writeInt(bloodPressureSys == null ? -1 : bloodPressureSys);
		dest.writeInt(bloodPressureDia == null ? -1 : bloodPressureDia);
		dest.writeInt(pulse == null ? -1 : pulse);
		// A null weight is written as -1 and read back as null.
		dest.writeFloat(weight == null ? -1 : weight);
		dest.writeInt(sports == null ? -1 : sports.ordinal());
		dest.writeInt(sportsDuration == null ? -1 : sportsDuration);

		// EnumSet iterates in ordinal order, so the array comes out sorted; an empty array stands
		// for no symptoms.
		final int[] symptomEntries;
		if (symptoms == null || symptoms.isEmpty())
		{
			symptomEntries = new int[0];
		}
		else
		{
			symptomEntries = new int[symptoms.size()];
			int i = 0;
			for (Symptom symptom : symptoms)
				symptomEntries[i++] = symptom.ordinal();
		}
		dest.writeIntArray(symptomEntries);

		// Actions are written the same way as symptoms; an empty array stands for no actions.
		final int[] actionEntries;
		if (actions == null || actions.isEmpty())
		{
			actionEntries = new int[0];
		}
		else
		{
			actionEntries = new int[actions.size()];
			int i = 0;
			for (Action action : actions)
				actionEntries[i++] = action.ordinal();
		}
		dest.writeIntArray(actionEntries);

		dest.writeByteArray(Medicament.toBytes(medications));
		dest.writeString(comment == null ? "" : comment);
	}
}
