package com.bralatia.diabetescoach.diabetes;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import unnamed.BloodsugarCorrectionDataCreator;
import unnamed.TimeUtils;

/**
 * Correction data for one time slot: rate, offset and amount with start minute and duration
 */
public class BloodsugarCorrection$Data implements Parcelable {
    public static final Creator<BloodsugarCorrection$Data> CREATOR =
            new BloodsugarCorrectionDataCreator();
    public final float rate;
    public final float offset;
    public final float amount;
    final int startMinute;
    final int durationMinutes;

    public float valueAt(int currentMinute, @NonNull BloodsugarCorrection$Data tailElement,
            @NonNull BloodsugarCorrection$Data headElement) {
        float rate;

        // a third of each slot's duration is used for ramping between neighbouring slots
        final float rampDurationFraction = 0.33333334f;

        final float tailRampHalfDuration = tailElement.durationMinutes() * rampDurationFraction;
        final float headRampHalfDuration = headElement.durationMinutes() * rampDurationFraction;
        final float myRampHalfDuration = durationMinutes() * rampDurationFraction;

        final int headStart = startMinute;
        final int headEnd = endMinute();
        final int tailRampPairStart = TimeUtils.normalizeMinutes(headStart - (int) tailRampHalfDuration);
        final int headRampPairStart = TimeUtils.normalizeMinutes(headStart + (int) myRampHalfDuration);

        if (TimeUtils.isMinuteInRange(currentMinute, tailRampPairStart, headRampPairStart)) {
            rate = tailElement.rate + ((TimeUtils.rangeProgress(currentMinute, tailRampPairStart,
                    headRampPairStart)) * (this.rate - tailElement.rate));
        } else {
            final int headRampPairEnd = TimeUtils.normalizeMinutes(headEnd - (int) myRampHalfDuration);
            final int tailRampPairEnd = TimeUtils.normalizeMinutes(headEnd + (int) headRampHalfDuration);
            if (TimeUtils.isMinuteInRange(currentMinute, headRampPairEnd, tailRampPairEnd)) {
                rate = this.rate + ((TimeUtils.rangeProgress(currentMinute, headRampPairEnd,
                        tailRampPairEnd)) * (headElement.rate - this.rate));
            } else {
                rate = this.rate;
            }
        }
        return rate;
    }

    /**
     * Returns a new instance with rate, offset and amount blended with the neighbouring element
     * when the given minute lies within a ramp, otherwise this instance
     */
    public BloodsugarCorrection$Data blendAt(int currentMinute, @NonNull BloodsugarCorrection$Data earlierElement,
            @NonNull BloodsugarCorrection$Data laterElement) {
        BloodsugarCorrection$Data me;

        // a third of each slot's duration is used for ramping between neighbouring slots
        final float rampDurationFraction = 0.33333334f;

        final float earlierRampHalfDuration = earlierElement.durationMinutes() * rampDurationFraction;
        final float laterRampHalfDuration = laterElement.durationMinutes() * rampDurationFraction;
        final float myRampHalfDuration = durationMinutes() * rampDurationFraction;

        final int myStart = startMinute;
        final int myEnd = endMinute();
        final int earlierRampStart = TimeUtils.normalizeMinutes(myStart - (int) earlierRampHalfDuration);
        final int myRampEnd = TimeUtils.normalizeMinutes(myStart + (int) myRampHalfDuration);

        if (TimeUtils.isMinuteInRange(currentMinute, earlierRampStart, myRampEnd)) {
            float adjustedRate, adjustedOffset, adjustedAmount;
            final float progress = TimeUtils.rangeProgress(currentMinute, earlierRampStart, myRampEnd);
            adjustedRate = earlierElement.rate + (progress * (this.rate - earlierElement.rate));
            adjustedOffset = earlierElement.offset + (progress * (this.offset - earlierElement.offset));
            adjustedAmount =
                    earlierElement.amount + (progress * (this.amount - earlierElement.amount));
            me = new BloodsugarCorrection$Data(adjustedRate, adjustedOffset, adjustedAmount,
                    myStart, durationMinutes);
        } else {
            final int myRampStart = TimeUtils.normalizeMinutes(myEnd - (int) myRampHalfDuration);
            final int laterRampEnd = TimeUtils.normalizeMinutes(myEnd + (int) laterRampHalfDuration);
            if (TimeUtils.isMinuteInRange(currentMinute, myRampStart, laterRampEnd)) {
                float adjustedRate, adjustedOffset, adjustedAmount;
                final float progress = TimeUtils.rangeProgress(currentMinute, myRampStart, laterRampEnd);
                adjustedRate = this.rate + (progress * (laterElement.rate - this.rate));
                adjustedOffset = this.offset + (progress * (laterElement.offset - this.offset));
                adjustedAmount = this.amount + (progress * (laterElement.amount - this.amount));
                me = new BloodsugarCorrection$Data(adjustedRate, adjustedOffset, adjustedAmount, myStart,
                        durationMinutes);
            } else {
                me = this;
            }
        }
        return me;
    }

    public static BloodsugarCorrection$Data defaultLike(@NonNull BloodsugarCorrection$Data other) {
        return defaultAt(other.startMinute, other.durationMinutes);
    }

    public static BloodsugarCorrection$Data defaultAt(int startMinute, int durationMinutes) {
        return new BloodsugarCorrection$Data(0.083f, 30f, 2.5f, startMinute, durationMinutes);
    }

    public BloodsugarCorrection$Data(float rate, float offset, float amount, int startMinute,
                                    int durationMinutes) {
        this.rate = rate;
        this.offset = offset;
        this.amount = amount;
        this.startMinute = startMinute;
        this.durationMinutes = durationMinutes;
    }

    public BloodsugarCorrection$Data adjusted(float offsetChange, float amountChange) {
        return new BloodsugarCorrection$Data(rate, offset + offsetChange, amount + amountChange,
                startMinute, durationMinutes);
    }

    @SuppressWarnings("CopyConstructorMissesField")
    public BloodsugarCorrection$Data(@NonNull Parcel from) {
        rate = from.readFloat();
        offset = from.readFloat();
        amount = from.readFloat();
        startMinute = from.readInt();
        durationMinutes = from.readInt();
    }

    public int startMinute() {
        return startMinute;
    }

    public int endMinute() {
        return TimeUtils.minuteOfDay(startMinute + durationMinutes);
    }

    public int durationMinutes() {
        return durationMinutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeFloat(rate);
        dest.writeFloat(offset);
        dest.writeFloat(amount);
        dest.writeInt(startMinute);
        dest.writeInt(durationMinutes);
    }
}
