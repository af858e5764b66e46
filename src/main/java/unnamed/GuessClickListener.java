/*
 * On the positive button, parses the input with -1 as default and converts it with
 * UnitConverter.toStoredBloodsugarUnit using the DataProvider.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.base.widgets.ExtendedEditText;

final class GuessClickListener implements DialogInterface.OnClickListener {
    final ExtendedEditText input;
    final GuessCallback callback;
    final DataProvider food;

    GuessClickListener(ExtendedEditText input, GuessCallback callback, DataProvider food){
        this.input = input;
        this.callback = callback;
        this.food = food;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        float guess = NumberParser.parseFloat(input, -1f);
        // A negative value, such as the -1 default or -3, becomes -1 without conversion; zero and
        // above are converted and rounded to the nearest int.
        callback.onGuessed(guess < 0 ? -1 : (int)Math.round(UnitConverter.toStoredBloodsugarUnit(food, guess)));
    }
}
