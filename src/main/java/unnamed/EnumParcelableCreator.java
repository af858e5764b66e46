/*
 * Writes enum constants to a Parcel as their name strings and rebuilds them with Enum.valueOf, so
 * a stored name with no matching constant fails to read. The untyped Creator methods forward to
 * readEnum and newEnumArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcelable creator that writes and reads enum constants by their name.
 *
 * @param <E> The enum type.
 */
public class EnumParcelableCreator<E extends Enum<E>> implements Parcelable.Creator {
    final Class<E> enumClass;

    @Override
    public Object createFromParcel(Parcel in) {
        return readEnum(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newEnumArray(size);
    }

    public static <E extends Enum<E>> void writeEnum(Parcel out, E value, int flags) {
        out.writeString(value.name());
    }

    public EnumParcelableCreator(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    public E readEnum(Parcel in) {
        return Enum.valueOf(enumClass, in.readString());
    }

    public E[] newEnumArray(int size) {
        // Array.newInstance creates an array whose runtime component type is the enum class, so
        // the unchecked cast to E[] holds.
        return (E[]) Array.newInstance(enumClass, size);
    }
}
