/*
 * Lists hints that can be shown to the user, each tied to the string resource id of its message.
 */
package unnamed;

import com.bralatia.diabetescoach.free.R;

/**
 * Use this to show hints to the user
 */
public enum Hint {
	CLICK_PORTION_TO_EDIT(R.string.click_portion_to_edit),
	CLICK_TO_EXPAND_NUTRIENT_GROUPS(R.string.click_to_expand_nutrient_groups),
	USE_MENU_TO_SHOW_BUTTON_AGAIN(R.string.use_menu_to_show_named_button_again),
	PRESS_AND_HOLD_TO_SEE_CHILD_CATEGORIES(R.string.press_and_hold_to_see_child_categories);

	/**
	 * String resource id of the message text for this hint.
	 */
	public final int messageId;

	Hint(int messageId) {
		this.messageId = messageId;
	}
}
