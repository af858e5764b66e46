package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2IntSortedMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;

import java.util.Iterator;
import java.util.List;

public final class InsulinCurveCalculator {

	/*
	 * Returns a theme color for a value: 0 to 55 and -2 are good, 70 and
	 * above and -4 are very bad, everything else is bad.
	 * @param context The context to access resources.
	 * @param value The value to rate.
	 * @return A color.
	 */
	public static int bloodsugarColor(@NonNull Context context, int value) {
		int attr;
		if (value != -4 && value < 70) {
			if (value != -2 && (value < 0 || value > 55)) {
				attr = R.attr.colorValueBad;
			} else {
				attr = R.attr.colorValueGood;
			}
		} else {
			attr = R.attr.colorValueVeryBad;
		}
		// The TypedArray must be recycled after reading. If the theme lacks the attribute, -1
		// reaches getColor, which throws Resources.NotFoundException.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		int color = context.getResources().getColor(a.getResourceId(0, -1));
		a.recycle();

		return color;
	}

	/*
	 * Returns a color for a deviation.
	 * @param context The context to access resources.
	 * @param value The deviation as integer.
	 * @return A color.
	 */
	public static int deviationColor(@NonNull Context context, int value) {
		int attr;
		// 20 and above is very bad, 11 to 19 bad, 10 and below good.
		if (value >= 20) {
			attr = R.attr.colorValueVeryBad;
		} else if (value > 10) {
			attr = R.attr.colorValueBad;
		} else {
			attr = R.attr.colorValueGood;
		}
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		int color = context.getResources().getColor(a.getResourceId(0, -1));
		a.recycle();

		return color;
	}

	/*
	 * Calculates the variance from a number of samples `cnt`, a `sum` and the
	 * squared sum.
	 */
	public static float variance(float cnt, long sum, long sumSq) {

		// Sample variance divides by n - 1, so fewer than two samples return 0. Example: samples 2
		// and 4 give (20 - 36 / 2) / 1 = 2.
		if (cnt < 2) {
			return 0f;
		}

		// sum * sum is a long product and wraps once the absolute sum passes about 3.03e9.
		float v = sumSq - sum * sum / cnt;

		return v / (cnt - 1f);
	}

	/*
	 * Calculates the standard deviation from a number of samples `cnt`, a `sum`
	 * and the squared sum.
	 */
	public static float stdDeviation(float cnt, long sum, long sumSq) {
		float v = variance(cnt, sum, sumSq);

		// Float cancellation can leave a tiny negative variance, which would make sqrt return NaN.
		if (v <= 0f) {
			return 0f;
		}

		return (float) Math.sqrt(v);
	}

	/*
	 * Calculates the glucose factor to weight the impact of a single
	 * substance.
	 * @param glucose The blood sugar level.
	 * @return The factor to use to calculate a substance's impact.
	 */
	public static float glucoseFactor(float glucose) {
		// Example: a glucose of 100 gives 186 / 33.3, about 5.59.
		return (86.0f + glucose) / 33.3f;
	}

	/*
	 * Calculates the status of a person at the specified time from the loaded
	 * blood sugars and activity impacts.
	 */
	@NonNull
	public static Reading calculateStatus(@NonNull Context context, long time,
			@Nullable DiaryEntry prevCorrection, int carbohydrateInterval, int immediateEatMinutes,
			@NonNull DataProvider conf) {

		Long2IntAVLTreeMap recentBloodsugars = new Long2IntAVLTreeMap();

		Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = ActivityImpact.loadImpacts(context,
				time, time, -1, prevCorrection, carbohydrateInterval, immediateEatMinutes,
				recentBloodsugars, conf);

		return calculateStatusFromMaps(time, recentBloodsugars, impacts, conf);
	}

	/*
	 * Calculates the status of a person from a list of known blood sugars and a
	 * list of activity impacts.
	 * @param time The time to calculate the status at.
	 * @param recentBloodsugars A list of recent blood sugar values.
	 * @param impacts A list of activity impacts.
	 * @return All relevant information of the status of a user at the specified
	 * time.
	 */
	@NonNull
	public static Reading calculateStatusFromMaps(long time, @NonNull Long2IntAVLTreeMap recentBloodsugars,
			@Nullable Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts,
			@NonNull DataProvider conf) {
		if (recentBloodsugars.isEmpty()) {
			// (-1, Float.MAX_VALUE, -1, -1) is the no-reading result, also returned when no value
			// lies at or before time.
			return new Reading(-1f, Float.MAX_VALUE, -1, -1);
		} else if (impacts == null || impacts.isEmpty()) {
			Long2IntSortedMap pastSet = recentBloodsugars.headMap(time + 1);
			if (pastSet.isEmpty()) {
				return new Reading(-1f, Float.MAX_VALUE, -1, -1);
			}
			long ts = pastSet.lastLongKey();
			int bs = recentBloodsugars.get(ts);
			// Without impacts the last reading is returned with slope 0 and its age in
			// milliseconds.
			return new Reading(bs, 0f, time - ts, ts);
		} else {

			Long2IntSortedMap currentSet = recentBloodsugars.headMap(time + 1);
			if (currentSet == null || currentSet.isEmpty()) {
				return new Reading(-1f, Float.MAX_VALUE, -1, -1);
			}

			long currentTime = currentSet.lastLongKey();
			float bloodsugar = recentBloodsugars.get(currentTime);

			// Steps of 6 minutes
			long calculationTime = currentTime + 360000L;

			if (calculationTime > time) {

				// The last reading is less than one step old, so nothing is simulated.
				return new Reading(Math.max(0f, bloodsugar), 0f, 0, currentTime);
			} else {

				long lastTime = currentTime;
				currentTime = calculationTime;

				// Example: a reading at t and a status wanted at t + 20 min step to t + 6, 12 and
				// 18 min; the last 2 minutes are not simulated.
				Reading tmp = advanceStep(0, lastTime, lastTime, bloodsugar, 0f, currentTime,
						impacts, conf);
				lastTime = currentTime;

				while ((currentTime = lastTime + 360000L) <= time) {
					tmp = advanceStep(tmp.startTime, tmp.endTime, lastTime, tmp.level, tmp.slope,
							currentTime, impacts, conf);
					lastTime = currentTime;
				}

				return tmp;
			}
		}
	}

	/*
	 * Advances a known status from `time` to `calculateTime` in steps of 6
	 * minutes.
	 */
	@NonNull
	public static Reading advanceStatus(long time, @NonNull Reading baseStatus, long calculateTime,
			@Nullable Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts, @NonNull DataProvider conf) {
		// An empty map always yields the no-reading result. Fewer than 6 minutes between the times
		// return baseStatus unchanged.
		if (time <= 0) {
			return calculateStatusFromMaps(calculateTime, new Long2IntAVLTreeMap(), impacts, conf);
		} else {
			long lastTime = time;
			Reading tmp = baseStatus;
			while (lastTime + 360000L <= calculateTime) {
				tmp = advanceStep(tmp.startTime, tmp.endTime, lastTime, tmp.level, tmp.slope,
						lastTime + 360000L, impacts, conf);
				lastTime += 360000L;
			}

			return tmp;
		}
	}

	/*
	 * Advances the status of a user by a single step.
	 */
	@NonNull
	private static Reading advanceStep(long startTime, long endTime, long time, float level,
			float slope, long nextTime, @Nullable Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts,
			@NonNull DataProvider conf) {
		// A zero-length step clamps the level at 0 and resets the slope.
		if (nextTime == time) {
			return new Reading(Math.max(0f, level), 0f, startTime, endTime);
		} else if (time <= 0) {
			return calculateStatusFromMaps(nextTime, new Long2IntAVLTreeMap(), impacts, conf);
		} else if (impacts == null) {
			// Long division: only whole 6-minute steps add 0.25, so a 5-minute gap adds nothing.
			slope += (nextTime - time) / 360000L * 0.25f;
			return new Reading(level, slope, startTime + nextTime - time, endTime);
		} else {
			// Keys up to and including nextTime are visited; older impacts are filtered
			// individually below.
			ObjectBidirectionalIterator<Long2ReferenceMap.Entry<List<ActivityImpact>>> it = impacts.headMap(nextTime + 1)
					.long2ReferenceEntrySet().iterator();
			int minuteOfDay = TimeUtils.minuteOfDayFromMillis(nextTime);
			// The glucose factor uses the level at the start of the step
			float newLevel = level;

			while (it.hasNext()) {
				List<ActivityImpact> activities = it.next().getValue();
				// The data depends on nextTime's minute of day, not on the impact's key.
				BloodsugarCorrection.Data data = conf.getDataAt(minuteOfDay);

				for (ActivityImpact impact : activities) {
					// Only impacts overlapping the interval between time and nextTime count.
					if (impact.onsetTime >= nextTime || impact.endTime <= time) {
						continue;
					}

					float impactPercent = impact.effectAt(nextTime);
					if (impactPercent == 0f) {
						continue;
					}

					float glucoseFactor = impact.glucoseFactor(level);
					float levelDelta;

					impactPercent = impactPercent * glucoseFactor * impact.effect;

					// Slope changes are divided by the squared glucose factor, and sports never
					// lowers the slope. Unlisted types leave level and slope untouched.
					switch (impact.type) {
					case CARBOHYDRATE_SUPPLY:
						levelDelta = data.amount * impactPercent;
						slope += 0.04f * levelDelta / (glucoseFactor * glucoseFactor);
						break;
					case BOLUS_INSULIN:
					case CORRECTION_INSULIN:
					case PUMP_BOLUS_INSULIN:
					case PUMP_CORRECTION_INSULIN:
						levelDelta = -impactPercent * data.offset;
						slope += -levelDelta * 0.025f / (glucoseFactor * glucoseFactor);
						break;
					case SPORTS:
						levelDelta = -impactPercent * data.offset;
						slope += Math.abs(levelDelta) * 0.05f / (glucoseFactor * glucoseFactor);
						break;
					default:
						continue;
					}
					if (levelDelta != 0f) {
						newLevel += levelDelta;
					}
				}
			}

			slope += (nextTime - time) / 360000L * 0.25f;

			return new Reading(newLevel, slope, startTime + nextTime - time, endTime);
		}
	}

	/*
	 * Sums the effect of all impacts between `onsetTime` and `endTime`, once
	 * with the configured data and once with the given correction.
	 */
	public static CurveAverages calculateInsulinState(long startTime, long onsetTime, long endTime,
			float level, @NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts,
			@NonNull BloodsugarCorrection correction, @NonNull DataProvider conf) {
		float fineLevel = level;
		float correctedLevel = level;

		Iterator<Long2ReferenceMap.Entry<List<ActivityImpact>>> it = impacts.long2ReferenceEntrySet().iterator();
		while (it.hasNext()) {
			Long2ReferenceMap.Entry<List<ActivityImpact>> entry = it.next();
			long time = entry.getLongKey();
			if (time > endTime) {
				continue;
			}

			int minuteOfDay = TimeUtils.minuteOfDayFromMillis(time);
			// Both data sets cover the 180 minutes following the key's minute of day.
			BloodsugarCorrection.Data data = conf.getDataRange(minuteOfDay, minuteOfDay + 180);
			BloodsugarCorrection.Data corrData = correction.dataFor(conf, minuteOfDay, minuteOfDay + 180);

			List<ActivityImpact> activities = entry.getValue();

			for (ActivityImpact impact : activities) {
				if (impact.onsetTime >= endTime || impact.endTime <= onsetTime) {
					// Irrelevant
					continue;
				}

				float impactPercent = impact.effectBetween(onsetTime, endTime);
				// The factor comes from the running fineLevel, so entry order matters and the
				// corrected track uses the fine track's factor too.
				impactPercent *= impact.glucoseFactor(fineLevel);

				if (impactPercent <= 0f) {
					// No remaining effect
					continue;
				}

				float fineDelta;
				float corrDelta;

				switch (impact.type) {
				case CORRECTION_INSULIN:
				case BOLUS_INSULIN:
				case PUMP_BOLUS_INSULIN:
				case PUMP_CORRECTION_INSULIN:
					float impactValueFine = -(impact.effect * impactPercent);
					fineDelta = data.offset * impactValueFine;
					corrDelta = impactValueFine * corrData.offset;
					break;
				case CARBOHYDRATE_SUPPLY:
					float impactValueCarbs = impact.effect * impactPercent;
					fineDelta = impactValueCarbs * data.amount;
					corrDelta = corrData.amount * impactValueCarbs;
					break;
				case SPORTS:
					float impactValueSports = -(impact.effect * impactPercent);
					fineDelta = data.offset * impactValueSports;
					corrDelta = impactValueSports * corrData.offset;
					break;
				default:
					continue;
				}

				if (fineDelta != 0) {
					fineLevel += fineDelta;
				}

				if (corrDelta != 0) {
					correctedLevel += corrDelta;
				}
			}
		}

		// Clamping happens only here, so intermediate levels may fall below 0.
		fineLevel = Math.max(0f, fineLevel);
		correctedLevel = Math.max(0f, correctedLevel);

		return new CurveAverages(fineLevel, correctedLevel, startTime + endTime - onsetTime);
	}

}
