/*
 * Completes a nutrient's category once a sub-category is picked. The main category is found from
 * the other spinner's current position, and a new category is stored that keeps the existing id
 * and name and adds the chosen sub-category's id and name. CategorySelectedListener first sets the
 * main category with no sub-category.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bralatia.base.food.FoodData.Category;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public class SubCategorySelectedListener implements AdapterView.OnItemSelectedListener {
    final EditFoodDialogFragmentBase fragment;
    final EditFoodDialogFragmentBase.Nutrient nutrient;
    final Spinner categorySpinner;

    public SubCategorySelectedListener(EditFoodDialogFragmentBase fragment, EditFoodDialogFragmentBase.Nutrient nutrient, Spinner categorySpinner) {
        this.fragment = fragment;
        this.nutrient = nutrient;
        this.categorySpinner = categorySpinner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Category category = this.nutrient.getCategory();
        int categoryIndex = this.categorySpinner.getSelectedItemPosition();
        // Nothing changes if the nutrient has no category yet, or if the main spinner has no
        // selection (position -1).
        if (category != null && categoryIndex >= 0) {
            EditFoodDialogFragmentBase.Category nutCategory = this.fragment.categories[categoryIndex];
            // Out-of-range positions are ignored, for example position 3 when the category holds 3
            // sub-categories.
            if (nutCategory.subCategories != null && nutCategory.subCategories.length > position) {
                EditFoodDialogFragmentBase.SubCategory subCategory = nutCategory.subCategories[position];
                // Id and name come from the stored category, not from nutCategory, so they stay as
                // CategorySelectedListener last set them.
                this.nutrient.setCategory(new Category(category.id, category.name, subCategory.id, subCategory.name));
            }

        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
