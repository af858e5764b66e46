/*
 * Parcelable creator for Nutrient. The untyped createFromParcel and newArray delegate to typed
 * helpers, which call Nutrient's Parcel constructor or allocate an array whose slots start null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;

public final class NutrientCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(final Parcel source) {
    return readNutrient(source);
  }

  @Override
  public Object[] newArray(final int size) {
    return newNutrientArray(size);
  }

  public Nutrient readNutrient(final Parcel source) {
    return new Nutrient(source);
  }

  public Nutrient[] newNutrientArray(final int size) {
    return new Nutrient[size];
  }
}
