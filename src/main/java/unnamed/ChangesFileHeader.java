package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.free.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Header of the changes file on Drive ("diary_changes"): the fixed 80 byte header of {@link FileHeader}
 * with the number of change records that follow it. The records are written and read by {@link ChangeReader}.
 */
public class ChangesFileHeader extends ItemListHeader<DiaryOperation> {
    /** Stands for a changes file that does not exist or could not be read. */
    public static final ChangesFileHeader NONE = new ChangesFileHeader(1, 0L, 0L, -1L);

    /** Reads and writes the change records of the file. */
    private static final RecordSerializer<DiaryOperation> RECORDS = new RecordSerializer<DiaryOperation>() {
        @Override
        public long write(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel channel, @NonNull DiaryOperation item) throws IOException {
            return ChangeReader.writeRecord(context, channel, item);
        }

        @Nullable
        @Override
        public DiaryOperation read(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel channel) throws SyncFormatException {
            try {
                return ChangeReader.read(context, channel);
            } catch (SyncFormatException e) {
                throw e;
            } catch (IOException e) {
                throw new SyncFormatException(e.getMessage());
            }
        }
    };

    public ChangesFileHeader(int version, long lastChange, long size, long itemCount) {
        super(RECORDS, version, lastChange, size, 0L, itemCount);
    }

    private ChangesFileHeader() {
        this(1, 0L, 0L, 0L);
    }

    /**
     * Creates the header to write for the local changes: it continues the given header of the file
     * on Drive, or starts a new, empty one.
     */
    @NonNull
    public static ChangesFileHeader create(@NonNull Context context, @NonNull DataProvider provider, @Nullable ChangesFileHeader existing) {
        if (existing == null || !existing.exists()) {
            return new ChangesFileHeader(1, 0L, 80L, 0L);
        }
        ChangesFileHeader header = new ChangesFileHeader(Math.max(1, existing.version), existing.lastChange, existing.size, existing.itemCount);
        header.extra = existing.extra;
        return header;
    }

    /** Reads the header from the start of the given channel. */
    @NonNull
    public static ChangesFileHeader read(@NonNull FileChannel channel) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(80);
        int read = channel.read(buffer, 0);
        if (read < 80) {
            throw new SyncFormatException("Changes file too short for its header: " + read + " bytes");
        }
        buffer.rewind();
        return fromBuffer(channel.size(), buffer);
    }

    @NonNull
    public static ChangesFileHeader fromBuffer(long size, @NonNull ByteBuffer buffer) throws SyncFormatException {
        ChangesFileHeader res = new ChangesFileHeader();
        res.size = size;
        res.readHeaderBuffer(buffer);
        return res;
    }

    @NonNull
    public static ChangesFileHeader fromStream(long size, @NonNull DataInputStream in) throws IOException {
        ChangesFileHeader res = new ChangesFileHeader();
        res.size = size;
        res.readHeader(in);
        return res;
    }

    /** Whether this header stands for a file that exists (i.e. it is not {@link #NONE}). */
    public boolean exists() {
        return itemCount >= 0;
    }

    /** A short text for the user: the number of changes in the file. */
    @NonNull
    public String getDescription(@NonNull Context context) {
        if (!exists() || isEmpty()) {
            return context.getString(R.string.empty);
        }
        int count = itemCount > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) itemCount;
        return context.getResources().getQuantityString(R.plurals.changes, count, count);
    }

    public void setSize(long newSize) {
        this.size = newSize;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    protected int getMagic() {
        return -84279294;
    }

    @Override
    public int getItemSize() {
        return ChangeReader.MIN_RECORD_SIZE;
    }
}
