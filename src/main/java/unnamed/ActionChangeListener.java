/*
 * Turns six level values from a level picker into changes to a diary entry's set of actions. The
 * entry is saved only when the resulting set differs from the one it already holds.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.Action;

import java.util.EnumSet;

class ActionChangeListener implements LevelChangeListener {
    final FragmentActivity activity;
    final DiaryEntry entry;
    final EditDiaryEntryFragment2 fragment;

    ActionChangeListener(EditDiaryEntryFragment2 editDiaryEntryFragment2, DiaryEntry diaryEntry, FragmentActivity fragmentActivity) {
        this.fragment = editDiaryEntryFragment2;
        this.entry = diaryEntry;
        this.activity = fragmentActivity;
    }

    @Override
    public void onValuesChanged(int i, int i2, int i3, int i4, int i5, int i6) {
        // Each nested call passes the running set, one action and one value in order: i for the
        // lancet, i2 for the needle, then i3 to i6 for the bolus, basis, correction and pump
        // cartridge changes.
        EnumSet<Action> actions = EditDiaryEntryFragment2.updateActions(EditDiaryEntryFragment2.updateActions(EditDiaryEntryFragment2.updateActions(EditDiaryEntryFragment2.updateActions(EditDiaryEntryFragment2.updateActions(EditDiaryEntryFragment2.updateActions(this.entry.getActions(), Action.LANCET_CHANGE, i), Action.NEEDLE_CHANGE, i2), Action.CARTRIDGE_BOLUS_CHANGE, i3), Action.CARTRIDGE_BASIS_CHANGE, i4), Action.CARTRIDGE_CORRECTION_CHANGE, i5), Action.CARTRIDGE_PUMP_CHANGE, i6);
        // A save happens when the new set is non-null and unequal to the stored one, or null while
        // the stored one is not; two nulls count as no change.
        if ((actions != null && !actions.equals(this.entry.getActions())) || (actions == null && this.entry.getActions() != null)) {
            this.entry.setActions(actions);
            this.entry.save(this.activity, this.fragment.getIcon(this.activity));
        }
    }
}
