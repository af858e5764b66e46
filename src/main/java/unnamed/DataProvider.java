/*
 * Lazily loads settings-derived values and Insulin records, then keeps them in fields so repeated
 * lookups skip Settings and storage. Each getter reads its cache field, loads on first use and
 * stores the result; clearCache puts every field back to its "not loaded" marker (null, 0 or -1)
 * so the next call reloads. Record lookups combine the loaded record map with the cached type
 * settings as keys. Per-minute correction data comes from the cached dose table, which is handed
 * this provider, and prepare fills the heavier caches ahead of such calls.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;

public class DataProvider extends UnitPreferences {

    @Nullable
    private BloodSugarClassifier ketoneRulesCache;

    @Nullable
    private KetoneRanges ketoneRangesCache;

    @Nullable
    private BloodsugarCorrection bloodsugarCorrectionCache;

    @Nullable
    private DayBoundaries insulinRulesCache;

    @Nullable
    private BloodsugarUnit bloodsugarUnitCache;

    @Nullable
    private LongSparseArray<Insulin> recordMapCache;

    // Cached flags: 0 = not loaded yet, 1 = enabled, -1 = disabled
    private int featureOneFlag = 0;

    private int featureTwoFlag = 0;

    // Cached settings: -1 = not loaded yet
    private long settingFirst = -1;

    private long settingSecond = -1;

    private long settingThird = -1;

    private long settingFourth = -1;

    @Nullable
    private InsulinFactorUnit insulinFactorUnitCache;

    @Nullable
    private TimeSlicing doseTableCache;

    @Nullable
    private BloodsugarCorrection.Data[] correctionDataCache;

    public DataProvider(@NonNull Context context) {
        super(context, new UnitsProvider());
    }

    @Override
    public void clearCache() {
        // The superclass cache is cleared first, so unit preferences are reloaded along with
        // everything below.
        super.clearCache();
        ketoneRulesCache = null;
        ketoneRangesCache = null;
        bloodsugarCorrectionCache = null;
        insulinRulesCache = null;
        bloodsugarUnitCache = null;
        recordMapCache = null;
        // Flags go back to 0 rather than -1, because -1 means "disabled" and would be returned
        // without reading Settings again.
        featureOneFlag = 0;
        featureTwoFlag = 0;
        // -1 marks each type setting as not loaded, so the next getSetting call reads it from
        // Settings.
        settingFirst = -1;
        settingSecond = -1;
        settingThird = -1;
        settingFourth = -1;
        insulinFactorUnitCache = null;
        doseTableCache = null;
        correctionDataCache = null;
    }

    @NonNull
    public LongSparseArray<Insulin> getRecordMap() {
        LongSparseArray<Insulin> recordMap = recordMapCache;
        if (recordMap == null) {
            // The whole map is loaded in one call and reused until clearCache runs.
            recordMap = Insulin.loadAll(context);
            recordMapCache = recordMap;
        }
        return recordMap;
    }

    @Nullable
    public Insulin getRecord(long record) {
        // The lookup yields null when no record is stored under that key.
        return getRecordMap().get(record);
    }

    @Nullable
    public Insulin getPrimaryRecord() {
        // The bolus type setting is the key; for example, if it is 3 and the map has no key 3, the
        // result is null.
        return getRecordMap().get(getSettingFirst());
    }

    @Nullable
    public Insulin getSecondaryRecord() {
        return getRecordMap().get(getSettingSecond());
    }

    @Nullable
    public Insulin getTertiaryRecord() {
        return getRecordMap().get(getSettingThird());
    }

    @Nullable
    public Insulin getQuaternaryRecord() {
        return getRecordMap().get(getSettingFourth());
    }

    /**
     * Three states are kept in one int: on the first call the Settings value becomes 1 or -1, and
     * later calls only compare against 1.
     */
    public boolean isFeatureOneEnabled(){
        int flag = featureOneFlag;
        if (flag == 0) {
            flag = Settings.getInstance2(context).isUseCorrectionInsulin() ? 1 : -1;
            featureOneFlag = flag;
        }
        return flag == 1;
    }

    public boolean isFeatureTwoEnabled(){
        int flag = featureTwoFlag;
        if (flag == 0) {
            flag = Settings.getInstance2(context).isUseInsulinPump() ? 1 : -1;
            featureTwoFlag = flag;
        }
        return flag == 1;
    }

    public long getSettingFirst(){
        long setting = settingFirst;
        // -1 doubles as the "not loaded" marker, so a stored setting whose value is -1 is read
        // from Settings again on every call.
        if (setting == -1) {
            setting = Settings.getInstance2(context).getBolusInsulinType();
            settingFirst = setting;
        }
        return setting;
    }

    public long getSettingSecond(){
        long setting = settingSecond;
        if (setting == -1) {
            setting = Settings.getInstance2(context).getCorrectionInsulinType();
            settingSecond = setting;
        }
        return setting;
    }

    public long getSettingThird(){
        long setting = settingThird;
        if (setting == -1) {
            setting = Settings.getInstance2(context).getBasisInsulinType();
            settingThird = setting;
        }
        return setting;
    }

    public long getSettingFourth(){
        long setting = settingFourth;
        if (setting == -1) {
            setting = Settings.getInstance2(context).getPumpInsulinType();
            settingFourth = setting;
        }
        return setting;
    }

    @NonNull
    public BloodSugarClassifier getKetoneRules() {
        BloodSugarClassifier rules = ketoneRulesCache;
        if (rules == null) {
            // The classifier is built from the context once and shared until the cache is cleared.
            rules = new BloodSugarClassifier(context);
            ketoneRulesCache = rules;
        }
        return rules;
    }

    @NonNull
    public KetoneRanges getKetoneRanges() {
        KetoneRanges ranges = ketoneRangesCache;
        if (ranges == null) {
            ranges = new KetoneRanges(context);
            ketoneRangesCache = ranges;
        }
        return ranges;
    }

    @NonNull
    public BloodsugarCorrection getBloodsugarCorrection() {
        BloodsugarCorrection correction = bloodsugarCorrectionCache;
        if (correction == null) {
            // The correction object is built from the Settings instance at first use, so later
            // Settings changes show only after clearCache.
            correction = new BloodsugarCorrection(Settings.getInstance2(context));
            bloodsugarCorrectionCache = correction;
        }
        return correction;
    }

    @NonNull
    public DayBoundaries getInsulinRules() {
        DayBoundaries bounds = insulinRulesCache;
        if (bounds == null) {
            // The factory runs once, and the same bounds object is returned afterwards.
            bounds = DayBoundaries.create(context);
            insulinRulesCache = bounds;
        }
        return bounds;
    }

    @NonNull
    public BloodsugarUnit getBloodsugarUnit() {
        BloodsugarUnit unit = bloodsugarUnitCache;
        if (unit == null) {
            unit = Settings.getInstance2(context).getBloodsugarUnit();
            bloodsugarUnitCache = unit;
        }
        return unit;
    }

    @NonNull
    public InsulinFactorUnit getInsulinFactorUnit() {
        InsulinFactorUnit unit = insulinFactorUnitCache;
        if (unit == null) {
            unit = Settings.getInstance2(context).getInsulinFactorInputType();
            insulinFactorUnitCache = unit;
        }
        return unit;
    }

    @NonNull
    public TimeSlicing getDoseTable() {
        TimeSlicing table = doseTableCache;
        if (table == null) {
            // The dose table comes from the insulin factor precision setting and is reused by
            // every getDataAt and getDataRange call.
            table = Settings.getInstance2(context).getInsulinFactorPrecision();
            doseTableCache = table;
        }
        return table;
    }

    @NonNull
    public BloodsugarCorrection.Data[] getCorrectionData() {
        BloodsugarCorrection.Data[] data = correctionDataCache;
        if (data == null) {
            // The loaded array itself is cached, so every caller gets the same array instance.
            data = BloodsugarCorrection.loadData(Settings.getInstance2(context));
            correctionDataCache = data;
        }
        return data;
    }

    /**
     * Loads the cached rules and correction data up front, before a long calculation.
     */
    public void prepare() {
        // Only these three caches are filled here; the others still load on their first getter
        // call.
        getKetoneRules();
        getDoseTable();
        getCorrectionData();
    }

    @NonNull
    public BloodsugarCorrection.Data getCurrentData() {
        // The current minute of the day picks the entry, so results change as the clock moves.
        return getDataAt(TimeUtils.currentMinuteOfDay());
    }

    @NonNull
    public BloodsugarCorrection.Data getDataAt(int minuteOfDay) {
        // This provider is passed in, so the table blends using the same cached values held here.
        return getDoseTable().getBlendedDataAt(this, minuteOfDay);
    }

    @NonNull
    public BloodsugarCorrection.Data getDataRange(int startMinute, int endMinute) {
        // Both bounds are minutes of the day, and the table blends its data over that span.
        return getDoseTable().blendRange(this, startMinute, endMinute);
    }

}
