/*
 * Base fragment that reports its lifecycle to FragmentEvents, once after creation and once when
 * its view exists, passing that view along. It also exposes the host activity's toolbar view when
 * the activity is an ActionBarHost.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseFragment2 extends Fragment implements ViewGroupProvider {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentEvents.notifyFragmentReady(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentEvents.notifyFragmentViewReady(this, view);
    }

    protected View getHostView() {
        FragmentActivity activity = this.getActivity();
        // Yields null while the fragment has no activity, or when the activity is not an
        // ActionBarHost.
        return activity instanceof ActionBarHost ? ((ActionBarHost)activity).getToolbarView() : null;
    }
}
