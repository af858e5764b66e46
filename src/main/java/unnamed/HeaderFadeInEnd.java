/*
 * After the header icons fade in, resets their state and fades them out one second later.
 */
package unnamed;

class HeaderFadeInEnd implements Runnable {

	private final DiaryGridFragment diaryGrid;

	public HeaderFadeInEnd(DiaryGridFragment diaryGrid) {
		this.diaryGrid = diaryGrid;
	}

	@Override
	public void run() {
		diaryGrid.headerAnimState = 0;
		diaryGrid.hideHeaderIcons(1000);
	}
}
