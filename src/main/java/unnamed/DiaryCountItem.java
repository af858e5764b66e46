/*
 * Describes a header for a list of diary entry results that carries an item count plus a start and
 * end time, read from byte buffers or data streams and written to data streams through the base
 * class's header routines. The two factories build a blank instance, put the time argument into
 * the size field and let the base class parse the header, which calls back into readBody or
 * readBodyBuffer. Each body method first defers to the base class and then handles the two time
 * longs, so reading and writing must keep the same order.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.free.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DiaryCountItem extends ItemListHeader<DiaryEntryResult> {
    /**
     * Uses a count of -1, so exists() returns false for this shared instance.
     */
    public static final DiaryCountItem NONE = DiaryCountItem.of(-1L);
    long startTime;
    long endTime;

    @NonNull
    public static DiaryCountItem of(long count) {
        // Every field except version, size and count is set to -1.
        return new DiaryCountItem(1, 80L, -1L, count, -1L, -1L, -1L);
    }

    private DiaryCountItem() {
        this(1, 80L, -1L, 0L, -1L, -1L, -1L);
    }

    public DiaryCountItem(int version, long size, long lastChange, long count, long startTime, long endTime, long extra) {
        super(EntrySerializer.INSTANCE, version, lastChange, size, extra, count);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** Whether this header stands for a savepoint that exists (i.e. it is not {@link #NONE}). */
    public boolean exists() {
        // A count of zero still exists; only negative counts such as the -1 of NONE do not.
        return this.itemCount >= 0;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    protected int getBodySize() {
        // Adds 16 bytes for the two longs, startTime and endTime, that follow the base body.
        return super.getBodySize() + 16;
    }

    @Override
    protected int getMagic() {
        return -84279295;
    }

    @Override
    public int getItemSize() {
        return 16;
    }

    @NonNull
    public String getCountText(@NonNull Context context) {
        // Empty headers show the localized empty text, lowercased when a last change is recorded.
        // Counts above Integer.MAX_VALUE are capped and prefixed with "> " because the plural
        // lookup takes an int, e.g. a count of 3000000000 shows "> " followed by the plural text
        // for 2147483647.
        return this.isEmpty() ? (this.hasLastChange() ? context.getString(R.string.empty).toLowerCase() : context.getString(R.string.empty)) : (this.getItemCount() > 0x7FFFFFFFL ? "> " + context.getResources().getQuantityString(R.plurals.entries, 0x7FFFFFFF, 0x7FFFFFFF) : context.getResources().getQuantityString(R.plurals.entries, (int)this.getItemCount(), (int)this.getItemCount()));
    }

    @NonNull
    public static DiaryCountItem fromBuffer(long time, @NonNull ByteBuffer buffer) throws SyncFormatException {
        DiaryCountItem res = new DiaryCountItem();
        res.size = time;
        res.readHeaderBuffer(buffer);
        return res;
    }

    @NonNull
    public static DiaryCountItem fromStream(long time, @NonNull DataInputStream dataInput) throws IOException {
        DiaryCountItem res = new DiaryCountItem();
        res.size = time;
        res.readHeader(dataInput);
        return res;
    }

    @Override
    protected void readBodyBuffer(@NonNull ByteBuffer byteBuffer) throws SyncFormatException {
        // The base body must come first because the two longs follow it in the buffer, and
        // writeBody emits them in this same order.
        super.readBodyBuffer(byteBuffer);
        this.startTime = byteBuffer.getLong();
        this.endTime = byteBuffer.getLong();
    }

    @Override
    protected void readBody(@NonNull DataInputStream dataInput) throws IOException {
        super.readBody(dataInput);
        this.startTime = dataInput.readLong();
        this.endTime = dataInput.readLong();
    }

    @Override
    protected void writeBody(@NonNull DataOutputStream dataOutputStream) throws IOException {
        super.writeBody(dataOutputStream);
        dataOutputStream.writeLong(this.startTime);
        dataOutputStream.writeLong(this.endTime);
    }
}
