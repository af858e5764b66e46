/*
 * A FrameLayout with two PickerListViews lets the user choose a food portion as a value in a unit,
 * and converts that choice to and from grams of the loaded FoodData. A PortionUnitAdapter fills
 * the unit list and a ValueListAdapter fills the value list. This class listens to the value
 * adapter, keeps the selected unit code in one int field, and rebuilds an information text after
 * changes. Unit codes are 0 for carbohydrate units, 1 to 6 for mass or capacity units chosen by
 * whether the food is fluid, and 7 and up for custom portions at index code minus 7. The food and
 * both adapters must exist before values are set. Value changes reach the PortionChangeListener
 * through setValue or onValueChanged, together with the gram amount and the unit code.
 */
package com.bralatia.base.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.units.CapacityUnit;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.UnitSystemUnit;
import com.bralatia.base.units.WeightUnit;

import java.text.NumberFormat;

import unnamed.AttributeIds;
import unnamed.DiaryUriProvider;
import unnamed.ExtrasContract;
import unnamed.IntegerValues;
import unnamed.LayoutIds;
import unnamed.NumberParser;
import unnamed.Portion;
import unnamed.PortionChangeListener;
import unnamed.PortionDefaults;
import unnamed.PortionListener;
import unnamed.PortionPickerItemClickListener;
import unnamed.PortionPickerLayoutRunnable;
import unnamed.PortionUnitAdapter;
import unnamed.PortionValueRunnable;
import unnamed.ResourceIds;
import unnamed.UnitConversions;
import unnamed.UnitFormatter;
import unnamed.UnitPreferences;
import unnamed.UnitSystem;
import unnamed.ValueChangeListener;
import unnamed.ValueListAdapter;
import unnamed.ViewIds;

/**
 * Portion picker widget
 */
public class PortionPicker extends FrameLayout implements ValueChangeListener, PortionListener {
	/**
	 * Formatter for numbers
	 */
	private final NumberFormat numberFormat;
	
	/**
	 * Unit and value list
	 */
	private final PickerListView unitList;
	private final PickerListView valueList;
	
	/**
	 * Adapter for the portions
	 */
	public PortionUnitAdapter unitAdapter;
	/**
	 * Null until the food constructor (or the layout editor) or initialize2 creates it. Most
	 * readers fall back to 0.0 or null while it is null.
	 */
	private ValueListAdapter valueAdapter;

	/**
	 * Information view
	 */
	private final TextView informationView;
	
	/**
	 * User and system settings
	 */
	private final UnitPreferences settings;

	/**
	 * Food information
	 */
	private FoodData food;
	/**
	 * Passed on to FoodData and PortionUnitAdapter for custom portion lookups. It is null from the
	 * XML constructors until setContentUris is called.
	 */
	private DiaryUriProvider contentUris;
	
	/**
	 * Current selected unit: 0 = carbohydrates, 1 to 6 = mass or capacity units,
	 * 7 and above = custom portions (index = unit - 7)
	 */
	private int unit;

	private boolean ready;
	
	private boolean dirty;

	/**
	 * Listeners
	 */
	private PortionChangeListener portionListener;
	
	
	/**
	 * Accessors for the helper classes of this widget
	 */
	public static PickerListView valueListOf(PortionPicker picker) {
		return picker.valueList;
	}

	public static PickerListView unitListOf(PortionPicker picker) {
		return picker.unitList;
	}

	public static int unitOf(PortionPicker picker) {
		return picker.unit;
	}

	/**
	 * Constructs the portion picker widget
	 * @param context The application context
	 * @param attrs The XML attributes
	 */
	public PortionPicker(Context context, AttributeSet attrs) {
		this(context, attrs, AttributeIds.portionPickerStyle);
	}

	/**
	 * Constructs the portion picker widget
	 * @param context The application context
	 * @param attrs The XML attributes
	 * @param defStyle The default style to use
	 */
	public PortionPicker(Context context, AttributeSet attrs, int defStyle) {
		// No food is passed, so outside the layout editor neither adapter is created here. A
		// picker inflated from XML needs initialize2 before it can show or convert values.
		this(context, attrs, defStyle, null, 1.0, 1, null);
	}

	/**
	 * Constructs the portion picker widget
	 * @param context The application context
	 * @param foodId The ID of the food to handle
	 * @param currentPortionInGrams The current portion in grams
	 * @param currentUnit The current unit
	 */
	public PortionPicker(Context context, long foodId, double currentPortionInGrams, int currentUnit, DiaryUriProvider contentUris) {
		// The food is loaded by ID before delegating. If loading yields null, the adapters are not
		// created, just as with the XML constructors.
		this(
			context, null, AttributeIds.portionPickerStyle, 
			FoodData.loadFoodById(context, foodId, contentUris), 
			currentPortionInGrams, 
			currentUnit, 
			contentUris
		);
	}

	/**
	 * Constructs the portion picker widget
	 */
	@SuppressLint("NewApi")
	public PortionPicker(Context context, AttributeSet attrs, int defStyle, FoodData food, double currentPortionInGrams, int currentUnit, DiaryUriProvider contentUris) {
		super(context, attrs, defStyle);

		// Set content URIs
		this.contentUris = contentUris;
		
		// Set flag to not-ready
		this.ready = false;
		this.dirty = false;
		// Starts at code 0. The real unit is stored only after the unit list has been centered,
		// just before setGramsOfFood, which switches on this field.
		this.unit = 0;
		
		// Get settings
		this.settings = new UnitPreferences(context);
		
		// Keep food instance
		this.food = food;
		
		// Set up number formatter
		this.numberFormat = NumberFormat.getNumberInstance();
		// Displays at most two decimals, e.g. 1.2345 is shown as 1.23.
		this.numberFormat.setMaximumFractionDigits(2);
		
		// Inflate layout
		LayoutInflater.from(context).inflate(LayoutIds.portion_picker, this, true);
		
		// Get the view elements
		this.valueList = (PickerListView) findViewById(ViewIds.valueList);
		this.unitList = (PickerListView) findViewById(ViewIds.unitList);
		this.informationView = (TextView) findViewById(ViewIds.information);
		
		// Make sure this view is invisible for now
		setVisibility(View.INVISIBLE);
		
		// Set up the value list
		if (food != null || isInEditMode()) {
			// With a null food this branch is reached only in the layout editor. The adapter
			// starts from the given gram amount plus constant arguments and is reconfigured later
			// by setGramsOfFood.
			this.valueAdapter = new ValueListAdapter(
				context, 
				null,
				0,
				3,
				currentPortionInGrams,
				1.0,
				1.0,
				10,
				4.0,
				2.0,
				10,
				null
			);
			// Registered for both listener types, so adapter events come back through
			// onValueChanged and onUnitValueChanged at the end of the class.
			this.valueAdapter.setValueChangeListener((ValueChangeListener)this);
			this.valueAdapter.setPortionListener((PortionListener)this);
			
			// Set as adapter
			this.valueList.setAdapter(this.valueAdapter);
			
			// Set up the units
			final UnitPreferences unitSettings = new UnitPreferences(context);
			this.unitAdapter = new PortionUnitAdapter(unitSettings, food, contentUris);
			this.unitList.setAdapter(this.unitAdapter);
			
			// Set the correct unit that is selected
			this.unitList.setCenterPosition(
				this.unitAdapter.getPositionOfUnit(currentUnit), 
				false
			);

			// Set the correct value that is selected			
			this.unit = currentUnit;
			// setGramsOfFood reads this.unit, so the unit must be stored first. It converts the
			// grams into that unit's value through setValue, and the value list is then centered
			// on the resulting position without animation.
			this.setGramsOfFood(currentPortionInGrams);
			this.valueList.setCenterPosition(
				this.valueAdapter.getPosition(),
				false
			);
		}
		
		// Set up click listener for the unit list
		this.unitList.setOnItemClickListener(new PortionPickerItemClickListener(this, this.unitList));
	}


	public TextView getEditField() {
		// Null before any adapter exists. onUnitChanged2 reads this field's text so that a typed
		// value is taken over before the unit switches.
		return this.valueAdapter == null ? null : this.valueAdapter.getEditField();
	}

	/**
	 * Sets the food data instance if it has been created separately
	 * @param food The food instance to set
	 * @param currentPortionInGrams The portion of this food in grams
	 * @param currentUnit The unit currently in use
	 */
	public void initialize2(FoodData food, double currentPortionInGrams, int currentUnit) {
		// Rebuilds both adapters for a food supplied after construction, then configures the value
		// list and selection for currentUnit. Without a context it only logs, and the old food and
		// adapters stay in place.
		Context context = this.getContext();
		if (context == null) {
			Log.e("PortionPicker", "initialize() Context not available");
		} else {
			// Set food
			this.food = food;
			
			// Calculate the columns to use
			int portionPickerValueColumns = getResources().getInteger(IntegerValues.portion_picker_value_columns);
			
			// Set up the value list
			this.valueAdapter = new ValueListAdapter(
				context, 
				portionPickerValueColumns, 
				null
			);
			this.valueAdapter.setValueChangeListener((ValueChangeListener)this);
			this.valueAdapter.setPortionListener((PortionListener)this);
			
			// Set as adapter
			this.valueList.setAdapter(this.valueAdapter);
			
			// Set up the units
			final UnitPreferences unitSettings = new UnitPreferences(context);
			this.unitAdapter = new PortionUnitAdapter(unitSettings, food, contentUris);
			this.unitList.setAdapter(this.unitAdapter);
			
			// Fall back to unit 1 if the current unit is not supported
			if (!this.unitAdapter.hasUnit(currentUnit)) currentUnit = 1;

			// Set up the values and select the correct unit value in the list
			this.setupValues(currentUnit);
			// setupValues has already stored currentUnit in this.unit. The later setUnit call
			// therefore sees no change and only recenters the unit list; the value shown comes
			// from the setValue call at the end.
			this.valueList.setDefaultCenterPosition(this.valueAdapter.getPosition());

			// Set the portion
			final UnitSystem metricUnits = this.settings.getSecondarySettings();
			double portionAmount;
			// Converts currentPortionInGrams into the chosen unit. For fluids the amount is read
			// as milliliters and converted to a capacity unit; otherwise it is read as grams and
			// converted to a weight unit. For solid foods, codes 4 to 6 all use the ton weight
			// unit.
			switch (currentUnit) {
				// Carbohydrates
				case 0:
					// The carbohydrate content of the given grams, expressed in the user's
					// carbohydrate unit.
					portionAmount = UnitConversions.gramsToCarbohydrateUnits(
						food.getCarbohydratesFor(currentPortionInGrams), 
						this.settings.getCarbohydratesUnit(),
						this.settings.getSecondarySettings()
					);
					break;
			
				case 1: 
					portionAmount = 
						food.isFluid() ?
							CapacityUnit.MILLILITER.convert(metricUnits.getFluidDramUnit(), currentPortionInGrams) :
							WeightUnit.GRAM.convert(metricUnits.getSmallWeightUnitStrict(), currentPortionInGrams);
					break;
			
				case 2: 
					portionAmount = 
						food.isFluid() ?
							CapacityUnit.MILLILITER.convert(metricUnits.getFluidOunceUnit(), currentPortionInGrams) :
							WeightUnit.GRAM.convert(metricUnits.getOunceWeightUnit(), currentPortionInGrams);
					break;
				
				case 3: 
					portionAmount = 
						food.isFluid() ?
							CapacityUnit.MILLILITER.convert(metricUnits.getGillUnit(), currentPortionInGrams) :
							WeightUnit.GRAM.convert(metricUnits.getPoundWeightUnit(), currentPortionInGrams);
					break;
				
				case 4: 
					portionAmount = 
						food.isFluid() ?
							CapacityUnit.MILLILITER.convert(metricUnits.getCupUnit(), currentPortionInGrams) :
							WeightUnit.GRAM.convert(metricUnits.getTonWeightUnit(), currentPortionInGrams);
					break;
				
				case 5: 
					portionAmount = 
						food.isFluid() ?
							CapacityUnit.MILLILITER.convert(metricUnits.getPintUnit(), currentPortionInGrams) :
							WeightUnit.GRAM.convert(metricUnits.getTonWeightUnit(), currentPortionInGrams);
					break;
				
				case 6: 
					portionAmount = 
						food.isFluid() ?
							CapacityUnit.MILLILITER.convert(metricUnits.getQuartUnit(), currentPortionInGrams) :
							WeightUnit.GRAM.convert(metricUnits.getTonWeightUnit(), currentPortionInGrams);
					break;
				
				// Custom units
				default: {
					// Code 7 maps to portion type 0, code 8 to type 1, and so on.
					final int customPortionId = currentUnit - 7;
					Portion portion = this.food.getPortionByType(context, customPortionId, contentUris, this.settings);
					// E.g. 90 g with a stored 30 g portion gives 3.0. When no portion is stored,
					// PortionDefaults supplies the divisor.
					portionAmount = currentPortionInGrams / (portion == null ? PortionDefaults.getDefaultAmount(context) : portion.getAmount());
				}
				break;
			}
		
			// Set the correct unit that is selected
			this.setUnit(currentUnit);

			// Set the portion value and update the unit display
			this.setValue(portionAmount);
		}
	}
	
	/**
	 * Adapters built earlier received the previous value. Only lookups made from this class
	 * afterwards use the new URIs.
	 */
	public void setContentUris(DiaryUriProvider contentUris) {
		this.contentUris = contentUris;
	}

	/**
	 * Sets up the value list columns for the given unit
	 * @param newUnit The new unit
	 */
	public void setupValues(final int newUnit) {
		// Reconfigures the value list for newUnit. It then stores the unit and converts the
		// current value from the old unit through onUnitChanged2, and finally schedules
		// PortionValueRunnable.
		final Context context = this.getContext();
		final ValueListAdapter valueAdapter = this.valueAdapter;
		final PortionUnitAdapter unitAdapter = this.unitAdapter;
		
		// Abort if there is no context or adapters
		if (context == null || valueAdapter == null || unitAdapter == null) {
			// Returns before this.unit is touched, so the selected unit stays as it was.
			Log.e("PortionPicker", "setupValues() Context or adapter not available");
			return;
		}
		
		switch (newUnit) {
			// Set up the default mass and capacity units
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: {
				// Lower values for SI units and when the base unit (gram or milliliter) is selected
				final UnitSystem metricUnits = this.settings.getSecondarySettings();
				
				UnitSystemUnit unit;
				// Whether capacity units are used is read from the unit adapter's mode, not from
				// the food.
				final boolean isWeight = 
					!unitAdapter.isCapacityMode();
				// Code 1 takes the default branch, which gives the small weight unit or the fluid
				// dram unit.
				switch (newUnit) {
					case 2:
						unit = isWeight ? metricUnits.getOunceWeightUnit() : metricUnits.getFluidOunceUnit();
						break;
					case 3:
						unit = isWeight ? metricUnits.getPoundWeightUnit() : metricUnits.getGillUnit();
						break;
					case 4:
						unit = isWeight ? metricUnits.getTonWeightUnit() : metricUnits.getCupUnit();
						break;
					case 5:
						unit = isWeight ? metricUnits.getTonWeightUnit() : metricUnits.getPintUnit();
						break;
					case 6:
						unit = isWeight ? metricUnits.getTonWeightUnit() : metricUnits.getQuartUnit();
						break;
					default:
						unit = isWeight ? metricUnits.getSmallWeightUnitStrict() : metricUnits.getFluidDramUnit();
						break;
				}
				final int maxQuantity;
				final int maxQuantityEnableFractionDigits;
				// SI is tested first, so every SI unit gets 25 and 5 whatever unit was picked. In
				// other systems the pound, ton, pint, quart and gallon units, including the
				// imperial forms, get 5 and 1. All remaining units get 16 and 4.
				if (metricUnits == UnitSystem.SI) {
					maxQuantity = 25;
					maxQuantityEnableFractionDigits = 5;
				} else if (
					(unit == com.bralatia.base.units.WeightUnit.POUND) ||
					(unit == com.bralatia.base.units.WeightUnit.POUND_IMPERIAL) ||
					(unit == com.bralatia.base.units.WeightUnit.TON) ||
					(unit == com.bralatia.base.units.WeightUnit.TON_IMPERIAL) ||
					(unit == com.bralatia.base.units.CapacityUnit.GALLON) ||
					(unit == com.bralatia.base.units.CapacityUnit.GALLON_IMPERIAL) ||
					(unit == com.bralatia.base.units.CapacityUnit.QUART) ||
					(unit == com.bralatia.base.units.CapacityUnit.QUART_IMPERIAL) ||
					(unit == com.bralatia.base.units.CapacityUnit.PINT) ||
					(unit == com.bralatia.base.units.CapacityUnit.PINT_IMPERIAL)
				) {
					maxQuantity = 5;
					maxQuantityEnableFractionDigits = 1;
				} else {
					maxQuantity = 16;
					maxQuantityEnableFractionDigits = 4;
				}
				
				// Set the item count per line
				valueAdapter.setupItems(
					unit.getLabel(context),
					1, 
					valueAdapter.getColumnCount(), 
					valueAdapter.getValue(), 
					maxQuantityEnableFractionDigits, 
					maxQuantityEnableFractionDigits, 
					10, 
					maxQuantity, 
					maxQuantity, 
					10,
					null
				);
			}
			break;
			
			// Set up the default carbohydrate units
			case 0: {
				// The carbohydrate unit comes from the settings, not from the unit adapter.
				final CarbohydratesUnit unit = this.settings.getCarbohydratesUnit();
				
				int maxQuantity;
				int maxFractionQuantity;
				int maxQuantityEnableFractionDigits;
				
				// Weight-based carbohydrate units get 10 and 5 when the base unit (milliliter or
				// gram) is active and 8 and 4 otherwise, with the fraction cap equal to
				// maxQuantity. Any other carbohydrate unit gets 4, a fraction cap of 2, and 1.
				if (unit == CarbohydratesUnit.WEIGHT) {
					// Higher values when the base unit (gram or milliliter) is selected
					final UnitSystem units = this.settings.getSecondarySettings();
					// In capacity mode the fluid dram unit decides whether the base unit is
					// active; otherwise the small weight unit does.
					if (unitAdapter.isCapacityMode()) {
						if (units.getFluidDramUnit() == CapacityUnit.MILLILITER) {
							maxQuantityEnableFractionDigits = 5;
							maxQuantity = 10;
						} else {
							maxQuantityEnableFractionDigits = 4;
							maxQuantity = 8;
						}
					} else if (units.getSmallWeightUnitStrict() == WeightUnit.GRAM) {
						maxQuantityEnableFractionDigits = 5;
						maxQuantity = 10;
					} else {
						maxQuantityEnableFractionDigits = 4;
						maxQuantity = 8;
					}
					maxFractionQuantity = maxQuantity;
				} else {
					maxQuantity = 4;
					maxFractionQuantity = 2;
					maxQuantityEnableFractionDigits = 1;
				}
	
				// Set the item count per line
				valueAdapter.setupItems(
					unit.getLabel(context),
					2, 
					valueAdapter.getColumnCount(), 
					valueAdapter.getValue(),
					maxQuantityEnableFractionDigits, 
					maxQuantityEnableFractionDigits,
					10, 
					maxQuantity, 
					maxFractionQuantity, 
					10,
					null
				);				
			}
			break;
			
			// Default: custom portions, the unit minus 7 is the portion index
			default: {
				// The name and value label come from ExtrasContract resources by portion index,
				// e.g. code 9 uses index 2.
				final int customPortionIndex = newUnit - 7;
				
				// Set the item count per line
				valueAdapter.setupPortionItems(
					ExtrasContract.getName(context.getResources(), customPortionIndex),
					ExtrasContract.getValueLabel(context.getResources(), customPortionIndex),
					2,
					valueAdapter.getColumnCount(), 
					valueAdapter.getValue(),
					1.0,
					1.0,
					10,
					4.0, 
					2.0,
					10, 
					null
				);				
			}
			break;
		} 
		
		// Update the default center position of the list
		this.valueList.setDefaultCenterPosition(
			valueAdapter.getPosition()
		);

		// Trigger a position update for updating the information display
		int oldUnit = this.unit;
		// The unit must be stored before onUnitChanged2, because that method looks up custom
		// portions with this.unit - 7. oldUnit is passed along so that grams are computed as if
		// the current value were still in the previous unit.
		this.unit = newUnit;
		this.onUnitChanged2(newUnit, oldUnit);

		// Update the list position
		{
			final Handler handler = new Handler();
			// Posted to a Handler on the current thread's looper, so the runnable runs only after
			// this method and the unit conversion have finished.
			handler.post(new PortionValueRunnable(this, valueAdapter));
		}
	}
	
	/**
	 * Sets a listener for portion changes
	 * @param portionListener The listener
	 */
	public void setOnPortionChangedListener(PortionChangeListener portionListener) {
		this.portionListener = portionListener;
	}
	
	/**
	 * @return The portion listener
	 */
	public PortionChangeListener getOnPortionChangedListener() {
		return this.portionListener;
	}

	/**
	 * @return Returns the current value
	 */
	public double getValue() {
		// Returns 0.0 while no adapter exists.
		return this.valueAdapter == null ? 0.0 : this.valueAdapter.getValue();
	}
	
	/**
	 * Sets the current value
	 * @param newValue The current value
	 */
	public void setValue(double newValue) {
		// Save the value in the adapter
		if (this.valueAdapter != null) {
			// An exact double comparison. Setting the value already held does nothing: no
			// recentering, no information update and no listener call. This also keeps repeated
			// calls from onUnitChanged2 quiet.
			if (this.valueAdapter.getValue() != newValue) {
				this.valueAdapter.setValue(newValue);
				this.valueList.setCenterPosition(this.valueAdapter.getPosition(), true);
				updateUnitInformation2();
				
				// Call the value changed listener
				if (this.portionListener != null) this.portionListener.onPortionChanged(this, getGramsOfFood(), newValue, this.unit);
			}
		}
	}
	
	/**
	 * @return Returns the food we are editing portion sizes for
	 */
	public FoodData getFood() {
		return this.food;
	}
	
	/**
	 * Sets the amount of the current unit, but in grams
	 */
	public void setGramsOfFood(double grams) {
		// The inverse of gramsForUnit: converts grams into the current unit and applies the result
		// through setValue. For fluids the grams are treated as milliliters. Without a food, codes
		// 1 to 6 fall back to the weight units.
		switch (this.unit) {
			case 0:
				// Carbohydrates and custom portions need the food. Without it only a log entry is
				// written and the value is left unchanged.
				if (this.food == null || this.getContext() == null) {
					Log.e("PortionPicker", "setGramsOfFood() FoodData and/or context not available");
				} else {
					// Set the portion value and update the unit display
					this.setValue(
						UnitConversions.gramsToCarbohydrateUnits(
							food.getCarbohydratesFor(grams),
							this.settings.getCarbohydratesUnit(),
							this.settings.getSecondarySettings()
						)
					);
				}
				break;
			
			case 1:
				if (this.food == null || !this.food.isFluid()) {
					this.setValue(
						WeightUnit.GRAM.convert(
							this.settings.getSecondarySettings().getSmallWeightUnitStrict(),
							grams
						)
					);
				} else {
					this.setValue(
						CapacityUnit.MILLILITER.convert(
							this.settings.getSecondarySettings().getFluidDramUnit(),
							grams						
						)
					);
				}
				break;
					
			case 2:
				if (this.food == null || !this.food.isFluid()) {
					this.setValue(
						WeightUnit.GRAM.convert(
							this.settings.getSecondarySettings().getOunceWeightUnit(),
							grams
						)
					);
				} else {
					this.setValue(
						CapacityUnit.MILLILITER.convert(
							this.settings.getSecondarySettings().getFluidOunceUnit(),
							grams						
						)
					);
				}
				break;
			
			case 3:
				if (this.food == null || !this.food.isFluid()) {
					this.setValue(
						WeightUnit.GRAM.convert(
							this.settings.getSecondarySettings().getPoundWeightUnit(),
							grams
						)
					);
				} else {
					this.setValue(
						CapacityUnit.MILLILITER.convert(
							this.settings.getSecondarySettings().getGillUnit(),
							grams						
						)
					);
				}
				break;
				
			case 4:
				if (this.food == null || !this.food.isFluid()) {
					this.setValue(
						WeightUnit.GRAM.convert(
							this.settings.getSecondarySettings().getTonWeightUnit(),
							grams
						)
					);
				} else {
					this.setValue(
						CapacityUnit.MILLILITER.convert(
							this.settings.getSecondarySettings().getCupUnit(),
							grams						
						)
					);
				}
				break;
			
			case 5:
				if (this.food == null || !this.food.isFluid()) {
					this.setValue(
						WeightUnit.GRAM.convert(
							this.settings.getSecondarySettings().getTonWeightUnit(),
							grams
						)
					);
				} else {
					this.setValue(
						CapacityUnit.MILLILITER.convert(
							this.settings.getSecondarySettings().getPintUnit(),
							grams						
						)
					);
				}
				break;
			
			case 6:
				if (this.food == null || !this.food.isFluid()) {
					this.setValue(
						WeightUnit.GRAM.convert(
							this.settings.getSecondarySettings().getTonWeightUnit(),
							grams
						)
					);
				} else {
					this.setValue(
						CapacityUnit.MILLILITER.convert(
							this.settings.getSecondarySettings().getQuartUnit(),
							grams						
						)
					);
				}
				break;

			default:
				if (this.food == null || this.getContext() == null) {
					Log.e("PortionPicker", "setGramsOfFood() FoodData and/or context not available");
				} else {
					// The current value is passed as the count, but only the per-portion amount is
					// used to divide, e.g. 90 g with a 30 g portion sets 3.0.
					double portionSize = this.valueAdapter == null ? 0.0 : this.valueAdapter.getValue();
					Portion portion = this.food.loadPortionByType(
						this.getContext(), 
						this.unit - 7, 
						portionSize, 
						this.contentUris,
						this.settings
					);
					// If no portion of that type is found, the value is left unchanged.
					if (portion != null) {
						this.setValue(grams / portion.getAmount());
					}
				}
				break;
		}
	}
	
	/**
	 * @return The amount of food to either log or to calculate in the UI
	 */
	public double getGramsOfFood() {
		// Uses the currently selected unit together with the adapter's value.
		return this.gramsForUnit(this.unit);
	}
	
	/**
	 * @return The grams for the specified unit and the current set portion size
	 */
	private double gramsForUnit(int unit) {
		// The adapter value is read as an amount of the given unit, which may differ from
		// this.unit. This lets onUnitChanged2 compute grams for the previous unit. The result
		// stays 0 when the food or context is missing for codes 0 and 7 and up, or when no custom
		// portion is found.
		double grams = 0;
		double portion = this.valueAdapter == null ? 0.0 : this.valueAdapter.getValue();
		switch (unit) {
			case 0:
				if (this.food == null || this.getContext() == null) {
					Log.e("PortionPicker", "getGramsOfFood() FoodData and/or context not available");
				} else {
					// Converts the value into grams of carbohydrate, then asks the food how many
					// grams of food hold that much.
					double carbohydrates = UnitConversions.carbohydrateUnitsToGrams(
						portion,
						this.settings.getCarbohydratesUnit(),
						this.settings.getSecondarySettings()
					);
					grams = this.food == null ? 0 : this.food.getGramsForCarbohydrates(carbohydrates);
				}
				break;
			
			case 1:
				// For fluids the result is in milliliters, and the rest of this class uses it
				// wherever grams are expected.
				grams = 
					this.food != null && this.food.isFluid() ?
						this.settings.getSecondarySettings().getFluidDramUnit().convert(CapacityUnit.MILLILITER, portion) :
						this.settings.getSecondarySettings().getSmallWeightUnitStrict().convert(WeightUnit.GRAM, portion);
				break;
					
			case 2:
				grams = 
					this.food != null && this.food.isFluid() ?
						this.settings.getSecondarySettings().getFluidOunceUnit().convert(CapacityUnit.MILLILITER, portion) :
						this.settings.getSecondarySettings().getOunceWeightUnit().convert(WeightUnit.GRAM, portion);
				break;

			case 3:
				grams = 
					this.food != null && this.food.isFluid() ?
						this.settings.getSecondarySettings().getGillUnit().convert(CapacityUnit.MILLILITER, portion) :
						this.settings.getSecondarySettings().getPoundWeightUnit().convert(WeightUnit.GRAM, portion);
				break;
				
			case 4:
				grams = 
					this.food != null && this.food.isFluid() ?
						this.settings.getSecondarySettings().getCupUnit().convert(CapacityUnit.MILLILITER, portion) :
						this.settings.getSecondarySettings().getTonWeightUnit().convert(WeightUnit.GRAM, portion);
				break;
			
			case 5:
				grams = 
					this.food != null && this.food.isFluid() ?
						this.settings.getSecondarySettings().getPintUnit().convert(CapacityUnit.MILLILITER, portion) :
						this.settings.getSecondarySettings().getTonWeightUnit().convert(WeightUnit.GRAM, portion);
				break;
			
			case 6:
				grams = 
					this.food != null && this.food.isFluid() ?
						this.settings.getSecondarySettings().getQuartUnit().convert(CapacityUnit.MILLILITER, portion) :
						this.settings.getSecondarySettings().getTonWeightUnit().convert(WeightUnit.GRAM, portion);
				break;

			default:
				if (this.food == null || this.getContext() == null) {
					Log.e("PortionPicker", "getGramsOfFood() FoodData and/or context not available");
				} else {
					// The current value is the portion count, and the result is the total amount
					// of the portion loaded with that count.
					Portion customPortion = this.food.loadPortionByType(
						this.getContext(), 
						unit - 7, 
						portion, 
						this.contentUris,
						this.settings
					);
					if (customPortion != null) {
						grams = customPortion.getTotalAmount();
					}
				}
				break;
		}
		
		// Return the amount of grams
		return grams;
	}
	
	/**
	 * @return Returns a portion that can be used when adding/changing portions
	 */
	public Portion getPortion() {
		// Builds the Portion to store. It is null when the food or context is missing, or when a
		// custom portion cannot be loaded.
		Portion portion = null;
		if (this.food == null || this.getContext() == null) {
			Log.e("PortionPicker", "getPortion() FoodData and/or context not available");
		} else {
			double portionSize = this.valueAdapter == null ? 0.0 : this.valueAdapter.getValue();
			switch (this.unit) {
				// Carbohydrates, database unit 48
				case 0: {
					// Grams of carbohydrate in one carbohydrate unit, then the grams of food
					// holding that amount. The Portion therefore gets food grams per unit, with
					// the adapter value as the count.
					double unitInfo = UnitConversions.carbohydrateUnitsToGrams(
						1.0,
						this.settings.getCarbohydratesUnit(),
						this.settings.getSecondarySettings()
					);
					double unitGrams = food.getGramsForCarbohydrates(unitInfo);
					portion = new Portion(
						this.getContext(), 
						false, 
						48, 
						unitGrams,
						portionSize,
						this.food,
						this.settings
					);
				}
				break;
				
				// Mass and capacity units, database unit 49
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6: {
					// All six mass and capacity codes share code 49 with a unit size of 1.0, and
					// the adapter value is passed as the count.
					double unitInfo = 1.0;
					portion = new Portion(
						this.getContext(),
						false,
						49, 
						unitInfo,
						portionSize,
						this.food,
						this.settings
					);
				}
				break;
					
				default:
					portion = food.loadPortionByType(
						this.getContext(), 
						this.unit - 7, 
						portionSize, 
						contentUris,
						this.settings
					);
					break;
			}
		}
				
		// Return the portion
		return portion;
	}
	
	/**
	 * Changes the food type used by this picker to something else.
	 * @param food The new food instance
	 */
	public void setFood(FoodData food) {
		// Only the reference changes. The unit adapter was built with the previous food and is not
		// rebuilt here; initialize2 rebuilds both adapters.
		this.food = food;
	}
	
	public int getUnit() {
		return this.unit;
	}
	
	/**
	 * Stores the code, centers the unit list on it (position 0 without an adapter) and converts
	 * the value. When newUnit equals the current unit, onUnitChanged2 skips the conversion, so
	 * only the list moves.
	 */
	public void setUnit(final int newUnit) {
		int oldUnit = this.unit;
		this.unit = newUnit;

		final int newPosition = this.unitAdapter == null ? 0 : this.unitAdapter.getPositionOfUnit(newUnit);
		this.unitList.setCenterPosition(newPosition, true);
		this.onUnitChanged2(newUnit, oldUnit);
	}

	/**
	 * Event listener for when the unit changes
	 */
	private void onUnitChanged2(final int newUnit, final int oldUnit) {
		// Re-expresses the current amount in the new unit so that the food quantity stays the
		// same. It aborts with a log entry when the context or food is missing.
		final Context context = this.getContext();
		final FoodData foodData = this.food;
		
		// Abort if there is no context available
		if (context == null || foodData == null) {
			Log.e("PortionPicker", "onUnitChanged() No context and/or food data instance available");
			return;
		}

		// Handle the event if the unit has changed
		if (newUnit != oldUnit) {
			// Take over a value typed into the edit field
			final ValueListAdapter valueAdapter = this.valueAdapter;
			// A value still being typed is applied first through onValueChanged, so a partly
			// edited number counts. 0.0 is passed as the parser's fallback.
			if (valueAdapter != null && valueAdapter.getEditField() != null) {
				this.onValueChanged(NumberParser.parseDouble(valueAdapter.getEditField().getText(), 0.0));
			}

			// Get the grams to calculate with
			double grams = this.gramsForUnit(oldUnit);
			// grams holds the old value in the old unit, and the switch below converts it into the
			// new unit. E.g. 2 custom portions totalling 60 g become 60 in code 1 when that unit
			// is the gram.
			double portionSize;
			
			// Set the portion size for that gram info in the new unit
			switch (newUnit) {
				case 0:
					portionSize = 
						UnitConversions.gramsToCarbohydrateUnits(
						foodData.getCarbohydratesFor(grams),
						this.settings.getCarbohydratesUnit(),
						this.settings.getSecondarySettings()
					);
					break;
			
				case 1:
					portionSize = 
						foodData.isFluid() ?
							CapacityUnit.MILLILITER.convert(
								this.settings.getSecondarySettings().getFluidDramUnit(),
								grams
							) :
							WeightUnit.GRAM.convert(
								this.settings.getSecondarySettings().getSmallWeightUnitStrict(),
								grams
							);
					break;
					
				case 2:
					portionSize = 
						foodData.isFluid() ?
							CapacityUnit.MILLILITER.convert(
								this.settings.getSecondarySettings().getFluidOunceUnit(),
								grams						
							) :
							WeightUnit.GRAM.convert(
								this.settings.getSecondarySettings().getOunceWeightUnit(),
								grams
							);
					break;
					
				case 3:
					portionSize = 
						foodData.isFluid() ?
							CapacityUnit.MILLILITER.convert(
								this.settings.getSecondarySettings().getGillUnit(),
								grams						
							) :
							WeightUnit.GRAM.convert(
								this.settings.getSecondarySettings().getPoundWeightUnit(),
								grams
							);
					break;
					
				case 4:
					portionSize = 
						foodData.isFluid() ?
							CapacityUnit.MILLILITER.convert(
								this.settings.getSecondarySettings().getCupUnit(),
								grams						
							) :
							WeightUnit.GRAM.convert(
								this.settings.getSecondarySettings().getTonWeightUnit(),
								grams
							);
					break;
					
				case 5:
					portionSize = 
						foodData.isFluid() ?
							CapacityUnit.MILLILITER.convert(
								this.settings.getSecondarySettings().getPintUnit(),
								grams						
							) :
							WeightUnit.GRAM.convert(
								this.settings.getSecondarySettings().getTonWeightUnit(),
								grams
							);
					break;
					
				case 6:
					portionSize = 
						foodData.isFluid() ?
							CapacityUnit.MILLILITER.convert(
								this.settings.getSecondarySettings().getQuartUnit(),
								grams						
							) :
							WeightUnit.GRAM.convert(
								this.settings.getSecondarySettings().getTonWeightUnit(),
								grams
							);
				break;

				default: {
					// this.unit already equals newUnit here, because both callers store it before
					// calling. When no portion is found, the divisor is 100.0.
					final Portion portion = 
						foodData.getPortionByType(
							context, 
							this.unit - 7,  
							this.contentUris,
							this.settings
						);
					// E.g. 150 g with a 50 g portion gives 3.0.
					portionSize = grams / (portion == null ? 100.0 : portion.getAmount());
				}
				break;
			}

			// Update the value metric
			this.setValue(portionSize);
				
			// Update the source information and value count
			this.updateUnitInformation2();
		}
	}

	
	/**
	 * Event listener for when the portion value changes
	 */
	@Override
	public void onValueChanged(double newPortion) {
		// Update the information
		this.updateUnitInformation2();

		// Call the value changed listener
		if (this.portionListener != null) this.portionListener.onPortionChanged(this, this.getGramsOfFood(), newPortion, this.unit);
	}
	
	public boolean isUnitSupported(int itemId) {
		// True only when the unit adapter offers a value for this item code.
		// updateUnitInformation2 passes 0 to test whether carbohydrates are available.
		return this.unitAdapter != null && this.unitAdapter.hasUnitValue(itemId);
	}
	
	public boolean hasDefaultPortion() {
		return this.unitAdapter != null && this.unitAdapter.hasMassUnits();
	}
	
	public int getDefaultPortion() {
		// -1 means there is no adapter. Otherwise this is the adapter's leading mass unit, which
		// is used as a portion type when looking up the default portion.
		return this.unitAdapter == null ? -1 : this.unitAdapter.getLeadingMassUnit();
	}
	
	/**
	 * Converts an amount of the given unit into milliliters or grams. Codes other than 2 to 6,
	 * code 1 included, use the small unit. The figures match gramsForUnit for codes 1 to 6 when
	 * isMilliliters comes from food.isFluid().
	 */
	private double convertToUnit(int unit, boolean isMilliliters, final double amount) {
		final UnitSystem metricUnits = this.settings.getSecondarySettings();

		switch (unit) {
			case 2:
				return isMilliliters ? 
					metricUnits.getFluidOunceUnit().convert(CapacityUnit.MILLILITER, amount) :
					metricUnits.getOunceWeightUnit().convert(WeightUnit.GRAM, amount);
					
			case 3:
				return isMilliliters ? 
					metricUnits.getGillUnit().convert(CapacityUnit.MILLILITER, amount) :
					metricUnits.getPoundWeightUnit().convert(WeightUnit.GRAM, amount);
					
			case 4:
				return isMilliliters ? 
					metricUnits.getCupUnit().convert(CapacityUnit.MILLILITER, amount) :
					metricUnits.getTonWeightUnit().convert(WeightUnit.GRAM, amount);

			case 5:
				return isMilliliters ? 
					metricUnits.getPintUnit().convert(CapacityUnit.MILLILITER, amount) :
					metricUnits.getTonWeightUnit().convert(WeightUnit.GRAM, amount);

			case 6:
				return isMilliliters ? 
					metricUnits.getQuartUnit().convert(CapacityUnit.MILLILITER, amount) :
					metricUnits.getTonWeightUnit().convert(WeightUnit.GRAM, amount);
				
			default:
				return isMilliliters ? 
					metricUnits.getFluidDramUnit().convert(CapacityUnit.MILLILITER, amount) :
					metricUnits.getSmallWeightUnitStrict().convert(WeightUnit.GRAM, amount);
					
		}
	}
	
	/**
	 * Updates the information text view
	 */
	private void updateUnitInformation2() {
		// Builds a single text for the selected unit, or hides the view when there is nothing to
		// show. It needs both a context and a food.
		Context context = this.getContext();
		if (context != null && this.food != null) {
			Resources resources = context.getResources();
			final UnitSystem metricUnits = this.settings.getSecondarySettings();
			double portion = this.valueAdapter == null ? 0.0 : this.valueAdapter.getValue();
			final UnitFormatter formatter = new UnitFormatter(context, this.settings);
			String source;

			switch (this.unit) {
				case 0: {
					CarbohydratesUnit carbUnit = this.settings.getCarbohydratesUnit();
					// Grams of food that contain one carbohydrate unit.
					final double carbsInGrams = this.food.getGramsForCarbohydrates(
						UnitConversions.carbohydrateUnitsToGrams(
							1.0,
							carbUnit,
							metricUnits
						)
					);
					
					// Set the carbohydrate information for the value 1 in the currently selected carbohydrate unit
					String carbInfoKey = carbUnit.getLabel(context); 
					// Weight-based carbohydrate units get the short carbohydrate word appended to
					// their label.
					String carbInfoUnit = (carbUnit == CarbohydratesUnit.WEIGHT ? carbInfoKey + " " + resources.getString(ResourceIds.carbohydrates_short) : carbInfoKey);
					source = resources.getString(
						ResourceIds.carbohydrate_units_contained_in,
						"1 " + carbInfoUnit,
						formatter.formatNutrientAuto(this.food.isFluid(), carbsInGrams)
					);
					// The second part is shown only for positive values not close to 1, since near
					// 1 it would repeat the first part. 0.9f and 1.1f widen to doubles slightly
					// off those decimals, so the edges are approximate. E.g. a value of 3 appends
					// the carbohydrate of 3 units and 3 times carbsInGrams of food.
					if (portion > 0.0 && (portion <= 0.9f || portion >= 1.1f)) {
						source = source + ", " + 
							formatter.formatNutrient(carbUnit.toCarbohydrateGrams(portion, metricUnits)) + 
							" = " + 
							formatter.formatNutrientAuto(this.food.isFluid(), portion * carbsInGrams);
					}
				}
				break;
				
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6: {
					// The carbohydrate text appears only when the unit adapter offers code 0.
					if (this.isUnitSupported(0)) {
						CarbohydratesUnit carbUnit = this.settings.getCarbohydratesUnit();
						final double carbsInGrams = this.food.getGramsForCarbohydrates(
							UnitConversions.carbohydrateUnitsToGrams(
								1.0,
								carbUnit,
								metricUnits
							)
						);
						String carbInfoKey = carbUnit.getLabel(context); 
						String carbInfoUnit = (carbUnit == CarbohydratesUnit.WEIGHT ? carbInfoKey + " " + resources.getString(ResourceIds.carbohydrates_short) : carbInfoKey);
						String carbohydrateStart = resources.getString(
							ResourceIds.carbohydrate_units_contained_in,
							"1 " + carbInfoUnit,
							formatter.formatNutrientAuto(this.food.isFluid(), carbsInGrams)
						);
						// The value is converted back to grams or milliliters, and then the
						// carbohydrate content of that amount is shown.
						double amount = this.convertToUnit(this.unit, this.food.isFluid(), portion);
						source = carbohydrateStart + ", " + 
							resources.getString(
								ResourceIds.food_amount_contains, 
								formatter.formatNutrientAuto(this.food.isFluid(), amount),
								formatter.formatNutrient(this.food.getCarbohydratesFor(amount))
							);
					} else {
						source = null;
					}
					// The default portion text is appended after the carbohydrate part, or stands
					// alone when that part is null.
					if (this.hasDefaultPortion()) {
						int defaultPortion = this.getDefaultPortion();
						if (defaultPortion != -1) {
							final Portion portionDef = this.food.getPortionByType(
								context, 
								defaultPortion, 
								this.contentUris,
								this.settings
							);
							if (portionDef != null) {
								source = (source == null ? "" : source + ", ") + 
									formatter.formatNutrientAuto(this.food.isFluid(), portionDef.getAmount()) + " = " + 
									ExtrasContract.getDisplayName(resources, defaultPortion);
							}
						}
					}
				}
				break;
				
				default: {
					// E.g. code 8 looks up portion index 1.
					final int customPortionIndex = this.unit - 7;
					final Portion portionDef = this.food.getPortionByType(
						context, 
						customPortionIndex,  
						this.contentUris,
						this.settings
					);
					if (portionDef != null) {
						source = ExtrasContract.getDisplayName(resources, customPortionIndex) + " = " + formatter.formatNutrientAuto(this.food.isFluid(), portionDef.getAmount());

						// Uses the same near-1 rule as the carbohydrate case. E.g. a value of 2
						// with a 30 g portion appends 60 g.
						if (portion > 0.0 && (portion <= 0.9f || portion >= 1.1f)) {
							// Calculate the value for the portion amount
							double portionSize = portion * portionDef.getAmount();
							
							// Set information text
							source = source + ", " + 
								ExtrasContract.formatAmount(resources, customPortionIndex, portion) + 
								" = " + 
								formatter.formatNutrientAuto(this.food.isFluid(), portionSize);
						}
					} else {
						source = null;
					}
				}
				break;
			}
				
			// Change the information view visibility and value
			if (source == null) {
				// GONE also removes the view's space from the layout, unlike INVISIBLE.
				this.informationView.setVisibility(View.GONE);
			} else {
				this.informationView.setText(source);
				this.informationView.setVisibility(View.VISIBLE);
			}
		} else {
			Log.e("PortionPicker", "updateUnitInformation() No context and/or FoodData instance available");
		}
	}
	
	public int getDatabaseUnit() {
		// Uses the same codes as getPortion: 48 for carbohydrates, 49 for mass and capacity, and
		// the custom portion index otherwise, e.g. code 9 gives 2.
		switch (this.unit) {
			case 0:
				return 48;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return 49;
				
			default:
				return this.unit - 7;
		}
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// While the picker is not yet visible, each size change posts PortionPickerLayoutRunnable
		// so that it runs after this callback returns.
		if (this.getVisibility() != View.VISIBLE) {
			post(new PortionPickerLayoutRunnable(PortionPicker.this));
		}
	}


	/**
	 * Amounts from the adapter's portion listener go through setValue, so an unchanged amount is
	 * ignored and newUnit is not used here.
	 */
	@Override
	public void onUnitValueChanged(int newUnit, double newPortionAmount) {
		// Set the new portion amount
		this.setValue(newPortionAmount);
	}
}
