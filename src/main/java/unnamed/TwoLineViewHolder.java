/*
 * Holds the title, subtitle and edit views of a two-line list row, styles them once, and fills
 * them so that empty lines take no space.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TwoLineViewHolder {
	@Nullable
	public final TextView titleView;
	@Nullable
	public final TextView subtitleView;
	@Nullable
	public final View editView;

	/**
	 * Any of the three views may be missing from the layout and then stays null; the other methods
	 * check for null before use.
	 */
	TwoLineViewHolder(@NonNull Context pContext, @NonNull View pRootView) {
		titleView = (TextView) pRootView.findViewById(android.R.id.text1);
		subtitleView = (TextView) pRootView.findViewById(android.R.id.text2);
		editView = pRootView.findViewById(android.R.id.edit);

		if (pContext != null) {
			Typeface iconTypeface = TypefaceCache.getTypeface(pContext, Typeface.ITALIC);
			if (titleView != null) titleView.setTypeface(iconTypeface);
			if (subtitleView != null) subtitleView.setTypeface(iconTypeface);

			TintDrawable.tintView(pContext, editView);
		}
	}

	/**
	 * Null or empty text sets GONE. Otherwise the text is set and VISIBLE is set again, which a
	 * reused row needs after an earlier hide.
	 */
	public void setTexts(@Nullable CharSequence pFirstLine, @Nullable CharSequence pSecondLine) {
		if (titleView != null) {
			if (TextUtils.isEmpty(pFirstLine)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(pFirstLine);
				titleView.setVisibility(View.VISIBLE);
			}
		}
		if (subtitleView != null) {
			if (TextUtils.isEmpty(pSecondLine)) {
				subtitleView.setVisibility(View.GONE);
			} else {
				subtitleView.setText(pSecondLine);
				subtitleView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setEditListener(@Nullable View.OnClickListener pListener) {
		if (editView != null) editView.setOnClickListener(pListener);
	}
}
