/*
 * Holds a rating and a star count, writes them to a Parcel after the base fields and reads them
 * back in the same order, and pushes them into a RatingBar scaled to that star count. The Parcel
 * constructor reads needsUpdate, rating and stars, but writeToParcel writes the type code first,
 * so that type int must already be read from the Parcel before this constructor runs.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RatingBar;

import com.bralatia.diabetescoach.free.R;

import unnamed.RatingDataCreator;

public class RatingData extends ViewData
{
    public static final Creator<RatingData> CREATOR = new RatingDataCreator();

    protected float rating;
    protected int stars;

    public RatingData(float rating, int stars)
    {
        this.rating = rating;
        this.stars = stars;
    }

    public RatingData(@NonNull Parcel in)
    {
        super(in);
        rating = in.readFloat();
        //noinspection ConstantConditions
        stars = in.readInt();

    }

    @Override protected Object clone() throws CloneNotSupportedException
    {
        RatingData out = (RatingData)super.clone();
        out.rating = this.rating;
        out.stars = this.stars;
        return out;
    }

    @Override public int getType()
    {
        return 3;
    }

    @Override void applyTo2(@NonNull View v, int which, @NonNull SparseArray<View> views, @NonNull ContentData data)
    {
        if(v.getId() == R.id.card_content_rating_bar)
        {
            RatingBar rb = (RatingBar)v;
            rb.setNumStars(stars);
            // Treats rating as out of five and rescales it to the bar's star count, e.g. rating 4
            // with 10 stars gives 4 × (10 / 5) = 8.
            float computed_rating = rating * ((float)stars / 5.0f);
            rb.setRating(computed_rating);
        }
        else
        {
            Log.e("RatingData", "applyTo() Invalid view type for RatingData: " + v);
        }

        // Cleared even when the view id did not match and nothing was applied.
        needsUpdate = false;
    }

    @Override public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeFloat(rating);
        dest.writeInt(stars);
    }
}
