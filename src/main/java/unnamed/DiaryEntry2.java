/*
 * Models one diary entry as a mutable record of nullable measurements, insulin doses with their
 * insulin type ids, carbohydrates, sports, pump delay and a temporary basal rate change, keyed by
 * a database rowId where a negative value means not stored yet. Entries are built empty for the
 * current minute or read from cursor rows by fixed column index. save() writes every field through
 * the ContentResolver, inserting or updating depending on rowId, and first fills in or clears
 * insulin type ids. Dose calculations resolve each amount to an Insulin record through a
 * DataProvider, falling back to a provider default when no type is set. Static helpers delete
 * entries by id and then start BackgroundService with the "update_notification" action.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A single entry in the diary.
 * Used for both reading and writing.
 */
public class DiaryEntry2 {

    /**
     * Database row id of this entry. A negative value means the entry is not stored: save()
     * inserts when it is negative, and delete() sets it back to -1 after a successful delete.
     */
    public long rowId;
    /**
     * Time of the entry. setTimeMillis changes this Date object in place, so a Date passed to
     * setDate or to the constructor is changed along with it.
     */
    @NonNull public Date date;
    @Nullable public Integer bloodSugar;
    @Nullable public Float ketones;

    /**
     * Manual doses. Each amount has its own nullable insulin type id; a null id reads as -1
     * through the getters, which makes the find*Profile methods use the provider's default record.
     */
    @Nullable public Float bolus;
    @Nullable public Long bolusTypeId;
    @Nullable public Float correction;
    @Nullable public Long correctionTypeId;
    @Nullable public Float basal;
    @Nullable public Long basalTypeId;

    /**
     * Pump doses. Pump bolus and pump correction share the single pumpBolusTypeId, and save()
     * fills it in when either amount is present.
     */
    @Nullable public Float pumpBolus;
    @Nullable public Float pumpCorrection;
    @Nullable public Long pumpBolusTypeId;

    /**
     * Carbohydrates in three glycemic index bands. Each is nullable on its own, and getCarbs adds
     * them up with null counted as zero.
     */
    @Nullable public Integer carbsHighGi;
    @Nullable public Integer carbsMediumGi;
    @Nullable public Integer carbsLowGi;

    /**
     * The sport and its duration. hasSports reports true only when both are set.
     */
    @Nullable public SportType sports;
    @Nullable public Integer sportsDuration;

    /**
     * Pump delay and the delayed share. getPumpDelayedFraction reads the share in thousandths, not
     * in hundredths.
     */
    @Nullable public Integer pumpDelay;
    @Nullable public Integer pumpDelayedPercentage;

    /**
     * Temporary basal rate change. The value is stored times 1000 and the kind is 0 for a
     * percentage or 1 for an absolute amount; getPumpTempRateKind treats the change as present
     * only when all three fields are non-null.
     */
    @Nullable public Integer pumpTempRateThousandths;
    @Nullable public Integer pumpTempRateMinutes;
    @Nullable public Integer pumpTempRateKind;

    @NonNull
    public Date getDate() {
        return date;
    }

    /**
     * Changes the existing Date rather than replacing it, so every holder of the same Date object
     * sees the new time.
     */
    public void setTimeMillis(final long timeMillis) {
        date.setTime(timeMillis);
    }

    public void setDate(@NonNull Date date) {
        this.date = date;
    }

    public long getTimeMillis() {
        return date.getTime();
    }

    public int getDayNumber() {
        // Passes the entry time in milliseconds to TimeUtils.minuteOfDayFromMillis and returns its
        // result.
        return TimeUtils.minuteOfDayFromMillis(date.getTime());
    }

    public int getBloodSugar() {
        // Returns 0 for a missing reading, so callers cannot tell missing from zero here;
        // hasBloodSugar or getBloodSugarOrNull keep the difference.
        return bloodSugar == null ? 0 : bloodSugar;
    }

    @Nullable
    public Integer getBloodSugarOrNull() {
        return bloodSugar;
    }

    public short getBloodSugarShort() {
        // shortValue narrows without a range check, so values above 32767 wrap around, for example
        // 40000 becomes -25536.
        return bloodSugar == null ? 0 : bloodSugar.shortValue();
    }

    public void setBloodSugar(@Nullable Integer bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public float getKetones() {
        // As with blood sugar, a missing value comes back as 0.
        return ketones == null ? 0 : ketones;
    }

    public void setKetones(@Nullable Float ketones) {
        this.ketones = ketones;
    }

    public boolean isSaved() {
        // Relies on the rowId rule: -1 for new entries and after delete, a database id once
        // inserted.
        return rowId >= 0;
    }

    public boolean isInFuture() {
        // Compares the entry time with the wall clock at the moment of the call, so the answer can
        // change for the same entry.
        return date.getTime() > System.currentTimeMillis();
    }

    public long getRowId() {
        return rowId;
    }

    // *** CARBOHYDRATES ***

    public boolean hasAnyCarbs() {
        // Counts a stored zero as present, unlike hasCarbsPositive, which needs a value above
        // zero.
        return (carbsLowGi != null || carbsMediumGi != null || carbsHighGi != null);
    }

    public float getCarbs() {
        // Nulls add as zero. For example, low 20, medium null and high 15 give 35.0.
        return (carbsLowGi == null ? 0f : carbsLowGi)
               + (carbsMediumGi == null ? 0f : carbsMediumGi)
               + (carbsHighGi == null ? 0f : carbsHighGi);
    }

    public int getHourOfDay() {
        // Returns -1 when no complete temporary rate change is set, even though the date is valid.
        // Otherwise it returns the hour of the date in the default time zone.
        if (getPumpTempRateKind() == -1) {
            return -1;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public long getRoundedHourMillis() {
        // Without a temporary rate change the result is 0. Otherwise the result is the entry time
        // rounded up to the next full hour.
        if (getPumpTempRateKind() == -1) {
            return 0;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Removes minutes, seconds and milliseconds to get the start of the current hour.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Moves on one hour only when the time was not already on an exact hour: 10:20 becomes
        // 11:00, while 10:00:00.000 stays 10:00.
        if (cal.getTimeInMillis() != date.getTime()) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }

        return cal.getTimeInMillis();
    }

    public long getPumpTempRateEndMillis() {
        // The kind check guarantees pumpTempRateMinutes is non-null before it is unboxed below.
        if (getPumpTempRateKind() == -1) {
            return 0;
        }
        // Adds the duration to the rounded start hour. For example, 10:20 with 60 minutes starts
        // at 11:00 and ends at 12:00.
        return getRoundedHourMillis() + (1000L * 60L * pumpTempRateMinutes.longValue());
    }

    public void clearPumpTempRate() {
        // A zero ratio takes the clearing branch of setPumpTempRatio, which sets all three
        // temporary rate fields to null.
        setPumpTempRatio(0f, 0);
    }

    public boolean hasPumpTempRate() {
        // True only when value, minutes and kind are all non-null.
        return getPumpTempRateKind() != -1;
    }

    @Nullable
    public String getPumpTempRateDescription(@NonNull Context context) {
        // Kind -1, meaning incomplete, and any kind other than 0 or 1 fall through and return
        // null.
        switch (getPumpTempRateKind()) {
            case 0: {
                // The stored thousandths become a fraction, and the percent format multiplies it
                // by 100. For example, 1250 becomes 1.25, which is shown as 125 percent.
                final String percent = NumberFormat.getPercentInstance().format(
                        pumpTempRateThousandths.intValue() / 1000f);
                final int minutes = getPumpTempRateMinutes();
                // Chooses the plural form of the minutes string from the count itself.
                final String minutesTitle = context.getResources().getQuantityString(
                        R.plurals.minutes, minutes, minutes);
                return context.getString(R.string.basis_rate_change_temporary_description, percent, minutesTitle);
            }
            case 1: {
                // An absolute change is shown as an insulin amount. For example, 800 thousandths
                // is formatted as 0.8 by ExtUnitFormat.
                final String value = new ExtUnitFormat(context).formatInsulin(
                        pumpTempRateThousandths.intValue() / 1000f);
                final int minutes = getPumpTempRateMinutes();
                final String minutesTitle = context.getResources().getQuantityString(
                        R.plurals.minutes, minutes, minutes);
                return context.getString(R.string.basis_rate_change_temporary_description, value, minutesTitle);
            }
        }
        return null;
    }

    /**
     * Returns the kind of pump temp rate change: 0 percentage, 1 absolute, -1 none.
     */
    public int getPumpTempRateKind() {
        // If any one of the three fields is null, the result is -1, so half-set values never count
        // as a change. For example, value 500, minutes null and kind 1 gives -1.
        return (pumpTempRateThousandths == null
                || pumpTempRateMinutes == null
                || pumpTempRateKind == null)
                ? -1 // incomplete values mean no change
                : pumpTempRateKind.intValue();
    }

    public float getPumpTempRateValue() {
        // Does not check minutes, so it can return a value while getPumpTempRateKind reports -1.
        // For example, kind 1, value 500 and minutes null give 0.5 here.
        return (pumpTempRateKind == null
                || (pumpTempRateKind.intValue() != 1
                    && pumpTempRateKind.intValue() != 0)
                || pumpTempRateThousandths == null)
                ? 0
                : pumpTempRateThousandths.intValue() / 1000f;
    }

    public int getPumpTempRateThousandths() {
        // Returns the raw thousandths unless the kind is null or -1 or the value is null. A stored
        // kind such as 2 still passes through.
        return pumpTempRateKind == null || pumpTempRateKind.intValue() == -1 || pumpTempRateThousandths == null
                ? 0
                : pumpTempRateThousandths.intValue();
    }

    public int getPumpTempRateMinutes() {
        // Zero stands for unset minutes.
        return pumpTempRateMinutes == null
                ? 0
                : pumpTempRateMinutes.intValue();
    }

    public void setPumpTempRatio(final float ratio100, final int minutes) {
        // A zero value or zero minutes clears all three fields together, which keeps
        // getPumpTempRateKind at -1 instead of leaving a partly set change.
        if (ratio100 == 0f || minutes == 0) {
            pumpTempRateKind = null;
            pumpTempRateThousandths = null;
            pumpTempRateMinutes = null;
        } else {
            pumpTempRateKind = 0;
            // Stores the value times 1000, rounded. For example, 1.25 for 90 minutes stores 1250,
            // 90 and kind 0.
            pumpTempRateThousandths = Integer.valueOf(Math.round(ratio100 * 1000));
            pumpTempRateMinutes = minutes;
        }
    }

    public void setPumpTempRateAbsolute(final float u, final int minutes) {
        // Follows the same clearing rule as setPumpTempRatio, so an amount of 0 U removes the
        // change.
        if (u == 0f || minutes == 0) {
            pumpTempRateKind = null;
            pumpTempRateThousandths = null;
            pumpTempRateMinutes = null;
        } else {
            // For example, 0.8 U for 30 minutes stores value 800, minutes 30 and kind 1.
            pumpTempRateKind = 1;
            pumpTempRateThousandths = u != 0f ? Integer.valueOf(Math.round(u * 1000)) : null;
            pumpTempRateMinutes = minutes;
        }
    }

    public float getPumpDelayedFraction() {
        // A null value gives 0. Otherwise thousandths become a fraction, so 250 gives 0.25.
        return pumpDelayedPercentage == null ? 0f : pumpDelayedPercentage / 1000f;
    }

    public DiaryEntry2() {
        // A new entry starts unsaved with rowId -1, at the current time with seconds set to zero,
        // and with every measurement null.
        this(-1, getCurrentMinute(), null, null,
                null, null, null, null, null, null,
                null, null, null, null, null, null, null, null,
                null, null, null, null, null);
    }

    public DiaryEntry2(final long rowId,
                       @NonNull final Date date,
                       @Nullable final Integer bloodSugar,
                       @Nullable final Float ketones,
                       @Nullable final Float bolus, @Nullable final Long bolusTypeId,
                       @Nullable final Float correction, @Nullable final Long correctionTypeId,
                       @Nullable final Float basal, @Nullable final Long basalTypeId,
                       @Nullable final Float pumpBolus,
                       @Nullable final Float pumpCorrection,
                       @Nullable final Long pumpBolusTypeId,
                       @Nullable final Integer carbsHighGi,
                       @Nullable final Integer carbsMediumGi,
                       @Nullable final Integer carbsLowGi,
                       @Nullable final SportType sports,
                       @Nullable final Integer sportsDuration,
                       @Nullable final Integer pumpDelay,
                       @Nullable final Integer pumpDelayedPercentage,
                       @Nullable final Integer pumpTempRateThousandths,
                       @Nullable final Integer pumpTempRateMinutes,
                       @Nullable final Integer pumpTempRateKind) {
        // Copies each argument as given, with no validation. The temporary rate triple may arrive
        // half set, and getPumpTempRateKind then reports it as absent.
        this.rowId = rowId;
        this.date = date;
        this.bloodSugar = bloodSugar;
        this.ketones = ketones;
        this.bolus = bolus;
        this.bolusTypeId = bolusTypeId;
        this.correction = correction;
        this.correctionTypeId = correctionTypeId;
        this.basal = basal;
        this.basalTypeId = basalTypeId;
        this.pumpBolus = pumpBolus;
        this.pumpCorrection = pumpCorrection;
        this.pumpBolusTypeId = pumpBolusTypeId;
        this.carbsHighGi = carbsHighGi;
        this.carbsMediumGi = carbsMediumGi;
        this.carbsLowGi = carbsLowGi;
        this.sports = sports;
        this.sportsDuration = sportsDuration;
        this.pumpDelay = pumpDelay;
        this.pumpDelayedPercentage = pumpDelayedPercentage;
        this.pumpTempRateThousandths = pumpTempRateThousandths;
        this.pumpTempRateMinutes = pumpTempRateMinutes;
        this.pumpTempRateKind = pumpTempRateKind;
    }

    /**
     * Load from database cursor
     *
     * @param cursor the data base cursor at the current position
     */
    private DiaryEntry2(@NonNull final Cursor cursor) {
        // Reads a cursor row by fixed column position, so the query's projection must keep this
        // order; columns 13 and 19 are not read. Null columns stay null, including the type ids.
        // Here SportType.valueOf is called directly, so an unknown sport name throws
        // IllegalArgumentException, while readSports maps it to null.
        this(
                cursor.getLong(0), // rowId
                new Date(cursor.getLong(1)),
                cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2)),
                cursor.isNull(3) ? null : Float.valueOf(cursor.getFloat(3)),
                cursor.isNull(4) ? null : Float.valueOf(cursor.getFloat(4)),
                cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)),
                cursor.isNull(6) ? null : Float.valueOf(cursor.getFloat(6)),
                cursor.isNull(7) ? null : Long.valueOf(cursor.getLong(7)),
                cursor.isNull(8) ? null : Float.valueOf(cursor.getFloat(8)),
                cursor.isNull(9) ? null : Long.valueOf(cursor.getLong(9)),
                cursor.isNull(10) ? null : Float.valueOf(cursor.getFloat(10)),
                cursor.isNull(11) ? null : Float.valueOf(cursor.getFloat(11)),
                cursor.isNull(12) ? null : Long.valueOf(cursor.getLong(12)),
                cursor.isNull(14) ? null : Integer.valueOf(cursor.getInt(14)),
                cursor.isNull(15) ? null : Integer.valueOf(cursor.getInt(15)), // medium gi
                cursor.isNull(16) ? null : Integer.valueOf(cursor.getInt(16)),
                cursor.isNull(17) ? null : SportType.valueOf(cursor.getString(17)),
                cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)),
                cursor.isNull(20) ? null : Integer.valueOf(cursor.getInt(20)),
                cursor.isNull(21) ? null : Integer.valueOf(cursor.getInt(21)),
                cursor.isNull(22) ? null : Integer.valueOf(cursor.getInt(22)),
                cursor.isNull(23) ? null : Integer.valueOf(cursor.getInt(23)),
                cursor.isNull(24) ? null : Integer.valueOf(cursor.getInt(24))
        );
    }

    /**
     * Returns the date and time from now but with seconds and milliseconds set to 0.
     */
    @NonNull
    public static Date getCurrentMinute() {
        // Takes the current time and drops seconds and milliseconds. For example, 14:37:52.418
        // becomes 14:37:00.000.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public boolean hasBloodSugar() {
        return bloodSugar != null;
    }

    public boolean hasKetones() {
        return ketones != null;
    }

    public boolean hasPumpInsulin() {
        // True for a manual bolus as well as a pump bolus, because either field counts.
        return (bolus != null || pumpBolus != null);
    }

    public boolean hasCorrectionInsulin() {
        // True when either the manual correction or the pump correction is set.
        return (correction != null || pumpCorrection != null);
    }

    public boolean hasBolus() {
        return bolus != null;
    }

    public boolean hasBolusType() {
        return bolusTypeId != null;
    }

    public boolean hasBasal() {
        return basal != null;
    }

    public boolean hasBasalType() {
        return basalTypeId != null;
    }

    public boolean hasCorrection() {
        return correction != null;
    }

    public boolean hasCorrectionType() {
        return correctionTypeId != null;
    }

    public boolean hasPumpBolus() {
        return pumpBolus != null;
    }

    public boolean hasPumpInsulinType() {
        return pumpBolusTypeId != null;
    }

    public boolean hasPumpCorrection() {
        return pumpCorrection != null;
    }

    public boolean hasPumpDelay() {
        // A delay counts only when both the delay and its share are set.
        return pumpDelay != null && pumpDelayedPercentage != null;
    }

    public boolean hasSports() {
        return sports != null && sportsDuration != null;
    }

    public boolean hasCarbsPositive() {
        // Counts only bands above zero, so an entry with all bands stored as 0 reports false.
        return hasHighGiCarbs() || hasMediumGiCarbs() || hasLowGiCarbs();
    }

    public boolean hasLowGiCarbs() {
        return carbsLowGi != null && carbsLowGi.intValue() > 0;
    }

    public boolean hasMediumGiCarbs() {
        return carbsMediumGi != null && carbsMediumGi.intValue() > 0;
    }

    public boolean hasHighGiCarbs() {
        return carbsHighGi != null && carbsHighGi.intValue() > 0;
    }

    public float getBolus() {
        return bolus == null ? 0f : bolus;
    }

    public void setBolus(@Nullable Float bolus) {
        this.bolus = bolus;
    }

    public float getCorrection() {
        return correction == null ? 0f : correction;
    }

    public void setCorrection(@Nullable Float correction) {
        this.correction = correction;
    }

    public float getBasal() {
        return basal == null ? 0f : basal;
    }

    public void setBasal(@Nullable Float basal) {
        this.basal = basal;
    }

    public float calculateBolusAmount(@NonNull final DataProvider dataProvider) {
        // Adds up active insulin from the bolus and the basal dose. A missing insulin profile adds
        // nothing instead of failing.
        float result = 0f;

        // A pump bolus takes precedence: when it is set, the manual bolus is left out, so the two
        // are never counted together.
        if (pumpBolus != null) {
            // Pump insulin: resolve its type and weight by the active fraction
            final Insulin pumpInsulin = findPumpCorrectionProfile(dataProvider);
            if (pumpInsulin != null) {
                result += pumpInsulin.getActiveFraction() * pumpBolus;
            }
        } else if (bolus != null) {
            // Manually entered injection
            final Insulin bolusInsulin = findBolusProfile(dataProvider);
            if (bolusInsulin != null) {
                result += bolusInsulin.getActiveFraction() * bolus;
            }
        }

        // Basal is added independently of the bolus branch. For example, a pump bolus of 4 with
        // fraction 0.5 plus a basal of 10 with fraction 0.25 gives 4.5.
        if (basal != null) {
            // Basal injection
            final Insulin basalInsulin = findBasalProfile(dataProvider);
            if (basalInsulin != null) {
                result += basalInsulin.getActiveFraction() * basal;
            }
        }

        return result;
    }

    public float calculateCorrectionAmount(@NonNull final DataProvider dataProvider) {
        // Follows the same pattern as calculateBolusAmount but for corrections only, with no basal
        // part.
        float result = 0f;

        // A pump correction wins over a manual correction. Both pump paths share the pump type id
        // and the quaternary fallback.
        if (pumpCorrection != null) {
            // Pump insulin: resolve its type and weight by the active fraction
            final Insulin correctionInsulin = findPumpCorrectionProfile(dataProvider);
            if (correctionInsulin != null) {
                result += correctionInsulin.getActiveFraction() * pumpCorrection;
            }
        } else if (correction != null) {
            // Manually entered injection
            final Insulin correctionInsulin = findCorrectionProfile(dataProvider);
            if (correctionInsulin != null) {
                result += correctionInsulin.getActiveFraction() * correction;
            }
        }

        return result;
    }

    public float getEffectiveBolus() {
        // Returns the amount actually counted: the pump bolus when present, otherwise the manual
        // bolus, with 0 when both are null.
        return pumpBolus == null ? getBolus() : pumpBolus.floatValue();
    }

    public float getEffectiveCorrection() {
        // Uses the same precedence as getEffectiveBolus, applied to corrections.
        return pumpCorrection == null ? getCorrection() : pumpCorrection.floatValue();
    }

    public float getPumpBolus() {
        return pumpBolus == null ? 0f : pumpBolus;
    }

    public void setPumpBolus(@Nullable Float pumpBolus) {
        this.pumpBolus = pumpBolus;
    }

    public float getPumpCorrection() {
        return pumpCorrection == null ? 0f : pumpCorrection;
    }

    public void setPumpCorrection(@Nullable Float pumpCorrection) {
        this.pumpCorrection = pumpCorrection;
    }

    @Nullable
    public Insulin findPumpInsulinProfile(@NonNull final DataProvider dataProvider) {
        // Resolves the pump insulin in three steps. A pump type id wins; without one, the bolus
        // type id is used; if both are -1, the primary record is returned. For example, pump null
        // and bolus 7 gives getRecord(7).
        final long bolusTypeId = getBolusTypeId();
        final long pumpTypeId = getPumpBolusTypeId();
        return pumpTypeId < 0
                ? bolusTypeId < 0
                ? dataProvider.getPrimaryRecord()
                : dataProvider.getRecord(bolusTypeId)
                : dataProvider.getRecord(pumpTypeId);
    }

    @Nullable
    public Insulin findBolusProfile(@NonNull final DataProvider dataProvider) {
        final long bolusTypeId = getBolusTypeId();
        // Without a bolus type id, this falls back to the primary record.
        return bolusTypeId < 0
                ? dataProvider.getPrimaryRecord()
                : dataProvider.getRecord(bolusTypeId);
    }

    @Nullable
    public Insulin findCorrectionProfile(@NonNull final DataProvider dataProvider) {
        final long correctionTypeId = getCorrectionTypeId();
        // Without a correction type id, this falls back to the secondary record.
        return correctionTypeId < 0
                ? dataProvider.getSecondaryRecord()
                : dataProvider.getRecord(correctionTypeId);
    }

    @Nullable
    public Insulin findBasalProfile(@NonNull final DataProvider dataProvider) {
        final long basalTypeId = getBasalTypeId();
        // Without a basal type id, this falls back to the tertiary record.
        return basalTypeId < 0
                ? dataProvider.getTertiaryRecord()
                : dataProvider.getRecord(basalTypeId);
    }

    @Nullable
    public Insulin findPumpCorrectionProfile(@NonNull final DataProvider dataProvider) {
        final long pumpTypeId = getPumpBolusTypeId();
        // Without a pump type id, this falls back to the quaternary record, unlike
        // findPumpInsulinProfile, which tries the bolus type first.
        return pumpTypeId < 0
                ? dataProvider.getQuaternaryRecord()
                : dataProvider.getRecord(pumpTypeId);

    }

    public long getBolusTypeId() {
        // -1 stands for a missing type id, and the find*Profile methods test for a negative id.
        return bolusTypeId == null ? -1L : bolusTypeId.longValue();
    }

    public void setBolusType(@Nullable final Long value) {
        this.bolusTypeId = value;
    }

    public long getCorrectionTypeId() {
        return correctionTypeId == null ? -1L : correctionTypeId.longValue();
    }

    public void setCorrectionType(@Nullable final Long value) {
        this.correctionTypeId = value;
    }

    public long getBasalTypeId() {
        return basalTypeId == null ? -1L : basalTypeId.longValue();
    }

    public void setBasalType(@Nullable Long value) {
        this.basalTypeId = value;
    }

    public long getPumpBolusTypeId() {
        return pumpBolusTypeId == null ? -1L : pumpBolusTypeId.longValue();
    }

    public void setPumpBolusType(@Nullable Long value) {
        this.pumpBolusTypeId = value;
    }

    public int getCarbsLowGi() {
        return carbsLowGi == null ? 0 : carbsLowGi.intValue();
    }

    public void setCarbsLowGi(@Nullable Integer carbsLowGi) {
        this.carbsLowGi = carbsLowGi;
    }

    public int getCarbsMediumGi() {
        return carbsMediumGi == null ? 0 : carbsMediumGi.intValue();
    }

    public void setCarbsMediumGi(@Nullable Integer carbsMediumGi) {
        this.carbsMediumGi = carbsMediumGi;
    }

    public int getCarbsHighGi() {
        return carbsHighGi == null ? 0 : carbsHighGi.intValue();
    }

    public void setCarbsHighGi(@Nullable Integer carbsHighGi) {
        this.carbsHighGi = carbsHighGi;
    }

    @Nullable
    public SportType getSports() {
        return sports;
    }

    @Nullable
    public String getSportsName() {
        // Returns the sport name exactly as save() writes it to the "sports" column.
        return sports == null ? null : sports.name();
    }

    public void setSports(@Nullable SportType sports) {
        this.sports = sports;
    }

    public int getSportsDuration() {
        return sportsDuration == null ? 0 : sportsDuration;
    }

    public void setSportsDuration(@Nullable Integer sportsDuration) {
        this.sportsDuration = sportsDuration;
    }

    public int getPumpDelay() {
        return pumpDelay == null ? 0 : pumpDelay.intValue();
    }

    public void setPumpDelay(@Nullable Integer pumpDelay) {
        this.pumpDelay = pumpDelay;
    }

    public int getPumpDelayedPercentage() {
        return pumpDelayedPercentage == null ? 0 : pumpDelayedPercentage.intValue();
    }

    public void setPumpDelayedPercentage(@Nullable Integer pumpDelayedPercentage) {
        this.pumpDelayedPercentage = pumpDelayedPercentage;
    }

    public int getPumpTempRateKindOrZero() {
        // Returns the raw kind with null read as 0, the percentage kind. This differs from
        // getPumpTempRateKind, which returns -1 when any of the three fields is missing.
        return pumpTempRateKind == null ? 0 : pumpTempRateKind.intValue();
    }

    /**
     * Updates or insert the entry in the database.
     *
     * @param context The context to access the content resolver
     * @return true if a new record was created, false if an existing record was updated
     */
    public boolean save(@NonNull final Context context, @NonNull final DataProvider provider) {
        // Changes this object before writing: type ids are filled in or cleared, and rowId is set
        // after an insert.
        final ContentResolver cr = context.getContentResolver();
        final ContentValues values = new ContentValues(1);

        final GregorianCalendar cal = new GregorianCalendar();
        // Stores the entry time as epoch milliseconds, the same value as date.getTime().
        cal.setTime(date);
        values.put("time", cal.getTimeInMillis());

        // A null field goes into ContentValues as null, so an update also clears that column.
        values.put("bloodsugar", bloodSugar);
        values.put("ketones", ketones);

        // Fill in missing insulin types from the settings, clear types without an amount
        if (bolus != null) {
            // A bolus with no type id, or with -1, gets the first setting from the provider. A
            // null bolus clears its type, so no type is written without an amount.
            if (bolusTypeId == null || bolusTypeId.longValue() == -1L) {
                setBolusType(Long.valueOf(provider.getSettingFirst()));
            }
        } else {
            setBolusType(null);
        }
        if (correction != null) {
            // The correction type follows the same rule, using the second setting.
            if (correctionTypeId == null || correctionTypeId.longValue() == -1L) {
                setCorrectionType(Long.valueOf(provider.getSettingSecond()));
            }
        } else {
            setCorrectionType(null);
        }
        if (basal != null) {
            // The basal type follows the same rule, using the third setting.
            if (basalTypeId == null || basalTypeId.longValue() == -1L) {
                setBasalType(Long.valueOf(provider.getSettingThird()));
            }
        } else {
            setBasalType(null);
        }
        if (pumpBolus != null || pumpCorrection != null) {
            // The shared pump type is kept or filled with the fourth setting when either pump
            // amount is present, and cleared only when both are null.
            if (pumpBolusTypeId == null || pumpBolusTypeId.longValue() == -1L) {
                setPumpBolusType(Long.valueOf(provider.getSettingFourth()));
            }
        } else {
            setPumpBolusType(null);
        }

        // Written after the type id adjustments above, so the row stores the filled or cleared
        // ids.
        values.put("bolus", bolus);
        values.put("bolus_type", bolusTypeId);
        values.put("correction", correction);
        values.put("correction_type", correctionTypeId);
        values.put("basal", basal);
        values.put("basal_type", basalTypeId);

        values.put("pump_insulin", pumpBolus);
        values.put("pump_insulin_correction", pumpCorrection);
        values.put("pump_insulin_type", pumpBolusTypeId);

        values.put("carbohydrates_high_gi", carbsHighGi);
        values.put("carbohydrates_medium_gi", carbsMediumGi);
        values.put("carbohydrates_low_gi", carbsLowGi);

        // The sport is stored by name, which readSports reads back through SportType.valueOf.
        values.put("sports", sports == null ? null : sports.name());
        values.put("sports_duration", sportsDuration);

        values.put("pump_delay", pumpDelay);
        values.put("pump_delayed_percentage", pumpDelayedPercentage);

        // The temporary rate triple is written as stored, including a partly set triple.
        values.put("pump_temp_basis_rate_change", pumpTempRateThousandths);
        values.put("pump_temp_basis_rate_change_minutes", pumpTempRateMinutes);
        values.put("pump_temp_basis_rate_change_type", pumpTempRateKind);

        if (rowId < 0) {
            // A negative rowId means insert. The new id is taken from the returned row URI.
            final Uri urlNew = cr.insert(DiaryProvider.Diary.CONTENT_URI, values);
            // A null URI from insert leaves rowId at -1 while the method still returns true.
            rowId = urlNew == null
                    ? -1
                    : ContentUris.parseId(urlNew);
            return true;
        } else {
            // Otherwise the row addressed by its id is updated. The count of changed rows is not
            // checked, so this returns false either way.
            final Uri rowUri = ContentUris.withAppendedId(DiaryProvider.Diary.CONTENT_URI, rowId);
            cr.update(rowUri, values, null, null);
            return false;
        }
    }

    // *** Loading ***

    public static DiaryEntry2 fromCursor(@NonNull final Cursor cursor) {
        // Delegates to the private cursor constructor, which keeps null type ids as null.
        return new DiaryEntry2(cursor);
    }

    @Nullable
    public static DiaryEntry2 load(@NonNull Context context, @Nullable DataProvider dataProvider, long rowId) {
        DiaryEntry2 entry = null;
        // A negative id returns null without a query.
        if (rowId >= 0) {
            final ContentResolver cr = context.getContentResolver();
            // Queries the single-row URI with the summary projection and takes the first row
            // returned.
            final Cursor cursor =
                    cr.query(
                            ContentUris.withAppendedId(DiaryProvider.Diary.CONTENT_URI, rowId),
                            DiaryProvider.Diary.summaryColumns, null, null, "time DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    entry = fromCursorWithSettings(context, cursor, dataProvider);
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return entry;
    }

    @Nullable
    public static DiaryEntry2 fromCursorWithSettings(@NonNull final Context context, @NonNull final Cursor cursor,
                                                     @Nullable DataProvider dataProvider) {
        if (dataProvider == null) {
            // Creates a provider from the context when none is passed, because the settings are
            // needed to fill null type columns.
            dataProvider = new DataProvider(context);
        }

        // Unlike the private constructor, each null insulin type column is replaced by the
        // matching provider setting, so every type id of the result is non-null even when its
        // amount is null. The sport is read through readSports, so an unknown name becomes null
        // instead of throwing.
        return new DiaryEntry2(
                cursor.getLong(0), // rowId
                new Date(cursor.getLong(1)),
                cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2)),
                cursor.isNull(3) ? null : Float.valueOf(cursor.getFloat(3)),
                cursor.isNull(4) ? null : Float.valueOf(cursor.getFloat(4)),
                Long.valueOf(cursor.isNull(5) ? dataProvider.getSettingFirst() : cursor.getLong(5)),
                cursor.isNull(6) ? null : Float.valueOf(cursor.getFloat(6)),
                Long.valueOf(cursor.isNull(7) ? dataProvider.getSettingSecond() : cursor.getLong(7)),
                cursor.isNull(8) ? null : Float.valueOf(cursor.getFloat(8)),
                Long.valueOf(cursor.isNull(9) ? dataProvider.getSettingThird() : cursor.getLong(9)),
                cursor.isNull(10) ? null : Float.valueOf(cursor.getFloat(10)),
                cursor.isNull(11) ? null : Float.valueOf(cursor.getFloat(11)),
                Long.valueOf(cursor.isNull(12) ? dataProvider.getSettingFourth() : cursor.getLong(12)),
                cursor.isNull(14) ? null : Integer.valueOf(cursor.getInt(14)),
                cursor.isNull(15) ? null : Integer.valueOf(cursor.getInt(15)), // medium gi
                cursor.isNull(16) ? null : Integer.valueOf(cursor.getInt(16)),
                readSports(cursor),
                cursor.isNull(18) ? null : Integer.valueOf(cursor.getInt(18)),
                cursor.isNull(20) ? null : Integer.valueOf(cursor.getInt(20)),
                cursor.isNull(21) ? null : Integer.valueOf(cursor.getInt(21)),
                cursor.isNull(22) ? null : Integer.valueOf(cursor.getInt(22)),
                cursor.isNull(23) ? null : Integer.valueOf(cursor.getInt(23)),
                cursor.isNull(24) ? null : Integer.valueOf(cursor.getInt(24))
        );
    }

    @Nullable
    public static SportType readSports(@NonNull Cursor cursor) {
        // The sport is read from column 17, the same position the cursor constructor uses.
        return readSportsColumn(cursor, 17);
    }

    @Nullable
    public static SportType readSportsColumn(@NonNull Cursor cursor, int index) {
        try {
            // A stored name that matches no SportType makes valueOf throw, and that case returns
            // null.
            return cursor.isNull(index)
                    ? null
                    : SportType.valueOf(cursor.getString(index));
        } catch (IllegalArgumentException e) {
            // Just in case the sports had a broken value
            return null;
        }
    }

    // *** QUERY ***

    @Nullable
    public DiaryProvider.Diary.Appointment getAppointment(@NonNull Context context) {
        // An unsaved entry has no appointment, so the lookup is skipped and null is returned.
        return rowId < 0 ? null : DiaryProvider.Diary.Appointment.load(context, rowId);
    }

    public long getAppointmentId(@NonNull Context context) {
        // -1 means unsaved; otherwise the doctor id comes from the appointment query.
        return rowId < 0 ? -1 : DiaryProvider.Diary.Appointment.queryDoctorId(context, rowId);
    }

    public int getBasisRateId(@NonNull Context context) {
        // Unlike the other lookups here, this does not check rowId first. A missing guess result
        // gives -1.
        final GuessResult r = BloodsugarGuesses.findGuess(context, rowId);
        return r == null ? -1 : r.guess;
    }

    public boolean hasBasisRate(@NonNull Context context) {
        // Only ids above zero count, so an id of 0 is treated as having no basis rate.
        return getBasisRateId(context) > 0;
    }

    @Nullable
    public BasisRate getBasisRate(@NonNull Context context) {
        // Unsaved entries return null without a lookup.
        return rowId < 0
                ? null
                : BasisRate.findById(context, rowId);
    }

    @Nullable
    public float[] getBasisRateValues(@NonNull Context context) {
        // The hourly rates are looked up by this entry's rowId; an unsaved entry gets null.
        return rowId < 0
                ? null
                : BasisRate.loadHourlyRates(context, rowId);
    }

    public boolean isAppointmentScheduled(@NonNull Context context) {
        // Unsaved entries never have an appointment, so this returns false.
        return rowId < 0 ? false : DiaryProvider.Diary.Appointment.exists(context, rowId);
    }

    public boolean isBasisRateEnabled(@NonNull Context context) {
        // Unsaved entries report no basis rate.
        return rowId < 0 ? false : BasisRate.exists(context, rowId);
    }

    // *** DELETING ***

    public static boolean updateNotification(@NonNull final Context context, final long entryId) {
        // Loads the entry by id and deletes it. Returns true only when a row was removed, which is
        // also the only case that starts the service.
        return updateNotificationIfActive(context, entryId, null);
    }

    private static boolean updateNotificationIfActive(@NonNull final Context context, final long entryId, @Nullable DiaryEntry2 entry) {
        // Negative ids are never stored, so nothing is loaded or deleted.
        if (entryId < 0) {
            return false;
        }

        if (entry == null) {
            // Looks the entry up only when the caller did not pass one.
            entry = DiaryEntry.getEntryById(context, entryId);
        }
        // A missing entry counts as not deleted.
        final boolean active = entry == null ? false : entry.delete(context);
        // Starts BackgroundService with the update_notification action after the delete.
        if (active) {
            // The potentially active notification needs to be removed or updated
            context.startService(new Intent(context, BackgroundService.class)
                    .setAction("update_notification"));
            return true;
        }
        return false;
    }

    public static boolean updateNotificationForIds(@NonNull final Context context, @Nullable final Collection<Long> entryIds) {
        // A null or empty collection does no work and returns false.
        if (entryIds == null || entryIds.isEmpty()) {
            return false;
        }

        int count = 0; // number of deleted entries
        for (Long id : entryIds) {
            // Null and negative ids are skipped instead of stopping the loop.
            if (id == null || id.longValue() < 0) {
                continue;
            }
            DiaryEntry2 entry = DiaryEntry.getEntryById(context, id.longValue());
            if (entry == null) {
                // not found
                continue;
            }
            // Counts only entries whose delete actually removed a row.
            if (entry.delete(context)) {
                count += 1;
            }
        }
        // The service is started once for the whole batch, and only when at least one entry was
        // deleted.
        if (count > 0) {
            // The potentially active notification needs to be removed or updated
            context.startService(new Intent(context, BackgroundService.class)
                    .setAction("update_notification"));
            return true;
        } else {
            return false;
        }
    }

    public boolean delete(@NonNull final Context context) {
        // Unsaved entries are not deleted and return false.
        if (rowId >= 0) {
            final Uri rowUri = ContentUris.withAppendedId(DiaryProvider.Diary.CONTENT_URI, rowId);
            final int rows = context.getContentResolver().delete(rowUri, null, null);
            if (rows > 0) {
                // Resets the id after a successful delete so isSaved reports false and a later
                // save() inserts a new row.
                rowId = -1;
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares: pumpBolus, pumpCorrection, pumpDelay
        // and pumpDelayedPercentage are left out. Equal entries still get equal hashes.
        final int prime = 31;

        int result = 1;
        result = prime * result + (this.basal == null ? 0 : this.basal.hashCode());
        result = prime * result + (this.basalTypeId == null ? 0 : this.basalTypeId.hashCode());
        result = prime * result + (this.pumpBolusTypeId == null ? 0 : this.pumpBolusTypeId.hashCode());
        result = prime * result + (this.bloodSugar == null ? 0 : this.bloodSugar.hashCode());
        result = prime * result + (this.bolus == null ? 0 : this.bolus.hashCode());
        result = prime * result + (this.bolusTypeId == null ? 0 : this.bolusTypeId.hashCode());
        result = prime * result + (this.carbsHighGi == null ? 0 : this.carbsHighGi.hashCode());
        result = prime * result + (this.carbsLowGi == null ? 0 : this.carbsLowGi.hashCode());
        result = prime * result + (this.carbsMediumGi == null ? 0 : this.carbsMediumGi.hashCode());
        result = prime * result + (this.correction == null ? 0 : this.correction.hashCode());
        result = prime * result + (this.correctionTypeId == null ? 0 : this.correctionTypeId.hashCode());
        result = prime * result + (this.ketones == null ? 0 : this.ketones.hashCode());
        // Folds the long into an int. For example, rowId 5 contributes 5, and rowId -1 contributes
        // 0 because its two halves cancel.
        result = prime * result + (int)(this.rowId ^ (this.rowId >>> 32));
        // date is non-null by contract; a null date would throw here.
        result = prime * result + this.date.hashCode();

        result = prime * result + (this.sports == null ? 0 : this.sports.hashCode());
        result = prime * result + (this.sportsDuration == null ? 0 : this.sportsDuration.hashCode());
        result = prime * result + (this.pumpTempRateThousandths == null ? 0 : this.pumpTempRateThousandths.hashCode());
        result = prime * result + (this.pumpTempRateMinutes == null ? 0 : this.pumpTempRateMinutes.hashCode());
        result = prime * result + (this.pumpTempRateKind == null ? 0 : this.pumpTempRateKind.hashCode());

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares every field, including the pump and delay fields that hashCode skips.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final DiaryEntry2 other = (DiaryEntry2) obj;
        // rowId and date are checked first, so two unsaved entries with the same contents are
        // equal only if both ids are -1 and the times match.
        if (rowId != other.rowId) {
            return false;
        }
        if (!date.equals(other.date)) {
            return false;
        }
        if (basal == null) {
            if (other.basal != null)
                return false;
        } else if (!basal.equals(other.basal))
            return false;
        if (basalTypeId == null) {
            if (other.basalTypeId != null)
                return false;
        } else if (!basalTypeId.equals(other.basalTypeId))
            return false;
        if (pumpBolusTypeId == null) {
            if (other.pumpBolusTypeId != null)
                return false;
        } else if (!pumpBolusTypeId.equals(other.pumpBolusTypeId))
            return false;
        if (bloodSugar == null) {
            if (other.bloodSugar != null)
                return false;
        } else if (!bloodSugar.equals(other.bloodSugar))
            return false;
        if (bolus == null) {
            if (other.bolus != null)
                return false;
        } else if (!bolus.equals(other.bolus))
            return false;
        if (bolusTypeId == null) {
            if (other.bolusTypeId != null)
                return false;
        } else if (!bolusTypeId.equals(other.bolusTypeId))
            return false;
        if (carbsHighGi == null) {
            if (other.carbsHighGi != null)
                return false;
        } else if (!carbsHighGi.equals(other.carbsHighGi))
            return false;
        if (carbsLowGi == null) {
            if (other.carbsLowGi != null)
                return false;
        } else if (!carbsLowGi.equals(other.carbsLowGi))
            return false;
        if (carbsMediumGi == null) {
            if (other.carbsMediumGi != null)
                return false;
        } else if (!carbsMediumGi.equals(other.carbsMediumGi))
            return false;
        if (pumpBolus == null) {
            if (other.pumpBolus != null)
                return false;
        } else if (!pumpBolus.equals(other.pumpBolus))
            return false;
        if (pumpCorrection == null) {
            if (other.pumpCorrection != null)
                return false;
        } else if (!pumpCorrection.equals(other.pumpCorrection))
            return false;
        if (correction == null) {
            if (other.correction != null)
                return false;
        } else if (!correction.equals(other.correction))
            return false;
        if (correctionTypeId == null) {
            if (other.correctionTypeId != null)
                return false;
        } else if (!correctionTypeId.equals(other.correctionTypeId))
            return false;
        if (ketones == null) {
            if (other.ketones != null)
                return false;
        } else if (!ketones.equals(other.ketones))
            return false;

        // The sport is compared by reference rather than with equals().
        if (sports != other.sports)
            return false;
        if (sportsDuration == null) {
            if (other.sportsDuration != null)
                return false;
        } else if (!sportsDuration.equals(other.sportsDuration))
            return false;
        if (pumpDelay == null) {
            if (other.pumpDelay != null)
                return false;
        } else if (!pumpDelay.equals(other.pumpDelay))
            return false;
        if (pumpDelayedPercentage == null) {
            if (other.pumpDelayedPercentage != null)
                return false;
        } else if (!pumpDelayedPercentage.equals(other.pumpDelayedPercentage))
            return false;
        if (pumpTempRateThousandths == null) {
            if (other.pumpTempRateThousandths != null)
                return false;
        } else if (!pumpTempRateThousandths.equals(other.pumpTempRateThousandths))
            return false;
        if (pumpTempRateMinutes == null) {
            if (other.pumpTempRateMinutes != null)
                return false;
        } else if (!pumpTempRateMinutes.equals(other.pumpTempRateMinutes))
            return false;
        if (pumpTempRateKind == null) {
            if (other.pumpTempRateKind != null)
                return false;
        } else if (!pumpTempRateKind.equals(other.pumpTempRateKind))
            return false;

        return true;
    }
}
