package unnamed;

/**
 * Base implementation computing the summed nutrient groups.
 */
public abstract class AbstractFoodItem implements FoodItem {

    @Override
    public float getTotalMacroMinerals() {
        return getPotassiumGrams() + getChlorideGrams()
                + getCalciumGrams() + getMagnesiumGrams() + getPhosphorusGrams();
    }

    @Override
    public float getTotalTraceMinerals() {
        return getIronGrams() + getZincGrams() + getIodineGrams();
    }

    @Override
    public float getTotalVitamins() {
        return getPhosphorus() + getChloride() + getZincContent() +
                getCopperContent() + getMagnesiumContent() + getIodineContent() +
                getSeleniumContent() + getCalcium() + getManganeseContent() +
                getFluorideContent() + getChromiumContent() + getMolybdenumContent();
    }

}
