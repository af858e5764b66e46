package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds padding to views while keeping the original padding and margin
 * of the view stored as a tag, together with the flags of the applied padding
 * 
 * @see PaddingSpec
 */
public class ContentPadding {
	/**
	 * Get padding flags of already set padding, stored on the view as a tag
	 * 
	 * @param v
	 * @return the flags, or 0 if none were set
	 */
	public static int getPaddingFlags(View v) {
		Object o = v.getTag(ViewIds.tag_padding_flags);
		// A missing tag, or a tag of another type, counts as no flags.
		return o instanceof Integer ? (Integer) o : 0;
	}
	/**
	 * Sets the padding flags targeted at the view
	 * @param v
	 * @param flags
	 */
	protected static void setPaddingFlags(View v, int flags) {
		v.setTag(ViewIds.tag_padding_flags, Integer.valueOf(flags));
	}
	/**
	 * Replaces the bottom padding flags (0x4 and 0x8) of the view
	 * 
	 * @param v
	 * @param replacingFlags only bottom padding flags are allowed
	 */
	protected static void replaceBottomPaddingFlags(View v, int replacingFlags) {
		// 0xc covers the two bottom flags 0x4 and 0x8. Any other bit rejects the whole call and
		// leaves the stored flags unchanged.
		if((replacingFlags & ~0xc) != 0) { Log.w("ContentPadding", "replaceBottomPaddingFlags() Only bottom padding flags allowed here"); return; }
		// The bottom bits are replaced and the rest are kept: stored 0x7 with 0x8 gives 0xb.
		v.setTag(ViewIds.tag_padding_flags, Integer.valueOf((getPaddingFlags(v) & ~0xc)
				| replacingFlags
				));
	}
	/**
	 * Returns the original padding and margin of the view
	 * 
	 * <p>
	 * On first call the values are read from the view and stored as a tag:
	 * left, top, right and bottom padding, followed by the left, top, right
	 * and bottom margin if the view has margin layout parameters
	 * </p>
	 *	
	 * @param v the view
	 * @return the original values
	 */
	public static int[] getOriginalPadding(View v) {
		Object o = v.getTag(ViewIds.tag_padding_original_values);
		int[] r;
		// The values are captured on the first call and reused afterwards, so padding applied
		// later never becomes the new base. The array has 8 entries when margin layout parameters
		// are present, else 4.
		if(o instanceof int[]) r = (int[]) o; else {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if(lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				r = new int[] { v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom(), mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin };
			} else r = new int[] { v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom() };
			v.setTag(ViewIds.tag_padding_original_values, r);
		}
		return r;
	}

	/**
	 * Apply a padding specified by a padding spec provider
	 * 
	 * @param s
	 * @param v
	 * @param what
	 * @see #applyPaddingSpecWithFlags(PaddingSpecProvider, View, int, int)
	 */
	public static void applyPaddingSpec(PaddingSpecProvider s, View v, int what) {
		applyPaddingSpecWithFlags(s, v, what, 0);
	}

	/**
	 * Apply a padding specified by a padding spec provider
	 * 
	 * @param s
	 * @param v
	 * @param what
	 * @param flagsToAdd if bit 1 is set, the spec is applied as bottom padding, else as content padding
	 * 
	 * @see PaddingSpecProvider#getPaddingSpec(int)
	 */
	public static void applyPaddingSpecWithFlags(PaddingSpecProvider s, View v, int what, int flagsToAdd) {
		// Only bit 0 chooses the branch. The other bits of flagsToAdd are not stored.
		if((flagsToAdd & 1) == 1) {
			PaddingSpec spec = s.getPaddingSpec(what);
			setBottomPadding(v, spec);
		} else {
			PaddingSpec spec2 = s.getPaddingSpec(what);
			setContentPadding(v, spec2);
		}
	}

	/**
	 * Utility method to add a padding defined as a {@link PaddingSpec} to a given view
	 * 
	 * <p>
	 * The amount is added to the original bottom padding
	 * </p>
	 * 
	 * @param v
	 * @param p
	 */
	public static boolean setContentPadding(View v, PaddingSpec p) {
		return v != null && setContentPaddingFromSpecs(v, PaddingSpec.NONE, p, getOriginalPadding(v));
	}
	/**
	 * Add a content padding targeting at the view
	 * 
	 * @param v
	 * @param current spec whose amount is added to the top padding
	 * @param add spec whose amount is added to the bottom padding
	 * @param orig
	 * @return true if the view was not null
	 */
	public static boolean setContentPaddingFromSpecs(View v, PaddingSpec current, PaddingSpec add, int[] orig) {
		// The flags of both specs are combined with OR and replace all stored flags.
		return setPaddingWithFlags(v, current.amount, add.amount, current.flags | add.flags, orig);
	}

	/**
	 * Set the padding and the flags to the view
	 * 
	 * @param v
	 * @param addingOld amount added to the original top padding
	 * @param addingAdd amount added to the original bottom padding
	 * @param flags
	 * @param orig
	 */
	public static boolean setPaddingWithFlags(View v, int addingOld, int addingAdd, int flags, int[] orig) {
		if(v != null) {
			// Padding is built from the stored original, not the current padding, so repeating a
			// call does not add up.
			v.setPadding(orig[0], orig[1] + addingOld, orig[2], orig[3] + addingAdd);
			setPaddingFlags(v, flags);
			return true;
		}
		return false;
	}
	/**
	 * Moves the view up by the amount of the given spec
	 * 
	 * @param v
	 * @param pad
	 * @return true if applied
	 */
	public static boolean setBottomPadding(View v, PaddingSpec pad) {
		return v != null && animateAdditionalBottom(v, pad.amount, pad.flags, getOriginalPadding(v));
	}
	/**
	 * Animate addition / removal of bottom offset to the view
	 * 
	 * <p>
	 * On API level 12 and above the view is translated, below that the bottom margin is changed
	 * </p>
	 * 
	 * @param v
	 * @param amount
	 * @param addBottomPadding only bottom padding flags are allowed
	 * @param orig
	 * @see PaddingSpec
	 */
	public static boolean animateAdditionalBottom(View v, int amount, int addBottomPadding, int[] orig) {
		if(v != null) {
			if((addBottomPadding & ~0xc) != 0) { Log.w("ContentPadding", "animateAdditionalBottom() Only bottom padding flags allowed here"); return false; }
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				// translationY is an absolute target, so a new amount replaces the old offset
				// instead of adding to it. The negative sign moves the view up.
				v.animate()
				.translationY(-amount)
				;
			} else {
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				if(lp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
					// orig[7] exists only when margins were captured. An original bottom margin of
					// 16 with an amount of 48 gives 64.
					mlp.bottomMargin = orig.length >= 8 ? amount + orig[7] : amount;
					v.requestLayout();
				}
			}
			// The flags are updated on both paths, even when the view has no margin layout
			// parameters.
			replaceBottomPaddingFlags(v, addBottomPadding);
			return true;
		}
		return false;
	}
}
