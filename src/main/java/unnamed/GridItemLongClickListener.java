/*
 * Handles a long press on a grid cell. When the cell's flag is set, it shows foods with both ids
 * at -1. Otherwise it lists the category's children, in a popup menu on Honeycomb and later or in
 * a dialog on earlier versions, and hands each pick to a click listener together with the child's
 * id.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

class GridItemLongClickListener
  implements View.OnLongClickListener
{
  final FoodCategoryGridAdapter adapter;
  final boolean isChild;
  final Context context;
  final long categoryId;
  final View anchorView;
  final Drawable icon;
  final String title;

  GridItemLongClickListener(FoodCategoryGridAdapter paramFoodCategoryGridAdapter, boolean paramBoolean, Context paramContext, long paramLong, View paramView, Drawable paramDrawable, String paramString)
  {
    this.adapter = paramFoodCategoryGridAdapter;
    this.isChild = paramBoolean;
    this.context = paramContext;
    this.categoryId = paramLong;
    this.anchorView = paramView;
    this.icon = paramDrawable;
    this.title = paramString;
  }

  @Override
  @SuppressLint({"NewApi"})
  public boolean onLongClick(View paramView) {
    if (this.isChild) {
      // Passes -1 for both ids, so no category or child category stays selected.
      adapter.fragment.showCategoryFoods(-1L, -1L);
    } else {
      Cursor localCursor = this.context.getContentResolver().query(adapter.fragment.getContentUris(this.context).getBasalUriById(this.categoryId), ChildCategoryContract.localizedProjection(), null, null, "name ASC");

      // A null cursor shows only the category title in a short toast.
      if (localCursor == null) {
        Toast.makeText(this.context, this.title, Toast.LENGTH_SHORT).show();
      }
      else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        PopupMenu localPopupMenu = new PopupMenu(this.context, this.anchorView);
        Menu localMenu = localPopupMenu.getMenu();

        while (localCursor.moveToNext()) {
          long l = localCursor.getLong(0);
          int j = localCursor.getInt(2);
          boolean bool = j > 0;

          String str1 = localCursor.getString(1);
          MenuItem localMenuItem;
          // Children whose flag is set are labelled "title (name)" and carry the parent's icon,
          // when that icon exists.
          if ((bool) && (this.icon != null)) {
            String str2 = this.title + " (" + str1 + ")";
            localMenuItem = localMenu.add(str2);
            localMenuItem.setIcon(this.icon);
          } else {
            localMenuItem = localMenu.add(str1);
          }
          localMenuItem.setOnMenuItemClickListener(new PopupItemClickListener(this, bool, l));
        }
        // The cursor is closed once every item is built; the item listeners keep only ids.
        localCursor.close();
        localPopupMenu.show();
      } else {
        int i = localCursor.getCount();
        // Both arrays are sized from the row count, so index k pairs each name with its id for the
        // dialog listener.
        long[] arrayOfLong = new long[i];
        String[] arrayOfString = new String[i];

        int k = 0;
        while (localCursor.moveToNext()) {
          arrayOfString[k] = localCursor.getString(1);

          arrayOfLong[k] = localCursor.getLong(0);
          k++;
        }
        localCursor.close();
        BaseUtils.createDialogBuilder(this.context).setTitle(this.title).setItems(arrayOfString, new ChildCategoryDialogClickListener(this, arrayOfLong)).show();
      }
    }

    // Always consumes the press, so no click follows it.
    return true;
  }
}
