/*
 * Parcelable creator for SubCategory. The untyped createFromParcel and newArray delegate to typed
 * helpers, which call SubCategory's Parcel constructor or allocate an array whose slots start
 * null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.SubCategory;

public final class SubCategoryCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(final Parcel source) {
    return readSubCategory(source);
  }

  @Override
  public Object[] newArray(final int size) {
    return newSubCategoryArray(size);
  }

  public SubCategory readSubCategory(final Parcel source) {
    return new SubCategory(source);
  }

  public SubCategory[] newSubCategoryArray(final int size) {
    return new SubCategory[size];
  }
}
