/*
 * Clears the details animation state after a slide-in, unless a hide has begun since.
 */
package unnamed;

class ShowDetailsEnd implements Runnable {

	private final DiaryGridFragment diaryGrid;

	public ShowDetailsEnd(DiaryGridFragment diaryGrid) {
		this.diaryGrid = diaryGrid;
	}

	@Override
	public void run() {
		if (diaryGrid.detailsAnimState == 1)
			diaryGrid.detailsAnimState = 0;
	}
}
