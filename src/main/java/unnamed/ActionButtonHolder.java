package unnamed;

import com.bralatia.base.widgets.CircleButton;

/**
 * <p>
 * Provides an interface that allows to query meta data for the buttons on a given fragment.
 * </p>
 * <p>
 * Note: This interface is used by the {@link ActionButtonHelper} class.
 * </p>
 */
public interface ActionButtonHolder
{
	/**
	 * Returns a global setting/meta flag for the specified button.
	 * 
	 * @param index
	 *            Index of the button.
	 * @return A combination of flags (OR).
	 */
	int getButtonFlags(int index);

	/**
	 * Retrieves a button specified by its index.
	 * 
	 * @param index
	 *            index/position of the button.
	 * @return null if the button was not found.
	 */
	CircleButton getActionButton(int index);
	
	/**
	 * Returns the title of a button.
	 * 
	 * @param index
	 *            Position of the button.
	 * @return The title of the button.
	 */
	CharSequence getButtonTitle(int index);
	
	/**
	 * Check whether or not the specified button is visible.
	 * 
	 * @param index
	 *            Position of the button.
	 */
	boolean isButtonVisible(int index);
	
	/**
	 * Return the total number of buttons.
	 */
	int getButtonCount();
}
