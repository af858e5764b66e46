package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.Reminder.InsulinInjectionData;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection.Data;
import com.bralatia.diabetescoach.diabetes.InsulinUnit;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The coach's advice for the current bloodsugar situation.
 */
public class CoachAdvice {

	/** The coach status. */
	@NonNull
	public final CoachStatus status;

	/** The message to display. */
	@Nullable
	public final CharSequence message;

	/** The instructions for the user or null. */
	@Nullable
	public final List<Instruction> reminders;

	/** Additional details or null. */
	@Nullable
	public final String details;

	/**
	 * Creates a new coach advice object.
	 * 
	 * @param status the coach status
	 * @param message the message
	 */
	public CoachAdvice(@NonNull CoachStatus status, @Nullable CharSequence message) {
		this.status = status;
		this.message = message;
		this.reminders = null;
		this.details = null;
	}

	/**
	 * Creates a new coach advice object.
	 * 
	 * @param status the coach status
	 * @param message the message
	 * @param reminders the instructions or null
	 * @param details the details or null
	 */
	public CoachAdvice(@NonNull CoachStatus status, @Nullable CharSequence message,
			@Nullable List<Instruction> reminders, @Nullable String details) {
		this.status = status;
		this.message = message;
		this.reminders = reminders;
		this.details = details;
	}

	/**
	 * Returns TRUE if the user needs attention.
	 */
	public boolean needsAttention() {
		return this.status != CoachStatus.ALL_GOOD;
	}

	/**
	 * Creates an advice for the latest bloodsugar measurement in the diary.
	 *
	 * @param context the context
	 * @param inputContext the diary entry
	 * @param totalCorrectionInsulin the total correction insulin
	 * @param activityLevel the activity level
	 * @param breakfast the detail level of the message
	 * @param bloodsugarMeasurementData the message options
	 * @param insulinFactorData the activity impacts
	 * @param insulinSensitivityData the data provider
	 * @param sound_files whether to ask for a new measurement if there is none
	 * @return the advice
	 */
	@NonNull
	public static CoachAdvice createAdvice(@NonNull Context context, @NonNull DiaryEntry inputContext,
			int totalCorrectionInsulin, int activityLevel, @NonNull DetailLevel breakfast,
			@NonNull ColorMode bloodsugarMeasurementData,
			@NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> insulinFactorData,
			@NonNull DataProvider insulinSensitivityData, boolean sound_files) {
		final long time;
		final int bloodsugar;
		final Cursor cursor = context.getContentResolver().query(
				Diary.CONTENT_URI,
				Diary.bloodsugarColumns,
				"bloodsugar NOT NULL",
				null,
				"time DESC LIMIT 1");
		if (cursor != null && cursor.moveToFirst()) {
			time = cursor.getLong(1);
			bloodsugar = cursor.getInt(2);
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			time = -1L;
			bloodsugar = -1;
		}
		return createAdvice(context, inputContext, totalCorrectionInsulin, activityLevel, bloodsugar, time,
				breakfast, bloodsugarMeasurementData, insulinFactorData, insulinSensitivityData, sound_files);
	}

	/**
	 * Creates an advice about what to eat and how to measure the bloodsugar.
	 * 
	 * @param context the context
	 * @param candlestick the diary entry or null
	 * @param totalCorrectionInsulin the total correction insulin
	 * @param activityLevel the activity level
	 * @param level the last measured bloodsugar level, negative if unknown
	 * @param measurementTime the time when level was measured
	 * @param breakfast the detail level of the message
	 * @param bloodsugarMeasurementData the message options
	 * @param insulinFactorData the activity impacts
	 * @param insulinSensitivityData the data provider
	 * @param sound_files whether to ask for a new measurement if there is none
	 * @return the advice
	 */
	@NonNull
	public static CoachAdvice createAdvice(@NonNull Context context, @Nullable DiaryEntry candlestick,
			int totalCorrectionInsulin, int activityLevel, int level, long measurementTime,
			@NonNull DetailLevel breakfast, @NonNull ColorMode bloodsugarMeasurementData,
			@NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> insulinFactorData,
			@NonNull DataProvider insulinSensitivityData, boolean sound_files) {
		// time when the analysis is run
		long diagnosisTime = System.currentTimeMillis();

		// use the time and level of the diary entry, if newer
		if (candlestick != null && candlestick.hasBloodSugar() && candlestick.getTimeMillis() > measurementTime) {
			level = candlestick.getBloodSugar();
			measurementTime = candlestick.getTimeMillis();
			diagnosisTime = measurementTime;
		}

		final CoachAdvice result;
		boolean statusWarning = false;
		String carbsLabel = null;
		if (level < 0) {
			final List<Instruction> reminders = new ArrayList<>(1);
			reminders.add(Instruction.measureBloodsugar());

			if (candlestick != null) {
				if (candlestick.hasAnyCarbs()) {
					final Insulin insulinSens = candlestick.findBolusProfile(insulinSensitivityData);
					final int entryTime = candlestick.getDayNumber();
					final int mealTime = entryTime + (insulinSens == null ? (4 * 30) : insulinSens.getDuration());
					final BloodsugarCorrection.Data bloodsugarCorrectionData = insulinSensitivityData.getDataRange(
							entryTime,
							TimeUtils.wrapMinutes(mealTime));
					final float requiredInsulin = bloodsugarCorrectionData.rate *
							candlestick.getCarbs();
					if (requiredInsulin >= 0.5f && Math.abs(candlestick.getEffectiveBolus() - requiredInsulin) > 0.5f) {
						final NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(2);

						final StringBuilder sb = new StringBuilder(128);
						sb.append(nf.format(bloodsugarCorrectionData.rate))
								.append(' ').append(InsulinUnit.INTERNATIONAL_UNIT.getLabel(context))
								.append("/g ")
								.append(context.getString(R.string.carbohydrates_short))
								.append(" * ")
								.append(nf.format(candlestick.getCarbs()))
								.append("g ")
								.append(context.getString(R.string.carbohydrates_short))
								.append(" = ");
						nf.setMaximumFractionDigits(1);
						sb.append(nf.format(requiredInsulin))
								.append(' ')
								.append(InsulinUnit.INTERNATIONAL_UNIT.getLabel(context));

						carbsLabel = insulinSensitivityData.getBloodsugarCorrection().insulinFactorSummary(insulinSensitivityData, bloodsugarCorrectionData, candlestick.getTimeMillis());
						reminders.add(Instruction.injectBolus(requiredInsulin, sb.toString()));
					} else {
						carbsLabel = null;
					}
				}

				// carbohydrates matching the entered insulin
				if (candlestick.hasPumpInsulin()) {
					final int entryTime = candlestick.getDayNumber();
					final Insulin insulinSens = candlestick.findBolusProfile(insulinSensitivityData);
					final int mealTime = entryTime + (insulinSens == null ? (4 * 30) : insulinSens.getDuration());
					final BloodsugarCorrection.Data bloodsugarCorrectionData = insulinSensitivityData.getDataRange(
							entryTime,
							TimeUtils.wrapMinutes(mealTime));
					final float requiredCarbs = candlestick.getEffectiveBolus() / bloodsugarCorrectionData.rate;
					if (requiredCarbs >= 1.0f && Math.abs(candlestick.getCarbs() - requiredCarbs) > 1.0f) {
						final NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(1);

						final StringBuilder sb = new StringBuilder(128);
						sb.append(nf.format(candlestick.getEffectiveBolus()))
								.append(' ').append(InsulinUnit.INTERNATIONAL_UNIT.getLabel(context))
								.append(" / ");
						nf.setMaximumFractionDigits(2);
						sb.append(nf.format(bloodsugarCorrectionData.rate))
								.append(' ').append(InsulinUnit.INTERNATIONAL_UNIT.getLabel(context))
								.append("/g ")
								.append(context.getString(R.string.carbohydrates_short))
								.append(" = ");
						nf.setMaximumFractionDigits(0);
						sb.append(nf.format(requiredCarbs))
								.append(" g ")
								.append(context.getString(R.string.carbohydrates_short));

						carbsLabel = insulinSensitivityData.getBloodsugarCorrection().insulinFactorSummary(insulinSensitivityData, bloodsugarCorrectionData, candlestick.getTimeMillis());
						reminders.add(Instruction.eatCarbohydrates(requiredCarbs, sb.toString()));
					}
				}
			}

			// Finally, create the message
			result = new CoachAdvice(
					CoachStatus.NO_MEASUREMENTS,
					context.getString(
							sound_files ? R.string.coach_message_measure_bloodsugar_again : R.string.coach_message_no_data_to_diagnose),
					reminders, carbsLabel);
		} else {

			// estimate the level at diagnosis time, starting with the measured level
			float statusAtMeasurementTime = level;
			final long timeSinceLastMeasurement = System.currentTimeMillis() - measurementTime;

			final List<Instruction> reminders = new ArrayList<>(2);

			// if less than 6 minutes ago, then keep the measured level
			if (timeSinceLastMeasurement > 6L * 60L * 1000L) {
				final Reading statusAtMeasurementTimeStatus = InsulinCurveCalculator.calculateStatus(
						context, diagnosisTime, candlestick, totalCorrectionInsulin, activityLevel,
						insulinSensitivityData);
				if (statusAtMeasurementTimeStatus.level < 0f) {
					// only warn if the measurement is too old
					if (timeSinceLastMeasurement > 4L * 60L * 60L * 1000L) {
						reminders.add(Instruction.measureBloodsugar());
						statusWarning = true;
					}
				} else {
					statusAtMeasurementTime = statusAtMeasurementTimeStatus.level;
					// if the slope is steep or the measurement is too old, measure again
					if (statusAtMeasurementTimeStatus.slope > 60 || timeSinceLastMeasurement > 4L * 60L * 60L * 1000L) {
						reminders.add(Instruction.measureBloodsugar());
						statusWarning = true;
					}
				}
			}

			// calculate the status in eight hours
			final Reading statusAt8h = InsulinCurveCalculator.calculateStatus(
					context, diagnosisTime + 8L * 60L * 60L * 1000L, candlestick, totalCorrectionInsulin,
					activityLevel, insulinSensitivityData);

			// retrieve the levels
			final BloodSugarClassifier bloodSugarClassifier = insulinSensitivityData.getKetoneRules();

			final BloodsugarLevel levelAtMeasurementTime = bloodSugarClassifier.classify((int) statusAtMeasurementTime);
			final BloodsugarLevel levelAt8h =
					statusAt8h.level <= 0f ? BloodsugarLevel.MUCH_TOO_LOW :
							bloodSugarClassifier.classify((int) statusAt8h.level);
			final BloodsugarLevel ketonesLevel = insulinSensitivityData.getKetoneRanges().classify(
					candlestick != null && candlestick.hasKetones() ? candlestick.getKetones() : -1f);

			// get eventual values of the diary entry
			final float missing_kh = candlestick == null ? 0f : candlestick.getCarbs();
			final float entryCorrectionInsulin = candlestick != null && candlestick.hasPumpInsulin() ? candlestick.getEffectiveBolus() : 0f;
			final float entryActivityLevel = candlestick != null && candlestick.hasCorrectionInsulin() ? candlestick.getEffectiveCorrection() : 0f;
			final BloodsugarTrend trend = Symptom.getCommonCause(candlestick == null ? null : candlestick.getSymptoms());

			// calculate food and insulin
			final BloodsugarCorrection todayBloodsugarCorrectionDetails = insulinSensitivityData.getBloodsugarCorrection();
			final InsulinEffectSummary effectSummary = ActivityImpact.summarize(
					diagnosisTime,
					insulinFactorData, insulinSensitivityData);
			final BaseCarbohydrateResult result1 =
					todayBloodsugarCorrectionDetails.computeAdvice(
							diagnosisTime,
							statusAtMeasurementTime,
							missing_kh,
							entryCorrectionInsulin,
							entryActivityLevel,
							candlestick == null ? null : candlestick.getSports(),
							candlestick != null && candlestick.hasSports() ? candlestick.getSportsDuration() : 0,
							effectSummary,
							candlestick,
							totalCorrectionInsulin,
							activityLevel,
							insulinSensitivityData);
			carbsLabel = result1.carbsLabel;

			// add an eat-later reminder if carbs and insulin are given and the basal dose is above 15
			if (missing_kh > 0f && entryCorrectionInsulin > 0f && result1.upperLimit > 0f) {
				final Insulin basal;
				if (candlestick.hasPumpBolus()) {
					basal = candlestick.findPumpCorrectionProfile(insulinSensitivityData);
				} else {
					basal = candlestick.findBolusProfile(insulinSensitivityData);
				}
				if (basal != null && basal.getOnset() > 15) {
					reminders.add(Instruction.eatLater(missing_kh, null));
				}
			}

			// build the advice message
			final DiagnosisMessageBuilder stringBuilder = new DiagnosisMessageBuilder(context, breakfast, bloodsugarMeasurementData);
			final CoachStatus status = adviseByBloodsugar(context, ketonesLevel, Math.round(statusAtMeasurementTime),
					levelAtMeasurementTime, levelAt8h, candlestick == null ? null : candlestick.getSports(),
					stringBuilder, reminders, result1, trend);

			CoachStatus noWarning = status;
			if (status == CoachStatus.ALL_GOOD && statusWarning) {
				noWarning = CoachStatus.LAST_MEASUREMENT_TOO_LONG_AGO;
			} else if (reminders.isEmpty()) {
				if (Diary.getValue(context, System.currentTimeMillis()) <= 0f) {
					reminders.add(new Instruction(InstructionType.MEASURE_WEIGHT));
					noWarning = CoachStatus.NO_WEIGHT_MEASUREMENT;
				}
			}

			// finally, build the result
			result = new CoachAdvice(
					noWarning,
					Html.fromHtml(stringBuilder.toString()),
					reminders,
					carbsLabel);
		}
		return result;
	}

	// ******** HELPER METHODS ********

	/**
	 * Generates a message for a good bloodsugar level.
	 *
	 * @param ketonesLevel the ketones level
	 * @param ketonelevel the predicted level in eight hours
	 * @param stringBuilder the diagnosis message builder
	 * @param reminders the list to add reminders to
	 * @param result1 the result computed before
	 * @return the coach status
	 */
	private static CoachStatus adviseGoodBloodsugar(final BloodsugarLevel ketonesLevel, final BloodsugarLevel ketonelevel,
			final DiagnosisMessageBuilder stringBuilder, final Collection<Instruction> reminders, final BaseCarbohydrateResult result1) {

		final CoachStatus resultCode;

		switch (ketonelevel) {
			case NO_MEASUREMENT:
				resultCode = CoachStatus.ALL_GOOD;
				break;
			case MUCH_TOO_HIGH:
			case TOO_HIGH:
				stringBuilder.addGoodGetsHigh().addHighSymptoms().addBolusOrCorrection();
				resultCode = CoachStatus.GOOD_BUT_GETS_TOO_HIGH;
				break;
			case GOOD:
				stringBuilder.addGoodStaysGood();
				resultCode = CoachStatus.ALL_GOOD;
				break;
			default:
				stringBuilder.addGoodGetsLow();
				resultCode = CoachStatus.GOOD_BUT_GETS_TOO_LOW;
				break;
		}

		return resultCode;
	}

	/**
	 * Generates a message for a mild hyperglycemic bloodsugar level.
	 *
	 * @param ketonesLevel the ketones level
	 * @param statusValue the bloodsugar value
	 * @param ketonelevel the predicted level in eight hours
	 * @param symptoms the sport type or null
	 * @param stringBuilder the diagnosis message builder
	 * @param reminders the list to add reminders to
	 * @param result the result computed before
	 * @return the coach status
	 */
	private static CoachStatus adviseMildHyperglycemia(final BloodsugarLevel ketonesLevel, final int statusValue,
			final BloodsugarLevel ketonelevel, final SportType symptoms, final DiagnosisMessageBuilder stringBuilder,
			final Collection<Instruction> reminders, final BaseCarbohydrateResult result) {

		// add comment about sports, depending on value and ketones level
		if (symptoms != null) {
			if (statusValue > 150 || ketonesLevel.isTooHigh()) {
				stringBuilder.addNoSportsOnHigh();
			}
		}

		// describe the expected bloodsugar level
		switch (ketonelevel) {
			case GOOD:
				stringBuilder.addHighGetsGood();
				break;
			case TOO_LOW:
			case MUCH_TOO_LOW:
				stringBuilder.addHighGetsLow();
				break;
			case TOO_HIGH:
			case MUCH_TOO_HIGH:
				stringBuilder.addHighStaysHigh().addHighSymptoms();
				stringBuilder.addBolusOrCorrection();
		}

		// the status depends on the ketones level
		final CoachStatus resultCode;
		switch (ketonesLevel) {
			case NO_MEASUREMENT:
				stringBuilder.addUnknownKetones();
				reminders.add(new Instruction(InstructionType.MEASURE_KETONES));
				resultCode = CoachStatus.MILD_HYPERGLYCEMIA_WITH_UNKNOWN_KETONES;
				break;
			case MUCH_TOO_HIGH:
			case TOO_HIGH:
				resultCode = CoachStatus.MILD_HYPERGLYCEMIA_WITH_HIGH_KETONES;
				break;
			default:
				resultCode = CoachStatus.MILD_HYPERGLYCEMIA_WITH_LOW_KETONES;
				break;
		}

		return resultCode;
	}

	/**
	 * Generates a message for a very high bloodsugar level.
	 *
	 * @param ketonesLevel the ketones level
	 * @param statusValue the bloodsugar level
	 * @param ketonelevel the predicted level in eight hours
	 * @param symptoms the sport type or null
	 * @param stringBuilder the diagnosis message builder
	 * @param reminders the list to add reminders to
	 * @param result the result computed before
	 * @return the coach status
	 */
	private static CoachStatus adviseHyperglycemia(final BloodsugarLevel ketonesLevel,
												   final int statusValue,
												   final BloodsugarLevel ketonelevel,
												   final SportType symptoms,
												   final DiagnosisMessageBuilder stringBuilder,
												   final Collection<Instruction> reminders, final BaseCarbohydrateResult result) {

		// add comment about sports, depending on value and ketones level
		if (symptoms != null) {
			if (statusValue > 150 || ketonesLevel.isTooHigh()) {
				stringBuilder.addNoSportsOnHigh();
			}
		}

		// describe the expected bloodsugar level
		switch (ketonelevel) {
			case GOOD:
				stringBuilder.addVeryHighGetsGood();
				break;
			case TOO_LOW:
			case MUCH_TOO_LOW:
				stringBuilder.addVeryHighGetsLow();
				break;
			case TOO_HIGH:
			case MUCH_TOO_HIGH:
				stringBuilder.addVeryHighStaysHigh().addHighSymptoms();
				stringBuilder.addContactDoctorIfUnsure().addCallAmbulance().addBolusOrCorrection();
		}

		// the status depends on the ketones level
		final CoachStatus resultCode;
		switch (ketonesLevel) {
			case NO_MEASUREMENT:
				stringBuilder.addUnknownKetones();
				resultCode = CoachStatus.HYPERGLYCEMIA_WITH_UNKNOWN_KETONES;
				reminders.add(new Instruction(InstructionType.MEASURE_KETONES));
				break;
			case MUCH_TOO_HIGH:
			case TOO_HIGH:
				resultCode = CoachStatus.HYPERGLYCEMIA_WITH_HIGH_KETONES;
				break;
			default:
				resultCode = CoachStatus.HYPERGLYCEMIA_WITH_LOW_KETONES;
				break;
		}

		return resultCode;
	}

	/**
	 * Generates a message for a low bloodsugar level.
	 *
	 * @param ketonesLevel the ketones level
	 * @param ketonelevel the predicted level in eight hours
	 * @param stringBuilder the diagnosis message builder
	 * @param reminders the list to add reminders to
	 * @param result the result computed before
	 * @return the coach status
	 */
	private static CoachStatus adviseMildHypoglycemia(
			final BloodsugarLevel ketonesLevel, final BloodsugarLevel ketonelevel,
			final DiagnosisMessageBuilder stringBuilder, final Collection<Instruction> reminders,
			BaseCarbohydrateResult result) {

		result = result.getSelf();

		// describe the expected bloodsugar level
		switch (ketonelevel) {
			case GOOD:
				stringBuilder.addLowGetsGood();
				break;
			case TOO_LOW:
			case MUCH_TOO_LOW:
				stringBuilder.addLowStaysLow().addLowInfo();
				break;
			case TOO_HIGH:
			case MUCH_TOO_HIGH:
				stringBuilder.addLowGetsHigh().addContactDoctorIfUnsure().addBolusOrCorrection();
		}

		if (result.firstPortion > 0 || result.secondPortion > 0) {
			final InsulinInjectionData insulinData = new InsulinInjectionData(result.firstPortion, result.secondPortion);
			reminders.add(Instruction.injectLater(insulinData, null));
		}

		return CoachStatus.MILD_HYPOGLYCEMIA;
	}

	/**
	 * Generates a message for a very low bloodsugar level.
	 *
	 * @param ketonesLevel the ketones level
	 * @param ketonelevel the predicted level in eight hours
	 * @param stringBuilder the diagnosis message builder
	 * @param reminders the list to add reminders to
	 * @param result the result computed before
	 * @return the coach status
	 */
	private static CoachStatus adviseHypoglycemia(
			final BloodsugarLevel ketonesLevel, final BloodsugarLevel ketonelevel,
			final DiagnosisMessageBuilder stringBuilder, final Collection<Instruction> reminders,
			BaseCarbohydrateResult result) {

		result = result.getSelf();

		// describe the expected bloodsugar level
		switch (ketonelevel) {
			case GOOD:
				stringBuilder.addVeryLowGetsGood();
				break;
			case TOO_LOW:
			case MUCH_TOO_LOW:
				stringBuilder.addVeryLowStaysLow().addLowInfo();
				break;
			case TOO_HIGH:
			case MUCH_TOO_HIGH:
				stringBuilder.addVeryLowGetsHigh().addContactDoctorIfUnsure().addBolusOrCorrection();
		}

		if (result.firstPortion > 0 || result.secondPortion > 0) {
			final InsulinInjectionData insulinData =
					new InsulinInjectionData(result.firstPortion, result.secondPortion);
			reminders.add(Instruction.injectLater(insulinData, null));
		}

		return CoachStatus.HYPOGLYCEMIA;
	}

	/**
	 * Advises based on the current bloodsugar level and the level predicted in eight hours.
	 *
	 * @param inputContext the context
	 * @param ketonesLevel the ketones level
	 * @param statusValue the current bloodsugar value
	 * @param statusLevel the current bloodsugar level
	 * @param statusAt8hLevel the predicted level in eight hours
	 * @param symptoms the sport type (can be null)
	 * @param diagnosisMessageBuilder the diagnosis message builder
	 * @param reminders the list to add reminders to
	 * @param result the result computed before
	 * @param trend the common cause of the symptoms (can be null)
	 * @return the coach status
	 */
	@NonNull
	private static CoachStatus adviseByBloodsugar(@NonNull final Context inputContext,
			@NonNull final BloodsugarLevel ketonesLevel, final int statusValue,
			@NonNull final BloodsugarLevel statusLevel, @NonNull final BloodsugarLevel statusAt8hLevel, @Nullable final SportType symptoms,
			@NonNull final DiagnosisMessageBuilder diagnosisMessageBuilder, @NonNull final Collection<Instruction> reminders,
			@NonNull BaseCarbohydrateResult result, @Nullable final BloodsugarTrend trend) {

		result.addReminders(inputContext, reminders);

		final CoachStatus resultCode;
		switch (statusLevel) {
			case GOOD:
				resultCode = adviseGoodBloodsugar(ketonesLevel, statusAt8hLevel, diagnosisMessageBuilder, reminders, result);
				break;

			case TOO_HIGH:
				resultCode = adviseMildHyperglycemia(ketonesLevel, statusValue, statusAt8hLevel, symptoms, diagnosisMessageBuilder, reminders, result);
				break;

			case MUCH_TOO_HIGH:
				resultCode = adviseHyperglycemia(ketonesLevel, statusValue, statusAt8hLevel, symptoms, diagnosisMessageBuilder, reminders, result);
				break;

			case TOO_LOW:
				resultCode = adviseMildHypoglycemia(ketonesLevel, statusAt8hLevel, diagnosisMessageBuilder, reminders, result);
				break;

			case MUCH_TOO_LOW:
				resultCode = adviseHypoglycemia(ketonesLevel, statusAt8hLevel, diagnosisMessageBuilder, reminders, result);
				break;

			default:
				resultCode = CoachStatus.NO_MEASUREMENTS;
				break;
		}
		return resultCode;
	}

}
