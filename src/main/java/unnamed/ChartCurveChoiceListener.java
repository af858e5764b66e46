package unnamed;

import android.content.DialogInterface;

/**
 * Shows or hides the prognosis chart curve that was (un)checked in the curve selector.
 */
final class ChartCurveChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final EditDiaryEntryFragment fragment;
	private final boolean[] mask;
	private final int[] codes;

	ChartCurveChoiceListener(EditDiaryEntryFragment fragment, boolean[] mask, int[] codes) {
		this.fragment = fragment;
		this.mask = mask;
		this.codes = codes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		mask[which] = isChecked;
		fragment.setCurveVisible(codes[which], isChecked);
	}
}
