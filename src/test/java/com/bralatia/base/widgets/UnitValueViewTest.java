/*
 * Builds value views under Robolectric and checks what their getters report. The value, unit text
 * and digit count are read from hand-made attribute sets, and the digit count falls back to 1 when
 * no attribute is given. Digit counts are kept per view. A right-aligned field with a suffix adds
 * the suffix width to its own right padding.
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

/** The value views take their value, unit, digits and suffix from their styled attributes, as a layout sets them. */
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
        // With no attributes at all, the digit count falls back to 1.
        assertEquals(1, new UnitValueView(activity).getMaxDigits());
    }

    @Test
    public void digitsOfOneViewLeaveTheOthers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnitValueView other = new UnitValueView(activity);
        new UnitValueView(activity).setMaxDigits(3);
        // Setting 3 on a second view must leave this one at 1, so the count is not shared between
        // instances.
        assertEquals(1, other.getMaxDigits());
    }

    @Test
    public void rightAlignedFieldWithASuffixKeepsItsOwnRightPadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "right")
                .addAttribute(android.R.attr.paddingRight, "10px")
                .addAttribute(R.attr.suffix, "mg/dl")
                .build();

        ExtendedEditText field = new ExtendedEditText(activity, attrs);

        // The expected padding is the 10px from the attributes plus the suffix text width, so the
        // suffix is added to the padding and does not replace it.
        assertEquals(10 + field.getSuffixTextWidth(), field.getPaddingRight());
    }
}
