/*
 * Recreates FullFoodData.CustomPortion instances from a Parcel and allocates typed arrays of them,
 * as Android's Parcelable machinery requires.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.food.FullFoodData;

public final class CustomPortionCreator implements Parcelable.Creator<FullFoodData.CustomPortion> {
  @Override
  public FullFoodData.CustomPortion createFromParcel(Parcel source) {
    // Reading the fields is left entirely to this Parcel constructor.
    return new FullFoodData.CustomPortion(source);
  }

  @Override
  public FullFoodData.CustomPortion[] newArray(int size) {
    return new FullFoodData.CustomPortion[size];
  }
}
