/*
 * Enumerates the actions a user can log, each with a string resource for its label, and groups
 * them into fixed sets built mostly with EnumSet.range. Because those ranges follow declaration
 * order, where a constant sits decides which sets it belongs to. Labels are loaded from a Context
 * when asked for. Two static helpers join a collection into either a display string or a
 * comma-separated list of constant names. The enum is Parcelable, so a constant can be passed in a
 * Parcel.
 */
package com.bralatia.diabetescoach.diabetes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.bralatia.diabetescoach.free.R;

import java.util.Collection;
import java.util.EnumSet;

import unnamed.BaseUtils;
import unnamed.EnumParcelableCreator;

/**
 * Actions that can be logged, each with a label resource
 */
@SuppressWarnings("JavaDoc")
public enum Action implements Parcelable {
    /**
     * Declaration order matters: every EnumSet.range below spans consecutive constants, so
     * inserting or moving a constant changes which sets contain it.
     */
    NEW_BOLUS_INSULIN_TYPE(R.string.action_new_bolus_insulin_type),
    NEW_BASIS_INSULIN_TYPE(R.string.action_new_basis_insulin_type),
    NEW_CORRECTION_INSULIN_TYPE(R.string.action_new_correction_insulin_type),
    NEW_PUMP_INSULIN_TYPE(R.string.action_new_bolus_insulin_type),

    THERAPY_ACTIVATE_PUMP(R.string.action_activate_pump),
    THERAPY_DEACTIVATE_PUMP(R.string.action_deactivate_pump),

    NEW_BOLUS_INSULIN_PEN(R.string.action_new_bolus_insulin_pen),
    NEW_BASIS_INSULIN_PEN(R.string.action_new_basis_insulin_pen),
    NEW_CORRECTION_INSULIN_PEN(R.string.action_new_correction_insulin_pen),

    NEW_TEST_DEVICE(R.string.action_new_test_device),
    NEW_LANCET_DEVICE(R.string.action_new_lancet_device),
    NEW_PUMP(R.string.action_new_pump),

    CARTRIDGE_BOLUS_CHANGE(R.string.action_cartridge_bolus_change),
    CARTRIDGE_BASIS_CHANGE(R.string.action_cartridge_basis_change),
    CARTRIDGE_CORRECTION_CHANGE(R.string.action_cartridge_correction_change),
    CARTRIDGE_PUMP_CHANGE(R.string.action_cartridge_pump_change),

    NEEDLE_CHANGE(R.string.action_needle_change),
    LANCET_CHANGE(R.string.action_lancet_change),
    TEST_DEVICE_BATTERY_CHANGE(R.string.action_test_device_battery_change),
    CATHETER_CHANGE(R.string.action_catheter_change),
    PUMP_BATTERY_CHANGE(R.string.action_pump_battery_change);

    /**
     * Spans six constants: the three pen actions, then test device, lancet device and pump.
     */
    public final static EnumSet<Action> NEW_PEN_TO_PUMP = EnumSet.range(NEW_BOLUS_INSULIN_PEN, NEW_PUMP);
    public final static EnumSet<Action> NEW_INSULIN_TYPES =
            EnumSet.range(NEW_BOLUS_INSULIN_TYPE, NEW_PUMP_INSULIN_TYPE);
    /**
     * The range runs to the last constant, so besides the four cartridge changes it also holds the
     * needle, lancet, battery and catheter changes, nine constants in all.
     */
    public final static EnumSet<Action> CARTRIDGE_CHANGES =
            EnumSet.range(CARTRIDGE_BOLUS_CHANGE, PUMP_BATTERY_CHANGE);
    /**
     * Holds just two constants, CATHETER_CHANGE and PUMP_BATTERY_CHANGE, because they are the last
     * two declared.
     */
    public final static EnumSet<Action> DEVICE_CHANGES =
            EnumSet.range(CATHETER_CHANGE, PUMP_BATTERY_CHANGE);

    public static final EnumSet<Action> NEW_INSULIN_TYPE_SET = EnumSet.range(NEW_BOLUS_INSULIN_TYPE, NEW_PUMP_INSULIN_TYPE);
    /**
     * Removing the ten listed constants leaves eleven of the twenty-one, none of them an
     * insulin-type action.
     */
    public final static EnumSet<Action> OTHER_ACTIONS = EnumSet.complementOf(EnumSet.of(NEW_BOLUS_INSULIN_TYPE,
            NEW_BASIS_INSULIN_TYPE,
            NEW_CORRECTION_INSULIN_TYPE,
            NEW_PUMP_INSULIN_TYPE,
            THERAPY_ACTIVATE_PUMP,
            THERAPY_DEACTIVATE_PUMP,
            NEW_PUMP,
            CARTRIDGE_PUMP_CHANGE,
            CATHETER_CHANGE,
            PUMP_BATTERY_CHANGE));
    /**
     * Runs from THERAPY_ACTIVATE_PUMP to the end: seventeen constants, which is every action
     * except the four insulin-type ones.
     */
    public final static EnumSet<Action> PUMP_ACTIONS = EnumSet.range(THERAPY_ACTIVATE_PUMP, PUMP_BATTERY_CHANGE);

    public static final Creator<Action> CREATOR = new EnumParcelableCreator<>(Action.class);

    public final
    @StringRes
    int labelResId;

    Action(@StringRes int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * @param context the {@link Context} to load labels from
     * @return this {@link Action}'s label
     */
    public
    @NonNull
    String getLabel(@NonNull Context context) {
        return context.getResources().getString(labelResId);
    }

    public
    @NonNull
    String getCapitalizedLabel(@NonNull Context context) {
        return BaseUtils.capitalize(context.getResources().getString(labelResId));
    }

    public static
    @Nullable
    String joinLabels(@NonNull Context context,
            @Nullable Collection<Action> actions) {
        // Null and empty input both give null rather than an empty string, so callers must handle
        // null.
        if (actions == null || actions.isEmpty()) return null;

        final StringBuilder workingBuilder = new StringBuilder(actions.size() * 30); // rough estimate of 30 chars per item
        boolean first = true;
        // Output order follows the collection's iterator, which for an EnumSet is declaration
        // order. Only the first label is capitalized; each later label is appended exactly as
        // loaded, after ", ".
        for (Action action : actions) {
            if (first) {
                workingBuilder.append(BaseUtils.capitalize(action.getLabel(context)));
                first = false;
                continue;
            }
            workingBuilder.append(", ");
            workingBuilder.append(action.getLabel(context));
        }
        return workingBuilder.toString();
    }

    public static
    @Nullable
    String joinNames(@Nullable Collection<Action> actions) {
        // Uses the same null-on-null-or-empty rule as joinLabels.
        if (actions == null || actions.isEmpty()) return null;

        final StringBuilder workingBuilder = new StringBuilder(actions.size() * 30); // rough estimate of 30 chars per item
        boolean first = true;
        // Joins with a bare comma and no space, e.g. NEEDLE_CHANGE then LANCET_CHANGE gives
        // "NEEDLE_CHANGE,LANCET_CHANGE".
        for (Action action : actions) {
            if (first) {
                first = false;
            } else {
                workingBuilder.append(',');
            }
            workingBuilder.append(action.name());
        }
        return workingBuilder.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writing goes through the same helper class that builds CREATOR, so the write and read
        // format live in one place.
        EnumParcelableCreator.writeEnum(dest, this, flags);
    }
}
