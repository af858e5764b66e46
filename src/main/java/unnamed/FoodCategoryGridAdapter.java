/*
 * Adapts the category cursor to a list in which each row shows three categories side by side. A
 * row position maps to a cursor position by multiplying by three. The row view is bound from the
 * first category, and the cursor is then advanced to fill the second and third cells. Each cell
 * gets its own click and long-click listeners and is marked selected against the fragment's
 * selectedCategoryId.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Shows three categories per row
public class FoodCategoryGridAdapter
  extends CursorAdapter
{
  final FoodCategoriesFragment2 fragment;

  public FoodCategoryGridAdapter(FoodCategoriesFragment2 paramFoodCategoriesFragment, Context paramContext, Cursor paramCursor, boolean paramBoolean)
  {
    super(paramContext, paramCursor, paramBoolean);
    this.fragment = paramFoodCategoriesFragment;
  }

  @Override
  public int getCount()
  {
    // Rounds up so a partly filled last row is kept: 7 categories give ceil(7 / 3) = 3 rows.
    return (int) Math.ceil(super.getCount() / 3.0F);
  }

  private int toCursorPosition(int paramInt) {
    // Gives the first cursor position of a row: row 2 starts at category 6.
    return paramInt * 3;
  }

  final int toRowIndex(int paramInt) {
    // Integer division already floors the result: index 7 gives row 2.
    return (int) Math.floor(paramInt / 3);
  }

  @Override
  public Object getItem(int paramInt) {
    return super.getItem(toCursorPosition(paramInt));
  }

  @Override
  public long getItemId(int paramInt) {
    return super.getItemId(toCursorPosition(paramInt));
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    View localView;
    try {
      // CursorAdapter throws IllegalStateException when its cursor is invalid or cannot move to
      // the position. In that case a blank view is returned, or null when there is no parent.
      localView = super.getView(toCursorPosition(paramInt), paramView, paramViewGroup);
    } catch (IllegalStateException localIllegalStateException) {
      Log.w("FoodCategoriesFragment", "getView( " + paramInt + ", " + paramView + ", " + paramViewGroup + " ) First cursor position is " + toCursorPosition(paramInt));

      localView = paramViewGroup == null ? null : new View(paramViewGroup.getContext());
    }
    return localView;
  }

  @Override
  public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    return super.getDropDownView(toCursorPosition(paramInt), paramView, paramViewGroup);
  }

  @Override
  public View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
    return LayoutInflater.from(paramContext).inflate(LayoutIds.food_category_row, paramViewGroup, false);
  }

  private void bindCategoryCell(Context paramContext, View paramView, Cursor paramCursor) {
    // Reads column 0 as id, column 1 as name, and column 2 as an integer tested for > 0.
    long l = paramCursor.getLong(0);

    int i = paramCursor.getInt(2);

    boolean bool1 = i > 0;

    boolean bool2;
    // An id of -1 is highlighted according to the column 2 flag; any other id is highlighted only
    // when it equals the fragment's selected category.
    if (l == -1L) {
      bool2 = bool1;
    } else {
      bool2 = l == this.fragment.selectedCategoryId;
    }
    Drawable localDrawable = FoodCategories.getCategoryDrawable(paramContext, l);

    String str = paramCursor.getString(1);

    if ((paramView instanceof ImageView)) {
      ((ImageView) paramView).setImageDrawable(localDrawable);
    } else if ((paramView instanceof TextView)) {
      TextView localTextView = (TextView) paramView;

      localTextView.setCompoundDrawablesWithIntrinsicBounds(null, localDrawable, null, null);

      localTextView.setText(str);
    }

    paramView.setContentDescription(str);

    paramView.setSelected(bool2);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      paramView.setActivated(bool2);
    }
    paramView.setOnClickListener(new GridItemClickListener(this, l));
    paramView.setOnLongClickListener(new GridItemLongClickListener(this, bool1, paramContext, l, paramView, localDrawable, str));

    // bindView may have hidden this cell in a recycled row, so it is made visible again.
    paramView.setVisibility(View.VISIBLE);
  }

  @Override
  public void bindView(View paramView, Context paramContext, Cursor paramCursor) {
    View localView1 = paramView.findViewById(ViewIds.category1);
    View localView2 = paramView.findViewById(ViewIds.category2);
    View localView3 = paramView.findViewById(ViewIds.category3);

    // CursorAdapter has already placed the cursor at the row's first category. moveToNext fills
    // the next cells, and the next getView moves the cursor back into place.
    bindCategoryCell(paramContext, localView1, paramCursor);

    if (paramCursor.moveToNext()) {
      bindCategoryCell(paramContext, localView2, paramCursor);
    } else {
      // Unused cells are hidden and unselected, so a recycled row shows no stale highlight.
      localView2.setVisibility(View.GONE);
      localView3.setVisibility(View.GONE);
      localView2.setSelected(false);
      localView3.setSelected(false);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        localView2.setActivated(false);
        localView3.setActivated(false);
      }
      return;
    }

    if (paramCursor.moveToNext()) {
      bindCategoryCell(paramContext, localView3, paramCursor);
    } else {
      localView3.setVisibility(View.GONE);
      localView3.setSelected(false);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        localView3.setActivated(false);
    }
  }
}
