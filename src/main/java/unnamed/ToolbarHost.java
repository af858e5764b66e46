/*
 * Adds calls to show, hide and refresh the action bar.
 */
package unnamed;

public interface ToolbarHost extends ActionBarHost {

	void setActionBarVisible(boolean visible);
	void refreshActionBar();
	
	
}
