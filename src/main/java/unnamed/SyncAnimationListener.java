package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bralatia.diabetescoach.activities.MainActivity;

/**
 * Stops the endless sync animation of the main screen at the end of its current turn and then
 * shows the given icon on the sync button.
 */
public class SyncAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;
    @Nullable
    final ImageView syncButton;
    @DrawableRes
    final int resourceId;

    public SyncAnimationListener(MainActivity activity, @Nullable ImageView syncButton, @DrawableRes int resourceId) {
        this.activity = activity;
        this.syncButton = syncButton;
        this.resourceId = resourceId;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        animation.setAnimationListener(null);
        animation.cancel();
        activity.clearSyncAnimation();
        if (syncButton != null) {
            syncButton.clearAnimation();
            syncButton.setImageResource(resourceId);
        }
    }
}
