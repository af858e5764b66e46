// Stand-in for com.google.android.gms.plus.PlusOneButton (play-services-plus 8.x): an empty view for the layout;
// initialize() keeps nothing and the listener is never called (no +1 without Play services).
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores both arguments; the real button keeps them.
     */
    public void initialize(String url, OnPlusOneClickListener plusOneClickListener) {
    }

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }
}
