/*
 * Holds menu resource ids as int constants, each set once when the class is initialised.
 */
package unnamed;

/**
 * Menu resource ids.
 */
public final class ItemIds {
	public final static int activity_food_details;
	public final static int activity_select_food;
	public final static int activity_select_food_editing;
	public final static int edit_food;
	public final static int filter_foods;
	public final static int foods;
	public final static int show_category_grid;
	public final static int show_category_list;
	public final static int sort_foods;

	static {
		// These are assigned in a static block rather than at declaration. That makes them
		// non-constant expressions, so other classes read them at run time instead of inlining
		// them.
		activity_food_details = 2131755009;
		activity_select_food = 2131755010;
		activity_select_food_editing = 2131755011;
		edit_food = 2131755021;
		filter_foods = 2131755022;
		foods = 2131755023;
		show_category_grid = 2131755028;
		show_category_list = 2131755029;
		sort_foods = 2131755030;
	}
}
