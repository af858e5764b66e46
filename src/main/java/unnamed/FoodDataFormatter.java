/*
 * Formats a food entry for display. On each call it fetches the selected food database from
 * Settings and passes it, with the context, the doBe value and the data provider, to FoodData's
 * static formatters. getFoodLabel yields the portion-amount text and getFoodDetails the amount
 * with its unit.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodData;
import com.bralatia.diabetescoach.Settings;

public class FoodDataFormatter
{
    @Nullable
    public static String getFoodLabel(@NonNull Context context, @NonNull FoodData foodData,
            double doBe, @NonNull DataProvider dataProvider)
    {
        return FoodData.formatPortionAmount(context, foodData, doBe, Settings
                .getInstance2(context).getFoodDatabase(), dataProvider);
    }

    public static String getFoodDetails(@NonNull Context context, @NonNull FoodData foodData,
            double doBe, @NonNull DataProvider dataProvider)
    {
        return FoodData.formatAmountWithUnit(context, foodData, doBe, Settings.getInstance2(context)
                .getFoodDatabase(), dataProvider);
    }
}
