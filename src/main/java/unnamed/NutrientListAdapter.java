/*
 * Builds an expandable list of nutrient rows for one food item and draws them through Android's
 * expandable list adapter contract. rebuildRows reads the food's values and turns each one into a
 * NutrientItem through createRow, which calls newRow and then computeRow. It nests some rows as
 * children of group rows and always appends the data-origin row last. The group and child view
 * methods inflate a row layout or reuse one, then pass it to bindRowViews. bindRowViews skips
 * views that are unchanged by comparing tags stored on the view, and posts a PercentBarUpdater to
 * size the percentage bar later. updateData2 and updateAmount replace the food and rebuild, so the
 * rows follow the current food field.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.WeightUnit;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for displaying a detailed nutritional data about food item.
 */
public class NutrientListAdapter extends BaseExpandableListAdapter {
	/**
	 * Used for resources, theme attributes, row creation and typeface lookups for the whole life
	 * of the adapter.
	 */
	protected final Context context;
	protected final LayoutInflater inflater;

	/**
	 * The glycemic thresholds are passed unchanged to the level formatter and to both theme color
	 * resolvers for the glycemic index and load rows.
	 */
	protected final int glycemicBase;
	protected final int glycemicStep;
	protected final int glycemicLimit;
	/**
	 * Only the value 1 selects the padded layout variants in getGroupView and getChildView; any
	 * other value uses the plain layouts.
	 */
	protected final int compactPadding;
	/**
	 * Resolved from the theme's textColorSecondary attribute; used for rows with a positive value
	 * that carry no level color.
	 */
	protected final int primaryTextColor;
	/**
	 * Resolved from textColorTertiary; used for rows whose value is below 0.000001, so zero and
	 * negative amounts are drawn with it.
	 */
	protected final int secondaryTextColor;
	/**
	 * Passed to FoodItem.getDataOrigins each time the origin row is built.
	 */
	protected final DiaryUriProvider originLookup;
	protected final UnitPreferences unitSettings;

	/**
	 * Replaced by updateData2 and updateAmount, each of which rebuilds the rows from the new
	 * value.
	 */
	protected FoodItem food;
	/**
	 * Stays null until rebuildRows runs; getGroupCount and the other row readers dereference it
	 * directly.
	 */
	protected List<NutrientItem> rows;
	/**
	 * In rebuildRows this flag only adds one slot to the initial list capacity; whether glycemic
	 * rows appear depends on the food's own values.
	 */
	protected boolean extraRowEnabled;

	/**
	 * Creates instance of <code>NutrientListAdapter</code>.
	 */
	public NutrientListAdapter(
			Context context,
			FoodItem item,
			boolean isGlycemicEnabled,
			int glycemicBase,
			int glycemicStep,
			int glycemicLimit,
			int paddingLevel,
			UnitPreferences unitSettings,
			DiaryUriProvider uriProvider) {
		// Passes initValues as true so the rows are built at once.
		this(context, item, isGlycemicEnabled, glycemicBase, glycemicStep, glycemicLimit,
				paddingLevel, unitSettings, uriProvider, true);
	}

	/**
	 * Creates instance of <code>NutrientListAdapter</code>, used to allow
	 * pre-initialize values before populating rows.
	 *
	 * @see #rebuildRows()
	 */
	protected NutrientListAdapter(
			Context context,
			FoodItem item,
			boolean isGlycemicEnabled,
			int glycemicBase,
			int glycemicStep,
			int glycemicLimit,
			int paddingLevel,
			UnitPreferences unitSettings,
			DiaryUriProvider uriProvider,
			boolean initValues) {
		// Setup common variables
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.originLookup = uriProvider;
		this.unitSettings = unitSettings;
		this.food = item;
		this.extraRowEnabled = isGlycemicEnabled;
		this.glycemicBase = glycemicBase;
		this.glycemicStep = glycemicStep;
		this.glycemicLimit = glycemicLimit;
		this.compactPadding = paddingLevel;
		// Get default color
		final TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorSecondary, android.R.attr.textColorTertiary});
		// Index 0 of the TypedArray holds textColorSecondary and index 1 holds textColorTertiary;
		// black is the fallback when the theme gives no resource id.
		this.primaryTextColor = context.getResources().getColor(a.getResourceId(0, android.R.color.black));
		this.secondaryTextColor = context.getResources().getColor(a.getResourceId(1, android.R.color.black));
		// The TypedArray must be recycled once it has been read, as the Android API requires. When
		// initValues is false, rows stays null, so a subclass must call rebuildRows itself before
		// the adapter is used.
		a.recycle();
		// Setup value & rows
		if (initValues) rebuildRows();
	}

	/**
	 * Get current carbohydrate unit setting.
	 *
	 * @return the current carbohydrate unit setting
	 */
	public CarbohydratesUnit getCarbohydratesUnit() {
		return this.unitSettings.getCarbohydratesUnit();
	}

	/**
	 * Can be override to use own <code>NutrientItem</code>.
	 */
	protected NutrientItem newRow(NutrientType type) {
		// createRow calls this for every row in rebuildRows, so each row takes the carbohydrate
		// unit in effect when it is created.
		return new NutrientItem(this.context, type, this.unitSettings.getCarbohydratesUnit());
	}

	/**
	 * Populate the <code>NutrientItem</code> with the value of its nutrient type.
	 *
	 * Can be override to change text formatting or append additional information.
	 *
	 * @param item The <code>NutrientItem</code> to populate value.
	 * @param formatter The formatter to format value.
	 * @param food The food.
	 * @param amount The amount.
	 */
	protected NutrientItem computeRow(NutrientItem item, UnitFormatter formatter, FoodItem food, double amount) {
		// Chooses for each nutrient type how the value text is produced. For most types it also
		// sets minValue, and bindRowViews draws a percentage bar only when minValue is 0 or more.
		// Types without a case of their own fall to the default branch, which only formats the
		// value.
		switch (item.nutrientType) {
		case TOTAL_WEIGHT:
			// Weight picks its display unit automatically rather than using a fixed unit.
			return item.setValue(amount, formatter.formatNutrientWeight(amount, WeightUnit.AUTOMATIC));
		case ENERGY:
			// Energy is truncated to int before formatting, so 152.9 shows as 152.
			return item.setValue(amount, formatter.formatEnergyValue((int) amount));
		case CARBOHYDRATES:
			return item.formatValue(amount, formatter, food).setMinValue(food.getCarbohydratesPerGram());
		case STARCH:
		case SUGAR:
		case OTHER_CARBOHYDRATES:
			// Sub-carbohydrate rows store their share of the total carbohydrates; for example, 12
			// g sugar out of 40 g gives 0.3. Under Java double division, a total of zero makes the
			// quotient infinite or NaN.
			return item.formatValue(amount, formatter, food).setMinValue(amount / food.getCarbohydrates());
		// The amount argument is ignored here. The value is the food's carbohydrate grams
		// converted into the current unit, while the text shows the grams.
		case CARBOHYDRATE_UNITS: {
			double weightGrams = food.getCarbohydrates();
			return item.setValue(
					UnitConversions.gramsToCarbohydrateUnits(
							weightGrams, this.unitSettings.getCarbohydratesUnit(),
							formatter.getUnitSystem()),
					formatter.formatNutrient(weightGrams));
		}
		// Works out how much food holds one unit. The carbohydrates in a converted amount of 100
		// are turned into units, and 100 is divided by that count; for example, 4 units per 100
		// gives 25. Results below 0.000001 show a single dash instead of an amount.
		case ONE_CARBOHYDRATE_UNIT_IN: {
			// Amount of food that contains one carbohydrate unit
			double weightGrams = 100d / UnitConversions.gramsToCarbohydrateUnits(
					food.getCarbohydrates() * food.convertAmount(100d),
					this.unitSettings.getCarbohydratesUnit(),
					formatter.getUnitSystem());
			return item.setValue(
					weightGrams,
					(weightGrams < 0.000001f)
							? "\u2013" /* Show single 'dash' for non-existed value */
							: context.getResources().getString(ResourceIds.amount_of_food,
									formatter.formatNutrientAuto(food.isFluid(), weightGrams)));
		}
		case FAT:
			return item.formatValue(amount, formatter, food).setMinValue(food.getServingWeight());
		case SATURATED_FATTY_ACIDS:
		case MONO_UNSATURATED_FATTY_ACIDS:
		case POLY_UNSATURATED_FATTY_ACIDS:
			// Fatty acid rows store their share of the total fat, in the same way as the
			// carbohydrate sub-rows.
			return item.formatValue(amount, formatter, food).setMinValue(amount / food.getFat());
		case PROTEIN:
			return item.formatValue(amount, formatter, food).setMinValue(food.getProteinPerGram());
		case FIBER:
			return item.formatValue(amount, formatter, food).setMinValue(food.getDensity());
		case WATER:
			return item.formatValueWithSign(amount, formatter, food, true).setMinValue(food.getMeasureScore());
		case ALCOHOL:
			return item.formatValue(amount, formatter, food).setMinValue(food.getAlcoholPerGram());
		case GLYCEMIC_INDEX: // Glycemic Index
			// The text and the level color both come from the same base, step and limit
			// thresholds, applied to the value truncated to int.
			return item.setValue(amount, formatter.formatLevel((int) amount, this.glycemicBase, this.glycemicStep, this.glycemicLimit))
					.setLevel(UnitFormatter.resolveThemeColor(this.context, (int) amount, this.glycemicBase, this.glycemicStep, this.glycemicLimit));
		case GLYCEMIC_LOAD: // Glycemic Load
			// A negative glycemic load shows "?"; otherwise the integer part is shown, and its
			// color comes from the alternate resolver.
			return item.setValue(amount, (amount < 0d ? "?" : Integer.toString((int) amount)))
					.setLevel(UnitFormatter.resolveThemeColorAlt(this.context, (int) amount, this.glycemicBase, this.glycemicStep, this.glycemicLimit));
		case ENERGY_FROM_CARBOHYDRATES:
			// Energy-source rows store their fraction of total energy; for example, 200 out of 500
			// gives 0.4.
			return item.setValue(amount, formatter.formatEnergyValue((int) amount))
					.setMinValue(amount / food.getEnergy());
		case ENERGY_FROM_FAT:
			return item.setValue(amount, formatter.formatEnergyValue((int) amount))
					.setMinValue(amount / food.getEnergy());
		case ENERGY_FROM_PROTEIN:
			return item.setValue(amount, formatter.formatEnergyValue((int) amount))
					.setMinValue(amount / food.getEnergy());
		case ENERGY_FROM_ALCOHOL:
			return item.setValue(amount, formatter.formatEnergyValue((int) amount))
					.setMinValue(amount / food.getEnergy());
		case ENERGY_DENSITY:
			return item.setValue(amount, formatter.formatEnergyAsVolume(amount));
		default:
			// Minerals, vitamins, cholesterol, the group totals and beta carotene rows have no
			// case of their own and land here.
			return item.formatValue(amount, formatter, food);
		}
	}

	/**
	 * rebuildRows turns every type and amount into a finished row through this method, so
	 * overriding newRow or computeRow changes every row built.
	 */
	protected NutrientItem createRow(NutrientType type, UnitFormatter formatter, FoodItem food, double amount) {
		return this.computeRow(this.newRow(type), formatter, food, amount);
	}

	protected NutrientItem buildOriginRow(final FoodItem food) {
		String newline;
		final Set<FoodDataOrigin> origins = food.getDataOrigins(this.context, this.originLookup);
		final StringBuilder s = new StringBuilder(192);
		// A null origin set is handled apart from an empty one: synced foods show the
		// custom-origin string, and other foods get a placeholder plus an error log entry.
		if (origins == null) {
			if (food.isSynced()) {
				s.append(this.context.getString(ResourceIds.food_origin_custom));
			} else {
				s.append("<Origin not found!>");
				Log.e("NutrientsAdapter", "updateData() Data origin not found " +  this.food.toString());
			}
		} else {
			// Despite its name, newline holds the localized version label, fetched once before the
			// loop.
			newline = this.context.getString(ResourceIds.version);
			for (final FoodDataOrigin origin : origins) {
				// Null entries are skipped, and ", " is written only when the builder already
				// holds text; origins A, null and B with no details produce "A, B".
				if (origin == null) continue;
				if (s.length() > 0) s.append(", ");
				s.append(origin.getName());
				if (origin.getVersion() != null || origin.getUrl() != null || origin.getCopyright() != null) {
					s.append(" (");
					boolean hasValue = false;
					if (origin.getVersion() != null) {
						// Output version str & value
						s.append(newline).append(' ').append(origin.getVersion());
						hasValue = true;
					}
					if (origin.getUrl() != null) {
						if (hasValue) s.append(", ");
						s.append(origin.getUrl());
						hasValue = true;
					}
					// Output copyright (if available)
					if (origin.getCopyright() != null) {
						if (hasValue) s.append(", ");
						s.append(origin.getCopyright());
					}
					s.append(')');
				}
			}
			// Reached when the set was non-null but produced no text, such as an empty set or one
			// holding only nulls. Only synced foods then get the custom string; for other foods
			// the row stays empty.
			if (s.length() == 0 && food.isSynced()) {
				// Empty data origin list
				s.append(this.context.getString(ResourceIds.custom));
			}
		}

		return this.newRow(NutrientType.DATA_ORIGIN).setText(Html.fromHtml(s.toString()));
	}

	/**
	 * Rebuild the list rows.
	 */
	protected void rebuildRows() {
		// Each call assigns a newly allocated list to rows, so rows from an earlier build are not
		// changed in place. Group order is: optional total weight, energy, carbohydrates, fat,
		// protein, fiber, water, alcohol, optional glycemic index and load, cholesterol, macro
		// minerals, trace minerals, vitamins, two beta carotene rows, and the data origin.
		final FoodItem food = this.food;
		// Holds the carbohydrate grams, which drive the unit-row threshold and the
		// other-carbohydrates remainder.
		final double amount = food.getCarbohydrates();
		final boolean glycemicExtraRow = this.extraRowEnabled;
		// The total weight row appears only for foods that are not amount based.
		final boolean showTotalRow = (!food.isAmountBased());
		// Unit rows need a carbohydrate unit other than weight and more than 0.75 of
		// carbohydrates. oneUnitRow also needs an amount-based food, so it can be true only when
		// unitRow is.
		final boolean unitRow = (this.unitSettings.getCarbohydratesUnit() != CarbohydratesUnit.WEIGHT && amount > 0.75d);
		final boolean oneUnitRow = (unitRow && this.food.isAmountBased());
		// The initial capacity is only a sizing hint; the ArrayList grows if more rows are added.
		final List<NutrientItem> list = this.rows = new ArrayList<NutrientItem>(18 + (showTotalRow ? 1 : 0) + (glycemicExtraRow ? 1 : 0) + (unitRow ? 1 : 0) + (oneUnitRow ? 1 : 0));
		// One formatter, set to the nutrients unit system, serves every row of this build.
		final UnitFormatter formatter = new UnitFormatter(this.context, EnumSet.of(FormatFlag.USE_NUTRIENTS_UNIT_SYSTEM), this.unitSettings);
		NutrientItem nutrients[];
		int count;

		if (showTotalRow) list.add(createRow(NutrientType.TOTAL_WEIGHT, formatter, food, food.getAmount()));
		// Container: Energy
		nutrients = new NutrientItem[] {
				createRow(NutrientType.ENERGY_FROM_CARBOHYDRATES, formatter, food, food.getEnergyFromCarbohydrates()),
				createRow(NutrientType.ENERGY_FROM_FAT, formatter, food, food.getEnergyFromFat()),
				createRow(NutrientType.ENERGY_FROM_PROTEIN, formatter, food, food.getEnergyFromProtein()),
				createRow(NutrientType.ENERGY_FROM_ALCOHOL, formatter, food, food.getEnergyFromAlcohol()),
				createRow(NutrientType.ENERGY_DENSITY, formatter, food, food.getEnergyDensity())
		};
		list.add(createRow(NutrientType.ENERGY, formatter, food, food.getEnergy()).setChildren(nutrients));
		// Container: Carbohydrates
		final float sugar = food.getVitaminDContent();
		final float starch = food.getStarch();
		// The array length matches the optional rows exactly: because oneUnitRow implies unitRow,
		// index 4 is written only when index 3 is too.
		nutrients = new NutrientItem[3 + (unitRow ? 1 : 0) + (oneUnitRow ? 1 : 0)];
		nutrients[0] = createRow(NutrientType.SUGAR, formatter, food, sugar);
		nutrients[1] = createRow(NutrientType.STARCH, formatter, food, starch);
		// The remainder after sugar and starch; for example, a total of 40 with 12 sugar and 10
		// starch gives 18.
		nutrients[2] = createRow(NutrientType.OTHER_CARBOHYDRATES, formatter, food, amount - sugar - starch);
		// These two rows pass -1, because computeRow derives their values from the food directly.
		if (unitRow) nutrients[3] = createRow(NutrientType.CARBOHYDRATE_UNITS, formatter, food, -1d);
		if (oneUnitRow) nutrients[4] = createRow(NutrientType.ONE_CARBOHYDRATE_UNIT_IN, formatter, food, -1d);
		// setChildren attaches the sub-rows, which getChildrenCount, getChild and getChildRow read
		// back from the group row.
		list.add(createRow(NutrientType.CARBOHYDRATES, formatter, food, food.getCarbohydrates()).setChildren(nutrients));
		nutrients = new NutrientItem[] {
				createRow(NutrientType.SATURATED_FATTY_ACIDS, formatter, food, food.getSaturatedFat()),
				createRow(NutrientType.MONO_UNSATURATED_FATTY_ACIDS, formatter, food, food.getFatMonoUnsaturated()),
				createRow(NutrientType.POLY_UNSATURATED_FATTY_ACIDS, formatter, food, food.getFatPolyUnsaturated())
		};
		list.add(createRow(NutrientType.FAT, formatter, food, food.getFat()).setChildren(nutrients));
		list.add(createRow(NutrientType.PROTEIN, formatter, food, food.getProtein()));
		list.add(createRow(NutrientType.FIBER, formatter, food, food.getFiber()));
		list.add(createRow(NutrientType.WATER, formatter, food, food.getWater()));
		list.add(createRow(NutrientType.ALCOHOL, formatter, food, food.getVitaminCContent()));

		// Extra: Glycemic
		if ((count = food.getGlycemicIndex()) != -1) list.add(createRow(NutrientType.GLYCEMIC_INDEX, formatter, food, count));
		// Like the glycemic index row, the load row is added only when its getter returns
		// something other than -1; count holds each getter's result in turn.
		if ((count = food.getGlycemicLoad()) != -1) list.add(createRow(NutrientType.GLYCEMIC_LOAD, formatter, food, count));
		// Container: MACRO MINERALS
		list.add(createRow(NutrientType.CHOLESTEROL, formatter, food, food.getCholesterolGrams()));
		nutrients = new NutrientItem[] {
				createRow(NutrientType.SODIUM, formatter, food, food.getSodiumGrams()),
				createRow(NutrientType.POTASSIUM, formatter, food, food.getPotassiumGrams()),
				createRow(NutrientType.CHLORIDE, formatter, food, food.getChlorideGrams()),
				createRow(NutrientType.CALCIUM, formatter, food, food.getCalciumGrams()),
				createRow(NutrientType.MAGNESIUM, formatter, food, food.getMagnesiumGrams()),
				createRow(NutrientType.PHOSPHORUS, formatter, food, food.getPhosphorusGrams())
		};
		// Group totals come from the food's own total getters, not from summing the child rows
		// built here.
		list.add(createRow(NutrientType.MACRO_MINERALS, formatter, food, food.getTotalMacroMinerals()).setChildren(nutrients));
		nutrients = new NutrientItem[] {
				createRow(NutrientType.IRON, formatter, food, food.getIronGrams()),
				createRow(NutrientType.ZINC, formatter, food, food.getZincGrams()),
				createRow(NutrientType.IODINE, formatter, food, food.getIodineGrams())
		};
		list.add(createRow(NutrientType.TRACE_MINERALS, formatter, food, food.getTotalTraceMinerals()).setChildren(nutrients));
		// Container: VITAMINS
		nutrients = new NutrientItem[] {
				createRow(NutrientType.VITAMIN_A, formatter, food, food.getVitaminAGrams()),
				createRow(NutrientType.VITAMIN_A1, formatter, food, food.getVitaminA1Grams()),
				createRow(NutrientType.VITAMIN_B1, formatter, food, food.getVitaminB1Grams()),
				createRow(NutrientType.VITAMIN_B2, formatter, food, food.getVitaminB2Grams()),
				createRow(NutrientType.VITAMIN_B3, formatter, food, food.getNiacinGrams()),
				createRow(NutrientType.VITAMIN_B5, formatter, food, food.getVitaminB5Grams()),
				createRow(NutrientType.VITAMIN_B6, formatter, food, food.getVitaminB6Grams()),
				createRow(NutrientType.VITAMIN_B9, formatter, food, food.getFolateGrams()),
				createRow(NutrientType.VITAMIN_B12, formatter, food, food.getVitaminB12Grams()),
				createRow(NutrientType.VITAMIN_C, formatter, food, food.getVitaminCGrams()),
				createRow(NutrientType.VITAMIN_D, formatter, food, food.getVitaminDGrams()),
				createRow(NutrientType.VITAMIN_E, formatter, food, food.getVitaminEGrams())
		};
		list.add(createRow(NutrientType.VITAMINS, formatter, food, food.getTotalVitamins()).setChildren(nutrients));
		// Additional
		list.add(createRow(NutrientType.BETA_CAROTENE, formatter, food, food.getBetaCaroteneGrams()));
		list.add(createRow(NutrientType.BETA_CAROTENE_EQUIVALENTS, formatter, food, food.getBetaCaroteneEquivalentsGrams()));
		// Append data origin to the end of the list
		list.add(this.buildOriginRow(food));
		// Runs after the origin row is added, so observers see the complete list; it also fires
		// during construction when rows are built there.
		this.notifyDataSetChanged();
	}

	/**
	 * The two types match the values used in getGroupView: 1 for normal rows and 2 for the
	 * data-origin row.
	 */
	@Override
	public int getGroupTypeCount() {
		return 2; // 2 types: data origin and normal item
	}

	@Override
	public int getGroupCount() {
		return this.rows.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.rows.get(groupPosition).getChildCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.rows.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads the children array directly, so a position outside it throws
		// ArrayIndexOutOfBoundsException.
		return this.rows.get(groupPosition).children[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which fits hasStableIds returning false, since rebuildRows can
		// change which row sits at each position.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports the same id, 0.
		return 0l;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A typed form of getGroup, used by getGroupView.
	 */
	public NutrientItem getRow(int index) {
		return this.rows.get(index);
	}

	/**
	 * A typed form of getChild, used by getChildView.
	 */
	public NutrientItem getChildRow(int groupPosition, int childPosition) {
		return this.rows.get(groupPosition).children[childPosition];
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final NutrientItem row = this.getRow(groupPosition);
		// These values match what bindRowViews stores in the view-type tag, so a recycled view can
		// be compared against them.
		final int type = (row.nutrientType == NutrientType.DATA_ORIGIN ? 2 : 1);

		// Re-use the view if possible
		if (convertView == null || convertView.getTag(ViewIds.tag_view_type) == null
				|| (Integer) convertView.getTag(ViewIds.tag_view_type) != type) {
			// A new view is inflated when there is nothing to recycle, when the recycled view has
			// no recorded type, or when its type differs. The type tag itself is written later by
			// bindRowViews, not here.
			ItemViewHolder2 vh;
			final boolean isPaddingEnabled = (this.compactPadding == 1);
			int layout;

			// Detect layout and padding style
			switch (type) {
			// The default label shares the normal case, so any other type value falls back to the
			// normal layout.
			default:
			case 1: // Normal item
				layout = (isPaddingEnabled ? LayoutIds.nutrient_list_item_padding : LayoutIds.nutrient_list_item);
				break;
			case 2: // Special item (data source)
				layout = (isPaddingEnabled ? LayoutIds.nutrient_list_data_origin_item_padding : LayoutIds.nutrient_list_data_origin_item);
				break;
			}

			convertView = this.inflater.inflate(layout, parent, false);
			vh = new ItemViewHolder2(convertView);
			// The holder goes into the view's plain tag, which is kept apart from the keyed tags
			// that bindRowViews uses.
			convertView.setTag(vh);
		}
		// Bind/rebind data to view
		this.bindRowViews(convertView, (ItemViewHolder2) convertView.getTag(), row);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final NutrientItem row = this.getChildRow(groupPosition, childPosition);
		// Unlike getGroupView, a recycled child view is reused without checking its type tag. The
		// child arrays built by rebuildRows never hold a data-origin row, so one layout serves all
		// children.
		ItemViewHolder2 vh;

		// Re-use the view if possible
		if (convertView == null) {
			// Inflate a new view if available view not found
			final int layout = (this.compactPadding == 1 ? LayoutIds.nutrient_list_child_item_padding : LayoutIds.nutrient_list_child_item);
			convertView = this.inflater.inflate(layout, parent, false);
			vh = new ItemViewHolder2(convertView);
			convertView.setTag(vh);
		} else {
			// Recycle existing views
			vh = (ItemViewHolder2) convertView.getTag();
		}
		// Bind/rebind data to view
		this.bindRowViews(convertView, vh, row);
		return convertView;
	}
	/**
	 * Sets value into real view of a list row.
	 *
	 * @param view The list row view, or item view. The view type is stored in
	 * the tag {@link ViewIds#tag_view_type} (1 = normal
	 * {@link NutrientItem} row, 2 = {@link NutrientType#DATA_ORIGIN} special row).
	 * This view have 2 more tag to store value and value type
	 * {@link ViewIds#tag_nutrient_data},
	 * {@link ViewIds#tag_nutrient_type}
	 * @param vh The view holder of the row view.
	 * @param row The row to bind.
	 * @return true if the nutrient views were bound
	 */
	protected boolean bindRowViews(final View view, ItemViewHolder2 vh, final NutrientItem row) {
		final Context context = this.context;
		boolean rebindView;

		// The origin row fills only the summary text. Clearing the nutrient tags stops a later
		// normal row bound to this view from matching the skip check and keeping stale content.
		if (row.nutrientType == NutrientType.DATA_ORIGIN) {
			// Set content value directly -- two-line: main text and extra multi-line text
			vh.summary.setText(row.text);
			vh.summary.setTypeface(TypefaceCache.getTypeface(context, 2));
			// Record current view type & un-bind old data
			view.setTag(ViewIds.tag_view_type, 2);
			view.setTag(ViewIds.tag_nutrient_type, null);
			view.setTag(ViewIds.tag_nutrient_data, null);
			rebindView = false;
		} else {
			final Object tagViewType = view.getTag(ViewIds.tag_view_type);
			final Object tagType = view.getTag(ViewIds.tag_nutrient_type);
			final Object tagData = view.getTag(ViewIds.tag_nutrient_data);
			// Returns early when this view was last bound as a normal row with the same nutrient
			// type and an equal value. The stored value must be a Float to match, and any other
			// tag state forces a full bind.
			if (tagViewType instanceof Integer && tagData instanceof Float
					&& (Integer) tagViewType == 1
					&& row.nutrientType.equals(tagType)
					&& tagData.equals(row.value)) {
				// Skip update view, because current view & data is already bind right value & style
				return false;
			}
			// Get nutrition styles
			final boolean isPackagedItem;
			final TypedArray a;
			final int barColor;

			// Mirrors isNutritional and picks the title and detail typefaces below.
			isPackagedItem = row.nutrientType.isNutritional();
			// A minValue below 0 means no bar, so the color lookup is skipped. Otherwise the color
			// is read from the nutrient type's theme attribute, with dark gray as the fallback,
			// and its alpha is halved for nutritional types.
			if (row.minValue >= 0) {
				a = this.context.obtainStyledAttributes(new int[] { row.nutrientType.getBackgroundColor(context) });
				barColor = a.getColor(0, 0xff444444/* Dark gray color */);
				a.recycle();
				// Fade with alpha for nutritional types
				vh.percentageBackground.setBackgroundColor(row.nutrientType.isNutritional() ? BaseUtils.scaleColorAlpha(barColor, .5f) : barColor);
			}

			// Title text
			vh.setTitle(row.label + ":");
			// Set value
			vh.detail.setText(row.text);
			// A level other than -1, set by computeRow for glycemic rows, takes priority.
			// Otherwise values under 0.000001 use secondaryTextColor and all others use
			// primaryTextColor.
			vh.detail.setTextColor(row.level != -1 ? row.level : (row.value < 0.000001f ? this.secondaryTextColor : this.primaryTextColor));
			vh.title.setTypeface(TypefaceCache.getTypeface(context, isPackagedItem ? 3 : 2));
			vh.detail.setTypeface(TypefaceCache.getTypeface(context, isPackagedItem ? 2 : 0));
			// Hide percentage bar -- Show percentage bar after post
			vh.percentageBackground.setVisibility(View.GONE);
			// Both bar views are hidden first so that a recycled view never shows an old bar;
			// showing them is left to the posted updater.
			vh.percentageText.setVisibility(View.GONE);

			rebindView = true;

			// Post runnable to size the percentage bar once the view has a width
			if (row.minValue >= 0) {
				// Each bind creates a new percent formatter and hands it to the updater along with
				// the adapter, view, holder, row and context. view.post queues the updater to run
				// later on the UI thread.
				final NumberFormat nf = NumberFormat.getPercentInstance();
				view.post(new PercentBarUpdater(this, view, vh, row, context, nf));
			}
			// Save current view data to reuse
			view.setTag(ViewIds.tag_view_type, 1);
			view.setTag(ViewIds.tag_nutrient_type, row.nutrientType);
			view.setTag(ViewIds.tag_nutrient_data, row.value);
		}
		return rebindView;
	}

	/**
	 * Rebuilds only when the food changes under equals, or when food was null and item is not.
	 * Passing an equal item, or null while food is already null, does nothing.
	 */
	public void updateData2(FoodItem item, Object updateData) {
		if ((this.food != null && !this.food.equals(item)) || (this.food == null && item != null)) {
			this.food = item;
			this.rebuildRows();
		}
	}

	/**
	 * Needs a non-null food. The result of withAmount replaces it, and every row is rebuilt even
	 * if the amount is unchanged.
	 */
	public void updateAmount(final double amount, final Object updateData) {
		this.food = this.food.withAmount(amount);
		this.rebuildRows();
	}
}
