package unnamed;

import com.bralatia.diabetescoach.DiaryEntry;

/**
 * Parameters of a {@link ChartLoadTask}: the chart to fill, the edited entry and the delays of
 * its postponed carbohydrates and insulin.
 */
final class ChartTaskParams {
	final ChartBuilder builder;
	final DiaryEntry entry;
	final int eatDelay;
	final int injectDelay;

	ChartTaskParams(ChartBuilder builder, DiaryEntry entry, int eatDelay, int injectDelay) {
		this.builder = builder;
		this.entry = entry;
		this.eatDelay = eatDelay;
		this.injectDelay = injectDelay;
	}
}
