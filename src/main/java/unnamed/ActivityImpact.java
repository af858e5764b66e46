/*
 * Models how a diary action (an insulin dose, a carbohydrate intake or a sports session) spreads
 * its effect over time as a normalized activity curve. Each instance turns onset, peak and
 * duration minutes into a curve sampled every six minutes. The curve is taken from, or added to, a
 * static cache shared by all instances with the same shape and timing. loadImpacts queries diary
 * rows, and buildImpactMap turns each row into impacts keyed by row time; an optional excluded
 * entry is processed last, shifted by the given delays. summarizeAt then adds up, per dose-table
 * slot, the part of each impact still ahead of a given time, and mixed insulins are split into two
 * impacts by their active and inactive fractions.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.text.DateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * All fields are final; only the shared curve store changes, as cachedActivity fills in values on
 * demand.
 */
public class ActivityImpact {

    /**
     * Returns the static cache shared by all instances; the constructor keys it by shape, onset,
     * peak and duration minutes, so equal timing reuses one store.
     */
    public static AbstractMap<CacheKey, MinuteValueStore> curveCache() {
        return MinuteStoreCache.cache;
    }

    /**
     * Glucose limits equal to the literal values that glucoseFactorFor checks for insulin kinds,
     * carbohydrates and sports.
     */
    public static final float[] bolusThresholds = new float[]{300, 225, 150};
    public static final float[] carbGlucoseLimits = new float[]{30, 40};
    public static final float[] sportsThresholds = new float[]{300, 225, 150};

    /**
     * Carbohydrate absorption profiles. impactsOf and buildImpactMap pass their unitType,
     * slotCount and weekday fields as the onset, peak and duration minutes of a carbohydrate
     * impact.
     */
    public static final CacheKey highGiProfile = new CacheKey(0, 0, 35, 120);
    public static final CacheKey mediumGiProfile = new CacheKey(0, 5, 60, 180);
    public static final CacheKey lowGiProfile = new CacheKey(0, 15, 120, 240);

    /**
     * Activity samples keyed by milliseconds after startTime; its offset field holds the
     * reciprocal of the summed samples and is used to normalize effect.
     */
    private final MinuteValueStore curve;
    /**
     * Curve timing in hours after any segment override, compared against the hour argument of
     * activityAt.
     */
    public final float onsetHours;
    public final float peakHours;
    public final float durationHours;
    /**
     * Number of six-minute samples buildCurve precomputes: duration minutes divided by 6 with
     * integer division, so a 125-minute curve gets 20 samples.
     */
    public final int steps;
    /**
     * Absolute epoch milliseconds of onset and end: startTime plus the respective minutes.
     */
    public final long onsetTime;
    public final long endTime;
    public final long startTime;
    public final float amount;
    @Nullable
    public final List<CurvePoint> segments;
    /**
     * Amount per unit of summed activity (curve.offset times amount); multiplying it by
     * effectBetween over the whole curve gives back amount.
     */
    public final float effect;
    /**
     * Only stored here; addBolusImpacts sets scale and extendedDuration on the first piece of a
     * delayed pump bolus.
     */
    public final float scale;
    public final int extendedDuration;
    public final ActionKind type;
    public final int curveType;

    /**
     * Builds the impacts of one dose of the given insulin. A MixedInsulin yields two impacts: the
     * active fraction of the amount with the mixed insulin's own timing under a bolus kind, and
     * the inactive fraction with its component's timing under a basal kind. For example, fractions
     * 0.3 and 0.7 of 10 units give impacts of 3 and 7. Any other insulin yields one impact with
     * the unchanged kind and amount.
     */
    public static List<ActivityImpact> createImpacts(@NonNull ActionKind type, float amount, float glucoseIn, long start, @NonNull Insulin insulin) {
        if (insulin instanceof MixedInsulin) {
            MixedInsulin mixed = (MixedInsulin) insulin;
            List<ActivityImpact> impacts = new ArrayList<ActivityImpact>(2);
            float activeFraction = mixed.getActiveFraction();
            ActionKind resultingType = normalizeBolus(type);
            impacts.add(new ActivityImpact(resultingType, activeFraction * amount, glucoseIn, start, insulin.getOnset(), insulin.getMaximum(), insulin.getDuration(), insulin.getEffectivityShape(), insulin.getAmountDependencies()));
            Insulin basis = mixed.getComponent();
            impacts.add(new ActivityImpact(normalizeBasal(type), mixed.getInactiveFraction() * amount, glucoseIn, start, basis.getOnset(), basis.getMaximum(), basis.getDuration(), basis.getEffectivityShape(), basis.getAmountDependencies()));
            return impacts;
        } else {
            List<ActivityImpact> impacts = new ArrayList<ActivityImpact>(1);
            impacts.add(new ActivityImpact(type, amount, glucoseIn, start, insulin.getOnset(), insulin.getMaximum(), insulin.getDuration(), insulin.getEffectivityShape(), insulin.getAmountDependencies()));
            return impacts;
        }
    }

    /**
     * Maps the three injection kinds to BOLUS_INSULIN and the three pump kinds to
     * PUMP_BOLUS_INSULIN, so the active part of a mixed insulin is counted as bolus. Any other
     * kind is returned unchanged.
     */
    @NonNull
    private static ActionKind normalizeBolus(@NonNull ActionKind type) {
        switch (type) {
            case BOLUS_INSULIN:
            case CORRECTION_INSULIN:
            case BASIS_INSULIN:
                type = ActionKind.BOLUS_INSULIN;
                break;
            case PUMP_BOLUS_INSULIN:
            case PUMP_CORRECTION_INSULIN:
            case PUMP_BASIS_INSULIN:
                type = ActionKind.PUMP_BOLUS_INSULIN;
                break;
        }
        return type;
    }

    /**
     * Same grouping as normalizeBolus, but onto BASIS_INSULIN or PUMP_BASIS_INSULIN; it is used
     * for the component part of a mixed insulin.
     */
    @NonNull
    private static ActionKind normalizeBasal(@NonNull ActionKind type) {
        switch (type) {
            case BOLUS_INSULIN:
            case CORRECTION_INSULIN:
            case BASIS_INSULIN:
                type = ActionKind.BASIS_INSULIN;
                break;
            case PUMP_BOLUS_INSULIN:
            case PUMP_CORRECTION_INSULIN:
            case PUMP_BASIS_INSULIN:
                type = ActionKind.PUMP_BASIS_INSULIN;
                break;
        }
        return type;
    }

    /**
     * Variant that also passes scale and extendedDuration. For a MixedInsulin the scale is
     * multiplied by each fraction just like the amount, while extendedDuration is copied unchanged
     * to both impacts.
     */
    public static List<ActivityImpact> createImpacts(ActionKind type, float amount, float glucoseIn, long start, float scale, int extendedDuration, @NonNull Insulin insulin) {
        if (insulin instanceof MixedInsulin) {
            MixedInsulin mixed = (MixedInsulin) insulin;
            List<ActivityImpact> impacts = new ArrayList<ActivityImpact>(2);
            impacts.add(new ActivityImpact(normalizeBolus(type), mixed.getActiveFraction() * amount, glucoseIn, start, insulin.getOnset(), insulin.getMaximum(), insulin.getDuration(), scale * mixed.getActiveFraction(), extendedDuration, insulin.getEffectivityShape(), insulin.getAmountDependencies()));
            Insulin basis = mixed.getComponent();
            impacts.add(new ActivityImpact(normalizeBasal(type), mixed.getInactiveFraction() * amount, glucoseIn, start, basis.getOnset(), basis.getMaximum(), basis.getDuration(), scale * mixed.getInactiveFraction(), extendedDuration, basis.getEffectivityShape(), basis.getAmountDependencies()));
            return impacts;
        } else {
            List<ActivityImpact> impacts = new ArrayList<ActivityImpact>(1);
            impacts.add(new ActivityImpact(type, amount, glucoseIn, start, insulin.getOnset(), insulin.getMaximum(), insulin.getDuration(), scale, extendedDuration, insulin.getEffectivityShape(), insulin.getAmountDependencies()));
            return impacts;
        }
    }

    /**
     * Uses shape 0, which selects activityAt's default tail, and no segments, so the given timing
     * is used as is.
     */
    public ActivityImpact(ActionKind type, float amount, float glucoseIn, long start, int onset, int peak, int duration) {
        this(type, amount, glucoseIn, start, onset, peak, duration, 0, (List<CurvePoint>) null);
    }

    /**
     * Delegates with scale and extendedDuration set to 0.
     */
    public ActivityImpact(ActionKind type, float amount, float glucoseIn, long start, int onset, int peak, int duration, int shape, @Nullable List<CurvePoint> segments) {
        this(type, amount, glucoseIn, start, onset, peak, duration, 0, 0, shape, segments);
    }

    /**
     * Returns the segment whose valueAt(value) is the smallest value still strictly above amount,
     * whatever the list order. It returns null when segments is null or no segment exceeds amount.
     * Example: values 20, 10 and 5 for amount 7 select the segment giving 10.
     */
    @Nullable
    public static CurvePoint findSegment(float amount, float value, @Nullable List<CurvePoint> segments) {
        CurvePoint matching = null;
        if (segments != null) {
            for (CurvePoint segment : segments) {
                float yV = segment.valueAt(value);
                // A candidate replaces the current match only if it is lower, and is accepted only
                // if it still exceeds amount.
                if (matching == null || yV < matching.valueAt(value)) {
                    if (amount < yV) {
                        matching = segment;
                    }
                }
            }
        }
        return matching;
    }

    /**
     * Builds one impact and fetches or builds its curve. glucoseIn is used only to pick a segment,
     * so without segments it has no effect.
     */
    protected ActivityImpact(ActionKind type, float amount, float glucoseIn, long start, int onsetIn, int peakIn, int durationIn, float scale, int extendedDuration, int shape, @Nullable List<CurvePoint> segments) {
        this.type = type;
        this.scale = scale;
        this.extendedDuration = extendedDuration;
        this.amount = amount;
        this.startTime = start;
        int onset = onsetIn;
        int peak = peakIn;
        int duration = durationIn;
        // A non-empty segment list is kept even when no segment matches; in that case the passed
        // onset, peak and duration stay in force.
        if (segments != null && !segments.isEmpty()) {
            this.segments = segments;
            CurvePoint matching = findSegment(amount, glucoseIn, segments);
            if (matching != null) {
                onset = matching.getStartMinutes();
                peak = matching.getPeakMinutes();
                duration = matching.getEndMinutes();
            }
        } else {
            this.segments = null;
        }
        // Multiplying by MINUTE_IN_MILLIS widens the minutes to long, so the offsets cannot
        // overflow int.
        onsetTime = start + onset * DateUtils.MINUTE_IN_MILLIS;
        this.steps = duration / 6;
        endTime = start + duration * DateUtils.MINUTE_IN_MILLIS;
        // The hour fields and curveType must be set before buildCurve runs, because activityAt
        // reads them.
        onsetHours = (float) onset / 60;
        peakHours = (float) peak / 60;
        durationHours = (float) duration / 60;
        curveType = shape;
        // The key uses the timing after any segment override. Impacts with equal shape and timing
        // therefore share one store, including the values cachedActivity adds later.
        AbstractMap<CacheKey, MinuteValueStore> store = curveCache();
        CacheKey key = new CacheKey(shape, onset, peak, duration);
        MinuteValueStore result = store.get(key);
        if (result != null) {
            curve = result;
        } else {
            curve = buildCurve();
            store.put(key, curve);
        }
        // Example: if the curve samples sum to 20 and amount is 4, offset is 0.05 and effect is
        // 0.2 per unit of activity.
        this.effect = curve.offset * amount;
    }

    public float glucoseFactor(float glucose) {
        return glucoseFactorFor(type, glucose);
    }

    /**
     * Returns a multiplier for an action's effect at a given glucose. The six insulin kinds step
     * down from 1 to 0.85 above 150, 0.7 above 225 and 0.55 above 300. Carbohydrates drop to 0.9
     * below 40 and 0.8 below 30, while sports fall to 0.75 above 150 and turn negative above 225.
     * Limits are strict, so exactly 300 gives 0.7 for insulin, and any other kind or in-range
     * value gives 1.
     */
    public static float glucoseFactorFor(@NonNull ActionKind type, float glucose) {
        switch (type) {
            case BOLUS_INSULIN:
            case CORRECTION_INSULIN:
            case BASIS_INSULIN:
            case PUMP_BOLUS_INSULIN:
            case PUMP_CORRECTION_INSULIN:
            case PUMP_BASIS_INSULIN:
                if (glucose > 300) {
                    return 0.55F;
                }
                if (glucose > 225) {
                    return 0.7F;
                }
                if (glucose > 150) {
                    return 0.85F;
                }
                break;
            case CARBOHYDRATE_SUPPLY:
                if (glucose < 30) {
                    return 0.8F;
                }
                if (glucose < 40) {
                    return 0.9F;
                }
                break;
            case SPORTS:
                if (glucose > 300) {
                    return -0.25F;
                }
                if (glucose > 225) {
                    return -0.1F;
                }
                if (glucose > 150) {
                    return 0.75F;
                }
                break;
        }
        return 1;
    }

    @NonNull
    private MinuteValueStore buildCurve() {
        MinuteValueStore theCurve = new MinuteValueStore();
        float h = 0;
        long m = 0;
        float sum = 0;
        for (int i = 0; i < steps; i++) {
            float value = activityAt(h);
            theCurve.setValue(m, value);
            sum += value;
            h += 0.1F;
            m += 6 * 60000;
        }
        // With offset as the reciprocal of the sum, the stored samples weighted by offset add up
        // to 1. A curve whose sum is not positive gets offset 0, and therefore effect 0.
        theCurve.offset = sum > 0 ? 1 / sum : 0;
        return theCurve;
    }

    /**
     * Identifier built from kind, amount and start time; impacts with the same three values get
     * the same string.
     */
    @NonNull
    public String cacheKey() {
        return this.type.name() + "_" + Float.toString(amount) + "_" + Long.toString(startTime);
    }

    /**
     * Activity level t hours after start. It is 0 up to and including onset and after duration,
     * rises logistically between onset and peak, and then falls in the shape chosen by curveType
     * until duration.
     */
    private float activityAt(float t) {
        float newActivity;
        if (t <= onsetHours || t > durationHours)
            newActivity = 0;
        else if (t < peakHours) {
            // phase runs from 0 at onset to 1 at peak; this branch requires onset < t < peak, so
            // the divisor is positive.
            float phase = (t - onsetHours) / (peakHours - onsetHours);
            float curve = -12 * phase;
            float ex = BaseUtils.exp(curve);
            newActivity = 1 / (1 + 250 * ex);
        } else {
            // Shape 1 holds full activity on a plateau, then falls over a final stretch whose
            // length equals peak minus onset.
            if (curveType == 1) {
                // Example: onset 0.5 h, peak 1.5 h and duration 4 h give a plateau until 3 h and a
                // fall from 3 h to 4 h. The factor 1 − tm² makes the value 0 at tm = 1.
                float phase = durationHours - (peakHours - onsetHours);
                if (t < phase) {
                    newActivity = 1;
                } else {
                    float tm = Math.max(0, (t - phase) / (durationHours - phase));
                    float mtt = -tm * tm;
                    newActivity = (mtt + 1) / (1 + BaseUtils.exp(12 * tm - 6));
                }
            } else {
                // For the other shapes, tm is the fraction of the way from peak to duration,
                // clamped at 0.
                float tm = Math.max(0, (t - peakHours) / (durationHours - peakHours));
                // Shape 2 is a tanh fall, about 0.99 at the peak and about 0.06 at the end; shape
                // 3 and the default use different exponential tails.
                if (curveType == 2)
                    newActivity = 0.5F - (float) Math.tanh(3.85F * tm - 2.5F) / 2;
                else if (curveType == 3) {
                    float mtt = -3.8F * tm;
                    float ex = 1 + 10 * BaseUtils.exp(mtt - 1.4F);
                    newActivity = 1.4F - 1.4F / ex;
                } else {
                    float mtt = -5 * tm;
                    float ex = 1 + 10 * BaseUtils.exp(mtt);
                    newActivity = 1.1F - 1.1F / ex;
                }
            }
        }
        return newActivity;
    }

    /**
     * Loads impacts with no excluded entry and no delays.
     */
    @Nullable
    public static Long2ReferenceAVLTreeMap<List<ActivityImpact>> loadImpacts(@NonNull Context c, long minTime, long endTime, long until, @Nullable Long2IntAVLTreeMap pastChanges, @NonNull DataProvider ctx) {
        return loadImpacts(c, minTime, endTime, until, null, 0, 0, pastChanges, ctx);
    }

    /**
     * Queries diary rows that carry a glucose, carbohydrate, insulin or sports value and turns
     * them into impacts keyed by row time. It returns null if the query or the build throws, after
     * logging the exception. pastChanges, when given, receives blood sugar values by time.
     */
    @Nullable
    public static Long2ReferenceAVLTreeMap<List<ActivityImpact>> loadImpacts(@NonNull Context c, long minTime, long endTime, long until, @Nullable DiaryEntry2 excluding, int carbsDelay, int bolusDelay, @Nullable Long2IntAVLTreeMap pastChanges, @NonNull DataProvider ctx) {
        // 40 * 60000 * 60 is 40 hours in milliseconds (144,000,000, within int range). With until
        // ≤ 0 the window ends at endTime; otherwise it ends at until, but no later than 40 hours
        // after endTime.
        long future = until <= 0 ? endTime : Math.min(until, endTime + 40 * 60000 * 60);
        // past lies at least 40 hours before endTime, and the query starts 40 hours earlier still,
        // so rows whose impacts began before past are loaded too. Example: minTime = endTime − 10
        // h gives past = endTime − 40 h and a lower bound of endTime − 80 h.
        long past = Math.min(minTime, endTime - 40 * 60000 * 60);
        String time = "time>=? AND time<=? AND ";
        String criteria = "bloodsugar NOT NULL OR carbohydrates_high_gi NOT NULL OR carbohydrates_medium_gi NOT NULL OR carbohydrates_low_gi NOT NULL OR bolus NOT NULL OR correction NOT NULL OR basal NOT NULL OR pump_insulin NOT NULL OR pump_insulin_correction NOT NULL OR sports NOT NULL";
        String[] params;
        String other;
        if (excluding != null) {
            other = " AND _id!=?";
            // The parameter order must match the placeholders: lower time, upper time, then the
            // excluded row id.
            params = new String[]{Long.toString(past - 40 * 60000 * 60), Long.toString(future), Long.toString(excluding.getRowId())};
        } else {
            other = null;
            params = new String[]{Long.toString(past - 40 * 60000 * 60), Long.toString(future)};
        }
        // Extended mode needs feature two and a pump active at past. It adds the temporary basal
        // rate columns to the filter and makes buildImpactMap leave out basal injections.
        boolean extended = ctx.isFeatureTwoEnabled() && DiaryEntry.isPumpActiveAt(c, past);
        if (extended)
            criteria += " OR pump_temp_basis_rate_change_type NOT NULL OR pump_temp_basis_rate_change_minutes NOT NULL OR pump_temp_basis_rate_change NOT NULL";
        String selector = time + "(" + criteria + ")";
        if (other != null)
            selector += other;
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> activityTime = null;
        try {
            // Rows arrive sorted by ascending time; CLOSE_FLAGS is passed so that buildImpactMap
            // closes the cursor as those flags direct.
            Cursor ca = c.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.summaryColumns, selector, params, "time ASC");
            activityTime = buildImpactMap(c, ca, past, extended, excluding, carbsDelay, bolusDelay, pastChanges, CursorFlag.CLOSE_FLAGS, ctx);
        } catch (Exception e) {
            Log.e("Impact", "getImpacts() Exception thrown, not enough memory left? Message: " + e.getMessage());
        }
        return activityTime;
    }

    /**
     * Builds the impacts of one diary entry at its own time, without delays. The bolus, basal,
     * carbohydrate and sports rules match buildImpactMap, but a pump correction here uses the
     * entry's pump insulin type. The list is empty if the entry has none of the handled values.
     */
    @NonNull
    public static List<ActivityImpact> impactsOf(@NonNull Context c, @NonNull DiaryEntry2 record, @Nullable DataProvider ctx) {
        List<ActivityImpact> impacts = new ArrayList<ActivityImpact>(5);
        long recordTime = record.getTimeMillis();
        // The glucose at the entry time picks timing segments for insulins that define them.
        float glucoseIn = DiaryProvider.Diary.getBloodSugarAt(c, recordTime, 70);
        boolean extended = ctx.isFeatureTwoEnabled() && DiaryEntry.isPumpActiveAt(c, recordTime);
        if (record.hasPumpInsulin()) {
            addBolusImpacts(extended, impacts, record, glucoseIn, recordTime, ctx);
        }
        boolean pump = record.hasPumpCorrection();
        // A pump correction takes the entry's pump insulin type when its id is non-negative,
        // otherwise the quaternary record. An injected correction takes its own type or else the
        // secondary record. A null or invalid insulin adds nothing.
        if (record.hasCorrection() || pump) {
            Insulin correction;
            if (pump) {
                if (record.hasPumpInsulinType() && record.getPumpBolusTypeId() >= 0) {
                    correction = ctx.getRecord(record.getPumpBolusTypeId());
                } else {
                    correction = ctx.getQuaternaryRecord();
                }
            } else {
                if (record.hasCorrectionType() && record.getCorrectionTypeId() >= 0) {
                    correction = ctx.getRecord(record.getCorrectionTypeId());
                } else {
                    correction = ctx.getSecondaryRecord();
                }
            }
            if (correction != null && correction.isValid()) {
                ActionKind kind = pump ? ActionKind.PUMP_CORRECTION_INSULIN : ActionKind.CORRECTION_INSULIN;
                impacts.addAll(ActivityImpact.createImpacts(kind, record.getEffectiveCorrection(), glucoseIn, recordTime, correction));
            }
        }
        // Basal injections are left out in extended mode.
        if (record.hasBasal() && !extended) {
            Insulin basal;
            if (record.hasBasalType() && record.getBasalTypeId() >= 0) {
                basal = ctx.getRecord(record.getBasalTypeId());
            } else {
                basal = ctx.getTertiaryRecord();
            }
            if (basal != null && basal.isValid()) {
                impacts.addAll(ActivityImpact.createImpacts(ActionKind.BASIS_INSULIN, record.getBasal(), glucoseIn, recordTime, basal));
            }
        }
        // Each GI class becomes its own carbohydrate impact with the matching profile timing.
        if (record.hasLowGiCarbs()) {
            impacts.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, record.getCarbsLowGi(), glucoseIn, recordTime, lowGiProfile.unitType, lowGiProfile.slotCount, lowGiProfile.weekday));
        }
        if (record.hasMediumGiCarbs()) {
            impacts.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, record.getCarbsMediumGi(), glucoseIn, recordTime, mediumGiProfile.unitType, mediumGiProfile.slotCount, mediumGiProfile.weekday));
        }
        if (record.hasHighGiCarbs()) {
            impacts.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, record.getCarbsHighGi(), glucoseIn, recordTime, highGiProfile.unitType, highGiProfile.slotCount, highGiProfile.weekday));
        }
        // Sports use a fixed per-type curve from createSportsImpact, starting at the entry time.
        if (record.hasSports()) {
            ActivityImpact impact = createSportsImpact(record.getSports(), recordTime, record.getSportsDuration());
            impacts.add(impact);
        }
        return impacts;
    }

    /**
     * Reads every cursor row in order, then the excluding entry (if given) last, shifted by
     * carbsDelay and bolusDelay minutes. Each entry's impacts are stored under its unshifted time,
     * and entries without impacts add no key. An entry sharing a time with an earlier one replaces
     * that list. Blood sugar values are copied into metaCurveGlucoses by time when that map is
     * given.
     */
    @NonNull
    private static Long2ReferenceAVLTreeMap<List<ActivityImpact>> buildImpactMap(@NonNull Context c, @Nullable Cursor items, long minTime, boolean extended, @Nullable DiaryEntry2 excluding, int carbsDelay, int bolusDelay, @Nullable Long2IntAVLTreeMap metaCurveGlucoses, @NonNull EnumSet<CursorFlag> flags, @Nullable DataProvider ctx) {
        boolean useCursor = BaseUtils.isCursorUsable(items, flags);
        CacheKey lowGi = lowGiProfile;
        CacheKey mediumGi = mediumGiProfile;
        CacheKey highGi = highGiProfile;
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> activityTime = new Long2ReferenceAVLTreeMap<List<ActivityImpact>>();
        // Scratch list reused for each entry.
        List<ActivityImpact> impacts = new ArrayList<ActivityImpact>(extended ? 50 : 5);
        // Pump corrections in this loop always use this quaternary record, whatever insulin type
        // the entry names.
        Insulin correction = ctx.getQuaternaryRecord();
        if (extended) {
            BasisRate.findPrevious(c, minTime);
            DiaryEntry2 entry = DiaryProvider.Diary.findPumpTempChangeBefore(c, minTime);
            if (entry != null && minTime > entry.getPumpTempRateEndMillis() || entry == null || entry.getPumpTempRateKindOrZero() != 0) {
            }
            Calendar search = Calendar.getInstance();
            search.setTimeInMillis(minTime);
            search.set(Calendar.MINUTE, 0);
            search.set(Calendar.SECOND, 0);
            search.set(Calendar.MILLISECOND, 0);
            search.getTimeInMillis();
        }

        // the excluded entry is carried along and handled after the cursor rows, shifted by the delays
        DiaryEntry2 current = excluding;
        // While cursor rows remain, the excluded entry waits in next and is put back into current
        // after each row. Once the cursor is exhausted it is processed in the else branch, and the
        // loop ends. Without an excluded entry next stays null, and the loop stops after the last
        // row.
        for (; ; ) {
            int offsetCarbs;
            DiaryEntry2 next;
            int offsetBolus;
            // Cursor rows are processed without delay.
            if (useCursor && items != null && !items.isAfterLast()) {
                DiaryEntry2 row = DiaryEntry2.fromCursorWithSettings(c, items, ctx);
                offsetBolus = 0;
                offsetCarbs = 0;
                next = current;
                current = row;
            } else {
                // The delays apply only to an entry reaching this branch, which is the excluded
                // one; setting next to null makes the loop stop after it.
                offsetCarbs = carbsDelay;
                next = null;
                offsetBolus = bolusDelay;
            }
            // Nothing is left to process, for example when the cursor is unusable and there is no
            // excluded entry.
            if (current == null)
                break;
            long recordTime = current.getTimeMillis();
            impacts.clear();
            float glucoseIn = DiaryProvider.Diary.getBloodSugarAt(c, recordTime, 70);
            // Bolus and correction move by bolusDelay minutes and carbohydrates by carbsDelay,
            // while basal and sports keep the entry time. Example: bolusDelay 15 starts the bolus
            // impacts 15 minutes after the entry.
            long bolusTime = offsetBolus == 0 ? recordTime : recordTime + offsetBolus * DateUtils.MINUTE_IN_MILLIS;
            if (current.hasPumpInsulin()) {
                addBolusImpacts(extended, impacts, current, glucoseIn, bolusTime, ctx);
            }
            boolean pump = current.hasPumpCorrection();
            if (current.hasCorrection() || pump) {
                Insulin defaultCorrection;
                if (pump) {
                    defaultCorrection = correction;
                } else {
                    if (current.hasCorrectionType() && current.getCorrectionTypeId() >= 0) {
                        defaultCorrection = ctx.getRecord(current.getCorrectionTypeId());
                    } else {
                        defaultCorrection = ctx.getSecondaryRecord();
                    }
                }
                if (defaultCorrection != null && defaultCorrection.isValid()) {
                    ActionKind kind = pump ? ActionKind.PUMP_CORRECTION_INSULIN : ActionKind.CORRECTION_INSULIN;
                    impacts.addAll(ActivityImpact.createImpacts(kind, current.getEffectiveCorrection(), glucoseIn, bolusTime, defaultCorrection));
                }
            }
            if (current.hasBasal() && !extended) {
                Insulin basal;
                if (current.hasBasalType() && current.getBasalTypeId() >= 0) {
                    basal = ctx.getRecord(current.getBasalTypeId());
                } else {
                    basal = ctx.getTertiaryRecord();
                }
                if (basal != null && basal.isValid()) {
                    impacts.addAll(ActivityImpact.createImpacts(ActionKind.BASIS_INSULIN, current.getBasal(), glucoseIn, recordTime, basal));
                }
            }
            long carbTime = offsetCarbs == 0 ? recordTime : recordTime + offsetCarbs * DateUtils.MINUTE_IN_MILLIS;
            if (current.hasLowGiCarbs()) {
                impacts.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, current.getCarbsLowGi(), glucoseIn, carbTime, lowGi.unitType, lowGi.slotCount, lowGi.weekday));
            }
            if (current.hasMediumGiCarbs()) {
                impacts.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, current.getCarbsMediumGi(), glucoseIn, carbTime, mediumGi.unitType, mediumGi.slotCount, mediumGi.weekday));
            }
            if (current.hasHighGiCarbs()) {
                impacts.add(new ActivityImpact(ActionKind.CARBOHYDRATE_SUPPLY, current.getCarbsHighGi(), glucoseIn, carbTime, highGi.unitType, highGi.slotCount, highGi.weekday));
            }
            if (current.hasSports()) {
                ActivityImpact impact = createSportsImpact(current.getSports(), recordTime, current.getSportsDuration());
                impacts.add(impact);
            }
            // A copy is stored because impacts is cleared for the next entry.
            if (!impacts.isEmpty())
                activityTime.put(recordTime, new ArrayList<ActivityImpact>(impacts));
            if (metaCurveGlucoses != null && current.hasBloodSugar()) {
                metaCurveGlucoses.put(recordTime, current.getBloodSugar());
            }
            // moveToNext advances the cursor for the next pass, and the loop continues while a row
            // remains or an excluded entry is still pending. On the excluded entry's pass the
            // cursor is already past its end, so moveToNext fails and next is null.
            if ((!useCursor || !items.moveToNext()) && next == null) {
                break;
            }
            current = next;
        }
        // The cursor is closed only if it was usable and the flags ask for it.
        if (useCursor) {
            BaseUtils.closeCursorIfFlagged(items, flags);
        }
        return activityTime;
    }

    /**
     * Adds the bolus impacts of one entry. Pump boluses use the entry's pump insulin type or the
     * quaternary record; injected boluses use their own type or the primary record. Nothing is
     * added when no valid insulin is found.
     */
    private static void addBolusImpacts(boolean extended, List<ActivityImpact> impacts, DiaryEntry2 record, float glucoseIn, long bolusTime, @Nullable DataProvider ctx) {
        float bolusAmount = record.getEffectiveBolus();
        Insulin misc;
        boolean pump = record.hasPumpBolus();
        if (pump) {
            if (record.hasPumpInsulinType() && record.getPumpBolusTypeId() >= 0) {
                misc = ctx.getRecord(record.getPumpBolusTypeId());
            } else {
                misc = ctx.getQuaternaryRecord();
            }
        } else {
            if (record.hasBolusType() && record.getBolusTypeId() >= 0) {
                misc = ctx.getRecord(record.getBolusTypeId());
            } else {
                misc = ctx.getPrimaryRecord();
            }
        }

        if (misc != null && misc.isValid()) {
            // A delayed pump bolus is split: the undelayed part starts at bolusTime, and the
            // delayed fraction is spread evenly over half-hour pieces.
            if (pump && record.hasPumpDelay()) {
                float portion = record.getPumpDelayedFraction();
                // A fraction of 0 delivers the whole bolus at once; a fraction of 1 or more leaves
                // out the immediate part.
                if (portion == 0) {
                    impacts.addAll(ActivityImpact.createImpacts(ActionKind.PUMP_BOLUS_INSULIN, bolusAmount, glucoseIn, bolusTime, misc));
                } else {
                    if (portion < 1) {
                        impacts.addAll(ActivityImpact.createImpacts(ActionKind.PUMP_BOLUS_INSULIN, (1 - portion) * bolusAmount, glucoseIn, bolusTime, misc));
                    }
                    int i, j;
                    // The delay divided by 60, rounded down and at least 1, gives the number of
                    // hours. Example: amount 6, fraction 0.5 and delay 120 give an immediate 3,
                    // then four pieces of 0.75 at 0, 30, 60 and 90 minutes.
                    int hours = Math.max(1, record.getPumpDelay() / 60);
                    float split = portion * bolusAmount / hours;
                    for (i = 0; i < hours; i++) {
                        long fakeTime = bolusTime + i * DateUtils.HOUR_IN_MILLIS;
                        float fakeSplit = split / 2;
                        for (j = 0; j < 2; j++) {
                            // Only the first piece carries the full bolus amount as scale and the
                            // hour count as extendedDuration; the others get −1 and 0.
                            impacts.addAll(ActivityImpact.createImpacts(ActionKind.PUMP_BOLUS_INSULIN, fakeSplit, glucoseIn, 1800000L * j + fakeTime, i == 0 && j == 0 ? bolusAmount : -1, i == 0 && j == 0 ? hours : 0, misc));
                        }
                    }
                }
            } else {
                // An undelayed bolus starts at bolusTime, with the pump or injected kind following
                // hasPumpBolus.
                impacts.addAll(ActivityImpact.createImpacts((pump ? ActionKind.PUMP_BOLUS_INSULIN : ActionKind.BOLUS_INSULIN), bolusAmount, glucoseIn, bolusTime, misc));
            }
        }
    }

    /**
     * Builds a sports impact whose amount is intensity times duration hours. It has a per-type
     * onset, a peak at 75 % of the duration (rounded) and the default tail shape. Example: 60
     * minutes of jogging gives amount 1, onset 10, peak 45 and end 60 minutes. For a type not in
     * the table it logs and returns null.
     */
    @Nullable
    public static ActivityImpact createSportsImpact(@NonNull SportType type, long time, int duration) {
        int onset;
        float intensity;
        switch (type) {
            case STRENGTH_TRAINING:
                onset = 5;
                intensity = 2;
                break;
            case BALL_SPORTS:
                onset = 10;
                intensity = 1.5F;
                break;
            case OTHER_DEMANDING:
                onset = 5;
                intensity = 2;
                break;
            case JOGGING:
                onset = 10;
                intensity = 1;
                break;
            case MARTIAL_ARTS:
                onset = 10;
                intensity = 2;
                break;
            case CYCLING:
                onset = 20;
                intensity = 0.8F;
                break;
            case SWIMMING:
                onset = 10;
                intensity = 1.5F;
                break;
            case OTHER_LESS_DEMANDING:
                onset = 15;
                intensity = 1;
                break;
            case WINTER_SPORTS:
                onset = 15;
                intensity = 1.2F;
                break;
            case WALKING:
                onset = 30;
                intensity = 0.6F;
                break;
            case OTHER_LIGHT:
                onset = 30;
                intensity = 0.6F;
                break;
            default:
                Log.e("Impact", "createSportsImpact() Unexpected sports type " + type);
                return null;
        }
        // Glucose 0 has no effect here because no segments are passed.
        return new ActivityImpact(ActionKind.SPORTS, intensity * (duration / 60F), 0, time, onset, Math.round(duration * 0.75F), duration);
    }

    /**
     * Gives the same amount createSportsImpact would compute, without building a curve: 90 minutes
     * of cycling gives 0.8 × 1.5 = 1.2.
     */
    public static float sportsEffect(@NonNull SportType type, int duration) {
        return sportsIntensity(type) * duration / 60F;
    }

    /**
     * Intensity per type, equal to the values in createSportsImpact; an unknown type logs an error
     * and gives 0.
     */
    public static float sportsIntensity(@NonNull SportType type) {
        switch (type) {
            case STRENGTH_TRAINING:
                return 2;
            case BALL_SPORTS:
                return 1.5F;
            case OTHER_DEMANDING:
                return 2;
            case JOGGING:
                return 1;
            case MARTIAL_ARTS:
                return 2;
            case CYCLING:
                return 0.8F;
            case SWIMMING:
                return 1.5F;
            case OTHER_LESS_DEMANDING:
                return 1;
            case WINTER_SPORTS:
                return 1.2F;
            case WALKING:
                return 0.6F;
            case OTHER_LIGHT:
                return 0.6F;
        }
        Log.e("Impact", "createSportsImpact() Unexpected sports type " + type);
        return 0;
    }

    /**
     * Summary at an arbitrary time, without a pending entry or meal text.
     */
    @NonNull
    public static InsulinEffectSummary summarize(long time, @NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> activity, @NonNull DataProvider ctx) {
        return summarizeAt(time, activity, null, ctx, null, null);
    }

    /**
     * Summary at the current clock time, optionally collecting recent meals into meals.
     */
    @NonNull
    public static InsulinEffectSummary summarizeNow(@NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> activity, @NonNull DataProvider ctx, @Nullable StringBuilder meals, @Nullable ExtUnitFormat format) {
        return summarizeAt(System.currentTimeMillis(), activity, null, ctx, meals, format);
    }

    /**
     * Adds up the part of every impact still ahead of time, per dose-table slot of each row's
     * time, into carbohydrate, bolus, correction, basal and sports totals. currentEntry's raw
     * values are added on top, and carbCount counts carbohydrate impacts above 1.
     */
    @NonNull
    public static InsulinEffectSummary summarizeAt(long time, @NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> activity, @Nullable DiaryEntry currentEntry, @NonNull DataProvider ctx, @Nullable StringBuilder meals, @Nullable ExtUnitFormat format) {
        // Each array has one cell per slot; the slot comes from indexOfTime on the row time, not
        // on the impact's start.
        TimeSlicing slicing = ctx.getDoseTable();
        int slotCount = slicing.slotsPerDay;
        float[] carbs = new float[slotCount];
        float[] bolus = new float[slotCount];
        float[] correction = new float[slotCount];
        float[] basal = new float[slotCount];
        float[] sports = new float[slotCount];
        Arrays.fill(carbs, 0);
        Arrays.fill(bolus, 0);
        Arrays.fill(correction, 0);
        Arrays.fill(basal, 0);
        Arrays.fill(sports, 0);
        int carbCount = 0;

        ObjectSet<Long2ReferenceMap.Entry<List<ActivityImpact>>> entries = activity.long2ReferenceEntrySet();
        for (Long2ReferenceMap.Entry<List<ActivityImpact>> entry : entries) {
            List<ActivityImpact> impacts = entry.getValue();

            long rowTime = entry.getLongKey();
            int slot = slicing.indexOfTime(ctx, rowTime);
            for (ActivityImpact impact : impacts) {
                // An impact counts while it has not ended. Carbohydrate impacts from rows within
                // the last 12 hours (43,200,000 ms) are taken even after their end; there they add
                // 0 to the total but still appear in meals and carbCount.
                if (impact.endTime >= time || (impact.type == ActionKind.CARBOHYDRATE_SUPPLY && rowTime >= time - 12 * 60000 * 60)) {
                    // effectBetween from time to the end gives the remaining activity, and
                    // multiplying by effect gives the remaining amount. If half the summed
                    // activity lies after time, half the amount is added; an impact starting after
                    // time counts in full.
                    float e = impact.effectBetween(time, impact.endTime);
                    switch (impact.type) {
                        case CARBOHYDRATE_SUPPLY:
                            // Only carbohydrate impacts above 1 are listed and counted. Each
                            // listed meal is an HTML line with the amount formatted by format and
                            // the start time relative to time.
                            if (impact.amount > 1) {
                                if (meals != null && format != null) {
                                    meals.append("<br />")
                                            .append("&nbsp;&bull;").append(" <b>").append(format.formatNutrient(impact.amount)).append("</b> (")
                                            .append(DateUtils.getRelativeTimeSpanString(impact.startTime, time, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL))
                                            .append(')');
                                }
                                carbCount++;
                            }
                            carbs[slot] += impact.effect * e;
                            break;
                        case BOLUS_INSULIN:
                        case PUMP_BOLUS_INSULIN:
                            bolus[slot] += impact.effect * e;
                            break;
                        case CORRECTION_INSULIN:
                        case PUMP_CORRECTION_INSULIN:
                            correction[slot] += impact.effect * e;
                            break;
                        case BASIS_INSULIN:
                        case PUMP_BASIS_INSULIN:
                            basal[slot] += impact.effect * e;
                            break;
                        case SPORTS:
                            sports[slot] += impact.effect * e;
                            break;
                    }
                }
            }
        }
        // The pending entry is not in the map, so its raw amounts go undiminished into the slot of
        // its own time; sports add intensity times hours via createSportsImpact.
        if (currentEntry != null) {
            int slot = slicing.indexOfTime(ctx, currentEntry.getTimeMillis());
            float c = currentEntry.getCarbs();
            if (c > 0) {
                carbs[slot] += c;
            }
            if (currentEntry.hasBolus()) {
                bolus[slot] += currentEntry.getBolus();
            }
            if (currentEntry.hasPumpBolus()) {
                bolus[slot] += currentEntry.getPumpBolus();
            }
            if (currentEntry.hasCorrection()) {
                correction[slot] += currentEntry.getCorrection();
            }
            if (currentEntry.hasPumpCorrection()) {
                correction[slot] += currentEntry.getPumpCorrection();
            }
            if (currentEntry.hasBasal()) {
                basal[slot] += currentEntry.getBasal();
            }
            if (currentEntry.hasSports()) {
                ActivityImpact impact = createSportsImpact(currentEntry.getSports(), currentEntry.getTimeMillis(), currentEntry.getSportsDuration());
                if (impact != null) {
                    sports[slot] += impact.amount;
                }
            }
        }
        return new InsulinEffectSummary(bolus, correction, basal, sports, carbs, carbCount);
    }

    /**
     * Empties the shared curve cache. Existing impacts keep the stores they already hold, and
     * later constructors build new ones.
     */
    public static void clearCache() {
        curveCache().clear();
    }

    /**
     * Sums the curve from the later of startTime and time1 up to, but excluding, the earlier of
     * endTime and time2, stepping six minutes (360000 ms). An empty or reversed range gives 0.
     * Example: from startTime to endTime on a 180-minute curve it sums the 30 precomputed samples.
     */
    public float effectBetween(long time1, long time2) {
        float newActivity = 0;
        long tf = Math.max(startTime, time1);
        long tt = Math.min(endTime, time2);
        if (tf != tt) {
            long m = tf;
            for (; m < tt; m += 360000) {
                newActivity += cachedActivity(m);
            }
        }
        return newActivity;
    }

    /**
     * Looks up the activity at time milliseconds after start. A negative stored value counts as
     * not yet computed, so the value is computed with activityAt and stored in the shared store
     * for later callers.
     */
    private float cachedActivity(long time) {
        time -= startTime;
        float cached = curve.getValue(time);
        if (cached < 0) {
            cached = activityAt(time / 3600000F);
            curve.setValue(time, cached);
        }
        return cached;
    }

    /**
     * Zero at or before onset and after the end; otherwise the cached activity, which takes the
     * absolute time and subtracts startTime itself.
     */
    public float effectAt(long time) {
        float newActivity;
        if (time <= onsetTime || time > endTime) {
            newActivity = 0;
        } else {
            newActivity = cachedActivity(time);
        }
        return newActivity;
    }

    /**
     * Kind, amount and start time, the time formatted in the default date-time style.
     */
    @Override
    public String toString() {
        return type + " " + amount + " at " + DateFormat.getDateTimeInstance().format(new Date(startTime));
    }

}
