/*
 * Fills the row's input with the nutrient's suggested value, formatted to its minimum and maximum
 * fraction digits. It then focuses the input and hides the clicked button.
 */
package unnamed;

import android.view.View;

import java.math.RoundingMode;
import java.text.NumberFormat;

class FillValueClickListener implements View.OnClickListener {
  final NutrientViewHolder holder;
  final View button;

  FillValueClickListener(NutrientViewHolder holder, View button) {
    this.holder = holder;
    this.button = button;
  }

  @Override
  public void onClick(View v) {
    NumberFormat formatter = NumberFormat.getNumberInstance();
    formatter.setMinimumFractionDigits(holder.nutrient.getMinDigits());
    formatter.setMaximumFractionDigits(holder.nutrient.getMaxDigits());
    try {
      // A NumberFormat that does not support rounding modes throws here, and its default rounding
      // is kept. With HALF_UP and one fraction digit, 2.25 shows as 2.3.
      formatter.setRoundingMode(RoundingMode.HALF_UP);
    } catch (UnsupportedOperationException e) {
      // ignore
    }
    holder.setValue(v.getContext(), holder.nutrient.suggestedValue, formatter);
    if (holder.input != null)
      holder.input.requestFocus();
    button.setVisibility(View.GONE);
  }
}
