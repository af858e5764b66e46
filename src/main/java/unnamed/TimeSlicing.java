/*
 * Splits the day into a fixed number of slots and maps times, minutes and day parts to slot
 * indices. The slots are either the four day parts taken from the provider's insulin rules, or
 * equal slices of 4, 2 or 1 hours or 30 minutes. Index helpers wrap around midnight, so slot 0
 * follows the last slot. The data methods read the provider's correction data array by slot index,
 * and blendRange and getBlendedDataAt combine neighbouring entries of that array.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.DayPart;

public enum TimeSlicing {
    FOUR_DAY_PARTS(4),
    PER_DAY_6(6),
    PER_DAY_12(12),
    PER_DAY_24(24),
    PER_DAY_48(48);

    public final int slotsPerDay;

    TimeSlicing(int slotsPerDay) {
        this.slotsPerDay = slotsPerDay;
    }

    /**
     * Slot width in minutes. The default branch serves FOUR_DAY_PARTS, where 360 is a quarter of
     * the day, even though the day parts themselves come from the insulin rules.
     */
    public int getSlotMinutes() {
        switch (this) {
            case PER_DAY_6:
                return 240;
            case PER_DAY_12:
                return 120;
            case PER_DAY_24:
                return 60;
            case PER_DAY_48:
                return 30;
            default:
                return 360;
        }
    }

    public int indexOfTime(@NonNull DataProvider dataProvider, long timeMillis) {
        if (this == FOUR_DAY_PARTS) {
            return dataProvider.getInsulinRules().dayPartAtTime(timeMillis).getIndex();
        } else {
            // Floors the minute of day divided by the slot width; e.g. 13:45 is minute 825, and
            // with PER_DAY_6, 825 / 240 = 3.44 gives slot 3.
            return (int) Math.floor((float) TimeUtils.minuteOfDayFromMillis(timeMillis) / getSlotMinutes());
        }
    }

    /**
     * Slot position of the given minute, including the fraction within the slot.
     */
    private float fractionalSlot(@NonNull DataProvider dataProvider, int minuteOfDay) {
        // Day parts give a whole index with no fraction, so blendRange weighs their leading slot
        // fully and their trailing slot at zero.
        if (this == FOUR_DAY_PARTS) {
            return dataProvider.getInsulinRules().dayPartAtMinute(minuteOfDay).getIndex();
        } else {
            return (float) minuteOfDay / getSlotMinutes();
        }
    }

    public int indexOfMinute(@NonNull DataProvider dataProvider, int minuteOfDay) {
        if (this == FOUR_DAY_PARTS) {
            return dataProvider.getInsulinRules().dayPartAtMinute(minuteOfDay).getIndex();
        } else {
            return (int) Math.floor((float) minuteOfDay / getSlotMinutes());
        }
    }

    public int nextIndex(int index) {
        return (index + 1) % slotsPerDay;
    }

    /**
     * Adding slotsPerDay keeps the operand non-negative, so index 0 with 24 slots gives 23 instead
     * of -1.
     */
    public int previousIndex(int index) {
        return (slotsPerDay + index - 1) % slotsPerDay;
    }

    public int getSlotLength() {
        return Math.round(24 * 60f / slotsPerDay);
    }

    /**
     * @param index index of the time slot
     * @return {@link DayPart} of the time slot
     */
    @NonNull
    public DayPart getPartAt(@NonNull DataProvider dataProvider, int index) {
        // A negative index stands for the whole day.
        if (index < 0) {
            return DayPart.ALL_DAY;
        } else if (this == FOUR_DAY_PARTS) {
            return DayPart.fromIndex(index);
        } else {
            // Takes the day part in which the slot starts, so a slot crossing a part boundary is
            // reported with its earlier part.
            int slotStartMinute = getSlotMinutes() * index;
            return dataProvider.getInsulinRules().dayPartAtTime(TimeUtils.millisOfMinutes(slotStartMinute));
        }
    }

    public int startMinuteOf(@NonNull DataProvider dataProvider, int index) {
        if (this == FOUR_DAY_PARTS) {
            return dataProvider.getInsulinRules().getStartMinute(DayPart.fromIndex(index));
        } else {
            return getSlotLength() * index;
        }
    }

    public int indexOfPart(@NonNull DataProvider dataProvider, @NonNull DayPart dayPart) {
        if (dayPart == DayPart.ALL_DAY) {
            return 0;
        } else {
            int startMinute = dataProvider.getInsulinRules().getStartMinute(dayPart);
            return indexOfMinute(dataProvider, startMinute);
        }
    }

    public int lastIndexOfPart(@NonNull DataProvider dataProvider, @NonNull DayPart dayPart) {
        if (dayPart == DayPart.ALL_DAY) {
            return slotsPerDay - 1;
        } else {
            // The last slot of a part is the one just before the first slot of the following part,
            // wrapped so that the slot before index 0 is the last of the day.
            return previousIndex(indexOfPart(dataProvider, dayPart.next()));
        }
    }

    /**
     * Adds whole days until the index is non-negative, then takes the remainder: with 24 slots, -1
     * becomes 23 and 25 becomes 1.
     */
    private int wrapIndex(int index) {
        while (index < 0) {
            index += slotsPerDay;
        }
        return index % slotsPerDay;
    }

    /**
     * @return Data of the slot with the given index, wrapped into the day.
     */
    @NonNull
    public BloodsugarCorrection.Data getDataAt(@NonNull DataProvider dataProvider, int index) {
        return dataProvider.getCorrectionData()[wrapIndex(index)];
    }

    /**
     * @return Data of the slot containing the given minute of the day.
     */
    @NonNull
    public BloodsugarCorrection.Data getNextDataAt(@NonNull DataProvider dataProvider, int minuteOfDay) {
        return dataProvider.getCorrectionData()[wrapIndex(indexOfMinute(dataProvider, minuteOfDay))];
    }

    @NonNull
    public BloodsugarCorrection.Data getBlendedDataAt(@NonNull DataProvider dataProvider, int minuteOfDay) {
        BloodsugarCorrection.Data[] allData = dataProvider.getCorrectionData();
        int i = wrapIndex(indexOfMinute(dataProvider, minuteOfDay));
        BloodsugarCorrection.Data LAST_VALID_DATA = allData[previousIndex(i)];
        BloodsugarCorrection.Data NEXT_VALID_DATA = allData[nextIndex(i)];
        // The slot's own data blends itself with its previous and next neighbours, both wrapped
        // around midnight.
        return allData[i].blendAt(minuteOfDay, LAST_VALID_DATA, NEXT_VALID_DATA);
    }

    @NonNull
    public BloodsugarCorrection.Data blendRange(@NonNull DataProvider dataProvider, int startMinuteOfDay, int endMinuteOfDay) {
        BloodsugarCorrection.Data[] allData = dataProvider.getCorrectionData();
        int startIndex = wrapIndex(indexOfMinute(dataProvider, startMinuteOfDay));
        int endIndex = wrapIndex(indexOfMinute(dataProvider, endMinuteOfDay));
        float fractionalStart = fractionalSlot(dataProvider, startMinuteOfDay);
        float fractionalEnd = fractionalSlot(dataProvider, endMinuteOfDay);
        BloodsugarCorrection.Data first = allData[startIndex];
        // Start and end in the same slot return that slot's data unchanged, without the range's
        // start minute or length.
        if (startIndex != endIndex) {
            BloodsugarCorrection.Data second = allData[endIndex];
            // Total number of slices, with fractional leading and trailing slices
            float numParts = 1 - (fractionalStart - startIndex) + (fractionalEnd - endIndex);
            // Weight the target of the leading and trailing slice by their fractions
            float upscaledG = (1 - (fractionalStart - startIndex)) * first.rate
                    + (fractionalEnd - endIndex) * second.rate;
            float upscaledC = (1 - (fractionalStart - startIndex)) * first.amount
                    + (fractionalEnd - endIndex) * second.amount;
            float upscaledK = (1 - (fractionalStart - startIndex)) * first.offset
                    + (fractionalEnd - endIndex) * second.offset;
            // Walks the slots strictly between start and end at full weight, wrapping by the array
            // length so that ranges past midnight work. E.g. PER_DAY_24 from minute 90 to 270:
            // positions 1.5 and 4.5 give slots 1 and 4 at weight 0.5 each and numParts 1, then
            // slots 2 and 3 raise numParts to 3, so each weighted sum is divided by 3.
            while ((startIndex = (startIndex + 1) % allData.length) != endIndex) {
                BloodsugarCorrection.Data part = allData[startIndex];
                numParts += 1;
                upscaledG += part.rate;
                upscaledC += part.amount;
                upscaledK += part.offset;

            }
            // Scale to average by dividing by number of data points.
            return new BloodsugarCorrection.Data(upscaledG / numParts, upscaledK / numParts,
                    upscaledC / numParts,
                    startMinuteOfDay,
                    TimeUtils.minutesBetween(startMinuteOfDay, endMinuteOfDay));
        } else {
            return first;
        }
    }

    public String formatRange(@NonNull DataProvider dataProvider, int i) {
        if (this == FOUR_DAY_PARTS) {
            DayPart dayPart = DayPart.fromIndex(i);
            return dataProvider.getContext().getString(dayPart.getTitleRes());
        } else {
            // The label uses the start and end minutes stored in the correction data found at the
            // slot's start, not the slot bounds computed here.
            int fromMinute = startMinuteOf(dataProvider, i);
            BloodsugarCorrection.Data d = getNextDataAt(dataProvider, fromMinute);
            return DateUtils.formatDateRange(dataProvider.getContext(), TimeUtils.millisOfMinutes(d.startMinute()),
                    TimeUtils.millisOfMinutes(d.endMinute()), DateUtils.FORMAT_SHOW_TIME);
        }
    }
}
