/*
 * Dialog button handler that deletes the food through delete2 and shows a success toast only when
 * that returns true. Then it reports back to the target fragment and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bralatia.base.food.FullFoodData;

class DeleteFoodClickListener implements DialogInterface.OnClickListener {

  final NutrientAdapter parent;
  final FullFoodData food;

  DeleteFoodClickListener(NutrientAdapter parent, FullFoodData food) {
    this.parent = parent;
    this.food = food;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    FragmentActivity activity = parent.fragment.getActivity();
    // With no activity the fragment is not attached, so nothing runs, not even dismiss.
    if (activity != null) {
      if (food.delete2(activity, parent.fragment.createProvider(activity))) {
        Toast.makeText(activity, ResourceIds.toast_delete_food_success, Toast.LENGTH_LONG).show();
      }

      // This runs whether or not the delete succeeded: the target gets RESULT_CANCELED with no
      // data, under the fragment's own target request code.
      Fragment target = parent.fragment.getTargetFragment();
      target.onActivityResult(parent.fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
      parent.fragment.dismiss();
    }
  }
}
