package unnamed;

import android.os.Parcel;
import android.support.annotation.NonNull;

/**
 * Additional data of a food: whether it is measured by volume, its specific gravity,
 * the piece count and the size class of its default portion.
 */
public final class ExtendedData {

    public static final ExtendedData EMPTY = new ExtendedData(false, 0f, -1, -1);

    public final boolean measuredByVolume;
    /** The specific gravity (g per ml); 0 if unknown. */
    public final float measureScore;
    public final int pieceCount;
    public final int sizeClass;

    public ExtendedData(boolean measuredByVolume, float measureScore, int pieceCount, int sizeClass) {
        this.measuredByVolume = measuredByVolume;
        this.measureScore = measureScore;
        this.pieceCount = pieceCount;
        this.sizeClass = sizeClass;
    }

    public ExtendedData(@NonNull ExtendedData other) {
        this(other.measuredByVolume, other.measureScore, other.pieceCount, other.sizeClass);
    }

    public ExtendedData(@NonNull Parcel in) {
        this(in.readInt() != 0, in.readFloat(), in.readInt(), in.readInt());
    }

    public boolean isFluid() {
        return measuredByVolume;
    }

    /**
     * @return whether amounts are converted between volume and weight
     */
    public boolean isActive() {
        return measuredByVolume && measureScore > 0f;
    }

    public boolean isEmpty() {
        return !measuredByVolume && measureScore <= 0f && pieceCount < 0 && sizeClass < 0;
    }

    /**
     * @return the weight in g of the given volume in ml
     */
    public double scale(double volume) {
        return volume * measureScore;
    }

    /**
     * @return the volume in ml of the given weight in g
     */
    public double scaleAlt(double weight) {
        return measureScore > 0f ? weight / measureScore : weight;
    }

    /**
     * @return the factor for nutrient values per 100 g for the given amount
     * (a volume for composite fluid foods, a weight otherwise)
     */
    public double scaleFor(boolean composite, double amount) {
        if (composite && isActive()) {
            return scale(amount) / 100.0;
        }
        return amount / 100.0;
    }

    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(measuredByVolume ? 1 : 0);
        dest.writeFloat(measureScore);
        dest.writeInt(pieceCount);
        dest.writeInt(sizeClass);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExtendedData)) return false;
        ExtendedData other = (ExtendedData) o;
        return measuredByVolume == other.measuredByVolume
                && Float.compare(measureScore, other.measureScore) == 0
                && pieceCount == other.pieceCount
                && sizeClass == other.sizeClass;
    }

    @Override
    public int hashCode() {
        int result = measuredByVolume ? 1 : 0;
        result = 31 * result + Float.floatToIntBits(measureScore);
        result = 31 * result + pieceCount;
        result = 31 * result + sizeClass;
        return result;
    }
}
