/*
 * Parcelable creator for PortionType. The untyped createFromParcel and newArray delegate to typed
 * helpers, which call PortionType's Parcel constructor or allocate an array whose slots start
 * null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.PortionType;

public final class PortionTypeCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(final Parcel source) {
    return readPortionType(source);
  }

  @Override
  public Object[] newArray(final int size) {
    return newPortionTypeArray(size);
  }

  public PortionType readPortionType(final Parcel source) {
    return new PortionType(source);
  }

  public PortionType[] newPortionTypeArray(final int size) {
    return new PortionType[size];
  }
}
