/*
 * Holds one food portion and builds its display text with UnitFormatter. The type code picks the
 * layout of that text. The amount and unit size give the total quantity. The constructor always
 * starts unitLabel as a weight label, and only the custom case of toString reads it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.units.CarbohydratesUnit;

public class Portion {
    private final Context context;
    private final UnitPreferences preferences;
    private final boolean flag;
    private final int type;
    private double amount;
    private final FoodData food;
    private double unitSize;
    /**
     * Either its unit or its portion decides the text of the custom case.
     */
    private UnitLabel unitLabel;

    public Portion(Context context, boolean flag, int type, double amount, double unitSize, FoodData food, UnitPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        this.flag = flag;
        this.type = type;
        this.amount = amount;
        this.food = food;
        this.unitSize = unitSize;
        this.unitLabel = new UnitLabel(context, CarbohydratesUnit.WEIGHT);
    }

    public int getType() {
        return this.type;
    }

    public double getAmount() {
        return this.amount;
    }

    /**
     * An amount of 2 with a unitSize of 30 gives 60.
     */
    public double getTotalAmount() {
        return this.amount * this.unitSize;
    }

    @Override
    public String toString() {
        String result;
        Context context = this.context;
        UnitFormatter formatter = new UnitFormatter(context, this.preferences);
        double amount = this.amount;
        FoodData food = this.food;
        // Codes 48, 49 and 50 each have their own layout. Any other value is passed on as a
        // portion type to getPortionName.
        switch (this.type) {
            case 48:
                double carbohydrates = food.getCarbohydratesFor(amount);
                // The nutrient comes first, with the formatted amount in parentheses.
                result = formatter.formatNutrient(carbohydrates) + " (" + formatter.formatAuto(food.isComposite, amount) + ")";
                break;
            case 49:
                // A negative amount gives only the custom label, with no parentheses or figures.
                if (amount < 0.0) {
                    result = context.getString(ResourceIds.custom);
                } else {
                    StringBuilder label = new StringBuilder(20);
                    label.append(context.getString(ResourceIds.custom)).append(" (");
                    UnitLabel unitLabel = this.unitLabel;
                    if (unitLabel.unit != null) {
                        // A weight unit shows only the amount. Any other unit shows the nutrient,
                        // then a dash, then the amount.
                        if (unitLabel.unit == CarbohydratesUnit.WEIGHT) {
                            label.append(formatter.formatAuto(food.isComposite, amount));
                        } else {
                            label.append(formatter.formatNutrient(food.getCarbohydratesFor(amount))).append(" – ").append(formatter.formatAuto(food.isComposite, amount));
                        }
                    } else if (unitLabel.portion != null) {
                        // The portion name is built from the label's portion type and this
                        // portion's unitSize, not from this.type.
                        label.append(ExtrasContract.getPortionName(context.getResources(), unitLabel.portion.type, this.unitSize)).append(" – ").append(formatter.formatAuto(food.isComposite, amount));
                    } else {
                        // When the label has neither a unit nor a portion, this logs an error. The
                        // text still closes, giving the custom label followed by " ()".
                        Log.e("Portion", "Portion.toString() Unexpected custom unit");
                    }

                    label.append(')');
                    result = label.toString();
                }
                break;
            case 50:
                // Only the formatted amount, with no label and no nutrient.
                result = formatter.formatAuto(food.isComposite, amount);
                break;
            default:
                StringBuilder builder = new StringBuilder(20);
                builder.append(ExtrasContract.getPortionName(context.getResources(), this.type, this.unitSize)).append(" (").append(formatter.formatAuto(food.isComposite, amount));
                // Food without carbohydrates gets only "name (amount)", with no dash and no
                // nutrient part.
                if (food.hasCarbohydrates()) {
                    double carbs = food.getCarbohydratesFor(amount);
                    builder.append(" – ").append(formatter.formatNutrient(carbs));
                }

                builder.append(')');
                result = builder.toString();
        }

        return result;
    }
}
