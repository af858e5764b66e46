/*
 * Holds a deduplicated list of favorite meals for one card, with an index that selects the meal
 * shown, and binds that meal into the card's summary view. applyTo2 either shows a pro-only notice
 * or registers a content observer on FavoriteMeals.contentUri and installs a FavoriteMealsBinder
 * as the listener. That listener is asked to rebind when the list, the index or the note changes.
 * next, updateMeals and reload keep currentMeal in step with index through updateCurrentMeal, and
 * the list and index are parcelled in a fixed order.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import unnamed.CardType2;
import unnamed.FavoriteMeals;
import unnamed.FavoriteMealsBinder;
import unnamed.FavoriteMealsDataCreator;
import unnamed.FavoriteMealsDetachListener;
import unnamed.FavoriteMealsObserver;
import unnamed.ProRestrictions;
import unnamed.ViewUpdater;

public class FavoriteMealsData extends ViewData
{
    public static final Creator<FavoriteMealsData> CREATOR = new FavoriteMealsDataCreator();

    @NonNull private List<FavoriteMeal> meals;
    /**
     * Position in meals of the shown meal; it becomes -1 when reload or updateMeals leaves the
     * list empty.
     */
    private int index;

    @NonNull private Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable private ViewUpdater listener;
    @Nullable private ContentObserver observer = null;
    /**
     * Cached meals.get(index), or null when index is out of range; recomputed by updateCurrentMeal
     * after each change to meals or index in this class.
     */
    @Nullable private FavoriteMeal currentMeal;
    @NonNull private Runnable updateRunnable;

    public FavoriteMealsData(@NonNull Context context, @NonNull List<FavoriteMeal> meals)
    {
        this.meals = meals;
        this.index = 0;
        updateCurrentMeal();
        this.listener = null;
        // Deduplicates the given list and clamps index; with an empty list index goes from 0 to
        // size - 1 = -1.
        reload(context);
    }

    public FavoriteMealsData(@NonNull Parcel in)
    {
        super(in);
        this.meals = in.createTypedArrayList(FavoriteMeal.CREATOR);
        //noinspection ConstantConditions
        this.index = in.readInt();
        // currentMeal is not parcelled; it is derived again from the restored list and index.
        updateCurrentMeal();
    }

    protected void registerObserver(@NonNull Context context)
    {
        // The null check keeps at most one observer registered, since applyTo2 calls this on each
        // pass through its non-pro branch.
        if(observer == null)
        {
            observer = new FavoriteMealsObserver(this, new Handler(context.getMainLooper()), context);
            ContentResolver resolver = context.getContentResolver();
            // Passing true also reports changes to URIs below the content URI.
            resolver.registerContentObserver(FavoriteMeals.contentUri, true, observer);
        }
    }

    public void unregisterObserver(@NonNull Context context)
    {
        if(observer != null)
        {
            context.getContentResolver().unregisterContentObserver(observer);
            // Cleared so that a later registerObserver registers again.
            observer = null;
        }
    }

    private void updateCurrentMeal()
    {
        // The range check covers index -1 and a list that shrank below the index.
        currentMeal = (index >= 0 && index < meals.size()) ? meals.get(index) : null;
    }

    public void setNote(@Nullable CharSequence note)
    {
        if(currentMeal == null)
        {
            return;
        }
        // A null note clears the custom name.
        String customName = note != null ? note.toString() : null;
        currentMeal.setCustomName(customName);
        if(listener != null)
        {
            listener.bind();
        }
    }

    /**
     * Keeps one entry per group of meals that isSimilarTo the stored entry, at the position where
     * the group first appears, holding the member with the fewest servings. For example, similar
     * meals with 2, 1 and 3 servings collapse to one entry with 1 serving. The cost is quadratic
     * in the list size.
     */
    protected static List<FavoriteMeal> removeDuplicates(@NonNull Context context, @NonNull List<FavoriteMeal> oldMeals)
    {
        final List<FavoriteMeal> noDups = new ArrayList<>(10);

        for(FavoriteMeal meal: oldMeals)
        {
            ListIterator<FavoriteMeal> iter = noDups.listIterator();
            boolean found = false;
            while(iter.hasNext())
            {
                FavoriteMeal t = iter.next();
                if(t.isSimilarTo(meal))
                {
                    // With equal servings, the earlier meal is kept.
                    if(meal.getServings() < t.getServings())
                    {
                        iter.set(meal);
                    }
                    found = true;
                    break;
                }
            }
            if(!found)
            {
                noDups.add(meal);
            }
        }

        return noDups;
    }

    protected void reload(@NonNull Context context)
    {
        List<FavoriteMeal> old = this.meals;
        this.meals = removeDuplicates(context, meals);
        // Only the upper bound is clamped here, so a list that shrank moves index to its last
        // element.
        if(index >= meals.size())
        {
            index = meals.size() - 1;
        }
        updateCurrentMeal();
    }

    @Override protected Object clone() throws CloneNotSupportedException
    {
        FavoriteMealsData out = (FavoriteMealsData)super.clone();
        out.meals = this.meals;
        // Recomputes currentMeal from the shared list and the copied index.
        out.updateCurrentMeal();
        return out;
    }

    @Override public int getType()
    {
        return 5;
    }

    public void setListener(@NonNull ViewUpdater listener)
    {
        this.listener = listener;
    }

    public void updateMeals(@NonNull Context context, @NonNull List<FavoriteMeal> newMeals)
    {
        // Compares the raw list first, then compares again after deduplication, because the
        // incoming list may differ only by duplicates.
        if(!meals.equals(newMeals))
        {
            List<FavoriteMeal> cleanList = removeDuplicates(context, newMeals);
            if(!meals.equals(cleanList))
            {
                if(currentMeal != null)
                {
                    // Moves index to where the shown meal now sits so the card keeps showing it; a
                    // negative result leaves the old index to be clamped below.
                    int newIndex = FavoriteMeals.indexOfMeal(context, cleanList, currentMeal);
                    if(newIndex >= 0 && newIndex != index)
                    {
                        index = newIndex;
                    }
                }

                this.meals = cleanList;

                // For example, index -1 with a new three-meal list becomes 0, index 4 with two
                // meals becomes 1, and an empty list gives -1.
                if(index < 0)
                {
                    index = meals.isEmpty() ? -1 : 0;
                }
                else if(index >= meals.size())
                {
                    index = meals.size() - 1;
                }

                // needsUpdate is cleared again at the end of applyTo2.
                this.needsUpdate = true;
                updateCurrentMeal();

                if(listener != null)
                {
                    listener.bind();
                }
            }
        }
    }

    /**
     * Only the summary view is handled; for other ids this just clears needsUpdate. If an existing
     * listener's bind returns true, the method returns at once; otherwise a fresh binder is built.
     */
    @Override void applyTo2(@NonNull View v, final int which, @NonNull SparseArray<View> views, @NonNull ContentData data)
    {
        if(v.getId() == R.id.card_content_summary)
        {
            if(listener != null)
            {
                boolean hit = listener.bind();
                if(hit)
                {
                    return;
                }
            }

            TextView tv = (TextView)v;
            Context context = tv.getContext();

            // For a pro-only card, the summary shows a notice with the pro icon on top, and no
            // observer or binder is set up.
            if(ProRestrictions.isCardProOnly(CardType2.FAVORITE_MEALS))
            {
                tv.setText(context.getString(R.string.toast_require_pro_flavor_cards, Card.getTitle(context, CardType2.FAVORITE_MEALS)));
                TypedArray arr = context.obtainStyledAttributes(new int[]{R.attr.iconProFlavor});
                Drawable icon = arr.getDrawable(0);
                // The TypedArray must be recycled once the drawable has been read.
                arr.recycle();
                tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                return;
            }
            else
            {
                registerObserver(context);
                v.addOnAttachStateChangeListener(new FavoriteMealsDetachListener(this, context));

                Thread thread = Thread.currentThread();
                ExtUnitFormat formatter = new ExtUnitFormat(context);
                ViewUpdater vh = new FavoriteMealsBinder(this, tv, thread, views, formatter);
                // Installed before bind so that later calls to next, setNote and updateMeals
                // rebind through it.
                this.setListener(vh);
                vh.bind();
            }
        }

        needsUpdate = false;
    }

    @NonNull public FavoriteMeal getCurrentMeal()
    {
        // Reads the list directly rather than currentMeal, so index must be in range.
        return meals.get(index);
    }

    public boolean hasMultiple()
    {
        return meals.size() > 1;
    }

    public void next()
    {
        // Wraps around; with three meals, index 2 goes to 0. The list must be non-empty.
        index = (index + 1) % meals.size();
        updateCurrentMeal();
        if(listener != null)
        {
            listener.bind();
        }
    }

    // Accessors for the helper classes (binder, observer, click listener)
    public static int getIndex(FavoriteMealsData data)
    {
        return data.index;
    }

    @NonNull public static List<FavoriteMeal> getMeals(FavoriteMealsData data)
    {
        return data.meals;
    }

    @Nullable public static ViewUpdater getListener(FavoriteMealsData data)
    {
        return data.listener;
    }

    @NonNull public static Handler getMainHandler(FavoriteMealsData data)
    {
        return data.mainHandler;
    }

    public static Runnable getUpdateRunnable(FavoriteMealsData data)
    {
        return data.updateRunnable;
    }

    public static void setUpdateRunnable(FavoriteMealsData data, Runnable updateRunnable)
    {
        data.updateRunnable = updateRunnable;
    }

    @Override public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor: super fields, then the list, then the
        // index.
        dest.writeTypedList(meals);
        dest.writeInt(index);
    }
}
