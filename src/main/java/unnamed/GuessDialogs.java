/*
 * Shows a dialog with one input prepared by EditDiaryEntryFragment.setupBloodsugarInput. Cancel
 * only closes it. The guess button hands the input, callback and DataProvider to
 * GuessClickListener, which converts the entry and reports it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.base.widgets.ExtendedEditText;
import com.bralatia.diabetescoach.free.R;

public final class GuessDialogs {

    public static void showGuessDialog(@NonNull Context context, @NonNull GuessCallback onAccept,
                                       @NonNull DataProvider food) {
        ExtendedEditText input = new ExtendedEditText(context);
        EditDiaryEntryFragment.setupBloodsugarInput(input, food);
        BaseUtils.createDialogBuilder(context)
                .setTitle(R.string.coach_title_guess_bloodsugar)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.action_guess, new GuessClickListener(input, onAccept, food)).show();
    }

}
