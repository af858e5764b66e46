/*
 * Shows food rows from a cursor in a list, inserting titled section header rows between them and
 * driving a favorites/brands-aware section indexer for fast scrolling. Header rows live only in
 * headerLabels (keyed by list position) and sectionPositions, so every list position is mapped to
 * a cursor position before the cursor is read. swapCursor triggers rebuildSections, which scans
 * the new cursor for split points, records header titles and reconfigures the indexer. getView
 * chooses between a header row and a food row; bindFoodRow fills the row, then posts a delayed
 * message to updateHandler for each row whose details must be rebuilt. buildDescription turns
 * per-serving nutrient values into a bullet-separated summary string, and a single cached footer
 * view is attached, shown or removed depending on the platform level.
 */
package com.bralatia.base.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.units.CapacityUnit;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.WeightUnit;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;
import it.unimi.dsi.fastutil.ints.IntSortedSet;

import java.util.EnumSet;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import unnamed.AttributeIds;
import unnamed.BaseUtils;
import unnamed.DisableFiltersClickListener;
import unnamed.DoubleAlphabetIndexer;
import unnamed.DoubleNumberIndexer;
import unnamed.ExtrasContract;
import unnamed.FavoriteClickListener;
import unnamed.FavoriteStateListener;
import unnamed.FiltersDisabledListener;
import unnamed.FoodSectionLayout;
import unnamed.FoodUpdateHandler;
import unnamed.FoodViewHolder;
import unnamed.FoodsFragment;
import unnamed.FormatFlag;
import unnamed.LayoutIds;
import unnamed.NutritionValues;
import unnamed.PortionDefaults;
import unnamed.ResourceIds;
import unnamed.SectionItem;
import unnamed.Settings2;
import unnamed.TitleViewHolder;
import unnamed.TypefaceCache;
import unnamed.UnitConversions;
import unnamed.UnitFormatter;
import unnamed.UnitSystem;
import unnamed.ViewIds;

public class FoodCursorAdapter extends CursorAdapter implements SectionIndexer {

	/**
	 * What code MSG_UPDATE_NUTRIENT_CHART is used for: bindFoodRow posts it with a FoodViewData as
	 * the message object. clearFooter drops every pending message with this code, while
	 * bindFoodRow drops only those carrying the same data object.
	 */
	private final static int MSG_UPDATE_NUTRIENT_CHART = 1;

	private final Context context;
	/**
	 * Six labels in the order carbohydrates, fat, protein, fiber, water, alcohol; they are passed
	 * to FoodViewData as unitLabels, so index 1 is fat, index 5 is alcohol, matching the color and
	 * renderer indices.
	 */
	private final String[] sectionLabels;
	/**
	 * Filled lazily by getTextColors on the first row bind and kept for the adapter's lifetime.
	 */
	private String[] textColors = null;
	private UnitFormatter unitFormatter;

	/**
	 * Keys are list positions of header rows and values are their title strings; its size is added
	 * to getCount, and the presence of a key is what makes a position a disabled header row.
	 */
	private final SparseArray<Object> headerLabels;
	/**
	 * Sorted positions recorded by rebuildSections; toListPosition and toCursorPosition count the
	 * entries strictly below a position to shift between cursor and list coordinates.
	 */
	private final IntSortedSet sectionPositions = new IntAVLTreeSet();

	private FiltersDisabledListener selectionListener;
	private FavoriteStateListener actionListener;
	private SectionIndexer sectionIndexer;

	/**
	 * Value 1 selects the wide row layout in newView; any other value selects the normal layout.
	 */
	private int viewMode = 0;
	/**
	 * Passed to FoodSectionLayout only inside rebuildSections, so a new limit takes effect on the
	 * next swapCursor.
	 */
	private int sectionLimit = 25;
	private boolean detailsVisible = true;
	private boolean showChart = true;
	private boolean showDetails = true;
	private boolean colorizeDetails = false;

	/**
	 * Both ids use -1 for none; together they decide whether the category line is shown in
	 * bindFoodRow.
	 */
	private long selectedId = -1;
	private long highlightedId = -1;

	/**
	 * Stays null when the adapter is constructed with detailsVisible false, and each FoodViewData
	 * then receives null.
	 */
	private DefaultRenderer chartRenderer = null;
	/**
	 * The one footer instance, shared by createFooter, setFooterVisible, clearFooter and
	 * isEnabled; null means not inflated or detached.
	 */
	private View footerView = null;

	private final Handler updateHandler = new FoodUpdateHandler();

	/**
	 * These static accessors hand other classes the adapter's private collaborators;
	 * getSectionPositions returns the live set itself, so changes through it alter position
	 * mapping.
	 */
	public static FiltersDisabledListener getSelectionListener(FoodCursorAdapter adapter) {
		return adapter.selectionListener;
	}

	public static FavoriteStateListener getActionListener(FoodCursorAdapter adapter) {
		return adapter.actionListener;
	}

	public static IntSortedSet getSectionPositions(FoodCursorAdapter adapter) {
		return adapter.sectionPositions;
	}
	
	/**
	 * No cursor is set here, so sectionIndexer stays null and headers are empty until the first
	 * swapCursor.
	 */
	public FoodCursorAdapter(Context context, boolean detailsVisible, ListView listView) {
		super(context, null, 0);
		this.context = context;

		Resources res = context.getResources();
		sectionLabels = new String[] {
						res.getString(ResourceIds.carbohydrates),
						res.getString(ResourceIds.fat),
						res.getString(ResourceIds.protein),
						res.getString(ResourceIds.fiber),
						res.getString(ResourceIds.water),
						res.getString(ResourceIds.alcohol)
		};
		headerLabels = new SparseArray<Object>();

		this.unitFormatter = new UnitFormatter(context, EnumSet.of(
						FormatFlag.USE_NUTRIENTS_UNIT_SYSTEM
		), null);

		this.detailsVisible = detailsVisible;

		// The six theme colors are read in the same order as sectionLabels, so TypedArray index i
		// becomes series renderer i.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
						AttributeIds.colorCarbohydrates,
						AttributeIds.colorFat,
						AttributeIds.colorProtein,
						AttributeIds.colorFiber,
						AttributeIds.colorWater,
						AttributeIds.colorAlcohol
		});
		assert a != null;

		if (detailsVisible) {
			DefaultRenderer r = new DefaultRenderer();
			r.setShowLabels(false);
			r.setShowLegend(false);
			r.setPanEnabled(false);
			r.setZoomEnabled(false);
			r.setInScroll(true);

			// Indices 0 through 5 inclusive give six series renderers, one per value that
			// nutrientSeries adds, in the same order.
			for (int i = 0; i <= 5; ++i) {
				SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
				int color = res.getColor(a.getResourceId(i, -1));
				renderer.setColor(color);
				r.addSeriesRenderer(renderer);
			}

			chartRenderer = r;
		}

		// Recycled on both paths, including when details are off and no color was read.
		a.recycle();

		// before API 19 the footer is attached once here and only shown or hidden later
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// createFooter caches the inflated view in footerView, so later setFooterVisible calls
			// toggle this same instance.
			View footer = createFooter(listView);
			footer.setVisibility(View.GONE);
			listView.addFooterView(footer, null, false);
		}
	}

	/**
	 * Returns an opening font tag in the theme color at the given index; every caller appends the
	 * matching closing tag itself.
	 */
	private static String colorTag(Resources res, TypedArray a, int index) {
		return "<font color='#" + BaseUtils.toHexColor(res.getColor(a.getResourceId(index, -1))) + "'>";
	}

	/**
	 * Text is built as the serving amount, carbohydrates with an optional parenthetical, then fat,
	 * protein, fiber, water and optional alcohol joined by bullets, then a custom-origin marker.
	 * With colorizeDetails set, values are wrapped in font tags and inner spaces become
	 * non-breaking entities.
	 */
	public static String buildDescription(Context context, FoodCursorAdapter.FoodViewData data) {
		final double servingSize = PortionDefaults.getServingSize(context);
		final Resources res = context.getResources();

		StringBuilder detailsBuilder = new StringBuilder(255);

		UnitFormatter formatter = new UnitFormatter(context,
						EnumSet.of(FormatFlag.USE_NUTRIENTS_UNIT_SYSTEM), null);

		detailsBuilder.append(res.getString(ResourceIds.label_amount_of_food_contain, formatter.formatAuto(data.isFluid(), servingSize))).append(' ');

		final double carbs = data.getCarbohydratesFor(servingSize);

		// A negative carbohydrate value means no value; the whole carbohydrate block, including
		// its parenthetical, is then skipped.
		if (carbs >= 0) {
			if (data.colorizeDetails) {
				detailsBuilder.append(data.colors[0]);
				detailsBuilder.append(formatter.formatCarbohydrates(carbs, CarbohydratesUnit.WEIGHT));
				detailsBuilder.append("</font>");
			} else {
				detailsBuilder.append(formatter.formatCarbohydrates(carbs, CarbohydratesUnit.WEIGHT));
			}

			// A piece count of -1 disables the retention part; otherwise it also needs a non-null
			// label and a positive size class.
			final boolean showGi = data.getPieceCount() != -1;
			final String retentionConfig;
			final boolean hasRetention;

			if (showGi) {
				retentionConfig = ExtrasContract.getRetentionLabel(res, data.getPieceCount());
				hasRetention = retentionConfig != null && data.getSizeClass() > 0;
			} else {
				retentionConfig = null;
				hasRetention = false;
			}

			// The converted amount is shown only above 0.75 g and only when the configured
			// carbohydrate unit is not plain weight. carbsAmount is 100 divided by the unit count,
			// so a count of 2.5 gives 40.
			boolean showCarbsUnit = carbs > 0.75;
			if (showCarbsUnit) {
				CarbohydratesUnit carbsUnit = formatter.getCache().getCarbohydratesUnit();
				showCarbsUnit = carbsUnit != CarbohydratesUnit.WEIGHT;

				if (showCarbsUnit) {
					detailsBuilder.append(" (");
					float carbsAmount = 100.0f / (float) UnitConversions.gramsToCarbohydrateUnits(carbs, carbsUnit, formatter.getUnitSystem());
					String carbsUnitAmount = formatter.formatConversion(carbsAmount, carbsUnit, data.isFluid());

					if (carbsUnitAmount != null) {
						detailsBuilder.append(carbsUnitAmount);
					}

					if (hasRetention) {
						// Example: carbsAmount 40 with size class 20 gives a retention value of 2.
						float carbsRetention = carbsAmount / data.getSizeClass();

						detailsBuilder.append(" / ");
						detailsBuilder.append(ExtrasContract.formatRetention(res, data.getPieceCount(), carbsRetention));
					}
				}
			}

			if (hasRetention) {
				// Example: 30 g of carbohydrates with size class 50 gives 30 * 50 / 100 = 15 g.
				double retentionCarbs = carbs * data.getSizeClass() / 100.0;
				// Each optional part opens the parenthesis only when no earlier part did, and
				// otherwise adds a comma separator; the conditions here, at the glycemic parts and
				// at the closing check must stay aligned.
				if (!showCarbsUnit) {
					detailsBuilder.append(" (");
				} else {
					detailsBuilder.append(", ");
				}

				detailsBuilder.append(retentionConfig);

				if (data.colorizeDetails) {
					detailsBuilder.append("&nbsp;=&nbsp;");
				} else {
					detailsBuilder.append(" = ");
				}

				detailsBuilder.append(formatter.formatCarbohydrates(retentionCarbs, CarbohydratesUnit.WEIGHT));
			}

			int glycemicIndex = data.getGlycemicIndex();
			// Accepted values are zero and above plus the three codes -2, -3 and -4; -1 and
			// anything below -4 leave the glycemic index out.
			final boolean hasGlycemicIndex = glycemicIndex >= 0 || glycemicIndex == -4 || glycemicIndex == -3 || glycemicIndex == -2;
			if (hasGlycemicIndex) {
				if (!showCarbsUnit && !hasRetention) {
					detailsBuilder.append(" (");
				} else {
					detailsBuilder.append(", ");
				}

				detailsBuilder.append(res.getString(ResourceIds.glycemic_index_abbreviation));

				if (data.colorizeDetails) {
					detailsBuilder.append(":&nbsp;");
				} else {
					detailsBuilder.append(": ");
				}

				detailsBuilder.append(
								formatter.formatLevel(glycemicIndex,
												AttributeIds.colorValueGood,
												AttributeIds.colorValueBad,
												AttributeIds.colorValueVeryBad));
			}

			int glycemicLoad = data.getGlycemicLoad();
			if (glycemicLoad >= 0) {
				if (!showCarbsUnit && !hasRetention && !hasGlycemicIndex) {
					detailsBuilder.append(" (");
				} else {
					detailsBuilder.append(", ");
				}

				detailsBuilder.append(res.getString(ResourceIds.glycemic_load_abbreviation));

				if (data.colorizeDetails) {
					detailsBuilder.append(":&nbsp;");
				} else {
					detailsBuilder.append(": ");
				}

				detailsBuilder.append(
								formatter.formatTintedInt(glycemicLoad,
												AttributeIds.colorValueGood,
												AttributeIds.colorValueBad,
												AttributeIds.colorValueVeryBad));
			}

			// Closes the parenthesis exactly when one of the four optional parts opened it.
			if (showCarbsUnit || hasRetention || hasGlycemicIndex || glycemicLoad >= 0) {
				detailsBuilder.append(')');
			}
		}

		UnitSystem nutrientUnitSystem = Settings2.getInstance(context).getNutrientUnitSystem();

		final WeightUnit smallWeightUnit = nutrientUnitSystem.getSmallWeightUnitStrict();
		final CapacityUnit fluidUnit = nutrientUnitSystem.getFluidDramUnit();

		// Indices 1 to 5 of unitLabels and colors follow the sectionLabels order; index 0 is not
		// used here because carbohydrates were written above. Each helper skips negative values.
		appendWeight(detailsBuilder, data.getFatFor(servingSize), smallWeightUnit, data.unitFormatter, data.colorizeDetails, data.unitLabels[1], data.colors[1]);
		appendWeight(detailsBuilder, data.getProteinFor(servingSize), smallWeightUnit, data.unitFormatter, data.colorizeDetails, data.unitLabels[2], data.colors[2]);
		appendWeight(detailsBuilder, data.getFiberFor(servingSize), smallWeightUnit, data.unitFormatter, data.colorizeDetails, data.unitLabels[3], data.colors[3]);
		appendCapacity(detailsBuilder, data.getWaterFor(servingSize), fluidUnit, data.unitFormatter, data.colorizeDetails, data.unitLabels[4], data.colors[4]);

		// Water is always attempted, alcohol only when the food has it.
		if (data.hasAlcohol()) {
			appendCapacity(detailsBuilder, data.getAlcoholFor(servingSize), fluidUnit, data.unitFormatter, data.colorizeDetails, data.unitLabels[5], data.colors[5]);
		}

		// The bullet separator is added only if some text already precedes the origin marker.
		if (data.isSynced()) {
			if (detailsBuilder.length() > 0) {
				detailsBuilder.append(" \u2022 ");
			}

			detailsBuilder.append(context.getString(ResourceIds.food_origin_custom));
		}

		return detailsBuilder.toString();
	}

	/**
	 * Appends a formatted weight and its name, preceded by a bullet separator unless the builder
	 * is still empty; negative values append nothing. When colorizing, color must be an opening
	 * font tag, which this method closes.
	 */
	protected static void appendWeight(StringBuilder builder, float w, WeightUnit unit, UnitFormatter formatter, boolean colorize, String name, String color) {
		if (w >= 0) {
			if (builder.length() > 0) {
				builder.append(" \u2022 ");
			}

			if (colorize) {
				builder.append(color);
				builder.append(formatter.formatWeight(w, unit));
				builder.append("&nbsp;");
				builder.append(name);
				builder.append("</font>");
			} else{
				builder.append(formatter.formatWeight(w, unit));
				builder.append(' ');
				builder.append(name);
			}
		}
	}

	/**
	 * Same rules as appendWeight, but the value is formatted as a volume in the given capacity
	 * unit.
	 */
	protected static void appendCapacity(StringBuilder builder, float w, CapacityUnit unit, UnitFormatter formatter, boolean colorize, String name, String color) {
		if (w >= 0) {
			if (builder.length() > 0) {
				builder.append(" \u2022 ");
			}

			if (colorize) {
				builder.append(color);
				builder.append(formatter.formatVolume(w, unit));
				builder.append("&nbsp;");
				builder.append(name);
				builder.append("</font>");
			} else{
				builder.append(formatter.formatVolume(w, unit));
				builder.append(' ');
				builder.append(name);
			}
		}
	}

	/**
	 * Unlike setShowDetails and setColorizeDetails, this setter does not call
	 * notifyDataSetChanged, so visible rows keep their old look until they are rebound.
	 */
	public void setDisplayOptions(int viewMode, boolean showDetails, boolean colorizeDetails, boolean detailsVisible, boolean showChart) {
		this.viewMode = viewMode;
		this.showDetails = showDetails;
		this.colorizeDetails = colorizeDetails;
		this.detailsVisible = detailsVisible;
		this.showChart = showChart;
	}

	public void setSectionLimit(int sectionLimit) {
		this.sectionLimit = sectionLimit;
	}

	/**
	 * Like setSectionLimit, setSelectedId and setHighlightedId, this only stores the value and
	 * does not refresh the list.
	 */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public void setSelectedId(long id) {
		this.selectedId = id;
	}

	public void setHighlightedId(long id) {
		this.highlightedId = id;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
		notifyDataSetChanged();
	}

	public void setColorizeDetails(boolean colorizeDetails) {
		this.colorizeDetails = colorizeDetails;
		notifyDataSetChanged();
	}

	/**
	 * Builds the six font tags from the theme text colors on first use and caches them in
	 * textColors; later calls return the cached array.
	 */
	private String[] getTextColors() {
		String[] colors = textColors;
		if (colors == null) {
			Context context = this.context;
			Resources res = context.getResources();
			TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
							AttributeIds.colorCarbohydratesText,
							AttributeIds.colorFatText,
							AttributeIds.colorProteinText,
							AttributeIds.colorFiberText,
							AttributeIds.colorWaterText,
							AttributeIds.colorAlcoholText
			});
			colors = new String[] {
							colorTag(res, a, 0),
							colorTag(res, a, 1),
							colorTag(res, a, 2),
							colorTag(res, a, 3),
							colorTag(res, a, 4),
							colorTag(res, a, 5)
			};
			a.recycle();
			textColors = colors;
		}

		return colors;
	}

	@Override
	public Object[] getSections() {
		// Before any cursor has been swapped in there is no indexer, so an empty section list is
		// returned.
		return sectionIndexer == null ? new String[0] : sectionIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		// The indexer answers in cursor positions; the result is shifted past earlier header rows
		// to become a list position.
		return toListPosition(sectionIndexer == null ? 0 : sectionIndexer.getPositionForSection(section));
	}

	/**
	 * headSet counts headers strictly below the position. Example: sectionPositions {0, 10} and
	 * cursor position 12 gives 2 headers, so list position 14.
	 */
	public int toListPosition(int cursorPosition) {
		final int headersBefore = sectionPositions.headSet(cursorPosition).size();
		return cursorPosition + headersBefore;
	}

	/**
	 * Inverse of toListPosition for the same set: list position 14 with {0, 10} gives 14 - 2 = 12.
	 */
	public int toCursorPosition(int listPosition) {
		final int headersBefore = sectionPositions.headSet(listPosition).size();
		return listPosition - headersBefore;
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer == null ? 0 : sectionIndexer.getSectionForPosition(toCursorPosition(position));
	}

	public void setSelectionListener(FiltersDisabledListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setActionListener(FavoriteStateListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * On API 19 and later the footer is added on show and removed on hide, and footerView is reset
	 * so the next show inflates a new one; below API 19 only its visibility changes.
	 */
	public void setFooterVisible(ListView view, boolean visible) {
		View footer = footerView;

		if (visible) {
			// compat: footer is added in the constructor (see above)
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				createFooter(view).setVisibility(View.VISIBLE);
			} else if (footer == null) {
				view.addFooterView(createFooter(view), null, false);
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				if (footer != null) footer.setVisibility(View.GONE);
			} else if (footer != null) {
				view.removeFooterView(footer);
				footerView = null;
			}
		}
	}

	/**
	 * Cancels all pending chart updates and forgets the footer without detaching it from any list;
	 * returns true only if a footer had been cached.
	 */
	public boolean clearFooter() {
		updateHandler.removeMessages(MSG_UPDATE_NUTRIENT_CHART);

		if (footerView != null) {
			footerView = null;
			return true;
		}

		return false;
	}

	/**
	 * After this call, rows bound later get a null formatter in their FoodViewData.
	 */
	public void releaseUnitFormatter() {
		this.unitFormatter = null;
	}

	/**
	 * Inflates against the parent for layout parameters without attaching it, styles and fills the
	 * text from an HTML string resource, and wires the optional button to
	 * DisableFiltersClickListener. The result is cached, so repeated calls return the same view.
	 */
	private View createFooter(ViewGroup view) {
		View footerView = this.footerView;

		if (footerView == null) {
			final Context context = this.context;
			final LayoutInflater inflater = LayoutInflater.from(context);

			footerView = inflater.inflate(LayoutIds.food_filter_enabled_information, view, false);

			TextView textView = (TextView) footerView.findViewById(android.R.id.text1);
			textView.setTypeface(TypefaceCache.getTypefaceWithStyle(context, 2, textView.getTypeface()));
			textView.setText(Html.fromHtml(context.getString(ResourceIds.info_foods_filter_enabled)));

			View disableButton = footerView.findViewById(android.R.id.button1);
			if (disableButton != null) {
				disableButton.setOnClickListener(new DisableFiltersClickListener(this));
			}

			this.footerView = footerView;
		}

		return footerView;
	}

	/**
	 * Clears both header collections first, so a stale header never survives a cursor change. A
	 * scan finds up to two favorite split points and up to two brand split points, titles their
	 * header rows, restores the cursor position and reconfigures a number or alphabet indexer.
	 */
	private void rebuildSections(Cursor cursor) {
		final IntSortedSet positions = this.sectionPositions;
		final SparseArray<Object> headerLabels = this.headerLabels;
		positions.clear();
		headerLabels.clear();

		Resources res = context.getResources();
		FoodSectionLayout layout = new FoodSectionLayout(this, res, sectionLimit);

		int sectionType;

		SectionItem favorNonFavor = null;
		SectionItem nonFavorFavor = null;
		SectionItem brandsNonBrands = null;
		SectionItem nonBrandsBrands = null;

		// With no rows there are no headers; the indexer is only pointed at a null cursor, reusing
		// the existing instance when it already has the needed type.
		if (cursor == null || cursor.getCount() == 0) {
			final SectionIndexer indexer = this.sectionIndexer;
			sectionType = layout.getSectionType();
			if (layout.hasSortSection && sectionType >= 0) {
				if (indexer instanceof DoubleNumberIndexer) {
					((DoubleNumberIndexer) indexer).changeCursor(null, 1, 0.1f, 10, 0, -1, null, null);
				} else {
					this.sectionIndexer = new DoubleNumberIndexer(null, sectionType, 1, 0.1f, 10, 0, -1, null, null);
				}
			} else {
				if (indexer instanceof DoubleAlphabetIndexer) {
					((DoubleAlphabetIndexer) indexer).changeCursor(null, true, 0, -1, null, null);
				} else {
					this.sectionIndexer = new DoubleAlphabetIndexer(null, 1, res.getString(ResourceIds.alphabet), true, 0, -1, null, null);
				}
			}

			return;
		}

		// Saved because the scan moves the cursor; it is restored before the indexer is
		// configured.
		final int previousPosition = cursor.getPosition();
		final boolean separateFavorites = layout.favoriteState.flag;
		final boolean nonFavoritesLast = layout.nonFavoriteState.flag;

		cursor.moveToFirst();

		// The second favorite search starts one row after the first split, and only if a first
		// split was found.
		if (layout.hasFavoriteSection) {
			favorNonFavor = layout.findNextNonFavorite(cursor);
			if (favorNonFavor != null) {
				positions.add(favorNonFavor.position);
			}

			if (favorNonFavor != null && cursor.moveToNext()) {
				nonFavorFavor = layout.findNextNonFavorite(cursor);
				if (nonFavorFavor != null) {
					positions.add(nonFavorFavor.position);
				}
			}
		}

		// The brand scan restarts from the first row, independent of where the favorite scan
		// stopped.
		cursor.moveToFirst();

		if (layout.hasBrandSection) {
			brandsNonBrands = layout.createSectionItem(0);

			// column 13 of the first row decides whether the list starts with a separator
			if (cursor.getInt(13) == (separateFavorites ? 1 : 0)) {
				// When the first row matches, a header is recorded at the brand item's position
				// and the scan steps past that row.
				positions.add(brandsNonBrands.position);
				cursor.moveToNext();
			}

			// Flipping the flag and decrementing the count change layout state that
			// findFavoriteStart reads next.
			layout.favoriteState.flag = !layout.favoriteState.flag;
			layout.favoriteState.count--;

			nonBrandsBrands = layout.findFavoriteStart(cursor);
			if (nonBrandsBrands != null) {
				positions.add(nonBrandsBrands.position);
			}
		}

		// These defaults (0 and -1) are what the indexer receives when no split was found.
		final int favoriteSplitPosition = (nonFavorFavor != null ? nonFavorFavor.position : 0);
		final int brandSplitPosition = (nonBrandsBrands != null ? nonBrandsBrands.position : -1);

		if (favorNonFavor != null) {
			// When both favorite and brand splits exist, the first header joins the brand and
			// favorite titles with " / ".
			headerLabels.put(favorNonFavor.getAdapterPosition(), (brandsNonBrands != null)
							? (String.valueOf(((separateFavorites) ? layout.brandsTitle : layout.nonBrandsTitle) + " / " + (nonFavoritesLast ? layout.favoritesTitle : layout.nonFavoritesTitle)))
							: (nonFavoritesLast ? layout.favoritesTitle : layout.nonFavoritesTitle));

			if (nonFavorFavor != null) {
				headerLabels.put(nonFavorFavor.getAdapterPosition(), nonFavoritesLast ? layout.nonFavoritesTitle : layout.favoritesTitle);
			}
		}

		if (brandsNonBrands != null) {
			// A brand title goes on the first header only if no favorite header already took that
			// slot.
			if (favorNonFavor == null) {
				headerLabels.put(brandsNonBrands.getAdapterPosition(), separateFavorites ? layout.brandsTitle : layout.nonBrandsTitle);
			}

			if (nonBrandsBrands != null) {
				headerLabels.put(nonBrandsBrands.getAdapterPosition(), separateFavorites ? layout.nonBrandsTitle : layout.brandsTitle);
			}
		}

		cursor.moveToPosition(previousPosition);

		SectionIndexer indexer = sectionIndexer;
		sectionType = layout.getSectionType();

		final String firstTag = separateFavorites ? layout.brandsAbbreviation : layout.nonBrandsAbbreviation;
		final String secondTag = separateFavorites ? layout.nonBrandsAbbreviation : layout.brandsAbbreviation;

		if (layout.hasSortSection && sectionType >= 0) {
			// sizeB is a tenth of the scale, negated when the layout is not sectionable; a scale
			// of 100 gives 10 or -10.
			float sizeA = FoodsFragment.getSizeScale(sectionType);
			final float sizeB;

			if (layout.isSectionable()) {
				sizeB = sizeA / 10.0f;
			} else {
				sizeB = -sizeA / 10.0f;
			}

			if (indexer instanceof DoubleNumberIndexer) {
				((DoubleNumberIndexer) indexer).changeCursor(cursor, 1, sizeB, 10, favoriteSplitPosition, brandSplitPosition, firstTag, secondTag);
			} else {
				sectionIndexer = new DoubleNumberIndexer(cursor, sectionType, 1, sizeB, 10, favoriteSplitPosition, brandSplitPosition, firstTag, secondTag);
			}
		} else {
			final boolean alphabetical = layout.isAlphabetical();

			if (indexer instanceof DoubleAlphabetIndexer) {
				((DoubleAlphabetIndexer) indexer).changeCursor(cursor, alphabetical, favoriteSplitPosition, brandSplitPosition, firstTag, secondTag);
			} else {
				sectionIndexer = new DoubleAlphabetIndexer(cursor, 1, res.getString(ResourceIds.alphabet), alphabetical, favoriteSplitPosition, brandSplitPosition, firstTag, secondTag);
			}
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are never enabled.
		if (headerLabels.get(position, null) != null) return false;

		// A missing or hidden footer leaves every non-header row enabled.
		final View v = this.footerView;

		// while the footer is visible, only items with a valid id are enabled
		return (v == null || v.getVisibility() != View.VISIBLE || getItemId(position) >= 0);
	}

	private boolean isHeaderPosition(int position) {
		return headerLabels.get(position, null) != null;
	}

	/**
	 * Counts header keys at or below listPosition, relying on SparseArray keeping keys in
	 * ascending order. Example: headers at 0 and 6 and list position 8 give 2, so data position 6.
	 */
	private int toDataPosition(int listPosition) {
		final SparseArray<Object> headerLabels = this.headerLabels;
		final int numHeaders = headerLabels.size();
		int headersBefore = 0;

		for (int i = 0; i < numHeaders; ++i) {
			final int headerPosition = headerLabels.keyAt(i);
			if (listPosition < headerPosition) break;

			++headersBefore;
		}

		return listPosition - headersBefore;
	}

	@Override
	public int getCount() {
		// Total rows are the cursor rows plus one per header.
		return super.getCount() + headerLabels.size();
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a food row and type 1 a header, so recycled views never cross between the two.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeaderPosition(position) ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		if (isHeaderPosition(position)) {
			return headerLabels.get(position);
		}

		return super.getItem(toDataPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// Without an open cursor, and for header rows, the list position itself serves as the id.
		if (getCursor() == null || getCursor().isClosed()) return position;
		if (isHeaderPosition(position)) return position;

		return super.getItemId(toDataPosition(position));
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Rebuilding right after the swap keeps getCount and the header mapping in step with the
		// cursor the adapter now holds.
		Cursor oldCursor = super.swapCursor(cursor);
		rebuildSections(cursor);
		return oldCursor;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup p) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Both layouts share view type 0, so after a viewMode change a recycled row keeps
		// whichever layout it was inflated with.
		return inflater.inflate((viewMode == 1) ? LayoutIds.food_list_item_wide : LayoutIds.food_list_item, p, false);
	}
	
	public View createSectionHeader(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(LayoutIds.list_section_header, parent, false);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Context context = this.context;
		final Cursor cursor = getCursor();

		if (isHeaderPosition(position)) {
			TitleViewHolder holder;

			if (view == null) {
				view = createSectionHeader(context, parent);
				holder = new TitleViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (TitleViewHolder) view.getTag();
			}

			bindHeader(view, holder, (String) getItem(position));
		} else {
			// With a closed cursor, only an empty row view is created and nothing is bound.
			if (cursor.isClosed()) {
				if (view == null) {
					view = newView(context, cursor, parent);
					view.setTag(new FoodViewHolder(view));
				}
			} else {
				// Fails loudly when the mapped position is outside the cursor, instead of binding
				// a wrong row.
				if (!cursor.moveToPosition(toDataPosition(position))) {
					throw new IllegalStateException("Couldn't move cursor to position " + position);
				}

				FoodViewHolder holder;

				if (view == null) {
					view = newView(context, cursor, parent);
					holder = new FoodViewHolder(view);
					view.setTag(holder);
				} else {
					holder = (FoodViewHolder) view.getTag();
				}

				bindFoodRow(view, context, cursor, holder);
			}
		}

		return view;
	}

	public void bindHeader(View view, TitleViewHolder holder, String label) {
		holder.titleView.setTypeface(TypefaceCache.getTypefaceWithStyle(view.getContext(),
						2, holder.titleView.getTypeface()));
		holder.titleView.setText(label);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// This is the base-class path; getView in this adapter calls bindFoodRow directly.
		bindFoodRow(view, context, cursor, (FoodViewHolder) view.getTag());
	}

	public void bindFoodRow(View view, Context context, Cursor cursor, FoodViewHolder holder) {
		// A new FoodViewData is read from the cursor's current row on every bind; sectionLabels
		// serve as its unit labels.
		FoodCursorAdapter.FoodViewData data = new FoodCursorAdapter.FoodViewData(cursor, showDetails, colorizeDetails, detailsVisible, getTextColors(), sectionLabels, holder.summaryView, holder.nutritionChart, chartRenderer, unitFormatter);

		Typeface defaultTypeface = TypefaceCache.getTypeface(context, 2);
		// Synced rows get the normal typeface for the title; all others use the style-2 typeface.
		Typeface italicBoldTypeface = data.isSynced() ? TypefaceCache.getTypeface(context, Typeface.NORMAL) : defaultTypeface;

		holder.titleView.setTypeface(italicBoldTypeface);
		holder.categoryView.setTypeface(defaultTypeface);
		holder.summaryView.setTypeface(defaultTypeface);

		holder.titleView.setText(data.getName());

		holder.titleView.setSelected(true);
		holder.favorButton.setSelected(data.isFavoriteFlag());
		// A new listener is attached on each bind, capturing this row's holder and data.
		holder.favorButton.setOnClickListener(new FavoriteClickListener(this, holder, data));

		holder.updateTrafficLight(showChart, data);

		holder.nutritionChart.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);

		final boolean showDetails = this.showDetails;
		final boolean colorizeDetails = this.colorizeDetails;
		final LinearLayout summary = holder.nutritionChart;
		// The chart layout's tags hold the food id and option values it was last rendered with.
		final Object tag = summary.getTag(ViewIds.tag_food_id);

		// rebuild the details only when the food or the display options changed
		if (!(tag instanceof Long) || (Long) tag != data.rowId
						|| (Boolean) summary.getTag(ViewIds.tag_show_details) != showDetails
						|| (Boolean) summary.getTag(ViewIds.tag_colorize_details) != colorizeDetails) {
			// Clears the old content and records the new tags before a message carrying data is
			// posted to updateHandler with a 100 ms delay; preloadNutrientData then runs on this
			// thread.
			Handler updateHandler = this.updateHandler;

			updateHandler.removeMessages(MSG_UPDATE_NUTRIENT_CHART, data);

			summary.removeAllViews();
			summary.setTag(ViewIds.tag_food_id, data.rowId);
			summary.setTag(ViewIds.tag_show_details, showDetails);
			summary.setTag(ViewIds.tag_colorize_details, colorizeDetails);

			holder.summaryView.setText(null);
			holder.summaryView.setVisibility(this.showDetails ? View.VISIBLE : View.GONE);

			updateHandler.sendMessageDelayed(updateHandler.obtainMessage(MSG_UPDATE_NUTRIENT_CHART, data), 100);
			data.preloadNutrientData();
		}

		// The category line is hidden only when both a selected and a highlighted id are set.
		if (selectedId == -1) {
			holder.categoryView.setText(data.getCategoryNames());
			holder.categoryView.setVisibility(View.VISIBLE);
		} else if (highlightedId != -1) {
			holder.categoryView.setVisibility(View.GONE);
		} else {
			holder.categoryView.setText(data.getCategoryNames());
			holder.categoryView.setVisibility(View.VISIBLE);
		}

		// Called last, after every direct read from the cursor row in this method.
		data.clearCursor();
	}


/**
 * Snapshot of one row plus the display options, labels, colors, views, renderer and formatter
 * needed to draw it, shared with the click listener and the delayed chart update.
 */
public static class FoodViewData extends FoodData {

	public final boolean showDetails;
	public final boolean colorizeDetails;
	public final boolean showSummary;
	public final String[] colors;
	public final String[] unitLabels;
	public final TextView titleView;
	public final LinearLayout detailsLayout;
	public final DefaultRenderer chartRenderer;
	public final UnitFormatter unitFormatter;

	FoodViewData(Cursor c, boolean showDetails, boolean colorizeDetails, boolean showSummary, String[] colors, String[] unitLabels, TextView titleView, LinearLayout detailsLayout, DefaultRenderer chartRenderer, UnitFormatter unitFormatter) {
		super(c, false, false, true);
		this.showDetails = showDetails;
		this.colorizeDetails = colorizeDetails;
		this.showSummary = showSummary;
		this.colors = colors;
		this.unitLabels = unitLabels;
		this.titleView = titleView;
		this.detailsLayout = detailsLayout;
		this.chartRenderer = chartRenderer;
		this.unitFormatter = unitFormatter;
	}

	/**
	 * Adds six values in the order C, F, P, D, W, A, matching the six series renderers built in
	 * the adapter constructor.
	 */
	public CategorySeries nutrientSeries() {
		CategorySeries nutrientSeries = new CategorySeries("");
		NutritionValues values = getNutrientData();

		// missing (negative) values are drawn as zero
		nutrientSeries.add("C", values.carbohydrates < 0 ? 0 : values.carbohydrates);
		nutrientSeries.add("F", values.fat < 0 ? 0 : values.fat);
		nutrientSeries.add("P", values.protein < 0 ? 0 : values.protein);
		nutrientSeries.add("D", values.fiber < 0 ? 0 : values.fiber);
		nutrientSeries.add("W", values.water < 0 ? 0 : values.water);
		nutrientSeries.add("A", values.alcohol < 0 ? 0 : values.alcohol);

		return nutrientSeries;
	}

}
}
