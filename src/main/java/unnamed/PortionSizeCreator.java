/*
 * Lets Android's Parcelable machinery rebuild FullFoodData.PortionSize objects from a Parcel,
 * handing the reading to that class's Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.food.FullFoodData;

public final class PortionSizeCreator implements Parcelable.Creator<FullFoodData.PortionSize> {
  @Override
  public FullFoodData.PortionSize createFromParcel(Parcel source) {
    return new FullFoodData.PortionSize(source);
  }

  @Override
  public FullFoodData.PortionSize[] newArray(int size) {
    // Every element of the new array starts as null.
    return new FullFoodData.PortionSize[size];
  }
}
