/*
 * Backs a modal dialog for editing a food's name, synonyms, up to four categories, nutrient
 * amounts per 100 g or ml, up to six portion sizes and two flags. onCreateDialog reads the food
 * (saved state first, then arguments), loads categories and portion types, builds a fixed array of
 * 64 Nutrient rows and lets a NutrientAdapter turn each row into a view in a vertical
 * LinearLayout. Edits come back through the focus, editor-action and check-change listeners into
 * the Nutrient objects, which keep values in a base unit and convert to the shown unit by their
 * factor. buildFood assembles a FullFoodData from the rows, and validateAndSave checks it before
 * passing it, the old food and getPortionSizes() to the result callback. Row positions never
 * change, so the indices 4, 9, 50 to 55 and 63 used below all depend on the order in
 * createNutrients.
 */
package com.bralatia.base.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.FullFoodData.PortionSize;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.widgets.ExtendedEditText;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.FoodCategories;
import unnamed.ChildCategoryContract;
import unnamed.DiaryUriProvider;
import unnamed.FoodContract;
import unnamed.DimenResourceIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.ResourceIds;
import unnamed.FullFoodDataBuilder;
import unnamed.FoodResultListener;
import unnamed.CancelClickListener2;
import unnamed.TouchClearFocusListener;
import unnamed.DialogShowListener;
import unnamed.PortionSizeComparator;
import unnamed.CategorySelectedListener;
import unnamed.SubCategorySelectedListener;
import unnamed.PortionSpinnerListener;
import unnamed.PortionTypeAdapter;
import unnamed.CategoryAdapter;
import unnamed.SpinnerViewHolder;
import unnamed.NutrientAdapter;
import unnamed.FoodDataCallback;
import unnamed.NutrientInputViewHolder;
import unnamed.NutrientViewHolder;
import unnamed.UnitConversions;
import unnamed.UnitFormatter;
import unnamed.BaseUtils;
import unnamed.NumberParser;
import unnamed.UnitPreferences;
import unnamed.NutrientCreator;
import unnamed.CategoryCreator;
import unnamed.SubCategoryCreator;
import unnamed.PortionTypeCreator;
import unnamed.PortionLabels;

/**
 * A modal dialog for adding/editing custom foods
 * @see com.bralatia.base.food.FoodData
 */
public abstract class EditFoodDialogFragmentBase extends DialogFragment
		implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

	/**
	 * Determine layout depending on the row's view type
	 * @param	type
	 * The row's view type
	 * @return
	 * The resource ID for a suitable layout
	 */
	public static int layoutForType(int type) {
		// View types 5 and 7 share one layout, and type 2 (number rows) has no case of its own, so
		// it falls to the default editable-number layout together with any unknown type.
		int layout;
		switch (type) {
			case 0:		layout = LayoutIds.nutrient_edit_list_category;					break;
			case 1:		layout = LayoutIds.nutrient_list_item_editable_text;			break;
			case 3:		layout = LayoutIds.nutrient_list_item_editable_checkbox;		break;
			case 4:		layout = LayoutIds.nutrient_list_item_editable_category;		break;
			case 5:
			case 7:		layout = LayoutIds.nutrient_list_item_add_remove_controls;		break;
			case 6:		layout = LayoutIds.nutrient_list_item_editable_portion;			break;
			case 8:		layout = LayoutIds.nutrient_list_item_food_control;				break;
			default:	layout = LayoutIds.nutrient_list_item_editable_number;			break;
		}
		return layout;
	}

	/** Cache formatters and parsers, they should have the same settings */
	protected final NumberFormat numberFormat;

	/**
	 * The nutrient adapter creating the list rows
	 */
	public NutrientAdapter adapter;

	/**
	 * The layout which should hold all list rows (used to layout category and portion size sub rows)
	 */
	public LinearLayout listLayout;

	/** Visibility of collapsible row groups, keyed by their first row */
	protected final SparseIntArray visibilities = new SparseIntArray(8);

	/** The scroll view containing the list */
	protected ScrollView scrollView;

	/** The currently known categories */
	public Category[] categories;

	/** The nutrient data to display */
	public Nutrient[] nutrients;

	/** The portion types available */
	public PortionType[] portionTypes;

	/**	Content URI helper, created once */
	private DiaryUriProvider provider;
	/**	Settings provider */
	private UnitPreferences settings;

	/** The current food data */
	private FullFoodData food;

	/** The current portion sizes */
	private PortionSize[] portionSizes;

	/** The fluid state copy */
	private boolean fluid;

	/** Result callback handler */
	private FoodDataCallback foodSaver;

	/**
	 * Constructor.
	 */
	public EditFoodDialogFragmentBase() {
		// The provider and settings start empty and are created lazily by getProvider and
		// getSettings on first use, because no Context is available inside the constructor.
		provider = null;
		settings = null;
		fluid = false;
		// One formatter serves both display and parsing, so text that is shown can be read back
		// with the same locale rules; getFormatWithDigits adjusts its fraction digits per row
		// before each use.
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMinimumFractionDigits(2);
		// NumberFormat.setRoundingMode throws UnsupportedOperationException for implementations
		// that do not support it; in that case the formatter keeps its default rounding instead of
		// failing construction.
		try {
			numberFormat.setRoundingMode(RoundingMode.HALF_UP);
		} catch (UnsupportedOperationException err) {
			/* just don't set it */
		}
	}

	/**
	 * Create a new food edit dialog
	 * @param	c
	 * A context
	 * @return
	 * A new dialog instance
	 */
	public static EditFoodDialogFragmentBase createInstance(Context c) {
		// The concrete subclass is named in a resource, so an app picks its own implementation;
		// anything that is not an EditFoodDialogFragmentBase is rejected with an
		// IllegalStateException that names the configured class.
		Object inst = BaseUtils.newInstanceFromResource(c, ResourceIds.implementation_edit_food_dialog_fragment);
		if (!(inst instanceof EditFoodDialogFragmentBase)) {
			throw new IllegalStateException("Class " + c.getString(ResourceIds.implementation_edit_food_dialog_fragment) + " is not derived from com.bralatia.base.fragments.EditFoodDialogFragment!");
		}
		return (EditFoodDialogFragmentBase) inst;
	}

	/**
	 * Create the helper which supplies content URIs for the food database
	 * @param	c
	 * Some context
	 * @return
	 * A new provider instance.
	 */
	public abstract DiaryUriProvider createProvider(Context c);

	/**
	 * Get a formatter and parser which will help
	 * displaying and entering decimal numbers.
	 * @param	row
	 * The dialog row
	 * @return
	 * A number formatter
	 */
	public NumberFormat getFormat(Nutrient row) {
		// Number rows have a single digits setting, so minimum and maximum fraction digits are
		// equal; a row built with 2 digits formats 3.5 as 3.50.
		return getFormatWithDigits(row.getMinDigits(), row.getMaxDigits());
	}

	/**
	 * Get a formatter and parser which will help
	 * displaying and entering decimal numbers.
	 * @param	minDig
	 * Minimum fraction digits
	 * @param	maxDig
	 * Maximum fraction digits
	 * @return
	 * A number formatter
	 */
	protected NumberFormat getFormatWithDigits(int minDig, int maxDig) {
		// This returns the one shared instance after changing its digits, so a formatter obtained
		// earlier follows whatever digits the latest call set; format or parse with it before
		// requesting another.
		NumberFormat fmt = numberFormat;
		fmt.setMinimumFractionDigits(minDig);
		fmt.setMaximumFractionDigits(maxDig);
		return fmt;
	}

	/**
	 * Get the cached content URI helper
	 * @param	c
	 * The context
	 * @return
	 * A cached content URI helper
	 */
	final DiaryUriProvider getProvider(Context c) {
		// The provider is created on the first call through the abstract createProvider and reused
		// afterwards; later calls ignore their Context argument.
		DiaryUriProvider fp = provider;
		if (fp == null) {
			fp = this.createProvider(c);
			provider = fp;
		}
		return fp;
	}

	/**
	 * Get the cached settings provider
	 * @param	c
	 * The context
	 * @return
	 * A cached settings provider
	 */
	protected UnitPreferences getSettings(Context c) {
		// Lazily created and then cached like the provider, so every caller sees the same unit
		// settings for the lifetime of the fragment.
		UnitPreferences fp = settings;
		if (fp == null) {
			fp = new UnitPreferences(c);
			settings = fp;
		}
		return fp;
	}

	/**
	 * Create nutrient data from food data and given portion sizes. The
	 * nutrients are presorted into categories and fields.
	 * @param	c
	 * Some context
	 * @param	d
	 * The food to display on this page
	 * @param	sizes
	 * The portion sizes to display on this page
	 * @return
	 * The nutrient data
	 */
	public Nutrient[] createNutrients(Context c, FullFoodData d, PortionSize[] sizes) {
		// The array is sized for exactly 64 rows and the sequence below fills every slot;
		// applyFood, onCreateDialog and updateWeightInfo loop over or index into those 64
		// positions, so adding a row means changing all of them together.
		Nutrient[] nn = new Nutrient[64];
		UnitPreferences s = this.getSettings(c);
		// The carbohydrate unit setting is passed to each number row so that NutrientType.getLabel
		// can word the row title for it.
		CarbohydratesUnit diet = s.getCarbohydratesUnit();
		int idx = 0;
		/* All the rows... */
		nn[idx++] = new Nutrient(c, NutrientType.TITLE_NAME);
		nn[idx++] = new Nutrient(c, NutrientType.NAME, d.getName());
		nn[idx++] = new Nutrient(c, NutrientType.SYNONYMS, d.getSynonymsText());
		FoodData.Category[] categ = d.getCategories();
		// A null category array is treated like an empty one; the four category rows always exist,
		// and rows beyond the food's categories get a null category.
		int numCat = (categ == null ? 0 : categ.length);

		nn[idx++] = new Nutrient(c, NutrientType.TITLE_CATEGORY);

		// Rows 4 to 7 hold the categories; setRowVisibility treats 4 as the start of this group.
		nn[idx++] = new Nutrient(c, NutrientType.CATEGORY_1, numCat > 0 ? categ[0] : null);
		nn[idx++] = new Nutrient(c, NutrientType.CATEGORY_2, numCat > 1 ? categ[1] : null);
		nn[idx++] = new Nutrient(c, NutrientType.CATEGORY_3, numCat > 2 ? categ[2] : null);
		nn[idx++] = new Nutrient(c, NutrientType.CATEGORY_4, numCat > 3 ? categ[3] : null);
		nn[idx++] = new Nutrient(c, NutrientType.CATEGORY_CONTROLS);

		// Row 9 is the per-100 title whose text onCheckedChanged switches between grams and
		// millilitres when the fluid box changes.
		nn[idx++] = new Nutrient(c, NutrientType.TITLE_NUTRIENTS_IN_100_GRAMS);
		// Energy is stored in the food's base unit and shown in the user's energy unit: the factor
		// is the conversion of 1.0 into that unit, and -Float.MAX_VALUE as maximum means no upper
		// limit.
		nn[idx++] = new Nutrient(c, NutrientType.ENERGY, d.getNutrient(NutrientType.ENERGY), s.getEnergyUnit().getAbbreviationResId(), 0, -Float.MAX_VALUE, UnitConversions.toEnergyUnit(1.0, s.getEnergyUnit()), diet);
		// Gram nutrients use factor 1 and a maximum of 100, since 100 g of food cannot hold more
		// than 100 g of one nutrient.
		nn[idx++] = new Nutrient(c, NutrientType.CARBOHYDRATES, d.getNutrient(NutrientType.CARBOHYDRATES), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.SUGAR, d.getNutrient(NutrientType.SUGAR), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.STARCH, d.getNutrient(NutrientType.STARCH), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.FAT, d.getNutrient(NutrientType.FAT), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.SATURATED_FATTY_ACIDS, d.getPotassiumGrams(), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.MONO_UNSATURATED_FATTY_ACIDS, d.getNutrient(NutrientType.MONO_UNSATURATED_FATTY_ACIDS), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.POLY_UNSATURATED_FATTY_ACIDS, d.getNutrient(NutrientType.POLY_UNSATURATED_FATTY_ACIDS), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.PROTEIN, d.getNutrient(NutrientType.PROTEIN), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.FIBER, d.getNutrient(NutrientType.FIBER), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.WATER, d.getNutrient(NutrientType.WATER), ResourceIds.unit_milliliter, 2, 100.0f, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.ALCOHOL, d.getNutrient(NutrientType.ALCOHOL), ResourceIds.unit_gram, 2, 100.0f, 1.0, diet);
		// Milligram rows use factor 1000 with maximum 100000 and microgram rows factor 1e6 with
		// maximum 1e8; both limits equal 100 g in the shown unit, for example 100 × 1000 = 100000
		// mg.
		nn[idx++] = new Nutrient(c, NutrientType.CHOLESTEROL, d.getNutrientFor(NutrientType.CHOLESTEROL, 100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.BETA_CAROTENE, d.getBetaCaroteneFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.BETA_CAROTENE_EQUIVALENTS, d.getBetaCaroteneEquivalentsFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);

		nn[idx++] = new Nutrient(c, NutrientType.TITLE_MACRO_MINERALS);
		nn[idx++] = new Nutrient(c, NutrientType.SODIUM, d.getSodiumFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.POTASSIUM, d.getPotassiumFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.CHLORIDE, d.getChlorideFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.CALCIUM, d.getCalciumFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.MAGNESIUM, d.getMagnesiumFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.PHOSPHORUS, d.getPhosphorusFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);

		nn[idx++] = new Nutrient(c, NutrientType.TITLE_TRACE_MINERALS);
		nn[idx++] = new Nutrient(c, NutrientType.IRON, d.getIronFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.ZINC, d.getZincFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.IODINE, d.getIodideFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);

		nn[idx++] = new Nutrient(c, NutrientType.TITLE_VITAMINS);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_A, d.getVitaminAFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_A1, d.getVitaminA1For(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B1, d.getVitaminB1For(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B2, d.getVitaminB2For(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B3, d.getNiacinFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B5, d.getVitaminB5For(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B6, d.getVitaminB6For(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B9, d.getFolateFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_B12, d.getVitaminB12For(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_C, d.getVitaminCFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_D, d.getVitaminDFor(100.0), ResourceIds.unit_microgram, 2, 1e8f, 1e6, diet);
		nn[idx++] = new Nutrient(c, NutrientType.VITAMIN_E, d.getVitaminEFor(100.0), ResourceIds.unit_milligram, 2, 100000.0f, 1000.0, diet);

		// Like categories, a null size array counts as empty, and the six portion rows at indices
		// 50 to 55 always exist with null sizes past the end of the given array.
		int ndps = sizes == null ? 0 : sizes.length;
		nn[idx++] = new Nutrient(c, NutrientType.TITLE_DEFAULT_PORTION);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_1,	ndps > 0 ? sizes[0] : null);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_2,	ndps > 1 ? sizes[1] : null);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_3,	ndps > 2 ? sizes[2] : null);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_4,	ndps > 3 ? sizes[3] : null);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_5,	ndps > 4 ? sizes[4] : null);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_6,	ndps > 5 ? sizes[5] : null);
		nn[idx++] = new Nutrient(c, NutrientType.DEFAULT_PORTION_CONTROLS);

		nn[idx++] = new Nutrient(c, NutrientType.TITLE_OTHERS);
		// Glycemic index and load have no unit suffix (id 0) and no upper limit;
		// updateNutrientValue keeps -1 for them when the field is empty, where other rows fall
		// back to 0.
		nn[idx++] = new Nutrient(c, NutrientType.GLYCEMIC_INDEX,		d.getNutrient(NutrientType.GLYCEMIC_INDEX), 0, 0, -Float.MAX_VALUE, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.GLYCEMIC_LOAD,			d.getNutrient(NutrientType.GLYCEMIC_LOAD), 0, 0, -Float.MAX_VALUE, 1.0, diet);
		// Specific gravity is the only row shown with 3 fraction digits.
		nn[idx++] = new Nutrient(c, NutrientType.SPECIFIC_GRAVITY,		d.getNutrient(NutrientType.SPECIFIC_GRAVITY), 0, 3, -Float.MAX_VALUE, 1.0, diet);
		nn[idx++] = new Nutrient(c, NutrientType.IS_FLUID,				d.isEmpty());
		nn[idx++] = new Nutrient(c, NutrientType.IS_BRAND,				d.isFluid());

		// Row 63, the last slot, is the food control row whose title updateWeightInfo rewrites.
		nn[idx++] = new Nutrient(c, NutrientType.FOOD_CONTROL);
		// updateWeightInfo works on the nutrients field, not on the array being built here; on
		// first creation from onCreateDialog that field is still null, so the call returns without
		// effect.
		updateWeightInfo();
		return nn;
	}

	/**
	 * Show the total weight of all nutrients in the food control row, marked bold
	 * if it is not plausible (greater than 100 +3%), together with the name of the
	 * original food if there is one.
	 */
	protected void updateWeightInfo() {
		// Returns silently while the fragment is detached or before any rows exist, so it can be
		// called from any input handler without checks.
		Context c = this.getActivity();
		Nutrient[] ns = nutrients;
		if (c != null && ns != null) {
			Nutrient title = ns[63];
			FullFoodData food = this.buildFood();
			// A negative foodIdInOrigin means the food has no original, so no database lookup is
			// made and no origin line is added.
			FoodData origin = food.foodIdInOrigin < 0 ? null : FoodData.loadFoodById(c, food.foodIdInOrigin, this.createProvider(c));
			UnitFormatter prov = UnitFormatter.fromCache(this.getSettings(c));
			float total = food.getTotalNutrients();

			StringBuilder sb = new StringBuilder(256);
			sb.append(c.getString(ResourceIds.total_weight)).append(": ");
			// The threshold allows 3 over the nominal 100: a total of 102.5 is shown plainly,
			// while 104 is shown bold; validateAndSave refuses to save with the same 103 limit.
			if (total > 103) { /* It's flagged as error, mark it */
				sb.append("<b>").append(prov.formatWeightAuto((double) total)).append("</b>");
			} else {
				sb.append(prov.formatWeightAuto((double) total));
			}
			sb.append(" / ").append(prov.formatWeightAuto(100.0));
			if (origin != null) {
				// A line break is appended before the origin line, and the text is later parsed
				// with Html.fromHtml, so the bold marking and break render as formatting.
				sb.append(",<br />").append(c.getString(ResourceIds.original_food_info, origin.getName()));
			}
			title.setTitle(Html.fromHtml(sb.toString()));
		}
	}

	/**
	 * Try to load categories from database
	 */
	protected void loadCategories() {
		Context c = this.getActivity();
		/* Read categories from database */
		Cursor categ = c.getContentResolver().query(this.getProvider(c).getProfileUri(), FoodCategories.getLocalizedProjection(), null, null, "_id ASC");
		int i = 0;
		int nc = 0;

		nc = categ == null ? 0 : categ.getCount();
		// One slot more than the cursor count, because index 0 always holds the none entry;
		// findCategory returns that index 0 for an id it cannot find.
		Category[] allCat = new Category[nc+1];
		allCat[0] = Category.none(c);
		// The loop stops at whichever ends first, the count or the cursor, so a null cursor gives
		// only the none entry.
		for(i = 0; i < nc && categ.moveToNext(); ++i) {
			long id = categ.getLong(0);
			Category ct = new Category(c, id, categ.getInt(2) > 0, categ.getString(1));
			allCat[i+1] = ct;
			/* Read sub categories from database */
			Cursor basicCat = c.getContentResolver().query(this.getProvider(c).getBasalUriById(id), ChildCategoryContract.localizedProjection(), null, null, "name ASC");
			SubCategory[] subCateg;
			int j = 0;
			int nsc = basicCat == null ? 0 : basicCat.getCount();
			subCateg = new SubCategory[nsc];
			for(j = 0; j < nsc && basicCat.moveToNext(); ++j) {
				subCateg[j] = new SubCategory(basicCat.getLong(0), basicCat.getInt(2) > 0, basicCat.getString(1), basicCat.getLong(3));
			}
			if (basicCat != null) basicCat.close();
			ct.setSubCategories(subCateg);
		}
		if (categ != null) categ.close();
		// Assigned only after the whole array is filled, so spinner adapters never see a partly
		// loaded list.
		categories = allCat;
	}

	/**
	 * Build a list of available portion types
	 */
	protected void loadPortionTypes() {
		FragmentActivity c = this.getActivity();
		// The first entry, with id -1, is the none choice and sits at index 0, which
		// findPortionType returns for unknown ids; the order of the remaining entries is the order
		// shown in the spinner.
		PortionType[] types = new PortionType[] {
				PortionType.defaultType(c),
				PortionType.of(0, c),
				PortionType.of(1, c),
				PortionType.of(2, c),
				PortionType.of(3, c),
				PortionType.of(4, c),
				PortionType.of(5, c),
				PortionType.of(9, c),
				PortionType.of(10, c),
				PortionType.of(11, c),
				PortionType.of(6, c),
				PortionType.of(7, c),
				PortionType.of(8, c),
				PortionType.of(24, c),
				PortionType.of(23, c),
				PortionType.of(20, c),
				PortionType.of(21, c),
				PortionType.of(22, c),
				PortionType.of(25, c)
		};
		portionTypes = types;
	}

	/**
	 * Build food data from current input
	 */
	public FullFoodData buildFood() {
		// Only rows of view types 1, 2 and 3 contribute values; titles, categories, portion rows
		// and button rows are skipped here, and categories come from the adapter instead.
		FullFoodDataBuilder ffdb = new FullFoodDataBuilder();
		for(Nutrient nu : nutrients) {
			switch (nu.getViewType()) {
				case 2: { /* number field */
					NutrientType type = nu.getType();
					// The row's base-unit value is passed as a float, so an empty glycemic field
					// reaches the builder as -1 and other empty number fields as 0.
					ffdb.setNutrient(type, (float) nu.getValue());
					break;
				}
				case 1: { /* text field */
					switch (nu.getType()) {
						case NAME:
							ffdb.setName(nu.getText());
							break;
						case SYNONYMS: {
							// Synonyms are entered as one comma-separated string and split into
							// aliases at commas.
							ffdb.setAliases(nu.getText(), ",");
							break;
						}
						default: break;
					}
					break;
				}
				case 3: { /* check box */
					switch (nu.getType()) {
						case IS_FLUID:
							ffdb.setFluid(nu.isChecked());
							break;
						case IS_BRAND:
							ffdb.setBrand(nu.isChecked());
							break;
						default: break;
					}
					break;
				}
				default: break;
			}
		}
		FullFoodData fd = this.food;
		// The row id and origin id of the loaded food are carried over, so the result describes
		// the same database record; without a loaded food both are -1.
		return ffdb.setCategories(this.adapter.getCategories()).setFoodId(fd == null ? -1L : fd.rowId).setFoodIdInOrigin(fd == null ? -1L : fd.foodIdInOrigin).build();
	}

	/**
	 * Build a list of visible portion sizes
	 * @return
	 * A newly allocated list of portion sizes which are visible and not empty
	 */
	public PortionSize[] getPortionSizes() {
		PortionSize[] ret = null;
		Nutrient[] ns = this.nutrients;
		NutrientAdapter na = this.adapter;
		// Returns null before the rows or adapter exist, and an empty array when the adapter
		// reports no portion rows.
		if (na == null || ns == null) return ret;
		PortionSize s;
		// The adapter's portion count decides how many of rows 50 to 55 are read; with a count of
		// 2, only rows 50 and 51 are examined.
		int np = na.getPortionCount();
		ArrayList<PortionSize> sizes = new ArrayList<PortionSize>(np);
		if (np > 0) {
			// Every returned size is stamped with the current food's row id, or -1 for a food that
			// has no row yet.
			long fid = this.food == null ? -1 : this.food.rowId;
			s = ns[50].getPortionFor(fid);
			// A row is dropped when no portion type is chosen (getPortionFor returns null) or when
			// hasWeight reports no weight.
			if (s != null && s.hasWeight()) sizes.add(s);
			if (np > 1) {
				s = ns[51].getPortionFor(fid);
				if (s != null && s.hasWeight()) sizes.add(s);
				if (np > 2) {
					s = ns[52].getPortionFor(fid);
					if (s != null && s.hasWeight()) sizes.add(s);
					if (np > 3) {
						s = ns[53].getPortionFor(fid);
						if (s != null && s.hasWeight()) sizes.add(s);
						if (np > 4) {
							s = ns[54].getPortionFor(fid);
							if (s != null && s.hasWeight()) sizes.add(s);
							if (np > 5) {
								s = ns[55].getPortionFor(fid);
								if (s != null && s.hasWeight()) sizes.add(s);
							}
						}
					}
				}
			}
		}
		// The sizes are ordered by PortionSizeComparator before being returned, so the result does
		// not follow the row order.
		Collections.sort(sizes, new PortionSizeComparator(this));
		ret = sizes.toArray(new PortionSize[sizes.size()]);
		return ret;
	}

	/**
	 * Set up listeners, adapters and value limits of a newly created row
	 * @param	c
	 * Some context
	 * @param	row
	 * The row's nutrient
	 * @param	type
	 * The row's view type
	 * @param	vh
	 * The row's view holder
	 */
	public void initializeRow(Context c, Nutrient row, int type, NutrientViewHolder vh) {
		switch (type) {
			case 0:
				// Title rows get an extra top margin added to whatever the layout already set,
				// which spaces the groups apart; this only works when the input's layout params
				// support margins.
				if (vh.input != null && vh.input.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) vh.input.getLayoutParams()).topMargin += c.getResources().getDimensionPixelSize(DimenResourceIds.default_padding_more);
					vh.input.requestLayout();
				}
				break;
			case 1: {
				EditText text = vh.getInput();
				if (text != null) {
					text.setOnEditorActionListener(this);
					text.setOnFocusChangeListener(this);
				}
				break;
			}
			case 2: {
				// The dialog itself listens to editor actions and focus loss on each editable
				// field, which is how typed values reach the Nutrient objects.
				ExtendedEditText text = vh.getExtendedEditText();
				if (text != null) {
					text.setOnEditorActionListener(this);
					text.setOnFocusChangeListener(this);
					text.setSuffix(row.getSuffix());
					// Specific gravity gets the smallest positive float as its lower bound; the
					// break skips the general range below, whose lower bound is -Float.MAX_VALUE.
					if (row.getType() == NutrientType.SPECIFIC_GRAVITY) {
						text.setValueRange(Float.MIN_VALUE, row.maxValue);
						break;
					}
					text.setValueRange(-Float.MAX_VALUE, row.maxValue);
				}
				break;
			}
			case 3: {
				CheckBox box = vh.getCheckBox();
				if (box != null) {
					box.setText(row.getTitle());
					box.setOnCheckedChangeListener(this);
				}
				break;
			}
			case 4: {
				// The cast relies on the adapter creating a SpinnerViewHolder for every type 4
				// row.
				SpinnerViewHolder cvh = (SpinnerViewHolder) vh;
				Spinner spinner = cvh.getSpinner();
				Spinner subSpinner = cvh.getSpinner2();
				if (spinner != null && subSpinner != null) {
					spinner.setAdapter(this.createCategoryAdapter());
					spinner.setOnItemSelectedListener(new CategorySelectedListener(this, cvh, row));
					// The sub category spinner starts empty and hidden; CategorySelectedListener
					// is given the holder so it can fill and reveal it once a category is picked.
					subSpinner.setAdapter(null);
					subSpinner.setVisibility(View.GONE);
					subSpinner.setOnItemSelectedListener(new SubCategorySelectedListener(this, row, spinner));
				}
				break;
			}
			case 6: {
				// Type 6 rows are expected to carry a NutrientInputViewHolder; the weight field is
				// hidden until PortionSpinnerListener handles a selection.
				NutrientInputViewHolder pvh = (NutrientInputViewHolder) vh;
				Spinner spinner = pvh.getSpinner();
				ExtendedEditText text = pvh.getNumberInput();
				if (spinner != null && text != null) {
					spinner.setAdapter(this.createPortionAdapter());
					spinner.setOnItemSelectedListener(new PortionSpinnerListener(this, pvh, row));
					text.setVisibility(View.GONE);
					text.setOnEditorActionListener(this);
					text.setOnFocusChangeListener(this);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Linear search for the first portion type with this id; returns 0, the none entry, when the
	 * id is absent or the types are not loaded yet.
	 */
	private int findPortionType(long id) {
		int idx = 0;
		PortionType[] pts = this.portionTypes;
		if (pts != null) {
			int i = 0;
			for(int n = pts.length; i < n; ++i) {
				if (pts[i].id == id) {
					idx = i;
					break;
				}
			}
		}
		return idx;
	}

	/**
	 * Same search over categories; 0 is the none entry created by loadCategories, so an unknown id
	 * selects no category.
	 */
	private int findCategory(long id) {
		int idx = 0;
		Category[] pts = this.categories;
		if (pts != null) {
			int i = 0;
			for(int n = pts.length; i < n; ++i) {
				if (pts[i].id == id) {
					idx = i;
					break;
				}
			}
		}
		return idx;
	}

	/**
	 * Looks up the parent category by id and then the child by subid; when either is missing the
	 * result is 0, which here is the first real sub category rather than a none entry.
	 */
	private int findSubCategory(long id, long subid) {
		int idx = 0;
		Category[] pts = this.categories;
		if (pts != null) {
			for(Category c : pts) {
				if (c.id == id) {
					SubCategory[] subs = c.subCategories;
					if (subs != null) {
						int i = 0;
						for(int n = subs.length; i < n; ++i) {
							if (subs[i].id == subid) {
								idx = i;
								break;
							}
						}
					}
					break;
				}
			}
		}
		return idx;
	}

	/**
	 * Create a new spinner adapter for portion types
	 * @return
	 * A new spinner adapter or null
	 */
	private SpinnerAdapter createPortionAdapter() {
		// Returns null until loadPortionTypes has run, which onCreateDialog does before any row is
		// initialized.
		SpinnerAdapter sa = null;
		PortionType[] pts = this.portionTypes;
		if (pts != null) {
			sa = new PortionTypeAdapter(this, this.getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, pts);
		}
		return sa;
	}

	/**
	 * Create a new spinner adapter for food categories
	 * @return
	 * A new spinner adapter or null
	 */
	private SpinnerAdapter createCategoryAdapter() {
		// The category array is passed twice to CategoryAdapter.
		SpinnerAdapter sa = null;
		Category[] pts = this.categories;
		if (pts != null) {
			sa = new CategoryAdapter(
					this,
					this.getActivity(),
					LayoutIds.support_simple_spinner_dropdown_item,
					android.R.id.text1,
					pts,
					pts
			);
		}
		return sa;
	}

	/**
	 * Create a new spinner adapter for food subcategories
	 * @param	idx
	 * Index of the category in the category list
	 * @return
	 * A new spinner adapter or null
	 */
	private SpinnerAdapter createSubCategoryAdapter(int idx) {
		// An index outside the category array, or a category without children, gives null so the
		// caller can hide the sub spinner.
		SpinnerAdapter sa = null;
		Category[] pts = this.categories;
		if (pts != null && idx >= 0 && idx < pts.length) {
			Category cat = pts[idx];
			if (cat != null && cat.subCategories != null) {
				// ArrayAdapter shows each element through toString, which SubCategory implements
				// as its name.
				sa = new ArrayAdapter<SubCategory>(this.getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, cat.subCategories);
			}
		}
		return sa;
	}

	/**
	 * Returns null when no category has this id; a match yields a fresh sub category adapter built
	 * from the index found.
	 */
	private SpinnerAdapter findCategoryAdapter(long id) {
		Category[] pts = this.categories;
		int i = 0;
		for(int n = pts.length; i < n; ++i) {
			if (pts[i].id == id) {
				return this.createSubCategoryAdapter(i);
			}
		}
		return null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		LinearLayout list = this.listLayout;
		if (actionId != EditorInfo.IME_ACTION_NONE && list != null) {
			ViewParent par = v.getParent();
			// The view holder is tagged on the field's parent view, so the field must be a direct
			// child of the row layout.
			Object tag = ((View) par).getTag(ViewIds.view_holder);
			if (tag instanceof NutrientViewHolder) {
				NutrientViewHolder vh = (NutrientViewHolder) tag;
				Nutrient row = vh.nutrient;
				// Name and category rows store raw text, with uniqueness checked for the name; all
				// other rows are parsed as numbers.
				if (row.getType().isNameOrCategory()) {
					this.validateName(row, v);
					row.setText(v.getText().toString());
				} else {
					this.updateNutrientValue(row, v, vh, true);
					if (row.getType().isDefaultPortion()) {
						PortionSize pSize = row.getPortionSize();
						if (pSize != null) {
							// Portion rows keep their weight in the PortionSize too, rebuilt with
							// the new value truncated to whole units: a weight of 12.9 is stored
							// as 12.
							row.setPortionSize(new PortionSize(pSize.id, pSize.portionType, (int) row.getValue(), pSize.isDefault));
						}
					}
				}
				View next;
				switch (actionId) {
					// Next and previous move focus to the field below or above; done starts a
					// save, which dismisses the dialog when validation passes.
					case EditorInfo.IME_ACTION_NEXT:
						next = v.focusSearch(EditText.FOCUS_DOWN);
						if (next != null) next.requestFocus(EditText.FOCUS_DOWN);
						break;
					case EditorInfo.IME_ACTION_PREVIOUS:
						next = v.focusSearch(EditText.FOCUS_UP);
						if (next != null) next.requestFocus(EditText.FOCUS_UP);
						break;
					case EditorInfo.IME_ACTION_DONE:
						this.trySave();
						break;
				}
			}
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Values are committed only when a field loses focus, so a value typed into a field that
		// still has focus is not yet in its row; validateAndSave commits the focused field first
		// for this reason.
		if (!hasFocus) {
			ViewParent par = v.getParent();
			Object tag = ((View) par).getTag(ViewIds.view_holder);
			if (tag instanceof NutrientViewHolder) {
				NutrientViewHolder vh = (NutrientViewHolder) tag;
				Nutrient nutr = vh.nutrient;
				if (nutr.getType().isNameOrCategory()) {
					this.validateName(nutr, (TextView) v);
					nutr.setText(((EditText) v).getText().toString());
				} else if (v instanceof TextView) {
					this.updateNutrientValue(nutr, (TextView) v, vh, true);
					if (nutr.getType().isDefaultPortion()) {
						PortionSize pSize = nutr.getPortionSize();
						if (pSize != null) {
							nutr.setPortionSize(new PortionSize(pSize.id, pSize.portionType, (int) nutr.getValue(), pSize.isDefault));
						}
					}
				}
			}
		}
	}

	protected void validateName(Nutrient row, TextView inp) {
		// Only the NAME row is checked; for any other row the method does nothing.
		if (row.getType() == NutrientType.NAME) {
			CharSequence cs = inp.getText();
			if (TextUtils.isEmpty(cs)) {
				inp.setError(this.getString(ResourceIds.invalid_input));
			} else {
				long id = FoodContract.findFoodIdByName(this.getActivity(), cs.toString(), this.createProvider(this.getActivity()));
				// A name is unique when no food has it, or when the only food found is the one
				// being edited, so re-saving a food under its own name is allowed.
				if (id < 0 || (food != null && id == food.rowId)) {
					inp.setError(null);
				} else {
					inp.setError(this.getString(ResourceIds.toast_write_food_name_not_unique, (food == null ? "" : food.getName())));
				}
			}
		}
	}

	protected void updateNutrientValue(Nutrient row, TextView v, NutrientViewHolder vh, boolean updateEditText) {
		// The same digits value is used for both minimum and maximum fraction digits when parsing
		// and redisplaying.
		int minDig = row.getMinDigits();
		NumberFormat nf = this.getFormatWithDigits(minDig, row.getMaxDigits());
		// -1 is the fallback for unparsable or empty input, so any negative result, typed or not,
		// is handled as no value.
		float inp = NumberParser.parseFloat(v, nf, -1.0f);
		if (inp < 0) {
			// Empty glycemic index and load are stored as -1, which marks them unknown; every
			// other nutrient falls back to 0.
			if (row.getType() != NutrientType.GLYCEMIC_INDEX && row.getType() != NutrientType.GLYCEMIC_LOAD) {
				row.setValue(0.0);
			} else {
				row.setValue(-1.0);
			}
			vh.setValue(this.getActivity(), -1.0, nf);
		} else {
			row.setValue(inp);
			// With updateEditText false the field keeps the text exactly as typed.
			if (updateEditText) vh.setValue(this.getActivity(), inp / row.factor, nf);
		}
		if (vh.button != null) {
			// Precision follows the digits: 3 gives 0.001, 2 gives 0.01, 1 gives 0.1 and 0 gives
			// 1.
			float precision = minDig >= 3 ? 1e-3f : (minDig >= 2 ? 1e-2f : (minDig >= 1 ? 1e-1f :1.0f));
			boolean changed;
			if (this.food == null) {
				changed = false;
			} else {
				// Both the saved amount in the shown unit and the row's amount are rounded to that
				// precision before comparing: with 2 digits, a saved 3.456 and an entered 3.46
				// both give 346 × 0.01, so the button stays hidden.
				changed = Math.round(this.food.getNutrient(row.getType()) * row.factor / precision) * precision
						- precision * Math.round(row.getStoredValue() / precision) != 0.0f;
			}
			// The row's button is shown only while its value differs from the loaded food, and
			// never while no food is loaded.
			vh.button.setVisibility(changed ? View.VISIBLE : View.GONE);
		}
		// Every accepted change refreshes the total weight shown in row 63.
		this.updateWeightInfo();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Check boxes carry the view holder tag on themselves, unlike text fields, whose tag sits
		// on the parent.
		Object tag = buttonView.getTag(ViewIds.view_holder);
		if (tag instanceof NutrientViewHolder) {
			NutrientViewHolder vh = (NutrientViewHolder) tag;
			vh.nutrient.setChecked(isChecked);
			if (vh.nutrient.getType() == NutrientType.IS_FLUID) {
				fluid = isChecked;
				// Item 9 is the per-100 title row; switching the fluid box relabels it between per
				// 100 ml and per 100 g.
				Object o = this.adapter.getItem(9);
				if (o instanceof Nutrient) {
					Nutrient n = (Nutrient) o;
					n.setTitle((CharSequence) this.getActivity().getString(isChecked ? ResourceIds.title_nutrients_in_100ml : ResourceIds.title_nutrients_in_100g));
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle into) {
		super.onSaveInstanceState(into);
		// The keys match those read in onCreateDialog, where saved values take priority over the
		// fragment arguments after a restart.
		into.putParcelableArray("nutrients", nutrients);
		into.putParcelable("food_data", food);
		into.putParcelableArray("portions", portionSizes);
	}

	/**
	 * Check for unsaved changes which are not yet in the database
	 * @return
	 * true if changes are found
	 */
	public boolean hasChanges() {
		// Compares a food built from the current rows with the one loaded, relying on
		// FullFoodData.equals; before any food is loaded the comparison is against null.
		return !this.buildFood().equals(this.food);
	}

	/**
	 * Replaces the food, its portion sizes and all 64 rows, then rebuilds every row view from
	 * scratch, so any input not yet committed to a row is discarded.
	 */
	private void applyFood(FullFoodData food, PortionSize[] sizes) {
		this.food = food;
		portionSizes = sizes;
		this.nutrients = this.createNutrients(this.getActivity(), food, sizes);
		NutrientAdapter adapter = this.adapter;
		LinearLayout list = this.listLayout;
		if (list != null) {
			list.removeAllViews();
			for (int i = 0; i < 64; ++i) {
				View row = adapter.getView(i, null, list);
				list.addView(row);
			}
		}
		adapter.updateAll();
	}

	private void setRowVisibility(int start, int end) {
		LinearLayout container = this.listLayout;
		if (container != null) {
			// Groups are keyed by their first row and count as visible until first toggled, so the
			// first call hides the group: for start 50 and end 55 rows 50 to 55 are hidden, and
			// the next call shows them again.
			int vis = visibilities.get(start, View.VISIBLE);
			vis = vis == View.GONE ? View.VISIBLE : View.GONE;
			visibilities.put(start, vis);
			for (int i = start; i <= end/*notice that end row is included*/; ++i) {
				View row = container.getChildAt(i);
				if (row != null) {
					row.setVisibility(vis);
				}
			}
			/* Update adapter's category/portion list */
			if (vis == View.VISIBLE) {
				if (start == 4) {
					adapter.updateCategoryRows();
				} else if (start == 50) {
					adapter.updatePortionRows();
				}
			}
		}
	}

	/**
	 * Try saving the input food data and eventually close the dialog
	 * @return
	 * true if dialog may be dismissed, false if error(s) exist
	 */
	public boolean trySave() {
		// The dialog is dismissed only after validateAndSave has handed the food to the callback;
		// on any validation error it stays open.
		boolean close = false;
		if (this.validateAndSave()) {
			this.dismiss();
			close = true;
		}
		return close;
	}

	/**
	 * Dismiss the dialog if there are no changes, otherwise ask the user
	 * to confirm discarding them.
	 * @param	di
	 * The dialog interface to pass to onCancel
	 */
	public void requestDismiss(DialogInterface di) {
		// Unsaved changes lead to a confirmation whose discard button is handled by
		// CancelClickListener2 and whose cancel button just closes the question.
		if (hasChanges()) {
			BaseUtils.createDialogBuilder(getActivity())
					.setTitle(ResourceIds.action_discard)
					.setMessage(ResourceIds.message_discard_food_confirmation)
					.setPositiveButton(ResourceIds.action_discard, new CancelClickListener2(this))
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		} else {
			this.dismiss();
			// onCancel is called explicitly because dismiss alone does not report a cancel for the
			// DialogInterface passed in.
			this.onCancel(di);
		}
	}

	/**
	 * Validate the input food data and eventually call a stored callback to
	 * actually save the data. If an error occurs, a message is shown.
	 * @return
	 * true if data was passed on successfully to the respective handler
	 */
	protected boolean validateAndSave() {
		boolean ok = false;
		// The focused field's value has not been committed yet, since commits happen on focus
		// loss; simulating that loss for the standard input id brings it into its row before the
		// food is built.
		View activeInput = this.getDialog().getCurrentFocus();
		if (activeInput instanceof TextView) {
			if (activeInput.getId() == android.R.id.input) {
				this.onFocusChange(activeInput, false);
			}
		}
		FoodDataCallback foodSaver = this.foodSaver;
		// Without a result callback nothing is validated or saved and the method reports false.
		if (foodSaver != null) {
			FragmentActivity c = this.getActivity();
			FullFoodData food = this.buildFood();
			// The checks run in a fixed order and the first failure shows a long toast and returns
			// false: missing name or category, duplicate name, a row with an error, then the
			// nutrient total.
			if (TextUtils.isEmpty(food.getName()) || food.categories == null || food.categories.length == 0) {
				Toast.makeText(c, ResourceIds.toast_write_food_data_missing, Toast.LENGTH_LONG).show();
				return ok;
			}
			/* Find food by name for possible modifications and warn about doubles */
			long id = FoodContract.findFoodIdByName(c, food.getName(), this.createProvider(c));
			// Finding the edited food's own id is allowed; a new food has row id -1, so any match
			// at all is a duplicate.
			if (id >= 0 && id != food.rowId) {
				Toast.makeText(c, this.getString(ResourceIds.toast_write_food_name_not_unique, food.getName()), Toast.LENGTH_LONG).show();
				return ok;
			}
			LinearLayout lines = this.listLayout;
			if (lines != null) {
				int i = 0;
				int num = 0;
				for (i = 0, num = lines.getChildCount(); i < num; ++i) {
					View lineLayout = lines.getChildAt(i);
					NutrientViewHolder vh = NutrientViewHolder.fromView(lineLayout);
					// Children without a view holder are skipped; the first row whose holder
					// reports an error gets its message shown, is focused and is scrolled into
					// view.
					if (vh == null) continue;
					if (vh.hasError()) {
						Toast.makeText(c, vh.getError2(), Toast.LENGTH_LONG).show();
						if (vh.input != null) {
							vh.input.requestFocus();
							ScrollView main = this.scrollView;
							if (main != null) {
								main.requestChildFocus(vh.input, vh.input);
							}
						}
						return ok;
					}
				}
			}
			float total = food.getTotalNutrients();
			// Same plausibility limit as updateWeightInfo: 100 g plus 3 %, so a total of 103.5
			// blocks saving.
			if (total > 103.0f) {
				UnitFormatter prov = UnitFormatter.fromCache(this.getSettings(c));
				Toast.makeText(c, this.getString(ResourceIds.toast_write_food_total_nutrient_sum_exceeded, prov.formatWeightAuto((double) total), prov.formatWeightAuto(100.0)), Toast.LENGTH_LONG).show();
				return ok;
			}
			// The callback gets the new food, the food as loaded, and the sorted, non-empty
			// portion sizes, in that order.
			foodSaver.apply(this, food, this.food, this.getPortionSizes());
			ok = true;
		}
		return ok;
	}

	/**
	 * Display a messagebox describing all available fields
	 */
	public void showHelp() {
		// The help text resource is parsed with Html.fromHtml, so it may contain simple
		// formatting.
		BaseUtils.createDialogBuilder(getActivity())
				.setTitle(ResourceIds.help)
				.setMessage(Html.fromHtml(this.getString(ResourceIds.help_edit_food)))
				.setPositiveButton(ResourceIds.close, null)
				.show();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dlg;
		Bundle args = this.getArguments();
		FragmentActivity c = this.getActivity();
		// The authority argument must exist and a food must be available from the arguments or
		// from saved state; otherwise an empty AlertDialog is returned so callers still get a
		// dialog, and the error is logged.
		if (args == null || !args.containsKey("com.example.base/food_content_provider_authority") || !(args.containsKey("food_data") || (savedInstanceState != null && savedInstanceState.containsKey("food_data")))) {
			Log.e("EditFoodDialogFragment", "onCreateDialog() No or not all arguments given (EXTRA_FOOD_CONTENT_PROVIDER_AUTHORITY, EXTRA_FOOD)");
			dlg = new AlertDialog.Builder(c).create();
		} else {
			// After a restart the saved food wins over the argument food, so edits made before the
			// restart are kept.
			FullFoodData food = (savedInstanceState != null && savedInstanceState.containsKey("food_data")) ? (FullFoodData) savedInstanceState.getParcelable("food_data") : (FullFoodData) args.getParcelable("food_data");
			this.food = food;
			if (food == null) {
				Log.e("EditFoodDialogFragment", "onCreateDialog() No FoodData instance given in EXTRA_FOOD: " + String.valueOf(args.getParcelable("food_data")));
				dlg = new AlertDialog.Builder(c).create();
			} else {
				this.portionSizes = (savedInstanceState != null && savedInstanceState.containsKey("portions")) ? (PortionSize[]) savedInstanceState.getParcelableArray("portions") : (PortionSize[]) args.getParcelableArray("portions");
				// Portion sizes come from saved state, then from the arguments, and only when both
				// are absent from the database through the cached provider.
				if (this.portionSizes == null) this.portionSizes = food.loadPortionSizes(c, this.getProvider(c));
				// An empty authority is only logged; the dialog is still built.
				if (TextUtils.isEmpty(args.getString("com.example.base/food_content_provider_authority"))) {
					Log.e("EditFoodDialogFragment", "onCreateDialog() No argument EXTRA_FOOD_CONTENT_PROVIDER_AUTHORITY given, this must be set to a valid content provider authority");
				}
				this.foodSaver = new FoodResultListener(this);
				Nutrient[] loadedNutrients;
				/* Load categories and portion types */
				this.loadCategories();
				this.loadPortionTypes();
				if (savedInstanceState != null && savedInstanceState.containsKey("nutrients")) {
					loadedNutrients = (Nutrient[]) savedInstanceState.getParcelableArray("nutrients");
				} else {
					loadedNutrients = this.createNutrients(c, food, this.portionSizes);
				}
				this.nutrients = loadedNutrients;
				LayoutInflater inflater = LayoutInflater.from(c);
				NutrientAdapter da = new NutrientAdapter(this, c, inflater, loadedNutrients);
				this.adapter = da;
				View scrollLayout = inflater.inflate(LayoutIds.simple_scroll_linear_layout, null, false);
				LinearLayout nutrientList = (LinearLayout) scrollLayout.findViewById(android.R.id.list);
				this.scrollView = (ScrollView) scrollLayout.findViewById(ViewIds.content_scroll_container);
				this.listLayout = nutrientList;
				// The touch listener is attached only when both the scroll view and the list
				// exist.
				if (this.scrollView != null && nutrientList != null) this.scrollView.setOnTouchListener(new TouchClearFocusListener(this));
				if (nutrientList != null) {
					// All 64 rows are inflated at once and added to a plain LinearLayout, so child
					// index equals row index, which setRowVisibility and validateAndSave depend
					// on.
					for (int i = 0; i < 64; ++i) {
						View view = da.getView(i, null, nutrientList);
						nutrientList.addView(view);
						/* Focus the name input on first display */
						if (savedInstanceState == null && i == 1) {
							view.requestFocus();
						}
					}
				}

				da.updateAll();
				AlertDialog.Builder mb = BaseUtils.createDialogBuilder(c);
				// The buttons get null listeners here; DialogShowListener installs the real
				// handlers when the dialog is shown.
				mb.setTitle(ResourceIds.action_edit_food)
				  .setPositiveButton(ResourceIds.action_save, null)
				  .setNeutralButton(ResourceIds.help, null)
				  .setNegativeButton(android.R.string.cancel, null)
				  .setView(scrollLayout);
				dlg = mb.create();
				// Restoring the dialog's own state brings back its view state, such as focus and
				// scroll position, after a restart.
				if (savedInstanceState != null) dlg.onRestoreInstanceState(savedInstanceState);
				dlg.setOnShowListener(new DialogShowListener(this, dlg));
			}
		}
		return dlg;
	}

	/** The buttons get the editor's listeners as the dialog shows: a press before its show message would dismiss it */
	@Override
	public void onStart() {
		super.onStart();
		// The cast holds because every branch of onCreateDialog returns an AlertDialog.
		new DialogShowListener(this, (AlertDialog) this.getDialog()).onShow(this.getDialog());
	}

	/**
	 * Make the private state available to the rows, listeners and adapters
	 * of this dialog.
	 */
	public static FullFoodData getFood(EditFoodDialogFragmentBase f) {
		return f.food;
	}

	/**
	 * Lets listeners outside this class replace the food and portion sizes, which rebuilds all
	 * rows through applyFood.
	 */
	public static void setFoodAndPortions(EditFoodDialogFragmentBase f, FullFoodData food, PortionSize[] sizes) {
		f.applyFood(food, sizes);
	}

	/**
	 * Both start and end are inclusive row indices.
	 */
	public static void setNutrientVisibility(EditFoodDialogFragmentBase f, int start, int end) {
		f.setRowVisibility(start, end);
	}

	/**
	 * Like the private lookups it wraps, returns 0 when nothing matches.
	 */
	public static int indexOfPortionType(EditFoodDialogFragmentBase f, long id) {
		return f.findPortionType(id);
	}

	public static int indexOfCategory(EditFoodDialogFragmentBase f, long id) {
		return f.findCategory(id);
	}

	public static int indexOfSubCategory(EditFoodDialogFragmentBase f, long id, long subid) {
		return f.findSubCategory(id, subid);
	}

	/**
	 * Returns a new sub category adapter each call, or null when the category id is unknown.
	 */
	public static SpinnerAdapter getCategoryAdapter(EditFoodDialogFragmentBase f, long id) {
		return f.findCategoryAdapter(id);
	}

	/**
	 * One row of the dialog: a title, a text, a number, a check box,
	 * a category, a portion size or a row of buttons.
	 */
	public static class Nutrient implements Parcelable {

		/**
		 * Restores rows from the Parcel written by writeToParcel, which onSaveInstanceState relies
		 * on.
		 */
		public static final Parcelable.Creator<Nutrient> CREATOR = new NutrientCreator();

		private final NutrientType type;
		/**
		 * The row label, taken from the type's label at construction; setTitle replaces it, for
		 * example with the weight summary in row 63.
		 */
		private CharSequence title;
		public String text;
		/**
		 * The amount in the base unit, for example grams; a negative value such as -1 marks an
		 * unknown amount and is never scaled by the factor.
		 */
		private double value;
		/**
		 * Keeps the value the row was created with.
		 */
		public double suggestedValue;
		private boolean checked;
		private FoodData.Category category;
		private PortionSize portionSize;
		private int unitStringId;
		private String suffix;
		private int digits;
		public float maxValue;
		/**
		 * Multiplier from base unit to shown unit: 1 for grams, 1000 for milligrams, 1e6 for
		 * micrograms, or the energy conversion.
		 */
		public double factor;
		public double unitFactor;
		private int visibility = View.VISIBLE;
		/**
		 * The bound view holder is not written to the Parcel, so a restored row has none until
		 * setViewHolder is called again.
		 */
		private NutrientViewHolder viewHolder;

		private Nutrient(Context c, NutrientType type, CarbohydratesUnit diet) {
			this.type = type;
			// Without a Context the title stays null; every other constructor delegates here, so
			// factor and unitFactor start at 1 and the maximum is Float.MAX_VALUE.
			this.title = c == null ? null : type.getLabel(c, diet);
			this.factor = 1.0;
			this.unitFactor = 1.0;
			this.maxValue = Float.MAX_VALUE;
		}

		/** A title or a row of buttons */
		public Nutrient(Context c, NutrientType type) {
			this(c, type, (CarbohydratesUnit) null);
		}

		/** A text row */
		public Nutrient(Context c, NutrientType type, String text) {
			this(c, type, (CarbohydratesUnit) null);
			this.text = text;
		}

		/** A category row */
		public Nutrient(Context c, NutrientType type, FoodData.Category category) {
			this(c, type, (CarbohydratesUnit) null);
			this.category = category;
		}

		/** A portion size row */
		public Nutrient(Context c, NutrientType type, PortionSize portionSize) {
			this(c, type, (CarbohydratesUnit) null);
			this.portionSize = portionSize;
			// A portion row's value is the portion weight, or 0 when no portion is set.
			this.value = portionSize == null ? 0.0 : portionSize.weight;
		}

		/** A check box row */
		public Nutrient(Context c, NutrientType type, boolean checked) {
			this(c, type, (CarbohydratesUnit) null);
			this.checked = checked;
		}

		/**
		 * A number row
		 * @param value the amount in 100 g (or ml) of the food, in the base unit
		 * @param unitStringId the string of the unit shown as suffix, 0 for none
		 * @param digits the number of fraction digits
		 * @param maxValue the largest value that may be entered
		 * @param factor the factor from the base unit to the shown unit
		 */
		public Nutrient(Context c, NutrientType type, double value, int unitStringId, int digits, float maxValue, double factor, CarbohydratesUnit diet) {
			this(c, type, diet);
			this.value = value;
			this.suggestedValue = value;
			this.unitStringId = unitStringId;
			// The suffix is resolved once here, and 0 as string id means the field shows no unit.
			this.suffix = (c == null || unitStringId == 0) ? null : c.getString(unitStringId);
			this.digits = digits;
			this.maxValue = maxValue;
			this.factor = factor;
			// factor and unitFactor start equal.
			this.unitFactor = factor;
		}

		public Nutrient(Parcel in) {
			// The type is restored by its enum ordinal, so reordering the NutrientType constants
			// makes older saved state decode to the wrong type; fields are read in the exact order
			// writeToParcel writes them.
			this.type = NutrientType.values()[in.readInt()];
			this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
			this.text = in.readString();
			this.value = in.readDouble();
			this.suggestedValue = in.readDouble();
			this.checked = in.readInt() != 0;
			this.category = in.readParcelable(FoodData.Category.class.getClassLoader());
			this.portionSize = in.readParcelable(PortionSize.class.getClassLoader());
			this.unitStringId = in.readInt();
			this.suffix = in.readString();
			this.digits = in.readInt();
			this.maxValue = in.readFloat();
			this.factor = in.readDouble();
			this.unitFactor = in.readDouble();
			this.visibility = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type.ordinal());
			TextUtils.writeToParcel(title, dest, flags);
			dest.writeString(text);
			dest.writeDouble(value);
			dest.writeDouble(suggestedValue);
			dest.writeInt(checked ? 1 : 0);
			dest.writeParcelable(category, flags);
			dest.writeParcelable(portionSize, flags);
			dest.writeInt(unitStringId);
			dest.writeString(suffix);
			dest.writeInt(digits);
			dest.writeFloat(maxValue);
			dest.writeDouble(factor);
			dest.writeDouble(unitFactor);
			dest.writeInt(visibility);
		}

		public NutrientType getType() {
			return type;
		}

		/**
		 * The view type of this row, see {@link EditFoodDialogFragmentBase#layoutForType(int)}:
		 * 0 title, 1 text, 2 number, 3 check box, 4 category, 5 category buttons,
		 * 6 portion size, 7 portion buttons, 8 food buttons
		 */
		public int getViewType() {
			// Types without a case here are titles (0) when isTitle says so, and number rows (2)
			// otherwise; buildFood and initializeRow rely on this split.
			switch (type) {
				case NAME:
				case SYNONYMS:
					return 1;
				case IS_FLUID:
				case IS_BRAND:
					return 3;
				case CATEGORY_1:
				case CATEGORY_2:
				case CATEGORY_3:
				case CATEGORY_4:
					return 4;
				case CATEGORY_CONTROLS:
					return 5;
				case DEFAULT_PORTION_1:
				case DEFAULT_PORTION_2:
				case DEFAULT_PORTION_3:
				case DEFAULT_PORTION_4:
				case DEFAULT_PORTION_5:
				case DEFAULT_PORTION_6:
					return 6;
				case DEFAULT_PORTION_CONTROLS:
					return 7;
				case FOOD_CONTROL:
					return 8;
				default:
					return type.isTitle() ? 0 : 2;
			}
		}

		public CharSequence getTitle() {
			return title;
		}

		public void setTitle(CharSequence title) {
			this.title = title;
			// Also pushes the title to the bound view holder, so title changes show at once
			// without rebuilding the row.
			NutrientViewHolder vh = viewHolder;
			if (vh != null) vh.setTitle(title);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/** @return the amount in the base unit (grams for most nutrients) */
		public double getValue() {
			return value;
		}

		/** @param shown the amount in the shown unit */
		public void setValue(double shown) {
			// Converts the shown amount back to the base unit: with factor 1000, 250 mg becomes
			// 0.25; a negative input such as -1 is stored unchanged.
			this.value = shown < 0 ? shown : shown / factor;
		}

		/** @return the amount in the shown unit */
		public float getStoredValue() {
			// The inverse of setValue: 0.25 with factor 1000 gives 250, while -1 stays -1.
			return (float) (value < 0 ? value : value * factor);
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public FoodData.Category getCategory() {
			return category;
		}

		public void setCategory(FoodData.Category category) {
			this.category = category;
		}

		public PortionSize getPortionSize() {
			return portionSize;
		}

		public void setPortionSize(PortionSize portionSize) {
			this.portionSize = portionSize;
			// Setting a portion also copies its weight into value; setting null leaves the
			// previous value in place.
			if (portionSize != null) this.value = portionSize.weight;
		}

		/**
		 * The portion size of this row for the given food, with the weight entered
		 * @return null if no portion type is chosen
		 */
		public PortionSize getPortionFor(long foodId) {
			PortionSize p = portionSize;
			// The none portion type has id -1, so choosing it makes this row produce no portion
			// size.
			if (p == null || p.portionType < 0) return null;
			// The weight is rounded to the nearest whole unit: 12.6 becomes 13; the id stored is
			// the food id passed in.
			return new PortionSize(foodId, p.portionType, (int) Math.round(value), p.isDefault);
		}

		public String getSuffix() {
			return suffix;
		}

		public int getMinDigits() {
			// Both digit getters return the same value, so minimum and maximum fraction digits
			// never differ.
			return digits;
		}

		public int getMaxDigits() {
			return digits;
		}

		public void setViewHolder(NutrientViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		public void setVisibility(int visibility) {
			this.visibility = visibility;
		}

		public int getVisibility() {
			return visibility;
		}
	}

	/**
	 * A food category with its sub categories, as offered by the category spinners
	 */
	public static class Category implements Parcelable {

		public static final Parcelable.Creator<Category> CREATOR = new CategoryCreator();

		public final long id;
		/**
		 * Set from a database flag column that loadCategories treats as true when positive.
		 */
		public final boolean isAllCategory;
		public final String name;
		/**
		 * Left null until setSubCategories; loadCategories always supplies an array, possibly
		 * empty.
		 */
		public SubCategory[] subCategories;

		/** The entry which stands for no category */
		public static Category none(Context c) {
			// The none entry has id -1, so isValid is false for it and getIcon returns no icon.
			return new Category(c, -1L, false, c.getString(ResourceIds.none));
		}

		public Category(Context c, long id, boolean isAllCategory, String name) {
			this.id = id;
			this.isAllCategory = isAllCategory;
			this.name = name;
		}

		public Category(Parcel in) {
			this.id = in.readLong();
			this.isAllCategory = in.readInt() != 0;
			this.name = in.readString();
			// Sub categories are part of the Parcel, so a restored category keeps its children
			// without a database query.
			this.subCategories = in.createTypedArray(SubCategory.CREATOR);
		}

		public void setSubCategories(SubCategory[] subCategories) {
			this.subCategories = subCategories;
		}

		public boolean hasSubCategories() {
			return subCategories != null && subCategories.length > 0;
		}

		public boolean isValid() {
			return id >= 0;
		}

		public Drawable getIcon(Context c) {
			return id < 0 ? null : FoodCategories.getCategoryDrawable(c, id);
		}

		@Override
		public String toString() {
			// Spinner adapters display entries through toString, so the name is what users see.
			return name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeInt(isAllCategory ? 1 : 0);
			dest.writeString(name);
			// The typed array pairs with createTypedArray in the Parcel constructor and handles a
			// null array.
			dest.writeTypedArray(subCategories, flags);
		}
	}

	/**
	 * A child category of a {@link Category}
	 */
	public static class SubCategory implements Parcelable {

		public static final Parcelable.Creator<SubCategory> CREATOR = new SubCategoryCreator();

		public final long id;
		public final boolean isAllCategory;
		public final String name;
		/**
		 * Read from the fourth column of the sub category query in loadCategories.
		 */
		public final long parentId;

		public SubCategory(long id, boolean isAllCategory, String name, long parentId) {
			this.id = id;
			this.isAllCategory = isAllCategory;
			this.name = name;
			this.parentId = parentId;
		}

		public SubCategory(Parcel in) {
			// Reads fields in the same order writeToParcel writes them: id, flag, name, parent id.
			this.id = in.readLong();
			this.isAllCategory = in.readInt() != 0;
			this.name = in.readString();
			this.parentId = in.readLong();
		}

		public boolean isValid() {
			return id >= 0;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeInt(isAllCategory ? 1 : 0);
			dest.writeString(name);
			dest.writeLong(parentId);
		}
	}

	/**
	 * A type of portion (piece, slice, glass...) offered by the portion spinners
	 */
	public static class PortionType implements Parcelable {

		public static final Parcelable.Creator<PortionType> CREATOR = new PortionTypeCreator();

		/** The portion type as stored in the portion sizes, -1 for none */
		public final int id;
		/**
		 * The text shown in the portion spinner through toString.
		 */
		public final String label;

		/** The entry which stands for no portion */
		public static PortionType defaultType(Context c) {
			// Index 0 of the portion type list; getPortionFor treats its id -1 as no portion
			// chosen.
			return new PortionType(-1, c.getString(ResourceIds.none));
		}

		public static PortionType of(int type, Context c) {
			// The label comes from PortionLabels for the numeric type, which is also the id stored
			// in portion sizes.
			return new PortionType(type, PortionLabels.getPortionLabel(c.getResources(), type));
		}

		private PortionType(int id, String label) {
			this.id = id;
			this.label = label;
		}

		public PortionType(Parcel in) {
			this.id = in.readInt();
			this.label = in.readString();
		}

		/** A real portion type needs the weight of one portion */
		public boolean isWeightBased() {
			// Only the none entry, with id -1, is not weight based among those created by
			// loadPortionTypes.
			return id >= 0;
		}

		@Override
		public String toString() {
			return label;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(label);
		}
	}
}
