/*
 * Supplies Android's Parcelable machinery with FullFoodData objects rebuilt from a Parcel, and
 * with empty typed arrays of a requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.food.FullFoodData;

public final class FullFoodDataCreator implements Parcelable.Creator<FullFoodData> {
  @Override
  public FullFoodData createFromParcel(Parcel source) {
    return new FullFoodData(source);
  }

  @Override
  public FullFoodData[] newArray(int size) {
    return new FullFoodData[size];
  }
}
