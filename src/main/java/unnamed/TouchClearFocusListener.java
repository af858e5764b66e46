/*
 * Touch listener that clears focus from whichever view inside the fragment's list layout holds it,
 * when a press starts or moves. It always returns false, so the touched view still handles the
 * event as usual.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public class TouchClearFocusListener implements View.OnTouchListener {
    final EditFoodDialogFragmentBase fragment;

    public TouchClearFocusListener(EditFoodDialogFragmentBase fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean touchDown = event.getAction() == MotionEvent.ACTION_DOWN;
        boolean touchMove = event.getAction() == MotionEvent.ACTION_MOVE;
        if ((touchDown || touchMove) && this.fragment.listLayout != null) {
            View focus = this.fragment.listLayout.findFocus();
            if (focus != null && focus.hasFocus()) {
                focus.clearFocus();
            }
        }

        return false;
    }
}
