package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;

/**
 * One row of the insulin factor dialog: the slot of the day and its factors.
 */
public class InsulinFactorItem {
    private final int position;
    @NonNull
    BloodsugarCorrection.Data data;

    public InsulinFactorItem(int position, @NonNull BloodsugarCorrection.Data data) {
        this.position = position;
        this.data = data;
    }

    public int getPosition() {
        return position;
    }

    public void setData(@NonNull BloodsugarCorrection.Data data) {
        this.data = data;
    }
}
