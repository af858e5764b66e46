package com.bralatia.base.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.bralatia.base.units.CarbohydratesUnit;

import java.util.EnumSet;

import unnamed.AttributeIds;
import unnamed.EnumParcelableCreator;
import unnamed.ResourceIds;
import unnamed.UnitPreferences;

/**
 * Possible types of nutritional information expressed in this application.
 */
public enum NutrientType implements Parcelable {
	/* general information */

	/** The total weight of this nutrient or food. */
	TOTAL_WEIGHT,
	/** The energy of this nutrient or food. */
	ENERGY,
	/** The energy from carbohydrates. */
	ENERGY_FROM_CARBOHYDRATES,
	/** The energy from fat. */
	ENERGY_FROM_FAT,
	/** The energy from protein. */
	ENERGY_FROM_PROTEIN,
	/** Energy from alcohol. */
	ENERGY_FROM_ALCOHOL,
	/** Energy density. */
	ENERGY_DENSITY,
	/** Weight Watchers Points in food. */
	WW_POINTS,

	/* carbohydrates */

	/** The amount of carbohydrates in this nutrient or food. */
	CARBOHYDRATES,
	/** The pure sugar content in this nutrient or food. */
	SUGAR,
	/** The starch content in this nutrient or food. */
	STARCH,
	/** The amount of other carbohydrates besides sugar and starch. */
	OTHER_CARBOHYDRATES,
	/** The amount of carbohydrate units in this nutrient or food. */
	CARBOHYDRATE_UNITS,
	/** Get the amount of the current food that makes up one carbohydrates unit. */
	ONE_CARBOHYDRATE_UNIT_IN,

	/* fat, fatty acids */

	/** The amount of fat in this nutrient or food. */
	FAT,
	/**
	 * The amount of saturated fatty acids in this nutrient or food.
	 * Should be less than FAT.
	 */
	SATURATED_FATTY_ACIDS,
	/**
	 * The amount of mono-unsaturated fatty acids in this nutrient or food.
	 * Should be less than FAT.
	 */
	MONO_UNSATURATED_FATTY_ACIDS,
	/**
	 * The amount of poly-unsaturated fatty acids in this nutrient or food.
	 * Should be less than FAT.
	 */
	POLY_UNSATURATED_FATTY_ACIDS,

	/* other macronutrients */

	/** The amount of protein in this nutrient or food. */ 
	PROTEIN,
	/** The amount of fiber in this nutrient or food. */
	FIBER,
	/** The amount of water in this nutrient or food. */
	WATER,
	/** The amount of alcohol in this nutrient or food. */
	ALCOHOL,
	GLYCEMIC_INDEX,
	GLYCEMIC_LOAD,
	/** The amount of cholesterol in this nutrient or food. */
	CHOLESTEROL,

	/* macro minerals */

	MACRO_MINERALS,
	/** The amount of sodium (salt) in this nutrient or food. */
	SODIUM,
	/** The amount of potassium in this nutrient or food. */
	POTASSIUM,
	/** The amount of chloride in this nutrient or food. */
	CHLORIDE,
	CALCIUM,
	MAGNESIUM,
	/** The amount of phosphorus in this nutrient or food. */
	PHOSPHORUS,

	/* trace minerals */

	TRACE_MINERALS, IRON, ZINC, IODINE,

	/* vitamins */

	BETA_CAROTENE, BETA_CAROTENE_EQUIVALENTS,

	VITAMINS,
	VITAMIN_A,
	VITAMIN_A1,
	VITAMIN_B1,
	VITAMIN_B2,
	VITAMIN_B3,
	VITAMIN_B5,
	VITAMIN_B6,
	VITAMIN_B9,
	VITAMIN_B12,
	VITAMIN_C,
	VITAMIN_D,
	VITAMIN_E,

	/* food label */

	DATA_ORIGIN, NAME, SYNONYMS, SPECIFIC_GRAVITY, IS_FLUID, IS_BRAND,
	CATEGORY_1, CATEGORY_2, CATEGORY_3, CATEGORY_4, CATEGORY_CONTROLS,
	DEFAULT_PORTION_1, DEFAULT_PORTION_2, DEFAULT_PORTION_3, DEFAULT_PORTION_4, DEFAULT_PORTION_5, DEFAULT_PORTION_6, DEFAULT_PORTION_CONTROLS, FOOD_CONTROL,

	TITLE_NAME, TITLE_CATEGORY, TITLE_NUTRIENTS_IN_100_GRAMS, TITLE_MACRO_MINERALS, TITLE_TRACE_MINERALS, TITLE_VITAMINS, TITLE_OTHERS, TITLE_DEFAULT_PORTION,
	;

	public static final EnumSet<NutrientType> caloricEnergyTypes = EnumSet.range(ENERGY_FROM_CARBOHYDRATES, ENERGY_DENSITY);
	public static final EnumSet<NutrientType> macroMinerals = EnumSet.range(SODIUM, PHOSPHORUS);
	public static final EnumSet<NutrientType> traceMinerals = EnumSet.range(IRON, IODINE);
	public static final EnumSet<NutrientType> vitaminTypes = EnumSet.range(VITAMIN_A, VITAMIN_E);
	public static final EnumSet<NutrientType> fattyAcids = EnumSet.range(SATURATED_FATTY_ACIDS, POLY_UNSATURATED_FATTY_ACIDS);
	public static final EnumSet<NutrientType> carbohydrateTypes = EnumSet.range(SUGAR, ONE_CARBOHYDRATE_UNIT_IN);
	public static final EnumSet<NutrientType> categoryTypes = EnumSet.range(CATEGORY_1, CATEGORY_4);
	public static final EnumSet<NutrientType> titleTypes = EnumSet.range(TITLE_NAME, TITLE_DEFAULT_PORTION);
	public static final EnumSet<NutrientType> defaultPortionTypes = EnumSet.range(DEFAULT_PORTION_1, DEFAULT_PORTION_6);

	/**
	 * Returns true if this nutrient type is a fatty acid, a carbohydrate subtype or an energy breakdown value.
	 */
	public boolean isCaloric() {
		return fattyAcids.contains(this) || carbohydrateTypes.contains(this) || caloricEnergyTypes.contains(this);
	}

	/**
	 * Returns true if this nutrient type is a fatty acid, a carbohydrate subtype, an energy breakdown value,
	 * a mineral or a vitamin.
	 */
	public boolean isNutritional() {
		return fattyAcids.contains(this) || carbohydrateTypes.contains(this)
		|| caloricEnergyTypes.contains(this) || macroMinerals.contains(this) || traceMinerals.contains(this) || vitaminTypes.contains(this);
	}

	public CharSequence getDescription(Resources res) {
		Spanned out = null;
		switch (this) {
			case CHLORIDE:
				out = Html.fromHtml(res.getString(ResourceIds.chloride_description)); break;
			case IODINE:
				out = Html.fromHtml(res.getString(ResourceIds.iodine_description)); break;
			case IRON:
				out = Html.fromHtml(res.getString(ResourceIds.iron_description)); break;
			case MAGNESIUM:
				out = Html.fromHtml(res.getString(ResourceIds.magnesium_description)); break;
			case POTASSIUM:
				out = Html.fromHtml(res.getString(ResourceIds.potassium_description)); break;
			case PHOSPHORUS:
				out = Html.fromHtml(res.getString(ResourceIds.phosphorus_description)); break;
			case CALCIUM:
				out = Html.fromHtml(res.getString(ResourceIds.calcium_description)); break;
			case SODIUM:
				out = Html.fromHtml(res.getString(ResourceIds.sodium_description)); break;
			case ZINC:
				out = Html.fromHtml(res.getString(ResourceIds.zinc_description)); break;
			case WATER:
				out = Html.fromHtml(res.getString(ResourceIds.water_description)); break;
			case MONO_UNSATURATED_FATTY_ACIDS:
				out = Html.fromHtml(res.getString(ResourceIds.fat_mono_unsaturated_description)); break;
			case POLY_UNSATURATED_FATTY_ACIDS:
				out = Html.fromHtml(res.getString(ResourceIds.fat_poly_unsaturated_description)); break;
			case SATURATED_FATTY_ACIDS:
				out = Html.fromHtml(res.getString(ResourceIds.fat_saturated_description)); break;
			case ENERGY:
			default:
				break;
		}
		return out;
	}

	/**
	 * Returns the translated label for displaying the corresponding nutrient or food information.
	 *
	 * @param context The context, containing the current locale and the resources.
	 * @param preferredCarbohydratesUnit The carbohydrates unit to use, or null for the one from the preferences.
	 * @return The nutrient or food composition title, ready to be displayed.
	 */
	public CharSequence getLabel(Context context, CarbohydratesUnit preferredCarbohydratesUnit) {
		CharSequence out = null;
		final Resources res = context.getResources();
		switch (this) {
			case TOTAL_WEIGHT: out = res.getString(ResourceIds.total_weight); break;
			case ENERGY: out = res.getString(ResourceIds.energy); break;
			case ENERGY_FROM_CARBOHYDRATES: out = res.getString(ResourceIds.energy_from_carbohydrates); break;
			case ENERGY_FROM_FAT: out = res.getString(ResourceIds.energy_from_fat); break;
			case ENERGY_FROM_PROTEIN: out = res.getString(ResourceIds.energy_from_protein); break;
			case ENERGY_FROM_ALCOHOL: out = res.getString(ResourceIds.energy_from_alcohol); break;
			case ENERGY_DENSITY: out = res.getString(ResourceIds.energy_density); break;
			case WW_POINTS: out = res.getString(ResourceIds.ww_points); break;

			case CARBOHYDRATES: out = res.getString(ResourceIds.carbohydrates); break;
			case SUGAR: out = res.getString(ResourceIds.sugar); break;
			case STARCH: out = res.getString(ResourceIds.starch); break;
			case OTHER_CARBOHYDRATES: out = res.getString(ResourceIds.other); break;
			case CARBOHYDRATE_UNITS: out = (preferredCarbohydratesUnit == null? new UnitPreferences(context).getCarbohydratesUnit() : preferredCarbohydratesUnit).getLabel(context); break;
			case ONE_CARBOHYDRATE_UNIT_IN: {
				final CarbohydratesUnit unit = preferredCarbohydratesUnit == null? new UnitPreferences(context).getCarbohydratesUnit() : preferredCarbohydratesUnit;
				out = unit.getExampleText(res);
			}; break;

			case FAT: out = res.getString(ResourceIds.fat); break;
			case SATURATED_FATTY_ACIDS: out = res.getString(ResourceIds.fat_saturated); break;
			case MONO_UNSATURATED_FATTY_ACIDS: out = res.getString(ResourceIds.fat_mono_unsaturated); break;
			case POLY_UNSATURATED_FATTY_ACIDS: out = res.getString(ResourceIds.fat_poly_unsaturated); break;

			case CHOLESTEROL: out = res.getString(ResourceIds.cholesterol); break;

			case PROTEIN: out = res.getString(ResourceIds.protein); break;
			case FIBER: out = res.getString(ResourceIds.fiber); break;
			case WATER: out = res.getString(ResourceIds.water); break;
			case ALCOHOL: out = res.getString(ResourceIds.alcohol); break;
			case GLYCEMIC_INDEX: out = res.getString(ResourceIds.glycemic_index); break;
			case GLYCEMIC_LOAD: out = res.getString(ResourceIds.glycemic_load); break;

			case MACRO_MINERALS: out = res.getString(ResourceIds.macro_minerals); break;
			case IRON: out = res.getString(ResourceIds.iron); break;
			case MAGNESIUM: out = res.getString(ResourceIds.magnesium); break;
			case PHOSPHORUS: out = res.getString(ResourceIds.phosphorus); break;
			case ZINC: out = res.getString(ResourceIds.zinc); break;
			case IODINE: out = res.getString(ResourceIds.iodine); break;
			case IS_BRAND: out = res.getString(ResourceIds.is_brand); break;
			case SODIUM: out = res.getString(ResourceIds.sodium); break;
			case POTASSIUM: out = res.getString(ResourceIds.potassium); break;
			case CHLORIDE: out = res.getString(ResourceIds.chloride); break;
			case CALCIUM: out = res.getString(ResourceIds.calcium); break;

			case TRACE_MINERALS: out = res.getString(ResourceIds.trace_minerals); break;
			case BETA_CAROTENE: out = res.getString(ResourceIds.beta_carotene); break;
			case BETA_CAROTENE_EQUIVALENTS: out = res.getString(ResourceIds.beta_carotene_equivalents); break;
			case VITAMINS: out = res.getString(ResourceIds.vitamins); break;
			case VITAMIN_A: out = res.getString(ResourceIds.vitamin_a) + " (" + res.getString(ResourceIds.vitamin_a_name) + ")"; break;
			case VITAMIN_A1: out = res.getString(ResourceIds.vitamin_a1); break;
			case VITAMIN_B1: out = res.getString(ResourceIds.vitamin_b1) + " (" + res.getString(ResourceIds.vitamin_b1_name) + ")"; break;
			case VITAMIN_B2: out = res.getString(ResourceIds.vitamin_b2) + " (" + res.getString(ResourceIds.vitamin_b2_name) + ")"; break;
			case VITAMIN_B3: out = res.getString(ResourceIds.vitamin_b3) + " (" + res.getString(ResourceIds.vitamin_b3_name) + ")"; break;
			case VITAMIN_B5: out = res.getString(ResourceIds.vitamin_b5) + " (" + res.getString(ResourceIds.vitamin_b5_name) + ")"; break;
			case VITAMIN_B6: out = res.getString(ResourceIds.vitamin_b6) + " (" + res.getString(ResourceIds.vitamin_b6_name) + ")"; break;
			case VITAMIN_B9: out = res.getString(ResourceIds.vitamin_b9) + " (" + res.getString(ResourceIds.vitamin_b9_name) + ")"; break;
			case VITAMIN_B12: out = res.getString(ResourceIds.vitamin_b12) + " (" + res.getString(ResourceIds.vitamin_b12_name) + ")"; break;
			case VITAMIN_C: out = res.getString(ResourceIds.vitamin_c) + " (" + res.getString(ResourceIds.vitamin_c_name) + ")"; break;
			case VITAMIN_D: out = res.getString(ResourceIds.vitamin_d) + " (" + res.getString(ResourceIds.vitamin_d_name) + ")"; break;
			case VITAMIN_E: out = res.getString(ResourceIds.vitamin_e) + " (" + res.getString(ResourceIds.vitamin_e_name) + ")"; break;

			case DATA_ORIGIN: out = res.getString(ResourceIds.food_data_origin); break;
			case NAME: out = res.getString(ResourceIds.name); break;
			case SYNONYMS: out = res.getString(ResourceIds.synonyms); break;
			case SPECIFIC_GRAVITY: out = res.getString(ResourceIds.specific_gravity); break;
			case IS_FLUID: out = res.getString(ResourceIds.is_fluid); break;

			case CATEGORY_1:
			case CATEGORY_2:
			case CATEGORY_3:
			case CATEGORY_4:
			case CATEGORY_CONTROLS:
				out = res.getString(ResourceIds.category); break;

			case DEFAULT_PORTION_1:
			case DEFAULT_PORTION_2:
			case DEFAULT_PORTION_3:
			case DEFAULT_PORTION_4:
			case DEFAULT_PORTION_5:
			case DEFAULT_PORTION_6:
			case DEFAULT_PORTION_CONTROLS:
				out = res.getString(ResourceIds.portion); break;
			case FOOD_CONTROL: out = res.getString(ResourceIds.action_delete); break;

			case TITLE_NAME: out = res.getString(ResourceIds.name); break;
			case TITLE_CATEGORY: out = res.getString(ResourceIds.navigation_food_categories); break;
			case TITLE_NUTRIENTS_IN_100_GRAMS: out = res.getString(ResourceIds.title_nutrients_in_100g); break;
			case TITLE_MACRO_MINERALS: out = res.getString(ResourceIds.macro_minerals); break;
			case TITLE_TRACE_MINERALS: out = res.getString(ResourceIds.trace_minerals); break;
			case TITLE_VITAMINS: out = res.getString(ResourceIds.vitamins); break;
			case TITLE_OTHERS: out = res.getString(ResourceIds.other); break;
			case TITLE_DEFAULT_PORTION: out = res.getString(ResourceIds.portion); break;

			default: throw new IllegalStateException("Unexpected nutrient type " + this);
		}
		return out;
	}

	public boolean isTitle() {
		return titleTypes.contains(this);
	}

	/** Returns true if this nutrient type is NAME or one of the categories. */
	public boolean isNameOrCategory() {
		return this == NAME || isCategory();
	}

	/** Returns true if this nutrient type is one of the default portions. */
	public boolean isDefaultPortion() {
		return defaultPortionTypes.contains(this);
	}

	public boolean isCategory() {
		return categoryTypes.contains(this);
	}

	public int getBackgroundColor(Context c) {
		switch (this) {
			case WATER:
				return AttributeIds.colorWaterBackground;

			case MONO_UNSATURATED_FATTY_ACIDS: 
			case POLY_UNSATURATED_FATTY_ACIDS: 
			case SATURATED_FATTY_ACIDS:
			case FAT:
				return AttributeIds.colorFatBackground;

			case ENERGY:
			case ENERGY_FROM_CARBOHYDRATES:
			case ENERGY_FROM_FAT:
			case ENERGY_FROM_PROTEIN:
			case ENERGY_FROM_ALCOHOL:
			case ENERGY_DENSITY:
			case WW_POINTS:
				return AttributeIds.colorEnergyBackground;

			case SUGAR:
			case STARCH:
			case OTHER_CARBOHYDRATES:
			case CARBOHYDRATES:
			case CARBOHYDRATE_UNITS:
				return AttributeIds.colorCarbohydratesBackground;

			case PROTEIN:
				return AttributeIds.colorProteinBackground;

			case FIBER:
				return AttributeIds.colorFiberBackground;

			case ALCOHOL:
				return AttributeIds.colorAlcoholBackground;

			default:
				return AttributeIds.colorProteinBackground;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		EnumParcelableCreator.writeEnum(dest, this, flags);
	}
	public static final Parcelable.Creator<NutrientType> CREATOR = new EnumParcelableCreator<>(NutrientType.class);
}
