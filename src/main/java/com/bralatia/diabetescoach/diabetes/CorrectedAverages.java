package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceSortedMap;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.ActivityImpact;
import unnamed.BaseUtils;
import unnamed.BloodsugarLevel;
import unnamed.TimeSlicing;
import unnamed.CorrectedAveragesCreator;
import unnamed.DataProvider;
import unnamed.DayPartStatsSink;
import unnamed.EstimateListener;
import unnamed.StatisticsCache;
import unnamed.StatsListener;
import unnamed.TimeUtils;

public class CorrectedAverages implements Parcelable {

	private final Calendar calendar;

	public static final Creator<CorrectedAverages> CREATOR = new CorrectedAveragesCreator();

	@Nullable
	private StatsListener recorder = null;

	private long glucoseSum = 0;
	private long glucoseSquaredSum = 0;
	private float sampleCount = 0;
	private int minGlucose = Integer.MAX_VALUE;
	private int maxGlucose = 0;
	private long totalCount = 0;
	private long muchTooLowCount = 0;
	private long tooLowCount = 0;
	private long goodCount = 0;
	private long tooHighCount = 0;
	private long muchTooHighCount = 0;

	private int currentDay = -1;
	private long dailyGlucoseSum = 0;
	private long dailySquaredSum = 0;
	private float dailySampleCount = 0;
	private long dailyMuchLowCount = 0;
	private long dailyLowCount = 0;
	private long dailyGoodCount = 0;
	private long dailyHighCount = 0;
	private long dailyMuchHighCount = 0;
	private int dailyMinGlucose = Integer.MAX_VALUE;
	private int dailyMaxGlucose = 0;

	private final SortedMap<Long, Float> pendingSamples = new TreeMap<Long, Float>();
	private long start = -1;
	private long lastTime = -1;
	private long lastSampleTime = -1;
	private long lastAccumulatedTime = -1;
	private float lastSampleValue = -1f;
	private DataProvider settings;


	public CorrectedAverages(long start, DataProvider settings) {
		this.calendar = Calendar.getInstance();
		this.settings = settings;
		this.start = start;
	}

	public CorrectedAverages(@NonNull Parcel in) {
		calendar = Calendar.getInstance();
		glucoseSum = in.readLong();
		glucoseSquaredSum = in.readLong();
		sampleCount = in.readFloat();
		minGlucose = in.readInt();
		maxGlucose = in.readInt();
		muchTooLowCount = in.readLong();
		tooLowCount = in.readLong();
		goodCount = in.readLong();
		tooHighCount = in.readLong();
		muchTooHighCount = in.readLong();
		totalCount = in.readLong();
		start = in.readLong();
		lastTime = in.readLong();
	}

	@Nullable
	public static CorrectedAverages calculate(
			@NonNull final Context context,
			final long from,
			final long to,
			final int firstDayPart,
			final int lastDayPart,
			@Nullable final AsyncTask<?, ?, ?> cancel,
			@Nullable final EstimateListener listener,
			@NonNull final DataProvider settings) {
		return calculate(context, from, to, firstDayPart, lastDayPart, cancel, listener, settings, 0);
	}

	@Nullable
	public static CorrectedAverages calculate(
			@NonNull final Context context,
			final long from,
			final long to,
			final int firstDayPart,
			final int lastDayPart,
			@Nullable final AsyncTask<?, ?, ?> cancel,
			@Nullable final EstimateListener listener,
			@NonNull final DataProvider settings,
			final int policy) {

		Long2IntAVLTreeMap samples = new Long2IntAVLTreeMap();
		Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = ActivityImpact.loadImpacts(context, from, to, -1L, samples, settings);
		return calculateWithSamples(context, from, to, firstDayPart, lastDayPart, samples, impacts, cancel, listener, settings, policy);
	}

	@Nullable
	public static CorrectedAverages calculateWithSamples(
			@NonNull final Context context,
			final long from,
			final long to,
			final int firstDayPart,
			final int lastDayPart,
			@NonNull final Long2IntAVLTreeMap samples,
			@Nullable final Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts,
			@Nullable final AsyncTask<?, ?, ?> cancel,
			@Nullable final EstimateListener listener,
			@NonNull final DataProvider settings) {
		return calculateWithSamples(context, from, to, firstDayPart, lastDayPart, samples, impacts, cancel, listener, settings, 0);
	}

	@Nullable
	public static CorrectedAverages calculateWithSamples(
			@NonNull final Context context,
			final long from,
			final long to,
			final int firstDayPart,
			final int lastDayPart,
			@NonNull final Long2IntAVLTreeMap samples,
			@Nullable final Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts,
			@Nullable final AsyncTask<?, ?, ?> cancel,
			@Nullable final EstimateListener listener,
			@NonNull final DataProvider settings,
			final int policy) {

		Calendar calendar = Calendar.getInstance();
		long startTime = BaseUtils.startOfDayMillis(calendar, from);
		long endTime = BaseUtils.startOfNextDayMillis(calendar, to);

		CorrectedAverages averages = new CorrectedAverages(startTime, settings);
		// the whole day starts at the first part's index too: it keeps its own cache rows
		DayPart dayPartForIndex = lastDayPart - firstDayPart >= settings.getDoseTable().slotsPerDay - 1
				? DayPart.ALL_DAY : settings.getDoseTable().getPartAt(settings, firstDayPart);

		long calculateStart = startTime;
		CorrectedAverages cached = StatisticsCache.loadAverages(context, averages, startTime, endTime, dayPartForIndex);
		if (cached != null) {
			long cacheEnd = cached.lastTime;
			if (cacheEnd >= endTime) {
				return cached;
			} else if (cacheEnd >= 0) {
				calculateStart = BaseUtils.startOfDayMillis(calendar, cacheEnd);
				// With policy bit 1 set, give up if more than three days are left to calculate
				if ((policy & 1) == 1
					&& endTime - calculateStart > 3L * 1000 * 60 * 60 * 24) {
					return null;
				}
			}
		} else if ((policy & 1) == 1) {
			return null;
		}

		if (samples.isEmpty()) {
			averages = null;
		} else {
			averages.recorder = new DayPartStatsSink(context, dayPartForIndex);
			settings.prepare();

			// Start from the last sample before the calculation start, or else the first one from there on
			Long2IntMap.Entry startEntry;
			if (cached == null) {
				startEntry = samples.long2IntEntrySet().first();
			} else {
				startEntry = samples.headMap(calculateStart).long2IntEntrySet().last();
				if (startEntry == null) {
					startEntry = samples.tailMap(calculateStart - 1).long2IntEntrySet().first();
				}
			}

			if (startEntry == null) {
				
				averages = null;
				
			} else if (!fillSamples(calculateStart, endTime, firstDayPart, lastDayPart, samples, impacts, cancel, listener,
					startTime, averages, settings, applyInsulinOverTime(startEntry.getKey(), calculateStart, impacts, settings, (float) startEntry.getValue()))) {
				
				averages.finish();
				averages.recorder = null;
				
			} else {
				
				averages = null;
				
			}
		}
		return averages;
	}

	private static boolean fillSamples(long from,
	                                   long to,
	                                   int firstDayPart,
	                                   int lastDayPart,
	                                   @NonNull Long2IntAVLTreeMap samples,
	                                   @Nullable Long2ReferenceAVLTreeMap<List<ActivityImpact>> model,
	                                   @Nullable AsyncTask<?, ?, ?> cancel,
	                                   @Nullable EstimateListener listener,
	                                   long startTime,
	                                   CorrectedAverages averages,
	                                   @NonNull DataProvider settings, float lastSample) {

		float minute;
		boolean hasModel;
		float currentGlucose;
		TimeSlicing dt;

		hasModel = model != null && model.size() > 0;

		// Step through the time range in fixed intervals of 6 minutes
		currentGlucose = lastSample;
		long sampleTime = from;
		dt = settings.getDoseTable();
		minute = TimeUtils.minuteOfDayFromMillis(from);

		while (sampleTime <= to) {
			if (cancel != null && cancel.isCancelled()) {
				return true;
			}
			from = advanceDay(sampleTime, to, from, startTime, listener, averages);
			int sampleDayPart = dt.indexOfMinute(settings, (int) minute);

			// Take the latest sample in this 6 minute slot
			SortedMap<Long, Integer> subMap = samples.subMap(sampleTime, sampleTime + (1000 * 60 * 6));
			boolean hasSamples = !subMap.isEmpty();

			if (hasSamples) {
				int lastValue = subMap.get(subMap.lastKey());
				currentGlucose = (float) lastValue;
			} else {
				// No sample found for this time slice, extrapolate from previous glucose value
				if (hasModel) {
					currentGlucose = applyInsulinEffects(sampleTime, currentGlucose, model, settings);
				}
			}

			if (firstDayPart >= 0 && lastDayPart >= 0 && (sampleDayPart < firstDayPart || sampleDayPart > lastDayPart)) {

				// Outside of range, don't add

			} else {

				averages.addSample(sampleTime, Math.max(0, currentGlucose), hasSamples);
			}

			sampleTime += 1000 * 60 * 6; // 6 minutes in milliseconds (0.1 hours)
			minute = (minute + 6.0f) % 1440.0f;
		}
		return false;
	}

	private static long advanceDay(long sampleTime, long to, long from, long startTime, @Nullable EstimateListener listener, CorrectedAverages averages) {

		if (sampleTime >= from + (1000 * 60 * 60 * 24)) {

			from += (1000 * 60 * 60 * 24);
			if (listener != null) {

				listener.onEstimate(Math.max(0, Math.min(1.0f, (float) (from - startTime) / (float) (to - startTime))), from);
			}
			averages.emitDaySummary(BaseUtils.startOfDay(sampleTime));
		}
		return from;
	}

	private static float applyInsulinEffects(long sampleTime,
	                                         float currentGlucose,
	                                         @Nullable Long2ReferenceAVLTreeMap<List<ActivityImpact>> model,
	                                         @NonNull DataProvider settings
	) {

		if (model != null && !model.isEmpty()) {

			// Only impacts from the preceding 24 hours are taken into account
			Long2ReferenceSortedMap<List<ActivityImpact>> impacts = model.subMap(sampleTime - (1000 * 60 * 60 * 24), sampleTime);
			int sampleMinute = TimeUtils.minuteOfDayFromMillis(sampleTime);
			BloodsugarCorrection.Data settingsCorrectionData = settings.getDataRange(sampleMinute, TimeUtils.wrapMinutes(sampleMinute + 180));

			float insulinEffectFactor = settingsCorrectionData.offset;
			float carbEffectFactor = settingsCorrectionData.amount;

			for (Long2ReferenceMap.Entry<List<ActivityImpact>> entry : impacts.long2ReferenceEntrySet()) {

				for (ActivityImpact impact : entry.getValue()) {

					float impactFactor = impact.effectAt(sampleTime) * impact.glucoseFactor(currentGlucose);
					if (impactFactor > 0) {

						switch (impact.type) {

							case BOLUS_INSULIN:
							case CORRECTION_INSULIN:
							case PUMP_BOLUS_INSULIN:
							case PUMP_CORRECTION_INSULIN:
							case SPORTS:
								currentGlucose -= impact.effect * impactFactor * insulinEffectFactor;
								break;

							case CARBOHYDRATE_SUPPLY:
								currentGlucose += impact.effect * impactFactor * carbEffectFactor;
								break;
						}
					}
				}
			}
		}
		return currentGlucose;
	}

	private static float applyInsulinOverTime(
			long startTime,
			long endTime,
			@Nullable Long2ReferenceAVLTreeMap<List<ActivityImpact>> model,
			@NonNull DataProvider settings,
			float currentGlucose
	) {

		if (model != null && !model.isEmpty()) {

			// Step through the time range in fixed intervals of 6 minutes
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(startTime);
			float hour = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f) + (calendar.get(Calendar.SECOND) / 3600.0f);
			float minuteOfDay = TimeUtils.minuteOfDayFromMillis(startTime);

			long sampleTime = startTime;
			while (sampleTime < endTime) {

				currentGlucose = applyInsulinEffects(sampleTime, currentGlucose, model, settings);

				sampleTime += 1000 * 60 * 6; // 6 minutes in milliseconds (0.1 hours)
				minuteOfDay = (minuteOfDay + 6.0f) % 1440.0f;
				hour = (hour + 0.1f) % 24.0f;
			}
		}
		return currentGlucose;
	}

	public void setStart(long start) {

		this.start = start;
	}

	public long getStart() {

		return start;
	}

	public float getAverage() {

		if (this.sampleCount <= 0) {

			return 0;
		} else {

			return glucoseSum / sampleCount;
		}
	}

	public int getMinGlucose() {

		return minGlucose;
	}

	public int getMaxGlucose() {

		return maxGlucose;
	}

	public float getSampleCount() {

		return sampleCount;
	}

	public long getGlucoseSum() {

		return glucoseSum;
	}

	public long getGlucoseSquaredSum() {

		return glucoseSquaredSum;
	}

	public long getTotalCount() {

		return totalCount;
	}

	public float getMuchTooLowPercent() {

		return 100f * muchTooLowCount / totalCount;
	}

	public float getTooLowPercent() {

		return 100f * tooLowCount / totalCount;
	}

	public float getGoodPercent() {

		return 100f * goodCount / totalCount;
	}

	public float getTooHighPercent() {

		return 100f * tooHighCount / totalCount;
	}

	public float getMuchTooHighPercent() {

		return 100f * muchTooHighCount / totalCount;
	}

	public void finish() {

		flushPending(-1, -1);
		lastSampleTime = -1;
		totalCount = muchTooLowCount + tooLowCount + goodCount + tooHighCount + muchTooHighCount;
	}

	private void handleDayChange(long time) {

		calendar.setTimeInMillis(time);
		int lastDay = currentDay;
		currentDay = calendar.get(Calendar.DAY_OF_YEAR);
		if (lastDay != currentDay && recorder != null) {

			BaseUtils.truncateToDay(calendar);
			emitDaySummary(calendar.getTimeInMillis());
		}
	}

	private void recordSample(long time, float glucose) {

		calendar.setTimeInMillis(time);
		int lastDay = currentDay;
		int nextDay = calendar.get(Calendar.DAY_OF_YEAR);

		if (lastDay != nextDay && recorder != null) {

			currentDay = nextDay;
			if (lastDay != -1) {

				emitDaySummary(BaseUtils.truncateToDay(calendar));
			}
		}
		float glucoseSquared = glucose * glucose;

		glucoseSum += glucose;
		glucoseSquaredSum += glucoseSquared;
		sampleCount++;

		dailyGlucoseSum += glucose;
		dailySquaredSum += glucoseSquared;
		dailySampleCount++;

		BloodsugarLevel level = settings.getKetoneRules().levelOf(Math.round(glucose));
		switch (level) {

			case MUCH_TOO_LOW:
				muchTooLowCount++;
				dailyMuchLowCount++;
				break;
			case TOO_LOW:
				tooLowCount++;
				dailyLowCount++;
				break;
			case GOOD:
				goodCount++;
				dailyGoodCount++;
				break;
			case TOO_HIGH:
				tooHighCount++;
				dailyHighCount++;
				break;
			case MUCH_TOO_HIGH:
				muchTooHighCount++;
				dailyMuchHighCount++;
				break;
		}

		if (glucose > 0) {

			if (glucose < minGlucose) {
				minGlucose = Math.round(glucose);
			}
			if (glucose > maxGlucose) {
				maxGlucose = Math.round(glucose);
			}
			if (glucose < dailyMinGlucose) {
				dailyMinGlucose = Math.round(glucose);
			}
			if (glucose > dailyMaxGlucose) {
				dailyMaxGlucose = Math.round(glucose);
			}
		}
	}

	private void emitDaySummary(long time) {

		if (recorder != null) {

			recorder.onStats(time, dailySampleCount, dailyMinGlucose, dailyMaxGlucose, dailyGlucoseSum, dailySquaredSum, dailyMuchLowCount, dailyLowCount, dailyGoodCount, dailyHighCount, dailyMuchHighCount);
			dailyMuchLowCount = dailyLowCount = dailyGoodCount = dailyHighCount = dailyMuchHighCount = dailyGlucoseSum = dailySquaredSum = 0;
			dailyMinGlucose = Integer.MAX_VALUE;
			dailyMaxGlucose = 0;
			dailySampleCount = 0;
		}
	}

	private void flushPending(long nextTime, float nextGlucose) {

		SortedMap<Long, Float> flushMap = pendingSamples;
		if (!flushMap.isEmpty()) {

			// If the next measured value differs from the last estimate, shift the pending estimates
			// linearly towards it (only update pending samples that aren't flagged as gaps)
			if (nextTime > 0 && nextGlucose > 0) {

				float delta = nextGlucose - lastSampleValue;
				// Differences of 1 or less are ignored
				if (Math.abs(delta) > 1) {

					long minStart = lastAccumulatedTime;
					long start = Math.max(minStart, Math.min(lastSampleTime, nextTime - (1000 * 60 * 120))); // Spread the correction over at most 2 hours
					long range = nextTime - start;

					for (long time = start; time <= nextTime; time += 1000 * 60 * 6) {

						SortedMap<Long, Float> adjust = flushMap.subMap(time, time + (1000 * 60 * 6));
						float factor = (float) (time - start) / range;

						for (Map.Entry<Long, Float> entry : adjust.entrySet()) {

							float current = entry.getValue();
							if (current >= 0) {

								// Except gaps, only
								adjust.put(entry.getKey(), current + (factor * delta));
							}
						}
					}
				}
			}

			// Then emit the samples in order (will update sums and min/max values)
			for (Map.Entry<Long, Float> entry : flushMap.entrySet()) {

				Float value = entry.getValue();
				if (value < 0) {

					handleDayChange(entry.getKey());
				} else {

					recordSample(entry.getKey(), value);
				}
			}
			flushMap.clear();
		}
	}

	public void mergeSummary(long lastMeasuredTime,
	                         float count,
	                         int minimumMeasure,
	                         int maximumMeasure,
	                         long countSum,
	                         long squareSum,
	                         long ketoneBuckets0,
	                         long ketoneBuckets1,
	                         long ketoneBuckets2,
	                         long ketoneBuckets3,
	                         long ketoneBuckets4) {

		glucoseSum += countSum;
		glucoseSquaredSum += squareSum;
		if (minimumMeasure > 0 && minimumMeasure < minGlucose) {

			minGlucose = minimumMeasure;
		}
		if (maximumMeasure > 0 && maximumMeasure > maxGlucose) {

			maxGlucose = maximumMeasure;
		}
		sampleCount += count;
		muchTooLowCount += ketoneBuckets0;
		tooLowCount += ketoneBuckets1;
		goodCount += ketoneBuckets2;
		tooHighCount += ketoneBuckets3;
		muchTooHighCount += ketoneBuckets4;
		this.lastTime = lastMeasuredTime;
	}

	public void addSample(long time, float glucose, boolean measured) {

		long lastTime = this.lastSampleTime;
		if (time >= start) {

			if (lastTime == -1 || time - lastTime >= (1000 * 60 * 6)) {

				if (lastTime != -1 && time - lastTime > 1000 * 60 * 60 * 24) {

					// At least one day missed: add a gap marker for each skipped day
					long clearSamplesFrom = BaseUtils.startOfDayMillis(calendar, time);
					Calendar fillCalendar = Calendar.getInstance();
					fillCalendar.setTimeInMillis(BaseUtils.startOfDayMillis(fillCalendar, lastTime));
					fillCalendar.add(Calendar.DAY_OF_YEAR, 1);
					while (fillCalendar.getTimeInMillis() < clearSamplesFrom) {

						pendingSamples.put(fillCalendar.getTimeInMillis(), -1f);
						fillCalendar.add(Calendar.DAY_OF_YEAR, 1);
					}
				}

				// If the timespan till the last sample that triggered an update of the running average
				// exceeds 4 hours, only take into account this new sample if it is a measured value
				long accumulatedSpan = time - lastAccumulatedTime;
				if (measured || accumulatedSpan <= 1000 * 60 * 60 * 4) {

					if (measured) {

						// Adjust the pending estimates towards this measured value and emit them
						flushPending(time, glucose);
						recordSample(time, glucose);
						lastAccumulatedTime = time;
					} else {

						pendingSamples.put(time, glucose);
						lastSampleTime = time;
						lastSampleValue = glucose;
					}
				}
			}
		}
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {

		dest.writeLong(glucoseSum);
		dest.writeLong(glucoseSquaredSum);
		dest.writeFloat(sampleCount);
		dest.writeInt(minGlucose);
		dest.writeInt(maxGlucose);
		dest.writeLong(muchTooLowCount);
		dest.writeLong(tooLowCount);
		dest.writeLong(goodCount);
		dest.writeLong(tooHighCount);
		dest.writeLong(muchTooHighCount);
		dest.writeLong(totalCount);
		dest.writeLong(start);
		dest.writeLong(lastTime);
	}

}
