/*
 * Adapts categories to an expandable list: the loader's cursor supplies the groups, and each
 * group's child categories are queried when the list asks for them. Group rows and child rows are
 * highlighted against the fragment's selectedCategoryId and selectedChildCategoryId. Each group
 * row has a button that shows all foods of that category.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

class FoodCategoryTreeAdapter extends CursorTreeAdapter
{
  final FoodCategoriesFragment2 fragment;
  final Activity activity;
  final String[] projection;

  FoodCategoryTreeAdapter(FoodCategoriesFragment2 paramFoodCategoriesFragment, Cursor paramCursor, Context paramContext, Activity paramActivity, String[] paramArrayOfString)
  {
    super(paramCursor, paramContext);
    this.fragment = paramFoodCategoriesFragment;
    this.activity = paramActivity;
    this.projection = paramArrayOfString;
  }

  @Override
  public View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    // Until the loader delivers a cursor, or after it is reset, plain empty views are returned for
    // rows.
    return getCursor() == null ? new View(this.activity) : super.getGroupView(paramInt, paramBoolean, paramView, paramViewGroup);
  }

  @Override
  public View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    return getCursor() == null ? new View(this.activity) : super.getChildView(paramInt1, paramInt2, paramBoolean, paramView, paramViewGroup);
  }

  @Override
  protected View newGroupView(Context paramContext, Cursor paramCursor, boolean paramBoolean, ViewGroup paramViewGroup)
  {
    return LayoutInflater.from(paramContext).inflate(LayoutIds.food_category_list_item, paramViewGroup, false);
  }

  @Override
  protected void bindGroupView(View paramView, Context paramContext, Cursor paramCursor, boolean paramBoolean)
  {
    TextView localTextView = (TextView) paramView.findViewById(android.R.id.text1);

    // Reads columns 0, 1 and 2 as id, name and an integer flag. An id of -1 takes its highlight
    // from the flag; any other id is highlighted only when it equals selectedCategoryId.
    long l = paramCursor.getLong(0);

    int i = paramCursor.getInt(2);

    boolean bool1 = i > 0;

    if (l != -1L)
      bool1 = l == this.fragment.selectedCategoryId;
    paramView.setSelected(bool1);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      paramView.setActivated(bool1);
      localTextView.setActivated(bool1);
    }
    View localView = paramView.findViewById(ViewIds.showAllFoodsOfCategoryButton);

    localTextView.setTypeface(TypefaceCache.getTypefaceWithStyle(paramContext, 2, localTextView.getTypeface()));
    Drawable localDrawable = FoodCategories.getCategoryDrawable(paramContext, l);

    ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBounds(localTextView, localDrawable, null, null, null);

    localTextView.setText(paramCursor.getString(1));
    localTextView.setSelected(true);
    // Each listener keeps its own group's id for the show-all action.
    localView.setOnClickListener(new ShowAllFoodsClickListener(this, l));
  }

  @Override
  protected View newChildView(Context paramContext, Cursor paramCursor, boolean paramBoolean, ViewGroup paramViewGroup)
  {
    return LayoutInflater.from(paramContext).inflate(LayoutIds.food_child_category_list_item, paramViewGroup, false);
  }

  @Override
  protected void bindChildView(View paramView, Context paramContext, Cursor paramCursor, boolean paramBoolean)
  {
    TextView localTextView = (TextView) paramView.findViewById(android.R.id.text1);
    localTextView.setTypeface(TypefaceCache.getTypefaceWithStyle(paramContext, 2, localTextView.getTypeface()));

    localTextView.setText(paramCursor.getString(1));
    localTextView.setSelected(true);
    // Same highlight rule as for groups, but compared with selectedChildCategoryId.
    long l = paramCursor.getLong(0);
    int i = paramCursor.getInt(2);
    boolean bool1 = i > 0;
    if (l != -1L)
      bool1 = l == this.fragment.selectedChildCategoryId;
    paramView.setSelected(bool1);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      paramView.setActivated(bool1);
      localTextView.setActivated(bool1);
    }
  }

  @Override
  protected Cursor getChildrenCursor(Cursor paramCursor)
  {
    Cursor localCursor = null;
    // When the fragment is not added, no query is made and null is returned; refreshPending then
    // makes onResume call notifyDataSetChanged.
    if (!this.fragment.isAdded()) {
      FoodCategoriesFragment2 localFoodCategoriesFragment1 = this.fragment;
      localFoodCategoriesFragment1.refreshPending = true;
    }
    else {
      long l = paramCursor.getLong(0);
      FoodCategoriesFragment2 localFoodCategoriesFragment2 = this.fragment;
      // Queries the group's children through the content resolver by the group's id, sorted by
      // name, using the child projection given at construction.
      localCursor = this.activity.getContentResolver().query(localFoodCategoriesFragment2.getContentUris(this.activity).getCorrectionUriById(l), this.projection, null, null, "name ASC");
    }

    return localCursor;
  }
}
