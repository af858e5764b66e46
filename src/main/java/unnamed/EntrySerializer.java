/*
 * Single shared RecordSerializer for diary entries that hands the byte layout to
 * DiaryEntrySerializer and ignores the FileChannel argument. An IOException turns into a write
 * result of 0 or a read result of null.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class EntrySerializer extends RecordSerializer<DiaryEntryResult> {
	
	public static final EntrySerializer INSTANCE = new EntrySerializer();
	
	/**
	 * Private so that INSTANCE remains the only instance.
	 */
	private EntrySerializer() {}

	@Override
	public long write(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel channel, @NonNull DiaryEntryResult item) {
		try {
			return DiaryEntrySerializer.writeItem(context, out, item);
		} catch (IOException e) {}
		return 0;
	}

	@Override
	@Nullable
	public DiaryEntryResult read(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel channel) {
		try {
			return DiaryEntrySerializer.readItem(context, in);
		} catch (IOException e) {}
		return null;
	}

}
