package unnamed;

import android.view.View;

/**
 * Applies the padding of the entry editor again once the given view was laid out.
 */
class UpdatePaddingRunnable implements Runnable {
	final EditDiaryEntryFragment fragment;
	final View view;

	UpdatePaddingRunnable(EditDiaryEntryFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run() {
		if (fragment.getView() != null)
			fragment.updatePadding(view, true);
	}
}
