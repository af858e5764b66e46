/*
 * Adapts DiaryEntryResult to a RecordSink, writing each accepted result through the stored Context
 * and DataProvider via applyTo.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

final class DiaryResultApplier implements RecordSink<DiaryEntryResult> {
    final Context context;
    final DataProvider writer;

    DiaryResultApplier(Context c, DataProvider w) {
        this.context = c;
        this.writer = w;
    }

    @Override
    public void accept(@NonNull DiaryEntryResult value) {
        value.applyTo(this.context, this.writer);
    }
}
