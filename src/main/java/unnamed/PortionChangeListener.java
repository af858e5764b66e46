/*
 * Callback reporting a picker's new portion as a gram amount, a value and a unit code.
 */
package unnamed;

import com.bralatia.base.widgets.PortionPicker;

public interface PortionChangeListener {
    void onPortionChanged(PortionPicker portionPicker, double grams, double value, int unit);
}
