/*
 * Describes one card cell as text, an optional colour and an optional icon given as a theme
 * attribute, and applies it to whichever view applyTo2 receives. Text may be given directly or as
 * a string resource id that is resolved from the view's resources on first apply. The icon view
 * gets only the icon. Any other non-chart view gets the text, the colour and, unless the icon is
 * already present elsewhere, a compound drawable placed by text length. Fields are parcelled in a
 * fixed order that the Parcel constructor mirrors.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import unnamed.BaseUtils;
import unnamed.TextViewDataCreator;
import unnamed.ViewCompatFactory;

public class TextViewData extends ViewData
{
    public static final Creator<TextViewData> CREATOR = new TextViewDataCreator();

    /**
     * String resource used when text is empty; 0 means none.
     */
    protected int textResId;
    @Nullable protected CharSequence text;
    @Nullable protected ColorStateList textColor;
    /**
     * Theme attribute that resolves to the icon drawable; 0 means no icon.
     */
    protected int iconAttr;

    public TextViewData(int textResId)
    {
        this(textResId, 0);
    }

    public TextViewData(int textResId, int iconAttr)
    {
        // Delegates with null text so that the resource id is resolved at apply time.
        this(null, null, iconAttr);
        this.textResId = textResId;
    }

    public TextViewData(@Nullable CharSequence text)
    {
        this(text, null, 0);
    }

    public TextViewData(@Nullable CharSequence text, int iconAttr)
    {
        this(text, null, iconAttr);
    }

    public TextViewData(@Nullable CharSequence text, @Nullable ColorStateList textColor, int iconAttr)
    {
        this.text = text;
        this.textColor = textColor;
        this.iconAttr = iconAttr;
    }

    public TextViewData(@NonNull Parcel in)
    {
        super(in);
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // Flag int: 0 means no colour, and any other value means a ColorStateList follows.
        if(in.readInt() == 0)
        {
            textColor = null;
        }
        else
        {
            textColor = ColorStateList.CREATOR.createFromParcel(in);
        }
        //noinspection ConstantConditions
        iconAttr = in.readInt();
        // Read last, matching the write order in writeToParcel.
        textResId = in.readInt();
    }

    @Override protected Object clone() throws CloneNotSupportedException
    {
        TextViewData out = (TextViewData)super.clone();
        out.text = (text == null) ? null : text.subSequence(0, text.length());
        // ColorStateLists are immutable, so it should be fine to share the same object
        return out;
    }

    @Override public int getType()
    {
        return 1;
    }

    @Override void applyTo2(@NonNull View v, int which, @NonNull SparseArray<View> views, @NonNull ContentData data)
    {
        // Stores the resolved string in text, so later applies skip the lookup; explicit non-empty
        // text takes precedence over the resource.
        if(textResId != 0 && TextUtils.isEmpty(this.text))
        {
            this.text = v.getResources().getString(textResId);
        }

        if(v.getId() == R.id.card_content_icon)
        {
            ImageView icon = (ImageView)v;
            if(iconAttr == 0)
            {
                // No icon attribute clears any drawable left from a previous binding.
                icon.setImageDrawable(null);
            }
            else
            {
                TypedArray arr = v.getContext().obtainStyledAttributes(new int[] {iconAttr});
                Drawable drawable = arr.getDrawable(0);
                arr.recycle();
                icon.setImageDrawable(drawable);
            }
        }
        else if(v.getId() == R.id.card_content_chart)
        {
            // A chart view can't show text, so it is logged and left unchanged.
            Log.e("TextViewData", "applyTo() Invalid view type for TextViewData: " + v);
        }
        else
        {
            TextView tv = (TextView)v;
            if(TextUtils.isEmpty(text))
            {
                // Empty text hides the view rather than showing a blank line.
                BaseUtils.hideView(tv);
            }
            else
            {
                tv.setText(text);
                if(textColor != null)
                {
                    tv.setTextColor(textColor);
                }
                // No compound icon is set when there is no icon attribute, or when the icon view
                // exists and data.hasTextWithValue reports this icon attribute for the icon cell
                // at this index; this keeps the icon from appearing twice.
                if(iconAttr == 0 || (views.get(R.id.card_content_icon) != null && data.hasTextWithValue(which, R.id.card_content_icon, iconAttr)))
                {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                else
                {
                    TypedArray arr = tv.getContext().obtainStyledAttributes(new int[] {iconAttr});
                    Drawable drawable = arr.getDrawable(0);
                    arr.recycle();

                    // short texts get the icon beside them, longer ones above
                    if(text.length() < 15)
                    {
                        // For example, a 10-character text gets the icon in the first drawable
                        // slot through the compat helper, while 15 or more characters put it on
                        // top.
                        ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBounds(tv, drawable, null, null, null);
                    }
                    else
                    {
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    }
                }
                // Shown again in case a previous apply hid it.
                BaseUtils.showView2(tv);
            }
        }

        // Cleared on every path, including the chart case.
        needsUpdate = false;
    }

    @Override public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        TextUtils.writeToParcel(text, dest, flags);
        // A flag int precedes the colour so the reader knows whether one follows.
        if(textColor == null)
        {
            dest.writeInt(0);
        }
        else
        {
            dest.writeInt(1);
            textColor.writeToParcel(dest, flags);
        }
        dest.writeInt(iconAttr);
        dest.writeInt(textResId);
    }
}
