/*
 * Sends every click on its view to the fragment's onContentClick, whichever view was clicked.
 */
package unnamed;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {

    final DynamicLayoutFragment fragment;

    FragmentClickListener(DynamicLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onContentClick();
    }
}
