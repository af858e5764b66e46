/*
 * Caches the views of one nutrient row, found by the platform ids title, input and button1,
 * together with its Nutrient and position. Typed getters cast the one input view to EditText,
 * CheckBox, Spinner or ExtendedEditText and return null for any other type, so a single holder
 * serves every kind of row. fromView reads a holder back from the view tag stored under
 * ViewIds.view_holder.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.base.adapters.NutrientType;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Nutrient;
import com.bralatia.base.widgets.ExtendedEditText;

import java.text.NumberFormat;

public class NutrientViewHolder {
  final TextView title;
  public final View input;
  public final View button;
  public Nutrient nutrient;
  int index;

  public static NutrientViewHolder fromView(View view) {
    Object tag = (view == null) ? null : view.getTag(ViewIds.view_holder);
    return tag instanceof NutrientViewHolder ? (NutrientViewHolder) tag : null;
  }

  NutrientViewHolder(final Nutrient nutrient, int position, View root) {
    this.nutrient = nutrient;
    this.index = position;
    View view;
    view = root.findViewById(android.R.id.title);
    // A title id bound to a view that is not a TextView counts as no title.
    title = view instanceof TextView ? (TextView) view : null;
    input = root.findViewById(android.R.id.input);
    button = root.findViewById(android.R.id.button1);
    if (button != null) {
      // Only rows of view type 2 get a fill handler here. Other rows keep their button without one
      // being set.
      switch (nutrient.getViewType()) {
        case 2:
          button.setOnClickListener(new FillValueClickListener(this, button));
          break;
      }
    }
  }

  public boolean hasError() {
    return input instanceof EditText && ((EditText) input).getError() != null;
  }

  public CharSequence getError2() {
    return input instanceof EditText ? ((EditText) input).getError() : null;
  }

  /**
   * Returns the view type, not a separate id.
   */
  public int getNutrientId() {
    return nutrient.getViewType();
  }

  public ExtendedEditText getExtendedEditText() {
    return input instanceof ExtendedEditText ? (ExtendedEditText) input : null;
  }

  public TextView getTitleView() {
    return title;
  }

  public EditText getInput() {
    return input instanceof EditText ? (EditText) input : null;
  }

  public void setText(CharSequence text) {
    EditText editText = getInput();
    if (editText != null) {
      editText.setText(text);
    }
  }

  public void setValue(Context context, double value, NumberFormat formatter) {
    EditText editText = getInput();
    if (editText != null) {
      // A negative value means unknown, and for specific gravity zero does too. So 0 leaves the
      // input empty with the unknown hint for specific gravity, but shows a formatted 0 for any
      // other nutrient.
      if (value < 0 || (nutrient.getType() == NutrientType.SPECIFIC_GRAVITY && value <= 0)) {
        editText.setText(null);
        editText.setHint(context.getString(ResourceIds.unknown));
      } else {
        boolean grouping = formatter.isGroupingUsed();
        // Grouping is turned off so that 1234.5 shows as 1234.5, not 1,234.5 in a US locale. It is
        // restored afterwards because the formatter belongs to the caller. The value is scaled by
        // unitFactor before formatting.
        formatter.setGroupingUsed(false);
        editText.setText(formatter.format(value * nutrient.unitFactor));
        formatter.setGroupingUsed(grouping);
      }
    }
  }

  public CheckBox getCheckBox() {
    return input instanceof CheckBox ? (CheckBox) input : null;
  }

  public Spinner getSpinner() {
    return input instanceof Spinner ? (Spinner) input : null;
  }

  public void setTitle(CharSequence text) {
    if (title != null) {
      // Null or empty text hides the title instead of showing a blank line.
      if (TextUtils.isEmpty(text)) {
        title.setVisibility(View.GONE);
      } else {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
      }
    }
  }

}
