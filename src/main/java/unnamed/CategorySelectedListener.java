/*
 * Reacts to a pick in the main nutrient category spinner. The sub-category spinner is shown,
 * enabled and filled only when the chosen category has sub-categories. The nutrient's category is
 * reset with no sub-category, and the fragment's adapter refreshes every row.
 * SubCategorySelectedListener later fills in the sub-category part.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bralatia.base.food.FoodData.Category;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
    final EditFoodDialogFragmentBase fragment;
    final SpinnerViewHolder holder;
    final EditFoodDialogFragmentBase.Nutrient nutrient;

    public CategorySelectedListener(EditFoodDialogFragmentBase fragment, SpinnerViewHolder holder, EditFoodDialogFragmentBase.Nutrient nutrient) {
        this.fragment = fragment;
        this.holder = holder;
        this.nutrient = nutrient;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Does nothing until both the sub-category spinner and the adapter exist. The position
        // indexes fragment.categories directly, so the spinner's items must follow that array's
        // order.
        if (this.holder.spinner != null && this.fragment.adapter != null) {
            EditFoodDialogFragmentBase.Category nutCategory = this.fragment.categories[position];
            boolean hasSubCategories = nutCategory.hasSubCategories();
            this.holder.spinner.setEnabled(hasSubCategories);
            this.holder.spinner.setVisibility(hasSubCategories ? View.VISIBLE : View.GONE);
            this.holder.spinner.setAdapter(hasSubCategories ? EditFoodDialogFragmentBase.getCategoryAdapter(this.fragment, nutCategory.id) : null);
            // A value of -1 and null mean no sub-category, so any earlier sub-category choice is
            // dropped whenever the main category changes.
            this.nutrient.setCategory(new Category(nutCategory.id, nutCategory.name, -1L, null));
            this.fragment.adapter.updateAll();
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
