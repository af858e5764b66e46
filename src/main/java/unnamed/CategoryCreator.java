/*
 * Lets Android's parcel system rebuild Category objects: each one comes from the Category
 * constructor that reads a Parcel, and arrays come back with every slot null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Category;

public final class CategoryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return parseCategory(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newCategoryArray(size);
    }

    public Category parseCategory(Parcel source) {
        return new Category(source);
    }

    public Category[] newCategoryArray(int size) {
        return new Category[size];
    }
}
