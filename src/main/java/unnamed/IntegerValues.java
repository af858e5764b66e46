/*
 * Holds named int constants in one final class, so other code refers to each value by name.
 */
package unnamed;

public final class IntegerValues {
    /**
     * Each field is a compile-time constant that Java inlines into callers, so changing a value
     * means rebuilding those callers.
     */
    public static final int abc_config_activityDefaultDur = 2131558403;
    public static final int abc_config_activityShortDur = 2131558404;
    public static final int abc_max_action_buttons = 2131558401;
    public static final int cancel_button_image_alpha = 2131558405;
    public static final int default_blur_downscale_shift = 2131558406;
    public static final int google_play_services_version = 2131558407;
    public static final int portion_picker_value_columns = 2131558400;
    public static final int status_bar_notification_info_maxnum = 2131558408;
}
