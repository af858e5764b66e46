package unnamed;

import android.content.Context;

import com.bralatia.diabetescoach.DiaryEntry;

/**
 * Parameters of the {@link EntryStatusTask}: the entry being edited and the delays of eating and injecting.
 */
public class StatusTaskParams {
	final Context context;
	final DataProvider provider;
	final DiaryEntry entry;
	final int injectDelay;
	final int eatDelay;

	public StatusTaskParams(Context context, DataProvider provider, DiaryEntry entry, int injectDelay, int eatDelay) {
		this.context = context;
		this.provider = provider;
		this.entry = entry;
		this.injectDelay = injectDelay;
		this.eatDelay = eatDelay;
	}
}
