package com.bralatia.base.food;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AbstractFoodItem;
import unnamed.CustomPortionCreator;
import unnamed.DiaryUriProvider;
import unnamed.FoodDataOrigin;
import unnamed.FoodItem;

public class FullFoodData$CustomPortion extends AbstractFoodItem implements Parcelable {

    final FullFoodData food;
    final double amount; // not scaled
    final double total; // scaled
    final double perUnit; // scaled
    
    
    
    public FullFoodData getFood() {
        return food;
    }

    @Override
    public boolean isSynced() {
        return food.isSynced();
    }

    @Override
    public boolean isAmountBased() {
        return true;
    }

    @Override
    public boolean isFluid() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return food.rowId; 
    }




    @Override
    public String getName() {
        return food.getName();
    }
    
    @Override
    public FoodData getFoodData() {
        return food;
    }
    
    @Override
    public FullFoodData getFullFoodData() {
        return food;
    }
    
    @Override
    public List<FoodAmount> getFoodAmounts() {
        ArrayList<FoodAmount> amounts = new ArrayList<FoodAmount>(1);
        amounts.add(new FoodAmount(food, amount));
        return amounts;
    }

    @Override
    public double getAmount() {
        return valueForWeight(amount);
    }

    public double getScaledAmount() {
        return weightForValue(amount);
    }

    public double valueForWeight(double weight) {
        return food.getScaledAmount(weight);
    }

    public double weightForValue(double value) {
        return food.getScaledAmountAlt(value);
    }
    
    @Override
    public int getCategoryId() {
        return food.getCategoryId();
    }
    
    @Override
    public int getBrandId() {
        return food.getBrandId();
    }
    @Override
    public boolean isBrand() {
        return food.isComposite;
    }

    FullFoodData$CustomPortion(FullFoodData food, double amount) {
        this.food = food;
        this.amount = amount;
        this.total = food.scaleByAmount(amount);
        this.perUnit = total / amount;
    }

    @Override
    public FoodItem withAmount (double amount) {
        return (amount == this.amount) ? this : new FullFoodData$CustomPortion(food, amount);
    }

    @Override
    public double convertAmount(double otherAmount) {
        return food.scaleByAmount(otherAmount) / total;
    }
    
    @Override
    public double getRawWeight() {
        return total * food.getNutrientValues().rawWeight;
    }
    
    @Override
    public float getPortionWeight() {
        return (float)(perUnit * food.getNutrientValues().rawWeight);
    }
    
    @Override
    public int getServingCount() {
        return (int) Math.round(total * food.getNutrientValues().servingCount);
    }
    
    @Override
    public int getUnitCount() {
        double rawWeight = food.getNutrientValues().rawWeight;
        if (rawWeight <= 0) return 0;
        return (int) Math.round(rawWeight * 17.100000381469727 * total);
    }
    
    @Override
    public int getDisplayOrder() {
        float sodium = food.getNutrientValues().sodiumContent;
        if (sodium <= 0) return 0;
        return (int) Math.round(sodium * 38.9F * total);
    }
    
    @Override
    public int getColorCode() {
        float sugar = food.getNutrientValues().sugarContent;
        if (sugar <= 0) return 0;
        return (int) Math.round(sugar * 17.1F * total);
    }
    
    @Override
    public int getSortRank() {
        float alcohol = food.getNutrientValues().alcoholContent;
        if (alcohol <= 0) return 0;
        return (int) Math.round(alcohol * 29.3F * total);
    }
    
    @Override
    public float getDefaultPortion() {
        return (float)(total * food.getNutrientValues().servingCount / getScaledAmount());
    }
    
         /* getters - nutrients */
    
        @Override
        public float getVitaminDContent() {
            return (float)(total * food.getNutrientValues().vitaminDContent);
        }

        @Override
        public float getSugarContent() {
            return (float)(total * food.getNutrientValues().sugarContent);
        }

        @Override
        public float getPortionVolume() {
            return (float)(perUnit * food.getNutrientValues().sugarContent);
        }

        @Override
        public float getSodiumContent() {
            return (float)(total * food.getNutrientValues().sodiumContent);
        }

        @Override
        public float getServingWeight() {
            return (float)(perUnit * food.getNutrientValues().sodiumContent);
        }

        @Override
        public float getProteinContent() {
            return (float) (total * food.getNutrientValues().proteinContent);
        }

        @Override
        public float getMoistureContent() {
            return (float) (total * food.fatMonoUnsaturated);
        }

        @Override
        public float getAshContent() {
            return (float) (total * food.fatPolyUnsaturated);
        }

        @Override
        public float getCaloriesPerServing() {
            return (float) (total * food.starch);
        }

        @Override
        public float getIronContent() {
            return (float) (total * food.getNutrientValues().ironContent);
        }

        @Override
        public float getDensity() {
            return (float)(perUnit * food.getNutrientValues().ironContent);
        }

        @Override
        public float getVitaminCContent() {
            return (float) (total * food.getNutrientValues().vitaminCContent);
        }

        @Override
        public float getMeasureScore() {
            return (float)(perUnit * food.getNutrientValues().vitaminCContent);
        }

        @Override
        public float getAlcoholContent() {
            return (float) (total * food.getNutrientValues().alcoholContent);
        }

        @Override
        public float getReferenceAmount() {
            return food.isComposite ? (float)((perUnit * food.getNutrientValues().alcoholContent) / 0.814F) : (float)(perUnit * food.getNutrientValues().alcoholContent);
        }

        @Override
        public float getEnergyDensity() {
            return (float)(total * food.getNutrientValues().energyDensity * 0.001F);
        }

        @Override
        public float getFiberContent() {
            return (float)(total * food.getNutrientValues().fiberContent * 0.001F);
        }

        @Override
        public float getSaturatedFat() {
            return (float) (total * food.potassium * 0.001F);
        }

        @Override
        public float getMonoFat() {
            return (float) (total * food.chloride * 0.001F);
        }

        @Override
        public float getPolyFat() {
            return (float) (total * food.calcium * 0.001F);
        }

        @Override
        public float getTransFat() {
            return (float) (total * food.magnesium * 0.001F);
        }

        @Override
        public float getCholesterolAmount() {
            return (float) (total * food.phosphorus * 0.001F);
        }

        @Override
        public float getVitaminA() {
            return (float) (total * food.iron * 0.001F);
        }

        @Override
        public float getVitaminB() {
            return (float) (total * food.zinc * 0.001F);
        }

        @Override
        public float getVitaminE() {
            return (float) (total * food.iodide * 0.000001F);
        }

        @Override
        public float getVitaminK() {
            return (float) (total * food.betaCarotene * 0.000001F);
        }

        @Override
        public float getFolate() {
            return (float) (total * food.betaCaroteneEquivalents * 0.000001F);
        }

        @Override
        public float getCalcium() {
            return (float) (total * food.niacin * 0.001F);
        }

        @Override
        public float getMagnesiumContent() {
            return (float) (total * food.folate * 0.000001F);
        }

        @Override
        public float getPhosphorus() {
            return (float) (total * food.vitaminA * 0.000001F);
        }

        @Override
        public float getChloride() {
            return (float) (total * food.vitaminA1 * 0.000001F);
        }

        @Override
        public float getZincContent() {
            return (float) (total * food.vitaminB1 * 0.001F);
        }

        @Override
        public float getCopperContent() {
            return (float) (total * food.vitaminB2 * 0.001F);
        }

        @Override
        public float getIodineContent() {
            return (float) (total * food.vitaminB5 * 0.001F);
        }

        @Override
        public float getSeleniumContent() {
            return (float) (total * food.vitaminB6 * 0.001F);
        }

        @Override
        public float getManganeseContent() {
            return (float) (total * food.vitaminB12 * 0.000001F);
        }

        @Override
        public float getFluorideContent() {
            return (float) (total * food.vitaminC * 0.001F);
        }

        @Override
        public float getChromiumContent() {
            return (float) (total * food.vitaminD * 0.000001F);
        }

        @Override
        public float getMolybdenumContent() {
            return (float) (total * food.vitaminE * 0.001F);
        }
           
    @Override
    public Set<FoodDataOrigin> getNutrients(Context context, DiaryUriProvider uris) {
        return food.getNutrients(context, uris);
    }

    public static final Parcelable.Creator<FullFoodData$CustomPortion> CREATOR = new CustomPortionCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        food.writeToParcel(out, flags);
        out.writeDouble(amount);
        out.writeDouble(total);
        out.writeDouble(perUnit);
    }

    public FullFoodData$CustomPortion(Parcel in) {
        this.food = FullFoodData.CREATOR.createFromParcel(in);
        this.amount = in.readDouble();
        this.total = in.readDouble();
        this.perUnit = in.readDouble();
    }
}
