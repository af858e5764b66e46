/*
 * Feeds the food-editing dialog's fixed list of 64 rows from the fragment's nutrients array, and
 * keeps the variable-length category and portion sections in step with it. getView inflates a row
 * for each view type and attaches a holder. For fresh rows it lets the fragment initialize them,
 * then pushes the nutrient's current value, category or portion into the row. Category rows
 * (children 4 to 7) and portion rows (children 50 to 55) of the fragment's listLayout are shown
 * and hidden by visibility, and categoryCount and portionCount track how many are in use. The sync
 * methods rebuild those counts from visibility, and the update methods then enable the button
 * pairs in children 8, 56 and 63.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.FullFoodData.PortionSize;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.SubCategory;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class NutrientAdapter extends BaseAdapter {
    /**
     * The fragment owns the nutrients array, the list layout and the category and portion-type
     * tables that every lookup here goes through.
     */
    final EditFoodDialogFragmentBase fragment;
    /**
     * Number of category rows in use. It starts at 1, and the methods here keep it between 1 and
     * 4; child 4, the first category row, is never counted from visibility.
     */
    protected int categoryCount = 1;
    /**
     * Number of portion rows in use. syncPortionCount can set it anywhere from 0 to 6, while
     * addPortion only grows it to 4.
     */
    protected int portionCount = 0;
    private final Context context;
    private final LayoutInflater inflater;

    public NutrientAdapter(EditFoodDialogFragmentBase editFoodDialogFragmentBase, Context context, LayoutInflater inflater, Nutrient[] theNutrients) {
        this.fragment = editFoodDialogFragmentBase;
        this.context = context;
        this.inflater = inflater;
        // The array is installed on the fragment, so the fragment and this adapter read the same
        // nutrients; replacing fragment.nutrients later changes what every row binds to.
        editFoodDialogFragmentBase.nutrients = theNutrients;
    }

    @Override
    public int getCount() {
        // The row count is fixed rather than taken from the array, so getItem, getItemId and
        // getView need the nutrients array to hold at least 64 entries.
        return 64;
    }

    @Override
    public Object getItem(int position) {
        return this.fragment.nutrients[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the nutrient type's ordinal, so they follow the type rather than the
        // position in the array.
        return this.fragment.nutrients[position].getType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type picks the layout and holder class in getView and is the key checked when a
        // recycled row is offered.
        return this.fragment.nutrients[position].getViewType();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Nutrient nutrient = this.fragment.nutrients[position];
        int viewType = nutrient.getViewType();
        Object tag;
        NutrientViewHolder holder;
        View itemRow;
        // A recycled row is reused only if its tag holds a NutrientViewHolder whose
        // getNutrientId() equals this position's view type. The holder is then rebound to the new
        // nutrient and position, so later callbacks act on the right entry.
        if (row != null && (tag = row.getTag(ViewIds.view_holder)) instanceof NutrientViewHolder && ((NutrientViewHolder) tag).getNutrientId() == viewType) {
            holder = (NutrientViewHolder) tag;
            holder.nutrient = nutrient;
            holder.index = position;
            nutrient.setViewHolder(holder);
            itemRow = row;
        } else {
            holder = null;
            itemRow = null;
        }
        // Fresh rows get their layout from layoutForType and a holder class by view type: 4 gets a
        // spinner holder, 5, 7 and 8 a button-pair holder, 6 a portion input holder, anything else
        // the base holder.
        if (itemRow == null) {
            itemRow = this.inflater.inflate(EditFoodDialogFragmentBase.layoutForType(viewType), parent, false);
            switch (viewType) {
                case 4:
                    holder = new SpinnerViewHolder(nutrient, position, itemRow);
                    break;
                case 5:
                case 7:
                case 8:
                    holder = new ButtonViewHolder(nutrient, position, itemRow);
                    break;
                case 6:
                    holder = new NutrientInputViewHolder(nutrient, position, itemRow);
                    break;
                default:
                    holder = new NutrientViewHolder(nutrient, position, itemRow);
                    break;
            }
            // The holder is linked both from the nutrient and from the row tag before
            // initializeRow runs. The fragment's setup therefore runs only for fresh rows and
            // never on reuse.
            nutrient.setViewHolder(holder);
            itemRow.setTag(ViewIds.view_holder, holder);
            this.fragment.initializeRow(this.context, nutrient, viewType, holder);
        }
        holder.setTitle(nutrient.getTitle());
        // Section headers (view type 0) only get a click listener on their title. Every other type
        // is filled in only when its holder has an input view.
        if (viewType == 0) {
            if (holder.title != null) {
                holder.title.setOnClickListener(new NutrientSectionClickListener(this, nutrient));
            }
        } else if (holder.input != null) {
            switch (viewType) {
                case 1:
                    holder.setText(nutrient.text);
                    break;
                case 2: {
                    NumberFormat format = this.fragment.getFormat(nutrient);
                    // The text already in the field is parsed with the fragment's format and -1 as
                    // fallback, and the field is rewritten only when that gives a negative number
                    // or differs from the stored value. Example: the field reads 12.5 and the
                    // stored value is 12.5, so the user's text stays. An entry the parser can't
                    // read yields -1 and is rewritten.
                    float inputNumber = NumberParser.parseFloat(holder.getInput(), format, -1.0f);
                    if (inputNumber < 0.0f || inputNumber != nutrient.getStoredValue()) {
                        holder.setValue(this.fragment.getActivity(), nutrient.getValue(), format);
                    }
                    break;
                }
                case 4: {
                    FoodData.Category category = nutrient.getCategory();
                    SpinnerViewHolder spinnerHolder = (SpinnerViewHolder) holder;
                    // Without a category, both spinners go to their first entry. Every category
                    // row except CATEGORY_1 is then hidden, so syncCategoryCount leaves it out of
                    // the count.
                    if (category == null) {
                        spinnerHolder.selectItem(0);
                        spinnerHolder.selectItemInView(0);
                        if (nutrient.getType() != NutrientType.CATEGORY_1) {
                            itemRow.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // With a category, the first spinner is set from its id and the second from
                    // the id and parent id, and the row is forced visible.
                    spinnerHolder.selectItem(EditFoodDialogFragmentBase.indexOfCategory(this.fragment, category.id));
                    spinnerHolder.selectItemInView(EditFoodDialogFragmentBase.indexOfSubCategory(this.fragment, category.id, category.parentId));
                    itemRow.setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                    // Both listeners are wired only when both buttons exist; new listener objects
                    // are attached on every bind, each holding this adapter.
                    if (buttonViewHolder.input != null && buttonViewHolder.button2 != null) {
                        buttonViewHolder.input.setOnClickListener(new ResetClickListener2(this));
                        buttonViewHolder.button2.setOnClickListener(new SelectAllClickListener(this));
                    }
                    break;
                }
                case 6: {
                    PortionSize portionSize = nutrient.getPortionSize();
                    NutrientInputViewHolder portionHolder = (NutrientInputViewHolder) holder;
                    // Without a portion size, the row resets to the first portion type and weight
                    // 0. Every portion row except DEFAULT_PORTION_1 is then hidden.
                    if (portionSize == null) {
                        portionHolder.setSpinnerSelection(0);
                        if (nutrient.getType() != NutrientType.DEFAULT_PORTION_1) {
                            itemRow.setVisibility(View.GONE);
                        }
                        portionHolder.setNumber(0);
                        break;
                    }
                    // An existing portion selects its type's index, shows the stored weight and
                    // forces the row visible, which syncPortionCount later counts.
                    portionHolder.setSpinnerSelection(EditFoodDialogFragmentBase.indexOfPortionType(this.fragment, portionSize.portionType));
                    portionHolder.setNumber(portionSize.weight);
                    itemRow.setVisibility(View.VISIBLE);
                    break;
                }
                case 7: {
                    ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                    if (buttonViewHolder.input != null && buttonViewHolder.button2 != null) {
                        buttonViewHolder.input.setOnClickListener(new ClearNutrientClickListener(this));
                        buttonViewHolder.button2.setOnClickListener(new ResetNutrientsClickListener(this));
                    }
                    break;
                }
                case 8: {
                    ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                    if (buttonViewHolder.input != null && buttonViewHolder.button2 != null) {
                        buttonViewHolder.input.setOnClickListener(new FillDefaultsClickListener(this));
                        buttonViewHolder.button2.setOnClickListener(new FillFromSourceClickListener(this));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return itemRow;
    }

    public void updateAll() {
        // Each count is resynced from visibility before its button reads it. A sync also updates
        // its button when the count changed, so a button may be refreshed twice.
        syncCategoryCount();
        updateCategoryButton();
        syncPortionCount();
        updatePortionButton();
        updateResetButton();
    }

    protected void showResetDialog() {
        // Resetting needs both the food in the editor and the food it came from, loaded by
        // foodIdInOrigin through a provider created by the fragment; if either is missing, no
        // dialog appears.
        FullFoodData food = EditFoodDialogFragmentBase.getFood(fragment);
        if (food != null) {
            FragmentActivity activity = fragment.getActivity();
            DiaryUriProvider uriProvider = fragment.createProvider(activity);
            FullFoodData originalFood = FullFoodData.loadById(activity, food.foodIdInOrigin, uriProvider);
            if (originalFood != null) {
                // The confirm button hands the current food, the original food, the activity and
                // the provider to SaveFoodClickListener. Cancel has no listener and only closes
                // the dialog.
                BaseUtils.createDialogBuilder(fragment.getActivity()).setTitle(ResourceIds.action_reset_food).setMessage(fragment.getString(ResourceIds.message_reset_food_confirmation, originalFood.getName())).setPositiveButton(ResourceIds.action_reset, new SaveFoodClickListener(this, food, originalFood, activity, uriProvider)).setNegativeButton(android.R.string.cancel, null).show();
            }
        }
    }

    protected void showDeleteDialog() {
        FullFoodData food = EditFoodDialogFragmentBase.getFood(fragment);
        // Deletion is offered only for a custom food; otherwise the call does nothing.
        if (food != null && food.isCustom()) {
            BaseUtils.createDialogBuilder(fragment.getActivity()).setTitle(ResourceIds.action_delete_food).setMessage(fragment.getString(ResourceIds.message_delete_food_confirmation, food.getName())).setPositiveButton(ResourceIds.action_delete, new DeleteFoodClickListener(this, food)).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    // Category rows are the children 4 to 7 of the list layout.
    private View getCategoryRow(int index) {
        // Any index outside 0 to 3, or a missing list layout, gives null, and every caller checks
        // for that.
        View row = null;
        if (fragment.listLayout != null) {
            if (index == 0) {
                row = fragment.listLayout.getChildAt(4);
            } else if (index == 1) {
                row = fragment.listLayout.getChildAt(5);
            } else if (index == 2) {
                row = fragment.listLayout.getChildAt(6);
            } else if (index == 3) {
                row = fragment.listLayout.getChildAt(7);
            }
        }
        return row;
    }

    // Portion rows are the children 50 to 55 of the list layout.
    private View getPortionRow(int index) {
        // Index 0 to 5 maps to child 50 plus the index. Any other index, or a missing list layout,
        // gives null.
        View row = null;
        if (fragment.listLayout != null) {
            if (index == 0) {
                row = fragment.listLayout.getChildAt(50);
            } else if (index == 1) {
                row = fragment.listLayout.getChildAt(51);
            } else if (index == 2) {
                row = fragment.listLayout.getChildAt(52);
            } else if (index == 3) {
                row = fragment.listLayout.getChildAt(53);
            } else if (index == 4) {
                row = fragment.listLayout.getChildAt(54);
            } else if (index == 5) {
                row = fragment.listLayout.getChildAt(55);
            }
        }
        return row;
    }

    private SpinnerViewHolder getCategoryHolder(int index) {
        // The row may be null here; isPreviousCategoryComplete treats a null holder as not
        // complete.
        return SpinnerViewHolder.fromView2(getCategoryRow(index));
    }

    private NutrientInputViewHolder getPortionHolder(int index) {
        return NutrientInputViewHolder.from(getPortionRow(index));
    }

    /**
     * Shows category rows 2 to 4 (children 5 to 7) up to categoryCount and hides the rest, leaving
     * child 4 untouched. Example: a count of 2 shows child 5 and hides 6 and 7, while a count of 1
     * hides all three.
     */
    public void updateCategoryRows() {
        LinearLayout layout = fragment.listLayout;
        if (layout != null) {
            View categoryRow2 = layout.getChildAt(5);
            View categoryRow3 = layout.getChildAt(6);
            View categoryRow4 = layout.getChildAt(7);
            int count = categoryCount;
            if (count > 1) {
                categoryRow2.setVisibility(View.VISIBLE);
                if (count > 2) {
                    categoryRow3.setVisibility(View.VISIBLE);
                    int i = 8;
                    if (count > 3) {
                        i = 0;
                    }
                    categoryRow4.setVisibility(i);
                    return;
                }
                categoryRow3.setVisibility(View.GONE);
                categoryRow4.setVisibility(View.GONE);
                return;
            }
            categoryRow2.setVisibility(View.GONE);
            categoryRow3.setVisibility(View.GONE);
            categoryRow4.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same for portion rows 50 to 55, where a count of 0 hides them all. Example: a count
     * of 3 shows children 50 to 52 and hides 53 to 55.
     */
    public void updatePortionRows() {
        LinearLayout layout = fragment.listLayout;
        if (layout != null) {
            View portionRow1 = layout.getChildAt(50);
            View portionRow2 = layout.getChildAt(51);
            View portionRow3 = layout.getChildAt(52);
            View portionRow4 = layout.getChildAt(53);
            View portionRow5 = layout.getChildAt(54);
            View portionRow6 = layout.getChildAt(55);
            int count = portionCount;
            if (count > 0) {
                portionRow1.setVisibility(View.VISIBLE);
                if (count > 1) {
                    portionRow2.setVisibility(View.VISIBLE);
                    if (count > 2) {
                        portionRow3.setVisibility(View.VISIBLE);
                        if (count > 3) {
                            portionRow4.setVisibility(View.VISIBLE);
                            int i = 8;
                            if (count > 4) {
                                portionRow5.setVisibility(View.VISIBLE);
                                if (count > 5) {
                                    i = 0;
                                }
                                portionRow6.setVisibility(i);
                                return;
                            }
                            portionRow5.setVisibility(View.GONE);
                            portionRow6.setVisibility(View.GONE);
                            return;
                        }
                        portionRow4.setVisibility(View.GONE);
                        portionRow5.setVisibility(View.GONE);
                        portionRow6.setVisibility(View.GONE);
                        return;
                    }
                    portionRow3.setVisibility(View.GONE);
                    portionRow4.setVisibility(View.GONE);
                    portionRow5.setVisibility(View.GONE);
                    portionRow6.setVisibility(View.GONE);
                    return;
                }
                portionRow2.setVisibility(View.GONE);
                portionRow3.setVisibility(View.GONE);
                portionRow4.setVisibility(View.GONE);
                portionRow5.setVisibility(View.GONE);
                portionRow6.setVisibility(View.GONE);
                return;
            }
            portionRow1.setVisibility(View.GONE);
            portionRow2.setVisibility(View.GONE);
            portionRow3.setVisibility(View.GONE);
            portionRow4.setVisibility(View.GONE);
            portionRow5.setVisibility(View.GONE);
            portionRow6.setVisibility(View.GONE);
        }
    }

    /**
     * Works in the other direction: the first hidden row among children 5 to 7 fixes the count,
     * and rows after that gap are hidden so the visible rows stay contiguous. Example: 5 visible,
     * 6 hidden and 7 visible gives 2 and hides child 7.
     */
    public void syncCategoryCount() {
        LinearLayout layout = fragment.listLayout;
        if (layout != null) {
            View categoryRow2 = layout.getChildAt(5);
            View categoryRow3 = layout.getChildAt(6);
            View categoryRow4 = layout.getChildAt(7);
            int oldCategoryCount = categoryCount;
            if (categoryRow2.getVisibility() == View.GONE) {
                categoryCount = 1;
                layout.getChildAt(6).setVisibility(View.GONE);
                layout.getChildAt(7).setVisibility(View.GONE);
            } else if (categoryRow3.getVisibility() == View.GONE) {
                categoryCount = 2;
                layout.getChildAt(7).setVisibility(View.GONE);
            } else if (categoryRow4.getVisibility() == View.GONE) {
                categoryCount = 3;
            } else {
                categoryCount = 4;
            }
            // The button is refreshed here only on a change; updateAll refreshes it regardless.
            if (oldCategoryCount != categoryCount) {
                updateCategoryButton();
            }
        }
    }

    public void updateCategoryButton() {
        if (fragment.listLayout != null) {
            // Child 8 holds the category button pair.
            Object holder = fragment.listLayout.getChildAt(8).getTag(ViewIds.view_holder);
            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder buttons = (ButtonViewHolder) holder;
                if (buttons.input != null) {
                    // The first button is enabled below four rows, and only once the last shown
                    // row has a selection; a count of 2, for example, checks child 5. The second
                    // needs more than one row, so the first category row can't be removed.
                    buttons.input.setEnabled(categoryCount < 4 && isPreviousCategoryComplete());
                }
                if (buttons.button2 != null) {
                    buttons.button2.setEnabled(categoryCount > 1);
                }
            }
        }
    }

    /**
     * Performs the same recount for portions over children 50 to 55, giving 0 to 6. The count can
     * reach 6 through rows shown by getView, although addPortion stops at four.
     */
    public void syncPortionCount() {
        if (fragment.listLayout != null) {
            View portionLayout1 = fragment.listLayout.getChildAt(50);
            View portionLayout2 = fragment.listLayout.getChildAt(51);
            View portionLayout3 = fragment.listLayout.getChildAt(52);
            View portionLayout4 = fragment.listLayout.getChildAt(53);
            View portionLayout5 = fragment.listLayout.getChildAt(54);
            View portionLayout6 = fragment.listLayout.getChildAt(55);
            int oldPortionCount = portionCount;
            // When child 50 is hidden, all six rows are hidden, even if later ones were visible.
            if (portionLayout1.getVisibility() == View.GONE) {
                portionCount = 0;
                portionLayout1.setVisibility(View.GONE);
                portionLayout2.setVisibility(View.GONE);
                portionLayout3.setVisibility(View.GONE);
                portionLayout4.setVisibility(View.GONE);
                portionLayout5.setVisibility(View.GONE);
                portionLayout6.setVisibility(View.GONE);
            } else if (portionLayout2.getVisibility() == View.GONE) {
                portionCount = 1;
                portionLayout2.setVisibility(View.GONE);
                portionLayout3.setVisibility(View.GONE);
                portionLayout4.setVisibility(View.GONE);
                portionLayout5.setVisibility(View.GONE);
                portionLayout6.setVisibility(View.GONE);
            } else if (portionLayout3.getVisibility() == View.GONE) {
                portionCount = 2;
                portionLayout3.setVisibility(View.GONE);
                portionLayout4.setVisibility(View.GONE);
                portionLayout5.setVisibility(View.GONE);
                portionLayout6.setVisibility(View.GONE);
            } else if (portionLayout4.getVisibility() == View.GONE) {
                portionCount = 3;
                portionLayout4.setVisibility(View.GONE);
                portionLayout5.setVisibility(View.GONE);
                portionLayout6.setVisibility(View.GONE);
            } else if (portionLayout5.getVisibility() == View.GONE) {
                portionCount = 4;
                portionLayout5.setVisibility(View.GONE);
                portionLayout6.setVisibility(View.GONE);
            } else if (portionLayout6.getVisibility() == View.GONE) {
                portionCount = 5;
                portionLayout6.setVisibility(View.GONE);
            } else {
                portionCount = 6;
            }
            if (oldPortionCount != portionCount) {
                updatePortionButton();
            }
        }
    }

    public void updatePortionButton() {
        if (fragment.listLayout != null) {
            // Child 56 holds the portion button pair.
            Object holder = fragment.listLayout.getChildAt(56).getTag(ViewIds.view_holder);
            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder buttons = (ButtonViewHolder) holder;
                if (buttons.input != null) {
                    // With no portions, the first button is always enabled. Otherwise it needs
                    // fewer than four portions and a spinner selection in the last portion row; a
                    // count of 2, for example, checks child 51. The second button needs at least
                    // one portion.
                    buttons.input.setEnabled(portionCount == 0 || (portionCount < 4 && isPreviousPortionComplete()));
                }
                if (buttons.button2 != null) {
                    buttons.button2.setEnabled(portionCount > 0);
                }
            }
        }
    }

    public void updateResetButton() {
        if (fragment.listLayout != null) {
            // Child 63, the last row, holds a button pair driven by the food's state.
            Object holder = fragment.listLayout.getChildAt(63).getTag(ViewIds.view_holder);
            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder buttons = (ButtonViewHolder) holder;
                if (buttons.input != null) {
                    // The first button is enabled for a custom food or one without an id, and the
                    // second only for a custom food. With no food, both are disabled.
                    buttons.input.setEnabled(EditFoodDialogFragmentBase.getFood(fragment) != null && (EditFoodDialogFragmentBase.getFood(fragment).isCustom() || !EditFoodDialogFragmentBase.getFood(fragment).hasId()));
                }
                if (buttons.button2 != null) {
                    boolean z = EditFoodDialogFragmentBase.getFood(fragment) != null && EditFoodDialogFragmentBase.getFood(fragment).isCustom();
                    buttons.button2.setEnabled(z);
                }
            }
        }
    }

    public int getPortionCount() {
        return portionCount;
    }

    private boolean isPreviousPortionComplete() {
        // Index portionCount minus 1 is the last shown portion row. updatePortionButton calls this
        // only when there is at least one portion, so the index isn't negative there.
        NutrientInputViewHolder holder = getPortionHolder(portionCount - 1);
        return holder != null && holder.hasSpinnerSelection();
    }

    final void addPortion() {
        // The row at index portionCount is shown, so rows fill from child 50 upward, with a cap of
        // four here although six rows exist.
        if (portionCount < 4) {
            View row = getPortionRow(portionCount);
            if (row != null) {
                row.setVisibility(View.VISIBLE);
                portionCount++;
                updatePortionButton();
            }
        }
    }

    final void removePortion() {
        if (portionCount > 0) {
            // Removal always takes the last shown row. It resets that row to portion type index 0,
            // text 0 and nutrient value 0, then refreshes the buttons.
            View row = getPortionRow(portionCount - 1);
            if (row != null) {
                row.setVisibility(View.GONE);
                portionCount--;
                NutrientInputViewHolder portionViewHolder = NutrientInputViewHolder.from(row);
                if (portionViewHolder != null) {
                    portionViewHolder.setSpinnerSelection(0);
                    portionViewHolder.setText("0");
                    portionViewHolder.nutrient.setValue(0.0d);
                }
                updatePortionButton();
            }
        }
    }

    private boolean isPreviousCategoryComplete() {
        // categoryCount is at least 1, so this index is never negative.
        SpinnerViewHolder holder = getCategoryHolder(categoryCount - 1);
        return holder != null && holder.hasSelection();
    }

    final void addCategory() {
        // Shows the next hidden category row, up to four rows in all.
        if (categoryCount < 4) {
            View row = getCategoryRow(categoryCount);
            if (row != null) {
                row.setVisibility(View.VISIBLE);
                categoryCount++;
                updateCategoryButton();
            }
        }
    }

    final void removeCategory() {
        // The first category row is never removed. The button refresh runs before the removed
        // row's spinners go back to their first entries, and it checks the new last row, not the
        // removed one.
        if (categoryCount > 1) {
            View row = getCategoryRow(categoryCount - 1);
            if (row != null) {
                row.setVisibility(View.GONE);
                categoryCount--;
                updateCategoryButton();
                SpinnerViewHolder holder = SpinnerViewHolder.fromView2(row);
                if (holder != null) {
                    holder.selectItem(0);
                    holder.selectItemInView(0);
                }
            }
        }
    }

    public FoodData.Category[] getCategories() {
        // Builds categories from the shown rows in order. It skips rows without a spinner holder
        // or both spinners, and rows whose category or subcategory is not valid, so the result can
        // be shorter than categoryCount or empty.
        List<FoodData.Category> categories = new ArrayList<>(categoryCount);
        for (int i = 0; i < categoryCount; i++) {
            View row = getCategoryRow(i);
            if (row != null) {
                Object holder = row.getTag(ViewIds.view_holder);
                if (holder instanceof SpinnerViewHolder) {
                    SpinnerViewHolder spinnerHolder = (SpinnerViewHolder) holder;
                    Spinner spinner1 = spinnerHolder.getSpinner();
                    Spinner spinner2 = spinnerHolder.getSpinner2();
                    if (!(spinner1 == null || spinner2 == null)) {
                        // A spinner with no selection reports a negative position. Math.max clamps
                        // it to entry 0, which then still has to pass isValid.
                        EditFoodDialogFragmentBase.Category category = fragment.categories[Math.max(0, spinner1.getSelectedItemPosition())];
                        if (!(category == null || category.subCategories == null)) {
                            SubCategory subCategory = category.subCategories[Math.max(0, spinner2.getSelectedItemPosition())];
                            if (category.isValid() && subCategory.isValid()) {
                                categories.add(new FoodData.Category(category.id, category.name, subCategory.id, subCategory.name));
                            }
                        }
                    }
                }
            }
        }
        return categories.toArray(new FoodData.Category[categories.size()]);
    }
}
