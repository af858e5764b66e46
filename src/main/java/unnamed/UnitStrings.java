/*
 * Holds quantity string resource ids as int constants. Five are given inline at declaration; the
 * rest are blank finals assigned in the static block. That split decides which values other
 * classes copy in when they are compiled.
 */
package unnamed;

/**
 * Quantity string resource ids.
 */
public final class UnitStrings {
	/**
	 * This is a blank final set in the static block below. It is not a compile-time constant, so
	 * callers read it from this class at run time.
	 */
	public final static int days;
	public final static int hours;
	/**
	 * This is initialised with a literal, so it is a compile-time constant that referencing
	 * classes inline. Changing it means recompiling those classes too.
	 */
	public final static int hours_short = 2131296272;
	public final static int minutes;
	public final static int minutes_short = 2131296277;
	public final static int months;
	public final static int points = 2131296280;
	public final static int portion_bottles;
	public final static int portion_bottles_big;
	public final static int portion_bottles_small;
	public final static int portion_bunches;
	public final static int portion_glasses;
	public final static int portion_glasses_big;
	public final static int portion_glasses_small;
	public final static int portion_packages;
	public final static int portion_pieces;
	public final static int portion_pieces_big;
	public final static int portion_pieces_small;
	public final static int portion_pinches;
	public final static int portion_slices;
	public final static int portion_slices_big;
	public final static int portion_slices_small;
	public final static int portion_table_spoons;
	public final static int portion_tea_spoons;
	public final static int portion_tins;
	public final static int seconds;
	public final static int title_meal_of_x_foods;
	/**
	 * The cartridges pair is set inline, while the other value_in_ pairs are set in the static
	 * block. Yet the ids run consecutively from 2131296311 to 2131296320, each plain id followed
	 * by its _html id.
	 */
	public final static int value_in_cartridges = 2131296311;
	public final static int value_in_cartridges_html = 2131296312;
	public final static int value_in_drops;
	public final static int value_in_drops_html;
	public final static int value_in_packages;
	public final static int value_in_packages_html;
	public final static int value_in_pieces;
	public final static int value_in_pieces_html;
	public final static int value_in_tablets;
	public final static int value_in_tablets_html;
	public final static int weeks;
	public final static int years;

	static {
		// Each blank final above must be assigned exactly once here. The compiler rejects the
		// class if one is missed or assigned twice.
		days = 2131296268;
		hours = 2131296271;
		minutes = 2131296276;
		months = 2131296278;
		portion_bottles = 2131296281;
		portion_bottles_big = 2131296282;
		portion_bottles_small = 2131296283;
		portion_bunches = 2131296284;
		portion_glasses = 2131296285;
		portion_glasses_big = 2131296286;
		portion_glasses_small = 2131296287;
		portion_packages = 2131296288;
		portion_pieces = 2131296289;
		portion_pieces_big = 2131296290;
		portion_pieces_small = 2131296291;
		portion_pinches = 2131296292;
		portion_slices = 2131296293;
		portion_slices_big = 2131296294;
		portion_slices_small = 2131296295;
		portion_table_spoons = 2131296296;
		portion_tea_spoons = 2131296297;
		portion_tins = 2131296298;
		seconds = 2131296302;
		title_meal_of_x_foods = 2131296304;
		// As with the cartridges pair, each _html id is exactly one above its plain id, for
		// example 2131296313 and 2131296314.
		value_in_drops = 2131296313;
		value_in_drops_html = 2131296314;
		value_in_packages = 2131296315;
		value_in_packages_html = 2131296316;
		value_in_pieces = 2131296317;
		value_in_pieces_html = 2131296318;
		value_in_tablets = 2131296319;
		value_in_tablets_html = 2131296320;
		weeks = 2131296321;
		years = 2131296322;
	}
}
