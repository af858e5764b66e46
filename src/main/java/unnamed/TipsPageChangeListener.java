/*
 * Relabels the dialog's next button whenever the pager selects a page. On the last page it takes
 * the text and icon named in the owning fragment's arguments; on other pages it shows the standard
 * next text with a next-item icon from the theme. It reads the owner's pager, adapter and
 * arguments on each selection, so it relies on the owner attaching it only after the adapter
 * exists and when the last-tip text key is present.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Button;
import com.bralatia.diabetescoach.free.R;

class TipsPageChangeListener implements ViewPager.OnPageChangeListener {

    final TipsDialogFragment2 owner;
    final Button nextButton;

    TipsPageChangeListener(TipsDialogFragment2 owner, Button nextButton) {
        this.owner = owner;
        this.nextButton = nextButton;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
    }

    @Override
    public void onPageSelected(int position) {
        Drawable icon = null;
        String nextText;

        // The last page is detected from the adapter's current count each time. The arguments are
        // read without a null check, since the owner attaches this listener only when they hold
        // the text key.
        if (position == this.owner.pager.getAdapter().getCount() - 1) {
            Bundle extras = this.owner.getArguments();
            nextText = this.owner.getString(extras.getInt("com.example.base/last_tip_positive_button_text"));

            // A nonzero explicit resource id wins. Otherwise the id is looked up through a theme
            // attribute, and if both give 0 the button is left without any icon.
            int iconId = extras.getInt("com.example.base/last_tip_positive_button_icon_res_id");

            if (iconId == 0) {
                int iconAttrId = extras.getInt("com.example.base/last_tip_positive_button_icon_attr_id");
                TypedArray attrs = this.owner.getActivity().obtainStyledAttributes(new int[]{iconAttrId});
                iconId = attrs.getResourceId(0, 0);
                attrs.recycle();
            }

            if (iconId == 0) {
                Log.w("TipsDialogFragment", "onPageSelected() No icon found for positive button of last tip, neither using EXTRA_LAST_TIP_POSITIVE_BUTTON_ICON_RES_ID nor EXTRA_LAST_TIP_POSITIVE_BUTTON_ICON_ATTR_ID");
                this.nextButton.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable = ViewCompatFactory.impl.getDrawable2(this.owner.getActivity(), iconId);
                icon = TintDrawable.wrap(this.owner.getActivity(), drawable);
                // Bounds are set explicitly to a square of the icon_size dimension, unlike the
                // other branch, which uses the intrinsic-bounds variant.
                int iconSize = this.owner.getResources().getDimensionPixelSize(DimenResourceIds.icon_size);
                if (icon != null)
                    icon.setBounds(0, 0, iconSize, iconSize);

                ViewCompatFactory.impl.setCompoundDrawables(this.nextButton, icon, null, null, null);
            }
        } else {
            nextText = this.owner.getString(R.string.next);
            TypedArray attrs = this.owner.getActivity().obtainStyledAttributes(new int[]{AttributeIds.iconNextItem});
            // Falls back to the light next-item drawable when the theme lacks the attribute.
            int iconId = attrs.getResourceId(0, R.drawable.ic_light_action_navigation_next_item);
            attrs.recycle();
            ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBoundsRes(this.nextButton, 0, 0, iconId, 0);
        }

        this.nextButton.setText(nextText);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
