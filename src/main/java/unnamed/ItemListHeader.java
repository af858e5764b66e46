/*
 * Extends the file header with a body that holds only the count of fixed-size items that follow
 * it. The count is read from a buffer or a stream and checked against the file size before
 * anything else can use it, and it is written back as one long. The item codec then reads exactly
 * that many records, or writes a list and returns its own result, so the header must be read or
 * set before readItems or writeItems runs.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Abstract superclass for files holding a counted list of fixed-size items, such as {@link WorkingSet}
 */
public abstract class ItemListHeader<T> extends FileHeader {
    @NonNull
    protected final RecordSerializer<T> itemCodec;

    protected long itemCount;
    /**
     * The count passed in is stored as given; only the two read paths check it.
     */
    public ItemListHeader(@NonNull RecordSerializer<T> itemCodec, int version, long changeDate, long size, long extra, long count) {
        super(version, changeDate, size, extra);
        this.itemCodec = itemCodec;
        itemCount = count;
    }

    public boolean isEmpty() {
        return itemCount == 0;
    }

    public long getItemCount() {
        return itemCount;
    }

    @Override
    protected int getBodySize() {
        // Eight bytes are the one long written by writeBody and read back by readBody and
        // readBodyBuffer.
        return 8;
    }

    /**
     * The caller must keep the count in step with the items actually written, because the count is
     * what a later read trusts.
     */
    public void addCount(long count) {
        itemCount += count;
    }

    @Override
    protected void readBodyBuffer(@NonNull ByteBuffer in) throws SyncFormatException {
        itemCount = in.getLong();
        // The check runs right after reading, so a corrupt count fails here instead of in
        // readItems.
        validateCount();
    }

    @Override
    protected void readBody(@NonNull DataInputStream in) throws IOException {
        itemCount = in.readLong();
        validateCount();
    }

    // the 80 bytes of the header are not available for items
    private void validateCount() throws SyncFormatException {
        if(itemCount < 0) {
            throw new SyncFormatException("Invalid item count of " + itemCount + " was read");
        } else if(itemCount * getItemSize() > size - 80) {
            throw new SyncFormatException("Invalid item count of " + itemCount + " was read which would require at least " + (itemCount * getItemSize()) + " bytes, but the file size is only " + size + " bytes");
        }
    }

    @Override
    protected void writeBody(@NonNull DataOutputStream out) throws IOException {
        out.writeLong(itemCount);
    }

    public long readItems(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel fileChannel, @NonNull RecordSink<T> sink) throws SyncFormatException {
        return itemCodec.readAll(context, in, fileChannel, (int)itemCount, sink);
    }

    public long writeItems(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel fileChannel, @Nullable List<T> values, @Nullable ProgressListener listener) throws IOException {
        // A null list writes nothing, returns 0 and never reaches the codec.
        return values == null ? 0 : itemCodec.writeAll(context, out, fileChannel, values, listener);
    }

    public abstract int getItemSize();
}
