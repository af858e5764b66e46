/*
 * Builds DiaryProvider.Diary.Statistics objects for Android parcel unmarshalling, where the
 * untyped Parcelable.Creator methods delegate to typed helpers that read a parcel or allocate an
 * array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.DiaryProvider;

/**
 * Creates diary statistics from parcels
 */
public final class DiaryStatisticsCreator implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(@NonNull final Parcel source)
    {
        return createStatistics(source);
    }

    @Override
    @NonNull
    public Object[] newArray(int size)
    {
        return createStatisticsArray(size);
    }

    public DiaryProvider.Diary.Statistics createStatistics(@NonNull final Parcel source)
    {
        return new DiaryProvider.Diary.Statistics(source);
    }

    @NonNull
    public DiaryProvider.Diary.Statistics[] createStatisticsArray(int size)
    {
        // Elements start as null; the caller fills each slot with objects read from the parcel.
        return new DiaryProvider.Diary.Statistics[size];
    }
}
