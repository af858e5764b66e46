package unnamed;

import com.bralatia.diabetescoach.free.R;

public final class DrawableResources {
    public static final int ic_light_action_navigation_next_item = R.drawable.ic_light_action_navigation_next_item;
}
