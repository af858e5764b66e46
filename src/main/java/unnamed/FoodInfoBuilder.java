package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.base.food.FoodData;

/**
 * Collects the extended food data (measured by volume, specific gravity, piece count, size class)
 * for {@link FullFoodDataBuilder}, in the order {@link ExtendedData} takes them.
 */
public class FoodInfoBuilder {
    private boolean flag;
    private float amount;
    private int count;
    private int type;

    public FoodInfoBuilder() {
        flag = false;
        amount = 0f;
        count = -1;
        type = -1;
    }

    public FoodInfoBuilder(@NonNull FoodData data) {
        flag = data.isMeasuredByVolume();
        amount = data.getMeasureScore();
        count = data.getPieceCount();
        type = data.getSizeClass();
    }

    /** Whether the food is measured by volume. */
    public FoodInfoBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    /** The specific gravity. */
    public FoodInfoBuilder setAmount(float amount) {
        this.amount = amount;
        return this;
    }

    /** The piece count; -1 for none. */
    public FoodInfoBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /** The size class; -1 for none. */
    public FoodInfoBuilder setType(int type) {
        this.type = type;
        return this;
    }

    @NonNull
    public ExtendedData build() {
        return new ExtendedData(flag, amount, count, type);
    }
}
