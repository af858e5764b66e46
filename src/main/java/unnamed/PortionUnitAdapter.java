/*
 * Builds the rows of a unit picker for one food: an optional carbohydrate entry, then weight or
 * capacity units, then the food's saved portions, each paired with an integer code. The
 * constructor sizes two parallel arrays, labels and codes, from the same conditions its fill steps
 * use, then fills them in that order. The adapter adds one empty spacer row at each end, so a list
 * position is the array index plus one. The spacer height comes from the spinner height, which
 * setUnitSpinnerHeight should set before the list is drawn so the chosen row sits centred.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.units.CapacityUnit;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.WeightUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class PortionUnitAdapter extends BaseAdapter {

    // Unit codes: 0 is the carbohydrate unit, 1 and up are weight or capacity units,
    // portions are stored as (portion type + 7).
    // List positions are shifted by one because of the empty placeholders at both ends of the list.

    private final UnitPreferences host;
    /**
     * Parallel to unitCodes and of the same length, unitCount; index i here is list position i +
     * 1.
     */
    private final CharSequence[] unitLabels;
    private final int[] unitCodes;

    /**
     * True only when food data is present and reports itself as fluid, which switches the unit
     * rows from weight units to capacity units.
     */
    private final boolean capacityMode;
    private final int unitCount;

    /**
     * Pixel height of the picker, used to size the spacer rows; the constructor seeds it from a
     * resource minimum.
     */
    private int spinnerHeight = 0;
    /**
     * Recorded so getView can log a warning when the height was never set by the caller.
     */
    private boolean spinnerHeightSet = false;


    public PortionUnitAdapter(
            UnitPreferences host,
            FoodData data,
            DiaryUriProvider uriProvider) {
        this.host = host;
        capacityMode = data != null && data.isFluid();

        Context context = this.host.getContext();

        boolean hasCarbohydrates = data != null && data.hasCarbohydrates();
        List<Portion> portions = data == null ? null : data.loadPortions(context, uriProvider, this.host);

        // The base 1 covers the single unit row that the SI branch below always writes.
        int unitCount = 1;
        if (hasCarbohydrates) unitCount += 1;
        if (portions != null) unitCount += portions.size();

        UnitSystem us = host.getSecondarySettings();
        if (us.isNonSi()) {
            if (capacityMode) {
                EnumSet<CapacityUnit> units = UnitChain.getUnitSetOrNull(us.getFluidDramUnit());
                if (units != null) {
                    // One is subtracted because the base count already holds one unit, and the
                    // chain is capped at 6; a chain of 8 units adds 5, giving 6 unit rows.
                    unitCount += Math.min(6, units.size()) - 1;
                }
            } else {
                EnumSet<WeightUnit> units = UnitChain.getUnitSetOrNull(us.getSmallWeightUnitStrict());
                if (units != null) {
                    unitCount += Math.min(6, units.size()) - 1;
                }
            }
        }

        String[] unitLabels = new String[unitCount];
        int[] unitCodes = new int[unitCount];

        this.unitLabels = unitLabels;
        this.unitCodes = unitCodes;
        this.unitCount = unitCount;

        // Starting height until setUnitSpinnerHeight replaces it.
        spinnerHeight = context.getResources().getDimensionPixelSize(DimenResourceIds.portion_picker_min_height);

        int offset = 0;
        int i = 0;
        if (hasCarbohydrates) {
            CarbohydratesUnit mCarbohydratesUnit = this.host.getCarbohydratesUnit();
            if (mCarbohydratesUnit == CarbohydratesUnit.WEIGHT) {
                unitLabels[i] = String.format("%s %s",
                        mCarbohydratesUnit.getLabelForForms(context, null),
                        context.getString(ResourceIds.carbohydrates_short));
            } else {
                unitLabels[i] = mCarbohydratesUnit.getLabelForForms(context, null);
            }
            unitCodes[i] = 0;
            offset = 1;
            i = 1;
        }

        // Unit rows begin after the carbohydrate row when there is one, otherwise at index 0.
        i = offset;
        if (us.isNonSi()) {
            // Codes count up from 1 in descending unit order, so code 1 is the largest unit of the
            // chain.
            int j = 1;
            if (capacityMode) {
                EnumSet<CapacityUnit> units = UnitChain.getUnitSet(us.getFluidDramUnit());
                List<CapacityUnit> unitList = new ArrayList<>(units);
                Collections.sort(unitList); // Sorted ascending
                Collections.reverse(unitList); // Sorted descending
                for (CapacityUnit unit : unitList) {
                    unitLabels[i] = unit.getLabelForForms(context, null);
                    unitCodes[i] = j++;
                    // Stops once 6 units are written past the offset, matching the cap used when
                    // sizing; with offset 1 the sixth unit makes i 7, and 7 - 1 >= 6 ends the
                    // loop.
                    if (++i - offset >= 6) break;
                }
            } else {
                EnumSet<WeightUnit> units = UnitChain.getUnitSet(us.getSmallWeightUnitStrict());
                List<WeightUnit> unitList = new ArrayList<>(units);
                Collections.sort(unitList); // Sorted ascending
                Collections.reverse(unitList); // Sorted descending
                for (WeightUnit unit : unitList) {
                    unitLabels[i] = unit.getLabelForForms(context, null);
                    unitCodes[i] = j++;
                    if (++i - offset >= 6) break;
                }
            }
        } else {
            if (capacityMode) {
                CapacityUnit unit = us.getFluidDramUnit();
                unitLabels[i] = unit.getLabelForForms(context, null);
                unitCodes[i] = 1;
                ++i;
            } else {
                WeightUnit unit = us.getSmallWeightUnitStrict();
                unitLabels[i] = unit.getLabelForForms(context, null);
                unitCodes[i] = 1;
                ++i;
            }
        }

        if (portions != null) {
            for (Portion p : portions) {
                unitLabels[i] = PortionLabels.getPortionLabel(this.host.getContext().getResources(), p.getType());
                // Type 0 gets code 7, which keeps portion codes above the unit codes 1 to 6 and
                // clear of the carbohydrate code 0.
                unitCodes[i] = p.getType() + 6 + 1;
                ++i;
            }
        }
    }

    public void setUnitSpinnerHeight(final int pHeight) {
        // Redraws only on a real change, since the spacer height is derived from this value.
        if (spinnerHeight != pHeight) {
            spinnerHeight = pHeight;
            notifyDataSetChanged();
        }
        spinnerHeightSet = true;
    }

    public boolean isCapacityMode() {
        return capacityMode;
    }

    /**
     * Returns position of the given unit code. For invalid units, returns -1
     *
     * @param pUnit Unit code
     * @return Position of the unit code
     */
    public int getPositionOfUnit(final int pUnit) {
        // Linear scan that returns the first match; a code stored at index 0 yields position 1.
        for (int i = 0, size = unitCount, code; i < size; i++) {
            code = unitCodes[i];
            if (code == pUnit) {
                return i + 1; // Position is 1 offset due to 1 placeholder at the beginning
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return unitCount + 2; // We have 2 empty placeholders at the beginning and end of the list
    }

    public boolean hasUnit(final int pUnit) {
        boolean result = false;
        // Checks every code with no early exit; a match anywhere gives true.
        for (int i : unitCodes) {
            if (i == pUnit) result = true;
        }
        return result;
    }

    @Override
    public Object getItem(final int position) {
        // Spacer positions give null; others give the boxed integer code, not the label.
        return position == 0 || position == unitCount + 1 ? null : unitCodes[position - 1];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Spacer rows at 0 and unitCount + 1 cannot be selected.
        return position > 0 && position <= unitCount;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Context context = host.getContext();
        if (position == 0 || position == unitCount + 1) {
            // A recycled TextView belongs to the unit-row type, so it is replaced with a plain
            // view for the spacer.
            if (convertView == null || convertView instanceof TextView) {
                convertView = new View(context);
            }

            Resources r = context.getResources();
            // Half of the height left after one item, so a row can scroll to the middle; a 300 px
            // spinner with 60 px items gives 120 px spacers.
            final int safeArea = (spinnerHeight - r.getDimensionPixelSize(DimenResourceIds.picker_item_height)) / 2;

            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, safeArea));

            if (!spinnerHeightSet) {
                Log.w("UnitAdapter", "getView() You must call setUnitSpinnerHeight(int) to have the selected unit centered correctly");
            }

            return convertView;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        TextView result;

        // Reuses a recycled unit row, otherwise inflates a new one from the layout.
        if (convertView instanceof TextView) {
            result = (TextView) convertView;
        } else {
            result = (TextView) layoutInflater.inflate(LayoutIds.portion_picker_unit, parent, false);
        }

        if (result == null) {
            Log.e("UnitAdapter", "getView() Could not create portion picker unit layout");
            return null;
        }

        // Shifted by one to skip the leading spacer.
        result.setText(unitLabels[position - 1]);

        return result;
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 1 marks spacers and 0 unit rows, so recycled views are only handed back to rows of
        // the same kind; this must agree with getViewTypeCount.
        return position == 0 || position == unitCount + 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns true if the given value is one of the unit codes of this adapter
     *
     * @return True if the value is in UnitAdapter
     */
    public boolean hasUnitValue(final int pValue) {
        boolean result = false;
        for (int unit : unitCodes) {
            if (unit == pValue) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Scans for unit codes of portions (code 7 and up)
     * @return True if at least one portion unit is present
     */
    public boolean hasMassUnits() {
        // Returns at the first code of 7 or more, that is the first portion code.
        boolean result = false;
        for (int unit : unitCodes) {
            if (unit >= 7) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks whether the second or third unit code is a portion code (7 and up)
     * @return That unit code, or -1 if neither is one or the adapter is too short
     */
    public int getLeadingMassUnit() {
        int result = -1;
        // Looks only at indices 1 and 2, index 1 first; for codes [0, 1, 7] index 1 holds 1, so
        // index 2 is checked and 7 is returned.
        if (unitCodes.length >= 2) {
            if (unitCodes[1] >= 7) {
                result = unitCodes[1];
            } else if (unitCodes.length >= 3) {
                if (unitCodes[2] >= 7) {
                    result = unitCodes[2];
                }
            }
        }

        return result;
    }
}
