/*
 * Robolectric tests that create UnitValueView in a started activity. One test builds an attribute
 * set in code and checks that the view reads its value, unit text and maximum digits from it, and
 * that a view created without attributes reports one digit.
 */
package com.bralatia.base.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The value view takes its value, unit and digits from its styled attributes, as a layout sets them. */
@RunWith(RobolectricTestRunner.class)
public class UnitValueViewTest {
    @Test
    public void readsItsStyledAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.value, "5.5")
                .addAttribute(R.attr.unitText, "mmol/L")
                .addAttribute(R.attr.maxDigits, "2")
                .build();

        UnitValueView view = new UnitValueView(activity, attrs);

        assertEquals(5.5, view.getValue(), 0);
        assertEquals("mmol/L", view.getUnitString());
        assertEquals(2, view.getMaxDigits());
        assertEquals(1, new UnitValueView(activity).getMaxDigits());
    }

    @Test
    public void digitsOfOneViewLeaveTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnitValueView other = new UnitValueView(activity);
        // Only the second view's digits are changed, so this assertion fails if the digit count is
        // held in state shared by all instances.
        new UnitValueView(activity).setMaxDigits(3);
        assertEquals(1, other.getMaxDigits());
    }
}
