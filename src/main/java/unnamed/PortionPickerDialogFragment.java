/*
 * Builds a portion-editing dialog for one food from the fragment arguments: the food Parcelable, a
 * content provider authority, a starting amount and a unit. When an argument is missing or the
 * food is null, it logs an error and returns an empty AlertDialog instead of throwing. Otherwise
 * it creates a PortionEditDialog with a PortionPickerListener, which passes the chosen portion on
 * to the target fragment.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;

import com.bralatia.base.food.FoodData;

public class PortionPickerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        Bundle args = this.getArguments();

        // All four keys must be present; a key that is present but maps to null still passes this
        // check.
        if (args == null
                || !args.containsKey("com.example.base/food_content_provider_authority")
                || !args.containsKey("food_data")
                || !args.containsKey("amount")
                || !args.containsKey("unit"))
        {
            Log.e("PortionPickerDialogFr.", "onCreateDialog() No or not all arguments given (EXTRA_FOOD_CONTENT_PROVIDER_AUTHORITY, EXTRA_FOOD, EXTRA_AMOUNT and EXTRA_UNIT)");
            dialog = new AlertDialog.Builder(this.getActivity()).create();
        } else {
            FoodData food = args.getParcelable("food_data");

            if (food == null) {
                Log.e("PortionPickerDialogFr.", "onCreateDialog() No FoodData instance given in EXTRA_FOOD: " + String.valueOf(args.getParcelable("food_data")));
                dialog = new AlertDialog.Builder(this.getActivity()).create();
            } else {
                String authority = args.getString("com.example.base/food_content_provider_authority");

                // An empty or null authority is only logged; the dialog is still built with it.
                if (TextUtils.isEmpty(authority)) {
                    Log.e("PortionPickerDialogFr.", "onCreateDialog() No argument EXTRA_FOOD_CONTENT_PROVIDER_AUTHORITY given, this must be set to a valid content provider authority");
                }

                double amount = args.getDouble("amount");
                int unit = args.getInt("unit");

                PortionPickerListener cb = new PortionPickerListener(this, food);

                PortionEditDialog portionPickerDialog = new PortionEditDialog(this.getActivity(), 0, cb, food, amount, unit, new FoodUris(authority));
                dialog = portionPickerDialog;

                // Restores the picker's own state when the fragment is recreated, because the
                // dialog is built anew each time.
                if (savedInstanceState != null)
                    portionPickerDialog.onRestoreInstanceState(savedInstanceState);
            }
        }

        return dialog;
    }
}
