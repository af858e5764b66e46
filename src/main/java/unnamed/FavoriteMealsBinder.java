package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.base.support.drawables.RippleDrawableCompat;
import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;
import com.bralatia.diabetescoach.free.R;

/**
 * Fills a favorite-meal card from the current meal in favoriteMeals, or shows the empty state.
 */
public class FavoriteMealsBinder implements ViewUpdater {
    final FavoriteMealsData favoriteMeals;
    final TextView summaryView;
    final Thread uiThread;
    final SparseArray views;

    final UnitFormatter textFormatter;

    public FavoriteMealsBinder(FavoriteMealsData favoriteMeals, TextView summaryView, Thread uiThread, SparseArray views, UnitFormatter textFormatter) {
        this.favoriteMeals = favoriteMeals;
        this.summaryView = summaryView;
        this.uiThread = uiThread;
        this.views = views;
        this.textFormatter = textFormatter;
    }

    /**
     * Returns true once the views are updated. Returns false, and detaches itself from
     * favoriteMeals, when the context is null, the caller is not uiThread, or the view is
     * off-window. isAttachedToWindow only exists from KITKAT, so older versions skip that check.
     */
    public boolean bind() {
        Context context = this.summaryView.getContext();
        if(context != null && this.uiThread == Thread.currentThread() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || this.summaryView.isAttachedToWindow())) {
            View summaryAction = (View)this.views.get(R.id.card_content_summary);
            TextView summaryText2 = (TextView)this.views.get(R.id.card_content_summary2);
            View favoriteAction = (View)this.views.get(R.id.card_content_action_toggle_favorite);
            View nextFavoriteAction = (View)this.views.get(R.id.card_content_action_next);
            FavoriteMeal meal = this.favoriteMeals.getCurrentMeal();
            // A null meal, or one whose contents are empty, shows the "no favorite meals" state
            // instead.
            if(meal != null && !meal.getMeal().isEmpty()) {
                meal.updateCustomName(context);
                // Inner width excluding padding; the description gets four times this. Width 300
                // with 10 px padding per side gives 280, so 1120 is passed.
                int maxWidth = this.summaryView.getWidth() - this.summaryView.getPaddingLeft() - this.summaryView.getPaddingRight();
                this.summaryView.setText(meal.getDescription(context, this.summaryView.getPaint(), -1.0F, maxWidth * 4, -1.0F, this.textFormatter));
                this.summaryView.setCompoundDrawablesWithIntrinsicBounds(null, meal.getIcon(context), null, null);
                Resources res = context.getResources();
                if(summaryAction != null) {
                    TintDrawable.tintView(context, summaryAction);
                    // The ripple is centred horizontally. Its last argument is the dimension
                    // shifted left by 5, which is 32 times it: 24 px gives 768.
                    RippleDrawableCompat.attachRippleAt(summaryAction, this.summaryView.getWidth() / 2.0F, res.getDimensionPixelSize(R.dimen.action_button_ripple_size) << 5);
                    summaryAction.setEnabled(true);
                }

                // instanceof also rules out a null view.
                if(favoriteAction instanceof ImageView) {
                    boolean savedMeals = meal.isSaved(context);
                    // The icon attribute depends on the saved state. The TypedArray is recycled
                    // only after its drawable is read. The click listener keeps the saved state as
                    // it was at bind time.
                    TypedArray attrs2 = context.obtainStyledAttributes(new int[]{savedMeals?R.attr.iconFavoriteOn:R.attr.iconFavoriteOff});
                    TintDrawable icon = TintDrawable.wrap(context, attrs2.getDrawable(0));
                    attrs2.recycle();
                    ((ImageView)favoriteAction).setImageDrawable(icon);
                    favoriteAction.setOnClickListener(new FavoriteToggleClickListener(this, meal, context, savedMeals));
                    favoriteAction.setEnabled(true);
                    RippleDrawableCompat.attachRippleAt(favoriteAction, res.getDimensionPixelSize(R.dimen.icon_size) / 2.0F, res.getDimensionPixelSize(R.dimen.action_button_ripple_size) / 2.0F);
                }

                if(nextFavoriteAction != null) {
                    TintDrawable.tintView(context, nextFavoriteAction);
                    // Next is enabled only when there is more than one meal.
                    nextFavoriteAction.setEnabled(this.favoriteMeals.hasMultiple());
                    RippleDrawableCompat.attachRippleAt(nextFavoriteAction, res.getDimensionPixelSize(R.dimen.icon_size) / 2.0F, res.getDimensionPixelSize(R.dimen.action_button_ripple_size) / 2.0F);
                }

                if(summaryText2 != null) {
                    // Servings 4 labels the meal recently eaten, 8 often eaten, and any other
                    // value favored. The position is shown 1-based: index 0 of 5 meals reads
                    // "1/5".
                    switch(meal.getServings()) {
                        case 4:
                            summaryText2.setText("(" + context.getString(R.string.recently_eaten_meal) + ", " + (FavoriteMealsData.getIndex(this.favoriteMeals) + 1) + "/" + FavoriteMealsData.getMeals(this.favoriteMeals).size() + ")");
                            break;
                        case 8:
                            summaryText2.setText("(" + context.getString(R.string.often_eaten_meal) + ", " + (FavoriteMealsData.getIndex(this.favoriteMeals) + 1) + "/" + FavoriteMealsData.getMeals(this.favoriteMeals).size() + ")");
                            break;
                        default:
                            summaryText2.setText("(" + context.getString(R.string.favored_meal) + ", " + (FavoriteMealsData.getIndex(this.favoriteMeals) + 1) + "/" + FavoriteMealsData.getMeals(this.favoriteMeals).size() + ")");
                    }

                    summaryText2.setVisibility(View.VISIBLE);
                }

                return true;
            } else {
                // The empty state still returns true, because the views were updated.
                this.summaryView.setText(R.string.no_favorite_meals_found);
                this.summaryView.setCompoundDrawables(null, null, null, null);
                if(summaryAction != null) {
                    summaryAction.setEnabled(false);
                }

                if(favoriteAction != null) {
                    favoriteAction.setEnabled(false);
                }

                if(nextFavoriteAction != null) {
                    nextFavoriteAction.setEnabled(false);
                }

                if(summaryText2 != null) {
                    summaryText2.setVisibility(View.GONE);
                }

                return true;
            }
        } else {
            this.favoriteMeals.setListener((ViewUpdater) null);
            this.favoriteMeals.unregisterObserver(context);
            return false;
        }
    }
}
