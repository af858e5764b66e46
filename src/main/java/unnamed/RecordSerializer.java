/*
 * Base for per-record serializers, adding loops over whole lists. writeAll adds up the values that
 * write returns and, when a listener is given, reports one step per item; readAll reads a given
 * number of records and hands each non-null one to a RecordSink.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public abstract class RecordSerializer<T> {
	
	public long writeAll(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel channel, @Nullable List<T> items, @Nullable ProgressListener tracker) throws IOException {
		long size = 0;
		// A null list writes nothing and returns 0.
		if (items != null) {
			if (tracker == null) {
				for (T item : items) size += write(context, out, channel, item);
			} else {
				for (T item : items) {
					size += write(context, out, channel, item);
					tracker.onProgress(tracker.getTracker(), 1);
				}
			}
		}
		return size;
	}
	
	public long readAll(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel channel, int count, @NonNull RecordSink<T> sink) throws SyncFormatException {
		long size = 0;
		for (int i = 0; i <count; i++) {
			final T item = read(context, in, channel);
			// A null read still uses up one of the count attempts but is neither counted nor
			// passed on, so with count 3 and one null the result is 2.
			if (item != null) {
				size++;
				sink.accept(item);
			}
		}
		return size;
	}

	public abstract long write(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel channel, @NonNull T item) throws IOException;

	@Nullable
	public abstract T read(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel channel) throws SyncFormatException;
}
