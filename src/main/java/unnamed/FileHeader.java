/*
 * Base for fixed-size 80-byte file headers. The layout is: int header size, int magic, int
 * version, long lastChange, a subclass body, long extra, then zero padding up to 80 bytes.
 * Subclasses supply the type byte, magic, body size and body read/write. The static read picks the
 * subclass from a leading type byte. Headers stored inside a channel at an offset carry that extra
 * type byte, so their body starts at start + 1 + 80. Headers written by write at offset 0 have no
 * type byte, and their body starts at 80.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public abstract class FileHeader {
	
	int version;
	
	/**
	 * Zero or negative means the change time is unset; writeHeader replaces it with the current
	 * time.
	 */
	long lastChange;
	/**
	 * Not part of the serialized header; within this class only the constructor and setSize assign
	 * it.
	 */
	long size;
	long extra;
	
	public static boolean hasMagic(@NonNull File file, int magic) {
		// Skips the 4-byte header size and compares the next int with magic. Any I/O error gives
		// false, and the stream is closed in finally.
		if (file.length() < 10 * 8) return false; // A valid file can never be shorter than the header
		
		boolean result = false;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			in.skipBytes(4); // Skip header size 
			if (in.readInt() == magic) result = true;
		} catch (FileNotFoundException e) {} catch (IOException e) {} finally {
			if (in != null) try {
				in.close();
			} catch (IOException e) {}
		}
		return result;
	}
	
	@Nullable
	public static FileHeader read(@NonNull FileChannel channel, long start) {
		FileHeader result = null;
		try {
			final ByteBuffer buffer = ByteBuffer.allocateDirect(10 * 8 + 1);
			if (channel.read(buffer, start) >= 10 * 8 + 1) {
				buffer.rewind(); // rewind back to position 0
				final byte type = buffer.get();
				final long size = channel.size();
				switch(type) {
				case 3: result = DoctorHeader.fromBuffer(size, buffer); break;
				case 1: result = DiaryCountItem.fromBuffer(size, buffer); break;
				case 2: result = ChangesFileHeader.fromBuffer(size, buffer); break;
				case 4: result = WorkingSet.read(size, buffer);
				}
			}
		} catch (IOException e) {}
		return result;
	}
	
	/**
	 * The type byte goes at start and the header at start + 1, which is the layout read expects.
	 * Unlike the read methods, failures here are rethrown as unchecked exceptions.
	 */
	public void writeTypeAndHeader(@NonNull FileChannel channel, long start) {
		try {
			channel.write(ByteBuffer.wrap(new byte[] {getType()}), start);
			writeAt(channel, start + 1);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Moves to offset 80, where the body begins for a header written at offset 0 with no type
	 * byte.
	 */
	public boolean trySeekToBody(@NonNull FileChannel channel) {
		try {
			channel.position(10 * 8);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Skips the type byte and the 80-byte header; e.g. start 200 gives position 281.
	 */
	public boolean trySeekAfterHeader(@NonNull FileChannel channel, long start) {
		try {
			channel.position(start + 1 + 10 * 8);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public FileHeader(int version, long lastChange, long size, long extra) {
		this.version = version;
		this.lastChange = lastChange;
		this.size = size;
		this.extra = extra;
	}
	
	public static void seekToBody(@NonNull FileChannel channel) throws IOException {
		channel.position(10 * 8);
	}
	
	public boolean hasLastChange() {
		return this.lastChange > 0;
	}
	
	/**
	 * Get total file size including headers
	 * @return Total file size including headers
	 */
	public long getSize() {
		return size;
	}
	
	public long getLastChange() {
		return lastChange;
	}

	public long getExtra() {
		return extra;
	}

	public void setExtra(long extra) {
		this.extra = extra;
	}

	public void setLastChange(long lastChange) {
		this.lastChange = lastChange;
	}
	
	/**
	 * Because unset times are filled in first, a written header always passes readHeader's
	 * lastChange > 0 check. The stored size is the prefix size, body + 28, not 80. Example: a
	 * 16-byte body gives prefix 44 and 36 padding bytes, 80 in total. If the body exceeds 52
	 * bytes, the padding size is negative and no padding is written.
	 */
	public void writeHeader(@NonNull DataOutputStream out) throws IOException {
		if (lastChange <= 0) lastChange = System.currentTimeMillis();
		out.writeInt(getPrefixSize()); // Size of this header
		out.writeInt(getMagic()); // These 4 bytes define the file type
		out.writeInt(version); // Version number of the file format
		out.writeLong(lastChange); // Last file change
		
		writeBody(out); // Content depends on type
		
		out.writeLong(extra);
		
		if (getPaddingSize() > 0) 
			out.write(new byte[getPaddingSize()]); // Pad the header to its fixed size
	}
	
	/**
	 * Rejects a size outside 28..80, a wrong magic, a version below 1, or a non-positive
	 * lastChange, each with a SyncFormatException.
	 */
	protected void readHeader(@NonNull DataInputStream in) throws IOException {
		final int actualHeaderSize = in.readInt();
		if (actualHeaderSize < 7 * 4) {
			throw new SyncFormatException("Invalid header size " + actualHeaderSize + " bytes, must be at least " + 7 * 4 + " bytes");
		}
		if (actualHeaderSize > getFixedSize()) {
			throw new SyncFormatException("Invalid header size " + actualHeaderSize + " bytes, cannot be bigger than " + getFixedSize() + " bytes");
		}
		final int magic = in.readInt();
		if (magic != getMagic()) {
			throw new SyncFormatException("File magic is " + Integer.toHexString(magic) + ", but expected is " + Integer.toHexString(getMagic()));
		}
		this.version = in.readInt();
		if (this.version < 1) {
			throw new SyncFormatException("Invalid header version " + this.version + ", must be bigger than 0");
		}
		this.lastChange = in.readLong();
		if (this.lastChange <= 0) {
			throw new SyncFormatException("Invalid last change time " + this.lastChange + ", must be bigger than 0");
		}
		
		readBody(in);
		
		this.extra = in.readLong();
		
		// bufferLeft covers fields of a larger header that this class does not read, and padding
		// is the rest up to 80. Their sum is always 80 minus the prefix size. Example: stored size
		// 52 with prefix 44 gives 8 + 28 = 36 skipped bytes, ending at byte 80.
		int bufferLeft = actualHeaderSize - getPrefixSize();
		int padding = getFixedSize() - actualHeaderSize;
		if (bufferLeft > 0 || padding > 0) 
			in.skipBytes(bufferLeft + padding); // Skip unknown header fields and padding
	}
	
	/**
	 * Same checks as readHeader, but the trailing padding is not skipped. The buffer is left just
	 * after extra.
	 */
	protected void readHeaderBuffer(@NonNull ByteBuffer buffer) throws SyncFormatException {
		final int actualHeaderSize = buffer.getInt();
		if (actualHeaderSize < 7 * 4) {
			throw new SyncFormatException("Invalid header size " + actualHeaderSize + " bytes, must be at least " + 7 * 4 + " bytes");
		}
		if (actualHeaderSize > getFixedSize()) {
			throw new SyncFormatException("Invalid header size " + actualHeaderSize + " bytes, cannot be bigger than " + getFixedSize() + " bytes");
		}
		final int magic = buffer.getInt();
		if (magic != getMagic()) {
			throw new SyncFormatException("File magic is " + Integer.toHexString(magic) + ", but expected is " + Integer.toHexString(getMagic()));
		}
		this.version = buffer.getInt();
		if (this.version < 1) {
			throw new SyncFormatException("Invalid header version " + this.version + ", must be bigger than 0");
		}
		this.lastChange = buffer.getLong();
		if (this.lastChange <= 0) {
			throw new SyncFormatException("Invalid last change time " + this.lastChange + ", must be bigger than 0");
		}
		
		readBodyBuffer(buffer);
		
		this.extra = buffer.getLong();
	}
	
	public void write(@NonNull FileChannel channel) throws IOException {
		writeAt(channel, 0);
	}
	
	/**
	 * Builds the whole header in memory and writes it with a single positional write at start,
	 * which leaves the channel position unchanged.
	 */
	protected void writeAt(@NonNull FileChannel channel, long start) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(10 * 8);
		final DataOutputStream dOut = new DataOutputStream(out);
		writeHeader(dOut);
		dOut.close();
		channel.write(ByteBuffer.wrap(out.toByteArray()), start);
	}

	public final int getFixedSize() {
		return 10 * 8;
	}
	
	protected final int getPrefixSize() {
		return getBodySize() + 7 * 4;
	}
	
	protected final int getPaddingSize() {
		return getFixedSize() - getPrefixSize();
	}
	
	public abstract byte getType();
	
	/**
	 * Must equal the exact number of bytes writeBody writes, because the prefix and padding sizes
	 * are derived from it.
	 */
	protected abstract int getBodySize();
	
	protected abstract int getMagic();
	
	protected abstract void readBody(@NonNull DataInputStream in) throws IOException;
	protected abstract void writeBody(@NonNull DataOutputStream out) throws IOException;
	
	protected abstract void readBodyBuffer(@NonNull ByteBuffer buffer) throws SyncFormatException;

	public void setSize(int newSize) {
		this.size = newSize;
	}

}
