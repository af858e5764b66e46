package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.bralatia.diabetescoach.DiaryEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads and writes the records of the changes file (after its {@link ChangesFileHeader}).
 * <p>
 * A record is: int length of the rest, byte change type (0 added, 1 edited, 2 deleted), long change
 * time, long entry id, short number of values, and per value: short field index, boolean present
 * and, if present, the value as {@link DiaryValues#writeValue} writes it. Reading rebuilds the
 * operation through {@link ChangeBuilder}, the way the local change log is loaded.
 * </p>
 */
public final class ChangeReader {
    /** Size of a record without values. */
    public static final int MIN_RECORD_SIZE = 4 + 1 + 8 + 8 + 2;

    private ChangeReader() {
    }

    /**
     * Writes the given change as a record at the current position of the channel.
     *
     * @return number of bytes written
     */
    public static long writeRecord(@NonNull Context context, @NonNull FileChannel channel, @NonNull DiaryOperation change) throws IOException {
        SparseArray<Object> values = getValues(context, change);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0); // length, filled in below
        out.writeByte(change.getChangeType());
        out.writeLong(change.getChangeTime());
        out.writeLong(change.getEntryId());
        int count = values == null ? 0 : values.size();
        out.writeShort(count);
        for (int i = 0; i < count; ++i) {
            int field = values.keyAt(i);
            Object value = values.valueAt(i);
            boolean present = value != null && value != DiaryEntryEditOperation.NULL_VALUE;
            out.writeShort(field);
            out.writeBoolean(present);
            if (present) {
                DiaryValues.writeValue(context, field, out, value);
            }
        }
        out.close();
        byte[] record = bytes.toByteArray();
        ByteBuffer buffer = ByteBuffer.wrap(record);
        buffer.putInt(0, record.length - 4);
        long written = 0;
        while (buffer.hasRemaining()) {
            written += channel.write(buffer);
        }
        return written;
    }

    /**
     * Reads the record at the current position of the channel.
     *
     * @return the change, or {@code null} at the end of the file or for a record without change
     */
    @Nullable
    public static DiaryOperation read(@NonNull Context context, @NonNull FileChannel channel) throws IOException {
        ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
        if (!readFully(channel, lengthBuffer)) {
            return null;
        }
        int length = lengthBuffer.getInt(0);
        if (length < MIN_RECORD_SIZE - 4 || length > channel.size()) {
            throw new SyncFormatException("Invalid change record length " + length);
        }
        ByteBuffer payload = ByteBuffer.allocate(length);
        if (!readFully(channel, payload)) {
            throw new SyncFormatException("Change record of " + length + " bytes is cut off");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload.array()));
        int changeType = in.readByte();
        long changeTime = in.readLong();
        long entryId = in.readLong();
        int count = in.readShort();
        if (changeType < 0 || changeType > 2 || count < 0) {
            throw new SyncFormatException("Invalid change record: type " + changeType + ", " + count + " values");
        }
        ChangeBuilder builder = new ChangeBuilder(changeTime, entryId, Math.max(1, count));
        for (int i = 0; i < count; ++i) {
            int field = in.readShort();
            boolean present = in.readBoolean();
            builder.putValue(field, present ? DiaryValues.readValue(context, field, in) : null);
        }
        switch (changeType) {
            case 0:
                builder.putValue(40, Boolean.TRUE);
                break;
            case 2:
                builder.putValue(41, Boolean.TRUE);
                break;
        }
        return builder.toOperation(context);
    }

    /**
     * Reads the record at the current position of the channel and returns it only if the change
     * happened after the given time.
     */
    @Nullable
    public static DiaryOperation readAfter(@NonNull Context context, @NonNull FileChannel channel, long timeRef) throws IOException {
        DiaryOperation change = read(context, channel);
        return change != null && change.getChangeTime() > timeRef ? change : null;
    }

    /** The field values a record holds for the given change. */
    @Nullable
    private static SparseArray<Object> getValues(@NonNull Context context, @NonNull DiaryOperation change) {
        if (change instanceof DiaryEntryEditOperation) {
            return ((DiaryEntryEditOperation) change).getValues();
        }
        if (change instanceof DiaryEntryAddOperation) {
            DiaryEntryAddOperation add = (DiaryEntryAddOperation) change;
            DiaryEntry entry = add.getEntry();
            if (entry == null) {
                return null;
            }
            DiaryOperation values = new ChangeBuilder(change.getChangeTime(), change.getEntryId(), 10)
                    .putChangedValues(context, entry, add.getFoods(), add.getBasisRates(), add.getAppointmentTime(), add.getAmount())
                    .toOperation(context);
            return values instanceof DiaryEntryEditOperation ? ((DiaryEntryEditOperation) values).getValues() : null;
        }
        return null;
    }

    private static boolean readFully(@NonNull FileChannel channel, @NonNull ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                return buffer.position() == buffer.capacity();
            }
        }
        return true;
    }
}
