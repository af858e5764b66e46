/*
 * Collects every field of a FullFoodData, either from defaults, from one existing food, or by
 * merging an external food with a local one, and then builds the result. The core nutrients live
 * in a NutrientsBuilder and the detail values in a FoodInfoBuilder. build() turns both into
 * objects and passes them, together with the minerals and vitamins held directly here, to the
 * FullFoodData constructor. setNutrient maps a NutrientType onto the matching setter, so callers
 * can fill values generically. build() writes its defaults for a missing name, categories and
 * portion sizes back into the fields, so later builds see them too.
 */
package unnamed;

import android.text.TextUtils;

import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;

public class FullFoodDataBuilder {
    /**
     * Starts at -1. The copy constructor takes the source rowId only when the source has a data
     * origin.
     */
    private long foodId;
    private NutrientsBuilder nutrients;
    private FoodInfoBuilder details;
    /**
     * Neither constructor fills this, so it stays null until setCategories is called; build()
     * replaces null with an empty array.
     */
    private FoodData.Category[] categories;
    /**
     * Like categories, this is never copied from a source food and becomes an empty array in
     * build() when still null.
     */
    private FullFoodData.PortionSize[] portionSizes;
    private boolean favorite;
    /**
     * Null unless copied or set through setAliases; build() passes null through unchanged.
     */
    private String[] aliases;
    private float carbohydratesTotal;
    private float betaCarotene;
    private float betaCaroteneEquivalents;
    private float potassium;
    private float chloride;
    private float fatMonoUnsaturated;
    /**
     * setCustom and setBrand both write this field, and the copy constructor fills it from
     * isBrandFood.
     */
    private boolean custom;
    private float fatPolyUnsaturated;
    /**
     * Starts at -1 by default. The copy constructor fills it from foodIdInOrigin or, without a
     * data origin, from rowId. Both setLastModified and setFoodIdInOrigin write it, and build()
     * passes it as the last argument.
     */
    private long lastModified;
    private String name;
    private float starch;
    private float calcium;
    private float magnesium;
    private float phosphorus;
    private float iron;
    private float zinc;
    private float iodine;
    private float vitaminA;
    private float vitaminA1;
    private float vitaminB1;
    private float vitaminB2;
    private float vitaminB5;
    private float vitaminB6;
    private float vitaminB12;
    private float vitaminC;
    private float vitaminD;
    private float vitaminE;
    private float vitaminB3;
    private float vitaminB9;
    /**
     * setHidden and setFluid both write this field, and the copy constructor fills it from
     * isComposite.
     */
    private boolean hidden;

    /**
     * A null source yields an empty default builder, because the copy constructor dereferences its
     * argument straight away.
     */
    public static FullFoodDataBuilder create(FullFoodData fullFoodData) {
        if (fullFoodData == null) {
            return new FullFoodDataBuilder();
        }
        return new FullFoodDataBuilder(fullFoodData);
    }

    /**
     * Either argument may be null. When both are present, the local food supplies the nutrients,
     * details, aliases and flags, and the external food supplies the identity.
     */
    public static FullFoodDataBuilder createMerged(FullFoodData externalFood, FullFoodData localFood) {
        FullFoodDataBuilder result;
        // With no local food the result copies the external one, or is an empty builder when both
        // are null.
        if (localFood == null) {
            result = FullFoodDataBuilder.create(externalFood);
        } else if (externalFood == null) {
            result = new FullFoodDataBuilder(localFood);
        } else {
            // Starts from the local food, then overwrites its id, name, favorite flag and
            // categories from the external food. Example: a local food with rowId 5 merged with an
            // external rowId 9 ends with foodId 9. This holds even when the local copy had set
            // foodId to -1 for lacking an origin.
            result = new FullFoodDataBuilder(localFood);
            result.setFoodId(externalFood.rowId);
            result.setName(externalFood.getName());
            result.setFavorite(externalFood.isFavorite);
            result.setCategories(externalFood.getCategories());
        }
        return result;
    }

    /**
     * Ids and lastModified start at -1, every amount starts at 0, and references other than the
     * two sub-builders start at null.
     */
    public FullFoodDataBuilder() {
        foodId = -1;
        nutrients = new NutrientsBuilder();
        details = new FoodInfoBuilder();
        categories = null;
        portionSizes = null;
        favorite = false;
        aliases = null;
        custom = false;
        hidden = false;
        lastModified = -1;
        name = null;
        starch = 0;
        carbohydratesTotal = 0;
        betaCarotene = 0;
        betaCaroteneEquivalents = 0;
        potassium = 0;
        chloride = 0;
        fatMonoUnsaturated = 0;
        fatPolyUnsaturated = 0;
        calcium = 0;
        magnesium = 0;
        phosphorus = 0;
        iron = 0;
        zinc = 0;
        iodine = 0;
        vitaminA = 0;
        vitaminA1 = 0;
        vitaminB1 = 0;
        vitaminB2 = 0;
        vitaminB5 = 0;
        vitaminB6 = 0;
        vitaminB12 = 0;
        vitaminC = 0;
        vitaminD = 0;
        vitaminE = 0;
        vitaminB3 = 0;
        vitaminB9 = 0;
    }

    /**
     * Requires a non-null source. Categories and portion sizes are not read here, so they stay
     * null until set.
     */
    public FullFoodDataBuilder(FullFoodData fullFoodData) {
        this.nutrients = new NutrientsBuilder(fullFoodData);
        this.details = new FoodInfoBuilder(fullFoodData);
        this.name = fullFoodData.getName();
        this.aliases = fullFoodData.getAliases();
        this.custom = fullFoodData.isBrandFood;
        this.hidden = fullFoodData.isComposite;
        // Only a food with a data origin keeps its rowId as foodId and its favorite flag. Any
        // other food gets foodId -1 and favorite false, and its rowId is moved into lastModified.
        if (fullFoodData.hasDataOrigin()) {
            this.foodId = fullFoodData.rowId;
            this.lastModified = fullFoodData.foodIdInOrigin;
            this.favorite = fullFoodData.isFavorite;
        } else {
            this.foodId = -1;
            this.lastModified = fullFoodData.rowId;
            this.favorite = false;
        }
        // Every amount is read per 100.0 units of the food, the same basis NutrientsBuilder uses
        // for the core nutrients.
        this.starch = fullFoodData.getStarchFor(100.0);
        this.carbohydratesTotal = fullFoodData.getCarbohydratesTotalFor(100.0);
        this.fatMonoUnsaturated = fullFoodData.getFatMonoUnsaturatedFor(100.0);
        this.fatPolyUnsaturated = fullFoodData.getFatPolyUnsaturatedFor(100.0);
        this.betaCarotene = fullFoodData.getBetaCaroteneFor(100.0);
        this.betaCaroteneEquivalents = fullFoodData.getBetaCaroteneEquivalentsFor(100.0);
        this.potassium = fullFoodData.getPotassiumFor(100.0);
        this.chloride = fullFoodData.getChlorideFor(100.0);
        this.calcium = fullFoodData.getCalciumFor(100.0);
        this.magnesium = fullFoodData.getMagnesiumFor(100.0);
        this.phosphorus = fullFoodData.getPhosphorusFor(100.0);
        this.iron = fullFoodData.getIronFor(100.0);
        this.zinc = fullFoodData.getZincFor(100.0);
        // The iodine field is filled from getIodideFor, vitaminB3 from getNiacinFor and vitaminB9
        // from getFolateFor.
        this.iodine = fullFoodData.getIodideFor(100.0);
        this.vitaminA = fullFoodData.getVitaminAFor(100.0);
        this.vitaminA1 = fullFoodData.getVitaminA1For(100.0);
        this.vitaminB1 = fullFoodData.getVitaminB1For(100.0);
        this.vitaminB2 = fullFoodData.getVitaminB2For(100.0);
        this.vitaminB5 = fullFoodData.getVitaminB5For(100.0);
        this.vitaminB6 = fullFoodData.getVitaminB6For(100.0);
        this.vitaminB12 = fullFoodData.getVitaminB12For(100.0);
        this.vitaminC = fullFoodData.getVitaminCFor(100.0);
        this.vitaminD = fullFoodData.getVitaminDFor(100.0);
        this.vitaminE = fullFoodData.getVitaminEFor(100.0);
        this.vitaminB3 = fullFoodData.getNiacinFor(100.0);
        this.vitaminB9 = fullFoodData.getFolateFor(100.0);
    }

    public FullFoodDataBuilder setFoodId(long foodId) {
        this.foodId = foodId;
        return this;
    }

    public long getFoodId() {
        return foodId;
    }

    public FullFoodDataBuilder setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public FullFoodDataBuilder setCustom(boolean custom) {
        this.custom = custom;
        return this;
    }

    public FullFoodDataBuilder setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public FullFoodDataBuilder setLastModified(long lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    /** The id of the food this one was copied from (stored where the copy constructor keeps it) */
    public FullFoodDataBuilder setFoodIdInOrigin(long foodIdInOrigin) {
        this.lastModified = foodIdInOrigin;
        return this;
    }

    /** Fluid foods: built into isComposite, stored as is_fluid */
    public FullFoodDataBuilder setFluid(boolean fluid) {
        this.hidden = fluid;
        return this;
    }

    /** Brand foods: built into isBrandFood, stored as is_brand */
    public FullFoodDataBuilder setBrand(boolean brand) {
        this.custom = brand;
        return this;
    }

    public FullFoodDataBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A null string clears the aliases. Otherwise splitting is delegated to BaseUtils.splitString
     * with the given separator.
     */
    public FullFoodDataBuilder setAliases(String aliasesString, String separator) {
        if (aliasesString == null) {
            aliases = null;
        } else {
            aliases = BaseUtils.splitString(aliasesString, separator);
        }
        return this;
    }

    public FullFoodDataBuilder setCategories(FoodData.Category[] categories) {
        this.categories = categories;
        return this;
    }

    public FullFoodDataBuilder setPortionSizes(FullFoodData.PortionSize[] portionSizes) {
        this.portionSizes = portionSizes;
        return this;
    }

    /**
     * The setters from here through setGlycemicLoad forward to the NutrientsBuilder and return
     * this builder rather than the sub-builder, so call chains stay on FullFoodDataBuilder.
     */
    public FullFoodDataBuilder setEnergy(int energy) {
        nutrients.setEnergy(energy);
        return this;
    }

    public FullFoodDataBuilder setCarbohydrates(float carbohydrates) {
        nutrients.setCarbohydrates(carbohydrates);
        return this;
    }

    public FullFoodDataBuilder setSugar(float sugar) {
        nutrients.setSugar(sugar);
        return this;
    }

    public FullFoodDataBuilder setFat(float fat) {
        nutrients.setFat(fat);
        return this;
    }

    public FullFoodDataBuilder setProtein(float protein) {
        nutrients.setProtein(protein);
        return this;
    }

    public FullFoodDataBuilder setFiber(float fiber) {
        nutrients.setFiber(fiber);
        return this;
    }

    public FullFoodDataBuilder setWater(float water) {
        nutrients.setWater(water);
        return this;
    }

    public FullFoodDataBuilder setAlcohol(float alcohol) {
        nutrients.setAlcohol(alcohol);
        return this;
    }

    public FullFoodDataBuilder setCholesterol(float cholesterol) {
        nutrients.setCholesterol(cholesterol);
        return this;
    }

    public FullFoodDataBuilder setSaturatedFat(float saturatedFat) {
        nutrients.setSaturatedFat(saturatedFat);
        return this;
    }

    public FullFoodDataBuilder setSodium(float sodium) {
        nutrients.setSodium(sodium);
        return this;
    }

    public FullFoodDataBuilder setGlycemicIndex(int glycemicIndex) {
        nutrients.setGlycemicIndex(glycemicIndex);
        return this;
    }

    public FullFoodDataBuilder setGlycemicLoad(int glycemicLoad) {
        nutrients.setGlycemicLoad(glycemicLoad);
        return this;
    }

    /**
     * The detail setters forward to the FoodInfoBuilder. setNutrient also reaches setDetailAmount
     * for SPECIFIC_GRAVITY.
     */
    public FullFoodDataBuilder setDetailFlag(boolean flag) {
        details.setFlag(flag);
        return this;
    }

    public FullFoodDataBuilder setDetailAmount(float amount) {
        details.setAmount(amount);
        return this;
    }

    public FullFoodDataBuilder setDetailCount(int count) {
        details.setCount(count);
        return this;
    }

    public FullFoodDataBuilder setDetailType(int type) {
        details.setType(type);
        return this;
    }

    /**
     * From here on the setters write fields held directly on this builder, not in a sub-builder.
     */
    public FullFoodDataBuilder setStarch(float starch) {
        this.starch = starch;
        return this;
    }

    public FullFoodDataBuilder setCarbohydratesTotal(float carbohydratesTotal) {
        this.carbohydratesTotal = carbohydratesTotal;
        return this;
    }

    public FullFoodDataBuilder setFatMonoUnsaturated(float fatMonoUnsaturated) {
        this.fatMonoUnsaturated = fatMonoUnsaturated;
        return this;
    }

    public FullFoodDataBuilder setFatPolyUnsaturated(float fatPolyUnsaturated) {
        this.fatPolyUnsaturated = fatPolyUnsaturated;
        return this;
    }

    public FullFoodDataBuilder setBetaCarotene(float betaCarotene) {
        this.betaCarotene = betaCarotene;
        return this;
    }

    public FullFoodDataBuilder setBetaCaroteneEquivalents(float betaCaroteneEquivalents) {
        this.betaCaroteneEquivalents = betaCaroteneEquivalents;
        return this;
    }

    public FullFoodDataBuilder setCalcium(float calcium) {
        this.calcium = calcium;
        return this;
    }

    public FullFoodDataBuilder setPotassium(float potassium) {
        this.potassium = potassium;
        return this;
    }

    public FullFoodDataBuilder setChloride(float chloride) {
        this.chloride = chloride;
        return this;
    }

    public FullFoodDataBuilder setMagnesium(float magnesium) {
        this.magnesium = magnesium;
        return this;
    }

    public FullFoodDataBuilder setPhosphorus(float phosphorus) {
        this.phosphorus = phosphorus;
        return this;
    }

    public FullFoodDataBuilder setIron(float iron) {
        this.iron = iron;
        return this;
    }

    public FullFoodDataBuilder setZinc(float zinc) {
        this.zinc = zinc;
        return this;
    }

    public FullFoodDataBuilder setIodine(float iodine) {
        this.iodine = iodine;
        return this;
    }

    public FullFoodDataBuilder setVitaminA(float vitaminA) {
        this.vitaminA = vitaminA;
        return this;
    }

    public FullFoodDataBuilder setVitaminA1(float vitaminA1) {
        this.vitaminA1 = vitaminA1;
        return this;
    }

    public FullFoodDataBuilder setVitaminB1(float vitaminB1) {
        this.vitaminB1 = vitaminB1;
        return this;
    }

    public FullFoodDataBuilder setVitaminB2(float vitaminB2) {
        this.vitaminB2 = vitaminB2;
        return this;
    }

    public FullFoodDataBuilder setVitaminB3(float vitaminB3) {
        this.vitaminB3 = vitaminB3;
        return this;
    }

    /**
     * A second name for setVitaminB3 that writes the same field.
     */
    public FullFoodDataBuilder setVitaminB3Alias(float vitaminB3) {
        return setVitaminB3(vitaminB3);
    }

    public FullFoodDataBuilder setVitaminB5(float vitaminB5) {
        this.vitaminB5 = vitaminB5;
        return this;
    }

    public FullFoodDataBuilder setVitaminB6(float vitaminB6) {
        this.vitaminB6 = vitaminB6;
        return this;
    }

    public FullFoodDataBuilder setVitaminB9(float vitaminB9) {
        this.vitaminB9 = vitaminB9;
        return this;
    }

    /**
     * A second name for setVitaminB9 that writes the same field.
     */
    public FullFoodDataBuilder setVitaminB9Alias(float vitaminB9) {
        return setVitaminB9(vitaminB9);
    }

    public FullFoodDataBuilder setVitaminB12(float vitaminB12) {
        this.vitaminB12 = vitaminB12;
        return this;
    }

    public FullFoodDataBuilder setVitaminC(float vitaminC) {
        this.vitaminC = vitaminC;
        return this;
    }

    public FullFoodDataBuilder setVitaminD(float vitaminD) {
        this.vitaminD = vitaminD;
        return this;
    }

    public FullFoodDataBuilder setVitaminE(float vitaminE) {
        this.vitaminE = vitaminE;
        return this;
    }

    public FullFoodData build() {
        // TextUtils.isEmpty is true for both null and the empty string. The replacement is stored
        // in the field, so the builder keeps it after this call.
        if (TextUtils.isEmpty(name)) {
            name = "Unknown";
        }
        // Null arrays are replaced by empty ones before reaching FullFoodData, and the
        // replacements are also stored back.
        if (categories == null) {
            categories = new FoodData.Category[0];
        }
        if (portionSizes == null) {
            portionSizes = new FullFoodData.PortionSize[0];
        }
        // The arguments are positional and many share the float type, so reordering them would
        // still compile but would swap values. This order must match the FullFoodData constructor.
        return new FullFoodData(foodId, favorite, custom, hidden, name, aliases,
                nutrients.build(), details.build(), categories, portionSizes, fatMonoUnsaturated, fatPolyUnsaturated,
                starch, potassium, chloride, calcium, magnesium, phosphorus, iron, zinc, iodine, betaCarotene,
                betaCaroteneEquivalents, vitaminA, vitaminA1, vitaminB1, vitaminB2, vitaminB5,
                vitaminB6, vitaminB12, vitaminC, vitaminD, vitaminE, vitaminB3, vitaminB9,
                carbohydratesTotal, lastModified);
    }

    /**
     * Routes one value to the setter for its nutrient type and returns this builder, so several
     * calls can be chained while reading a nutrient table.
     */
    public FullFoodDataBuilder setNutrient(NutrientType nutrient, float value) {
        FullFoodDataBuilder b = this;
        switch (nutrient) {
            // Energy is truncated toward zero on the cast, so 152.9 becomes 152. Glycemic index
            // and load are cast the same way.
            case ENERGY:
                b = b.setEnergy((int) value);
                break;
            case FAT:
                b = b.setFat(value);
                break;
            case CARBOHYDRATES:
                b = b.setCarbohydrates(value);
                break;
            case SUGAR:
                b = b.setSugar(value);
                break;
            case STARCH:
                b = b.setStarch(value);
                break;
            case FIBER:
                b = b.setFiber(value);
                break;
            case SATURATED_FATTY_ACIDS:
                b = b.setSaturatedFat(value);
                break;
            case MONO_UNSATURATED_FATTY_ACIDS:
                b = b.setFatMonoUnsaturated(value);
                break;
            case POLY_UNSATURATED_FATTY_ACIDS:
                b = b.setFatPolyUnsaturated(value);
                break;
            case PROTEIN:
                b = b.setProtein(value);
                break;
            case ALCOHOL:
                b = b.setAlcohol(value);
                break;
            case WATER:
                b = b.setWater(value);
                break;
            case GLYCEMIC_INDEX:
                b = b.setGlycemicIndex((int) value);
                break;
            case GLYCEMIC_LOAD:
                b = b.setGlycemicLoad((int) value);
                break;
            case CHOLESTEROL:
                b = b.setCholesterol(value);
                break;
            case SODIUM:
                b = b.setSodium(value);
                break;
            case POTASSIUM:
                b = b.setPotassium(value);
                break;
            case CHLORIDE:
                b = b.setChloride(value);
                break;
            case CALCIUM:
                b = b.setCalcium(value);
                break;
            case MAGNESIUM:
                b = b.setMagnesium(value);
                break;
            case PHOSPHORUS:
                b = b.setPhosphorus(value);
                break;
            case IRON:
                b = b.setIron(value);
                break;
            case ZINC:
                b = b.setZinc(value);
                break;
            case IODINE:
                b = b.setIodine(value);
                break;
            // Specific gravity has no nutrient field of its own here and is stored as the detail
            // amount.
            case SPECIFIC_GRAVITY:
                b = b.setDetailAmount(value);
                break;
            case BETA_CAROTENE:
                b = b.setBetaCarotene(value);
                break;
            case BETA_CAROTENE_EQUIVALENTS:
                b = b.setBetaCaroteneEquivalents(value);
                break;
            case VITAMIN_A:
                b = b.setVitaminA(value);
                break;
            case VITAMIN_A1:
                b = b.setVitaminA1(value);
                break;
            case VITAMIN_B1:
                b = b.setVitaminB1(value);
                break;
            case VITAMIN_B2:
                b = b.setVitaminB2(value);
                break;
            case VITAMIN_B3:
                b = b.setVitaminB3(value);
                break;
            case VITAMIN_B5:
                b = b.setVitaminB5(value);
                break;
            case VITAMIN_B6:
                b = b.setVitaminB6(value);
                break;
            case VITAMIN_B9:
                b = b.setVitaminB9(value);
                break;
            case VITAMIN_B12:
                b = b.setVitaminB12(value);
                break;
            case VITAMIN_C:
                b = b.setVitaminC(value);
                break;
            case VITAMIN_D:
                b = b.setVitaminD(value);
                break;
            case VITAMIN_E:
                b = b.setVitaminE(value);
                break;

            // Any type without a case leaves the builder unchanged and is ignored without an
            // error.
            default:
                break;
        }
        // Every setter returns this, so b is still this same builder.
        return b;
    }
}
