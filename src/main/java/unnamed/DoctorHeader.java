/*
 * Describes the header for a list of Doctor records. The factory methods build headers with
 * version 1, a fixed size and no extra value, and fromBuffer rebuilds one from a byte buffer. The
 * header ties the list to DoctorSerializer and supplies the type byte, magic number and per-item
 * size that the base class uses.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.List;

public class DoctorHeader extends ItemListHeader<Doctor> {
	
	public static final DoctorHeader EMPTY = create(-1);
	
	@NonNull
	public static DoctorHeader create(long lastChange) {
		return new DoctorHeader(1, 10 * 8, lastChange, 0, -1);
	}
	
	@NonNull
	public static DoctorHeader createWithRecords(long lastChange, @NonNull List<Doctor> records) {
		return new DoctorHeader(1, 10 * 8, lastChange, records.size(), -1);
	}
	
	private DoctorHeader() {
		this(1, 10 * 8, -1, 0, -1);
	}

	public DoctorHeader(int version, long size, long lastChange, long items, long extra) {
		// The arguments go to the base constructor in a different order: lastChange comes before
		// size, and extra comes before items.
		super(DoctorSerializer.INSTANCE, version, lastChange, size, extra, items);
	}

	@Override
	public byte getType() {
		return 3;
	}

	@Override
	protected int getMagic() {
		return 0xBEBE0003;
	}

	@Override
	public int getItemSize() {
		return 26;
	}
	
	@Nullable
	public static DoctorHeader fromBuffer(long size, @NonNull ByteBuffer buffer) throws SyncFormatException {
		final DoctorHeader result = new DoctorHeader();
		result.size = size;
		result.readHeaderBuffer(buffer);
		return result;
	}

}
