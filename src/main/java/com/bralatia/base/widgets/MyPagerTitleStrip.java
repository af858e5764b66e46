/*
 * Subclasses PagerTitleStrip without adding behavior; both constructors end in the superclass
 * constructor.
 */
package com.bralatia.base.widgets;

import android.content.Context;
import android.support.v4.view.PagerTitleStrip;
import android.util.AttributeSet;

public class MyPagerTitleStrip extends PagerTitleStrip
{
    public MyPagerTitleStrip(Context context)
    {
        // Null attrs means the superclass falls back to its default styling.
        this(context, null);
    }

    /**
     * Layout inflation calls this two-argument form.
     */
    public MyPagerTitleStrip(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
