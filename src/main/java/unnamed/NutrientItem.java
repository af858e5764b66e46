/*
 * Holds one nutrient row's display data: a label fixed at construction, a display text with its
 * numeric value, a clamped minimum, a nesting level and optional child rows. Each setter returns
 * this so calls can be chained. -1 is the starting value of value, minValue and level.
 */
package unnamed;

import android.content.Context;

import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.units.CarbohydratesUnit;

public class NutrientItem {

    protected final NutrientType nutrientType;

    protected CharSequence text = null;
    protected final CharSequence label;
    protected double value = -1;
    protected double minValue = -1;
    protected boolean selected = false;
    protected int level = -1;

    protected NutrientItem[] children = null;

    public NutrientItem(Context context, NutrientType nutrientType, CarbohydratesUnit fatUnit) {
        this.nutrientType = nutrientType;
        this.label = nutrientType.getLabel(context, fatUnit);
    }

    public NutrientType getNutrientType() {
        return nutrientType;
    }

    /**
     * A row with no children array counts as zero children.
     */
    public int getChildCount() {
        return children == null ? 0 : children.length;
    }

    public NutrientItem setText(CharSequence text) {
        // Resets value so a number from an earlier setValue is not kept beside plain text.
        this.value = -1;
        this.text = text;
        return this;
    }

    public NutrientItem formatValue(double value, UnitFormatter uf, FoodItem item) {
        return formatValueWithSign(value, uf, item, false);
    }

    public NutrientItem formatValueWithSign(double value, UnitFormatter uf, FoodItem item, boolean signed) {
        final CharSequence valueString;

        // Values below this threshold are shown as a dash
        if (value < 9.999999974752427e-07) {
            valueString = "\u2013";
        } else {
            valueString = uf.formatNutrientAuto(signed, value);
        }
        return setValue(value, valueString);
    }

    public NutrientItem setValue(double value, CharSequence val) {
        this.value = value;
        this.text = val;
        return this;
    }

    public NutrientItem setMinValue(double minValue) {
        // A negative minimum becomes 0, e.g. -3 is stored as 0, so minValue stays -1 only until
        // this is called.
        this.minValue = Math.max(0, minValue);
        return this;
    }

    public NutrientItem setLevel(int level) {
        this.level = level;
        return this;
    }

    public NutrientItem setChildren(NutrientItem[] children) {
        // The array is kept as passed, and null brings the child count back to zero.
        this.children = children;
        return this;
    }

}
