package com.bralatia.diabetescoach;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.activities.AlarmActivity;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;
import java.util.ArrayList;

import unnamed.BasisInjectionReminder;
import unnamed.BasisRateTest;
import unnamed.BloodSugarReminderScheduler;
import unnamed.CarbohydrateIntakeDataCreator;
import unnamed.DataProvider;
import unnamed.DurationFormatter;
import unnamed.Doctor;
import unnamed.InstructionType;
import unnamed.InsulinInjectionDataCreator;
import unnamed.ReminderCreator;
import unnamed.ReminderSaveTask;
import unnamed.ReminderType;
import unnamed.ScheduledReminder;

/**
 * Class that bundles a {@link ReminderType} with additional data.
 */
public class Reminder implements Parcelable {
    /********************************************************************************************
     * Constants and Variables
     ********************************************************************************************/
    protected Context context;

    /**
     * Type of this reminder.
     */
    protected ReminderType type;

    /**
     * Scheduled target time for this reminder (System.currentTimeMillis()).
     */
    protected long targetTime;

    /**
     * Additional data associated with this reminder. Depends on {@link #type}
     */
    @Nullable
    protected Object data;

    /**
     * Alarm time after snoozing (System.currentTimeMillis()), or 0 if the reminder is not snoozed.
     */
    protected long snoozeTime = 0;

    /********************************************************************************************
     * Static Methods
     ********************************************************************************************/

    /**
     * Create a {@link Reminder} of {@link ReminderType#PLANNED_DIARY_ENTRY}
     * @param entry The planned diary entry which caused the reminder
     * @return new Reminder
     */
    @NonNull
    public static Reminder createPlannedDiaryEntry(@NonNull Context context, @NonNull DiaryEntry entry) {
        // The target time is the entry's own time, and the entry itself is the data that getTitle,
        // getMessage and the follow intent expect for this type.
        return new Reminder(context, ReminderType.PLANNED_DIARY_ENTRY, entry.getTimeMillis(), entry);
    }

    /**
     * Schedule the next blood sugar measurement reminder, shifted by the given extra time.
     * Reminders of the same type are cancelled first.
     *
     * @param context Current application context, passed to the Reminder
     * @param extraTime Time added to the next scheduled reminder time
     */
    public static void scheduleBasisRateTestReminder(@NonNull Context context, long extraTime) {
        BloodSugarReminderScheduler bloodSugarReminderScheduler = new BloodSugarReminderScheduler(context);

        if (!bloodSugarReminderScheduler.isRemindEnabled())
            return;

        // find the next scheduled reminder
        ScheduledReminder nextReminder = bloodSugarReminderScheduler.getNextReminder(context);
        // When reminding is disabled or nothing is due, the method returns before cancelling, so
        // an alarm of that type that is already scheduled stays in place.
        if (nextReminder == null)
            return;
        Reminder nextRateTestReminder = new Reminder(context, nextReminder.type, nextReminder.time + extraTime);

        // then, make sure there are no other reminders which interfere
        Reminder conflictingReminder = new TypeEqualityReminder(nextRateTestReminder);
        // Cancelling goes through the type's request code, so it also removes the current
        // notification and any alarm of this type scheduled for another time.
        conflictingReminder.cancelAlarm();

        // then, schedule the new reminder
        if (bloodSugarReminderScheduler.isRemindEnabled())
            nextRateTestReminder.scheduleAlarm();
    }

    /**
     * Schedule a reminder of the regular basis insulin injection.
     *
     * @param context Current application context, passed to the Reminder
     * @param extraTime Time added to the next scheduled injection time
     */
    public static void scheduleBasisInsulinReminder(@NonNull Context context, long extraTime) {
        BasisInjectionReminder basisInjectionReminder = new BasisInjectionReminder(context);
        // The next injection time is shifted by extraTime, and the amount becomes the data that
        // getMessage formats.
        Reminder nextReminder = new Reminder(context, ReminderType.INJECT_BASIS_INSULIN,
                basisInjectionReminder.getNextTime() + extraTime, basisInjectionReminder.getAmount());

        // make sure there are no other reminders which interfere
        Reminder conflictingReminder = new TypeEqualityReminder(nextReminder);
        // Cancelling happens even when reminding is disabled, so turning the reminder off also
        // removes the pending alarm of this type.
        conflictingReminder.cancelAlarm();

        // then, schedule the new reminder
        if (basisInjectionReminder.isRemindEnabled())
            nextReminder.scheduleAlarm();
    }

    /********************************************************************************************
     * Construction
     ********************************************************************************************/
    public Reminder(@NonNull Context context, @NonNull ReminderType type, long targetTime) {
        // Without explicit data, the data is the Float -1, so the Float-based paths still find a
        // Float.
        this(context, type, targetTime, (float) -1);
    }

    /**
     * Construct a new Reminder.
     * @param context The current application context.
     * @param type Reminder type.
     * @param targetTime Scheduled target time (System.currentTimeMillis) for the reminder.
     * @param data Additional data, depending on #{@link ReminderType}.
     */
    public Reminder(@NonNull Context context, @NonNull ReminderType type, long targetTime, @Nullable Object data) {
        this.context = context;
        this.type = type;
        this.targetTime = targetTime;
        this.data = data;
    }

    /********************************************************************************************
     * Getters & Setters
     ********************************************************************************************/
    public boolean isBasisRateTest() {
        // Only these two types take part in the basis rate test handling in trigger and dismiss.
        return type == ReminderType.MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST ||
                type == ReminderType.MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ReminderType getType() {
        return type;
    }

    /**
     * Return the notification id corresponding to the reminder type (100 + ReminderType.ordinal)
     */
    public int getNotificationId() {
        // Used both as the notification id and as the alarm PendingIntent request code, so there
        // is at most one notification and one alarm per type. Example: a type with ordinal 3 gets
        // 103. Reordering ReminderType changes these ids.
        return 100 + type.ordinal();
    }

    public long getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    /********************************************************************************************
     * Unified Access
     ********************************************************************************************/

    /**
     * Create &amp; return intent to reject this reminder.
     * @return Intent for the background service.
     */
    @NonNull
    public Intent createRejectIntent() {
        return new Intent(context, BackgroundService.class)
                .setAction("reject_reminder").putExtra("reminder", (Parcelable) this);
    }

    /**
     * Create &amp; return intent to snooze this reminder.
     * @return Intent for the background service.
     */
    @NonNull
    public Intent createSnoozeIntent() {
        return new Intent(context, BackgroundService.class)
                .setAction("snooze_reminder").putExtra("reminder", (Parcelable) this);
    }

    /**
     * Create &amp; return intent to follow this reminder.
     * @return Intent opening the matching activity.
     */
    @NonNull
    public Intent createFollowIntent() {
        Intent followIntent;

        // handle all reminder types
        switch(type) {
            case INJECT_INSULIN_DELAYED:
            case EAT_CARBOHYDRATES_DELAYED:
                // open the diary entry activity
                followIntent = new Intent(context, EditDiaryEntryActivity.class).putExtra("diary_entry_id", (long) -1)
                    .putExtra("initially_follow_instruction_type", type == ReminderType.INJECT_INSULIN_DELAYED ?
                                InstructionType.INJECT_BOLUS_INSULIN.ordinal() : InstructionType.EAT_CARBOHYDRATES.ordinal())
                        .putExtra("followed_reminder", Reminder.this);

                // For the delayed types, data must be a Parcelable or a Float. Anything else fails
                // the Float cast with a ClassCastException.
                if (data instanceof Parcelable) {
                    followIntent.putExtra("initially_follow_instruction_data", (Parcelable) data);
                } else {
                    followIntent.putExtra("initially_follow_instruction_float_data", (Float) data);
                }
                break;
            case INJECT_BASIS_INSULIN:
                // open the diary entry activity
                followIntent = new Intent(context, EditDiaryEntryActivity.class).putExtra("diary_entry_id", (long) -1)
                        .putExtra("initially_follow_instruction_type", InstructionType.INJECT_BASIS_INSULIN.ordinal())
                        .putExtra("initially_follow_instruction_float_data", (Float) data)
                        .putExtra("followed_reminder", Reminder.this);
                break;
            case PLANNED_DIARY_ENTRY:
                // open the AlarmActivity for the planned diary entry
                followIntent = new Intent(context, AlarmActivity.class).putExtra("planned_diary_entry", (Parcelable) data);
                break;
            case MEASURE_BLOODSUGAR_AFTER_TIMEOUT:
            case MEASURE_BLOODSUGAR_REMINDER_1:
            case MEASURE_BLOODSUGAR_REMINDER_2:
            case MEASURE_BLOODSUGAR_REMINDER_3:
            case MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL:
                // open the diary entry activity
                followIntent = new Intent(context, EditDiaryEntryActivity.class).putExtra("diary_entry_id", (long) -1)
                        .putExtra("initially_follow_instruction_type", InstructionType.MEASURE_BLOODSUGAR.ordinal())
                        .putExtra("followed_reminder", Reminder.this);
                break;
            case MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST:
            case MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST:
                // open the diary entry activity with target time and blood sugar range 60..200
                followIntent = new Intent(context, EditDiaryEntryActivity.class).putExtra("diary_entry_id", (long) -1)
                        .putExtra("initially_follow_instruction_type", InstructionType.MEASURE_BLOODSUGAR.ordinal())
                        .putExtra("target_time", targetTime).putExtra("target_time_fuzziness", (long) 15 * 60 * 1000)
                        .putExtra("min_bloodsugar", 60).putExtra("max_bloodsugar", 200)
                        .putExtra("require_bloodsugar_for", 1)
                        .putExtra("followed_reminder", Reminder.this);
                break;
            default:
                throw new IllegalStateException("Unexpected reminder type " + type);
        }

        return followIntent;
    }

    /**
     * Cancel the notification corresponding to this reminder.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(getNotificationId());
    }

    /**
     * Return the corresponding notification icon resource.
     * @return Icon resource id.
     */
    public int getIconResId() {
        switch(type) {
            case INJECT_INSULIN_DELAYED:
            case INJECT_BASIS_INSULIN:
                return R.drawable.ic_stat_injection;
            case EAT_CARBOHYDRATES_DELAYED:
                return R.drawable.ic_stat_eat;
            case PLANNED_DIARY_ENTRY:
                return R.drawable.ic_stat_remind;
            case MEASURE_BLOODSUGAR_AFTER_TIMEOUT:
            case MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST:
            case MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST:
            case MEASURE_BLOODSUGAR_REMINDER_1:
            case MEASURE_BLOODSUGAR_REMINDER_2:
            case MEASURE_BLOODSUGAR_REMINDER_3:
            case MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL:
                return R.drawable.ic_stat_measure_bloodsugar;
            default:
                throw new IllegalStateException("Unexpected reminder type " + type);
        }
    }

    /**
     * Return the corresponding notification title.
     * @return notification title.
     */
    public CharSequence getTitle() {
        final Resources res = context.getResources();
        switch(type) {
            case INJECT_INSULIN_DELAYED:
                return res.getString(R.string.coach_instruction_title_inject_bolus_insulin);
            case INJECT_BASIS_INSULIN:
                return res.getString(R.string.coach_instruction_title_inject_basis_insulin);
            case EAT_CARBOHYDRATES_DELAYED:
                return res.getString(R.string.coach_instruction_title_eat_carbohydrates);
            case MEASURE_BLOODSUGAR_AFTER_TIMEOUT:
            case MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST:
            case MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST:
            case MEASURE_BLOODSUGAR_REMINDER_1:
            case MEASURE_BLOODSUGAR_REMINDER_2:
            case MEASURE_BLOODSUGAR_REMINDER_3:
            case MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL:
                return res.getString(R.string.coach_instruction_title_measure_bloodsugar);
            case PLANNED_DIARY_ENTRY:
                if (data instanceof DiaryEntry
                        && ((DiaryEntry) data).getAppointment(context) != null)
                    return res.getString(R.string.coach_instruction_title_planned_doctors_appointment);
                else
                    return res.getString(R.string.coach_instruction_title_planned_diary_entry);
            default:
                throw new IllegalStateException("Unexpected reminder type " + type);
        }
    }

    /**
     * Return the corresponding notification message.
     * @return notification message.
     */
    @Nullable
    public CharSequence getMessage() {
        final Context context = this.context;
        final Resources res = context.getResources();
        String msg;
        switch(type) {
            case INJECT_INSULIN_DELAYED:
                if (!(data instanceof Float))
                    throw new IllegalStateException("No Float data given for Reminder INJECT_INSULIN_DELAYED");

                msg = res.getString(R.string.coach_instruction_inject_bolus_insulin,
                        (Float) data);
                break;

            case EAT_CARBOHYDRATES_DELAYED: {
                if (!(data instanceof Float))
                    throw new IllegalStateException("No Float data given for Reminder EAT_CARBOHYDRATES_DELAYED");

                // This local variable hides the data field, so the reminder's own value is read as
                // this.data below.
                DataProvider data = new DataProvider(context);
                ExtUnitFormat formatter = new ExtUnitFormat(context, data);
                msg = res.getString(R.string.coach_instruction_eat_carbohydrates,
                        formatter.formatCarbohydrates((Float) this.data, data.getCarbohydratesUnit()));
            } break;

            case INJECT_BASIS_INSULIN:
                if (!(data instanceof Float))
                    throw new IllegalStateException("No Float data given for Reminder INJECT_BASIS_INSULIN");

                msg = res.getString(R.string.coach_instruction_inject_basis_insulin,
                        (Float) data);
                break;

            case PLANNED_DIARY_ENTRY: {
                if (!(data instanceof DiaryEntry))
                    throw new IllegalStateException("No DiaryEntryPrognosis data given for Reminder PLANNED_DIARY_ENTRY");

                DiaryEntry diaryEntry = (DiaryEntry) data;
                DiaryProvider.Diary.Appointment appointment = diaryEntry.getAppointment(context);
                StringBuilder outputString = new StringBuilder(128);

                if (appointment != null) {
                    // doctors appointment: mention the doctor's name and type, if the doctor still exists
                    Doctor doctor = appointment.getDoctor(context);
                    // A deleted doctor yields a placeholder label instead of a null dereference.
                    String doctorTypeLabel = (doctor == null)? "<Doctor deleted>" :
                            doctor.getDisplayName(context) + " (" + doctor.getTypeLabel(context) + ")";
                    outputString.append(res.getString(R.string.coach_message_appointment_now, doctorTypeLabel));
                } else {
                    // basic diary entry: find out whether there are multiple items, or only one,
                    // and whether it is carbohydrates, bolus, correction or basal insulin
                    float carbs = diaryEntry.getCarbs();
                    // Counts kinds of item, not amounts. A manual and a pump value of the same
                    // kind count once. Example: 30 carbs plus a bolus gives 2, so the generic
                    // multiple-items text is used.
                    int itemCount = (carbs > 0 ? 1 : 0) +
                            (diaryEntry.hasBolus() || diaryEntry.hasPumpBolus() ? 1 : 0) +
                            (diaryEntry.hasCorrection() || diaryEntry.hasPumpCorrection() ? 1 : 0) +
                            (diaryEntry.hasBasal() ? 1 : 0);
                    if (itemCount > 1) {
                        outputString.append(res.getString(R.string.coach_instruction_planned_diary_entry_multiple_items));
                    } else {
                        // -> output the text for the corresponding item
                        DataProvider data = new DataProvider(context);
                        ExtUnitFormat formatter = new ExtUnitFormat(context, data);
                        if (carbs > 0) {
                            // eat carbohydrates
                            String arg = formatter.formatCarbohydrates(carbs, data.getCarbohydratesUnit());
                            outputString.append(res.getString(R.string.coach_instruction_planned_diary_entry_eat_carbohydrates, arg));
                        } else if (diaryEntry.hasBolus() || diaryEntry.hasPumpBolus()) {
                            // inject bolus insulin
                            float bolus = diaryEntry.hasBolus() ? diaryEntry.getBolus() : diaryEntry.getPumpBolus();
                            outputString.append(res.getString(R.string.coach_instruction_planned_diary_entry_inject_bolus_insulin, bolus));
                        } else if (diaryEntry.hasCorrection() || diaryEntry.hasPumpCorrection()) {
                            // inject correction
                            float bolus = diaryEntry.hasCorrection() ? diaryEntry.getCorrection() : diaryEntry.getPumpCorrection();
                            outputString.append(res.getString(R.string.coach_instruction_planned_diary_entry_inject_correction_insulin, bolus));
                        } else if (diaryEntry.hasBasal()) {
                            // inject basis insulin
                            outputString.append(res.getString(R.string.coach_instruction_planned_diary_entry_inject_basis_insulin, diaryEntry.getBasal()));
                        }
                    }
                }
                // With no appointment and no item at all, the message is an empty string, not
                // null.
                msg = outputString.toString();
            } break;

            case MEASURE_BLOODSUGAR_AFTER_TIMEOUT:
                if (!(data instanceof Float))
                    throw new IllegalStateException("No Float data given for Reminder EAT_CARBOHYDRATES_DELAYED");

                msg = res.getString(R.string.coach_instruction_measure_bloodsugar_after_timeout,
                        DurationFormatter.formatDurationWithFlags(context, ((Float) data).intValue() * 1000L, 0));
                break;

            case MEASURE_BLOODSUGAR_REMINDER_1:
                msg = res.getString(R.string.coach_summary_regular_measurement, 1);
                break;

            case MEASURE_BLOODSUGAR_REMINDER_2:
                msg = res.getString(R.string.coach_summary_regular_measurement, 2);
                break;

            case MEASURE_BLOODSUGAR_REMINDER_3:
                msg = res.getString(R.string.coach_summary_regular_measurement, 3);
                break;

            case MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL:
                msg = res.getString(R.string.coach_summary_postprandial_measurement);
                break;

            case MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST:
                msg = res.getString(R.string.coach_instruction_measure_bloodsugar_for_basis_rate_test,
                        DateFormat.getTimeFormat(context).format(targetTime),
                        DurationFormatter.formatDurationWithFlags(context, 15l * 60 * 1000, 0));
                break;

            case MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST:
                msg = res.getString(R.string.coach_instruction_measure_bloodsugar_for_last_basis_rate_test,
                        DateFormat.getTimeFormat(context).format(targetTime),
                        DurationFormatter.formatDurationWithFlags(context, 15l * 60 * 1000, 0));
                break;

            default:
                // Unknown types give a null message here, while the other accessors throw for
                // them.
                msg = null;
                break;
        }
        return msg;
    }

    /********************************************************************************************
     * Actions
     ********************************************************************************************/

    public void cancelAlarm() {
        // The notification goes first, so a shown reminder of this type disappears along with its
        // pending alarm.
        cancelNotification();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BackgroundService.AlarmReceiver.class);
        intent.setAction("reminder");
        intent.putExtra("reminder", (Parcelable) this);
        // The request code and the Intent (action, component) are the only things compared when
        // matching a PendingIntent; extras are ignored. Any Reminder of the same type therefore
        // cancels the alarm that was scheduled, whatever its target time or data.
        PendingIntent pending = PendingIntent.getBroadcast(context, getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pending);
    }

    public void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, BackgroundService.AlarmReceiver.class);
        i.setAction("reminder");
        i.putExtra("reminder", (Parcelable) this);
        // The alarm time is the snooze time when one is set (greater than 0), otherwise the target
        // time. Because the PendingIntent shares a request code with every alarm of this type,
        // scheduling replaces any pending alarm of the same type. FLAG_UPDATE_CURRENT swaps in
        // this reminder as the extra.
        alarmManager.set(AlarmManager.RTC_WAKEUP, (snoozeTime <= 0)? targetTime : snoozeTime,
                PendingIntent.getBroadcast(context, getNotificationId(), i, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void snooze(Context ctx) {
        this.context = ctx;
        cancelNotification();
        // Ten minutes from now, e.g. 600,000 ms added to the current time. The snooze time must be
        // set before scheduleAlarm, which both picks the alarm time from it and parcels it into
        // the Intent.
        snoozeTime = System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 10;
        scheduleAlarm();
    }

    public void trigger(Context ctx) {
        this.context = ctx;

        switch(type) {
            case MEASURE_BLOODSUGAR_REMINDER_1:
            case MEASURE_BLOODSUGAR_REMINDER_2:
            case MEASURE_BLOODSUGAR_REMINDER_3:
            case MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL: {
                // regular measurement reminders are only handled if the minimum distance
                // to the previous one is satisfied
                BloodSugarReminderScheduler bloodSugarReminderScheduler = new BloodSugarReminderScheduler(context);
                // Leaving the switch here skips everything below. No follow-up reminders are
                // scheduled and the reminder is not saved for this trigger.
                if (!bloodSugarReminderScheduler.isMinDistanceSatisfied(context))
                    break;
            } // continue with default handling

            // Reached both by the regular measurement types that passed the distance check and by
            // every other type.
            default: {
                // handle basis rate test reminders
                if (isBasisRateTest())
                    BasisRateTest.handleReminder(Reminder.this);

                // schedule next basis insulin and basis rate test reminder
                // (this cancels the notification of the same type, so it comes before showing this one)
                scheduleBasisInsulinReminder(this.context, 0);
                scheduleBasisRateTestReminder(ctx, 0);

                // store the reminder in the background
                new ReminderSaveTask().execute(Reminder.this);
            } break;
        }
    }

    public void dismiss(@NonNull Context context) {
        this.context = context;

        // remove from reminders in basis rate test, if needed
        if (isBasisRateTest())
            BasisRateTest.cancelStored(context);

        cancelNotification();
        // Clearing the snooze time makes a later scheduleAlarm fall back to the target time.
        snoozeTime = 0;
    }

    /********************************************************************************************
     * Hashing & Equality
     ********************************************************************************************/

    @Override
    public int hashCode() {
        // Uses the same fields as equals: data, target time and type. Context and snooze time are
        // left out, so snoozing does not change equality or the hash. The long is folded into an
        // int by XOR-ing its high and low halves.
        int result = 31 + ((data == null)? 0 : data.hashCode());
        result = 31 * result + (int) (targetTime ^ (targetTime >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reminder reminder = (Reminder) o;

        // Data is compared with equals, and two null data values count as equal.
        return targetTime == reminder.targetTime && type == reminder.type
                && (data == reminder.data || (data != null && data.equals(reminder.data)));
    }

    /********************************************************************************************
     * Parcelable
     ********************************************************************************************/

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // to parcel
        dest.writeInt(type.ordinal());
        // The data written next depends on the type. The Parcel constructor picks its read call
        // from the type as well, so both sides must stay in step when a type or data kind is
        // added.
        dest.writeLong(targetTime);
        if (type == ReminderType.INJECT_INSULIN_DELAYED)
            dest.writeValue(data);
        else if (data instanceof Float)
            dest.writeFloat((Float) data);
        else if (data instanceof Parcelable)
            dest.writeParcelable((Parcelable) data, 0);
        dest.writeLong(snoozeTime);
    }

    /**
     * Read a Reminder from a Parcel.
     * @param in The Parcel from which the object should be read.
     */
    public Reminder(@NonNull Parcel in) {
        // from parcel
        ReminderType rt = null;
        // Read order must mirror writeToParcel: type ordinal, target time, data, snooze time.
        // Context is not part of the parcel, so a reminder read here has a null context until
        // setContext, snooze, trigger or dismiss assigns one.
        int rtint = in.readInt();
        for (ReminderType t : ReminderType.values()) {
            if (t.ordinal() == rtint) {
                rt = t;
                break;
            }
        }
        // An ordinal with no matching ReminderType throws here rather than yielding a reminder
        // without a type.
        if (rt == null)
            throw new IllegalArgumentException("Reminder() Cannot find reminder type with ordinal " + rtint);
        type = rt;
        targetTime = in.readLong();

        // read additional data
        if (type == ReminderType.PLANNED_DIARY_ENTRY) {
            data = in.readParcelable(DiaryEntry.class.getClassLoader());
        } else if (type == ReminderType.INJECT_INSULIN_DELAYED) {
            data = in.readValue(InsulinInjectionData.class.getClassLoader());
        } else {
            data = in.readFloat();
        }

        snoozeTime = in.readLong();
    }

    /**
     * Required Parcelable.Creator instance.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Reminder> CREATOR = new ReminderCreator();

/**
 * Carbohydrate intake data, split into three amounts, plus an optional list of {@link FoodAmount} items.
 */
public static class CarbohydrateIntakeData implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<CarbohydrateIntakeData> CREATOR = new CarbohydrateIntakeDataCreator();

    final int totalCarbohydrates, quickCarbohydrates, mediumCarbohydrates;
    final ArrayList<FoodAmount> slowCarbohydrates;

    /**
     * Sum of the three stored carbohydrate amounts.
     */
    public int getTotalCarbohydrates() {
        return mediumCarbohydrates + totalCarbohydrates + quickCarbohydrates;
    }

    public int getSlowCarbohydrates() {
        return totalCarbohydrates;
    }

    public int getQuickCarbohydrates() {
        return quickCarbohydrates;
    }

    public int getMediumCarbohydrates() {
        return mediumCarbohydrates;
    }

    /**
     * Return ArrayList of FoodAmount objects of the carbohydrate intake.
     *
     * @return ArrayList containing the FoodAmount items, or null if there are none
     */
    @Nullable
    public ArrayList<FoodAmount> getFoodAmounts() { return slowCarbohydrates; }

    /********************************************************************************************
     * Parcelable
     ********************************************************************************************/

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read the carbohydrate intake data from a Parcel.
     * @param in The Parcel from which the object should be read.
     */
    public CarbohydrateIntakeData(Parcel in) {
        // Read order must match writeToParcel: the three ints, the item count, then the items.
        totalCarbohydrates = in.readInt();
        quickCarbohydrates = in.readInt();
        mediumCarbohydrates = in.readInt();
        int length = in.readInt();
        // A stored length of 0 reads back as null, so an empty list written out returns as null.
        slowCarbohydrates = length == 0? null : new ArrayList<FoodAmount>(length);
        if (slowCarbohydrates != null)
            for (int i = 0; i < length; ++i)
                slowCarbohydrates.add(in.<FoodAmount>readParcelable(FoodAmount.class.getClassLoader()));
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(totalCarbohydrates);
        dest.writeInt(quickCarbohydrates);
        dest.writeInt(mediumCarbohydrates);
        // Writes a count of 0 for a null list. The reader relies on the count to know how many
        // items follow.
        dest.writeInt(slowCarbohydrates == null? 0 : slowCarbohydrates.size());
        if (slowCarbohydrates != null)
            for (FoodAmount foodAmount: slowCarbohydrates) {
                dest.writeParcelable(foodAmount, flags);
            }
    }
}

/**
 * Insulin injection data holding a bolus and a basis amount.
 */
public static class InsulinInjectionData implements Parcelable {

    /**
     * Required Parcelable.Creator instance.
     */
    public static final Creator<InsulinInjectionData> CREATOR = new InsulinInjectionDataCreator();

    final float bolusUnits, basisUnits;

    public InsulinInjectionData(float bolusUnits, float basisUnits) {
        this.bolusUnits = bolusUnits;
        this.basisUnits = basisUnits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsulinInjectionData data = (InsulinInjectionData) o;

        // Float.compare treats NaN as equal to NaN and tells +0.0 apart from -0.0, unlike ==.
        return Float.compare(data.bolusUnits, bolusUnits) == 0 && Float.compare(data.basisUnits, basisUnits) == 0;
    }

    @Override
    public int hashCode() {
        // Zero of either sign hashes to 0, and other values use their bit pattern. Equal objects
        // under Float.compare therefore always get the same hash.
        int result = (bolusUnits != +0.0f ? Float.floatToIntBits(bolusUnits) : 0);
        result = 31 * result + (basisUnits != +0.0f ? Float.floatToIntBits(basisUnits) : 0);
        return result;
    }

    /**
     * Return the bolus insulin amount
     * @return Bolus insulin units.
     */
    public float getBolusUnits() {
        return bolusUnits;
    }

    /**
     * Return the basis insulin amount
     * @return Basis insulin units.
     */
    public float getBasisUnits() {
        return basisUnits;
    }

    /********************************************************************************************
     * Parcelable
     ********************************************************************************************/

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read the insulin injection data from a Parcel.
     * @param in The Parcel from which the object should be read.
     */
    public InsulinInjectionData(Parcel in) {
        // Read order must match writeToParcel: bolus, then basis.
        bolusUnits = in.readFloat();
        basisUnits = in.readFloat();
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeFloat(bolusUnits);
        dest.writeFloat(basisUnits);
    }
}
}
