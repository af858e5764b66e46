/*
 * Lets a platform view that implements the framework CollapsibleActionView be used where the
 * support-library CollapsibleActionView is expected. It hosts the view inside a FrameLayout and
 * forwards expand and collapse calls to it.
 */
package unnamed;

import android.support.v7.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

class ActionViewWrapper extends FrameLayout implements CollapsibleActionView {
    final android.view.CollapsibleActionView actionView;

    ActionViewWrapper(View view) {
        super(view.getContext());
        // The cast runs before addView, so a view that does not implement the framework interface
        // throws ClassCastException and is never attached.
        this.actionView = (android.view.CollapsibleActionView) view;
        addView(view);
    }

    public void onActionViewExpanded() {
        this.actionView.onActionViewExpanded();
    }

    public void onActionViewCollapsed() {
        this.actionView.onActionViewCollapsed();
    }

    View getView() {
        return (View) this.actionView;
    }
}
