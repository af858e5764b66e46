/*
 * Represents one point of a time curve: a value that is either fixed or scaled by a decay factor,
 * plus start, peak and end offsets in minutes stored as shorts. A list of points is packed by
 * toBytes into a byte array: a version short, a count short, then each point's boolean, float and
 * three shorts via write. fromBytes reverses this, using read to take the fields in exactly the
 * order write emits them.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CurvePoint {
	final boolean relative;
	private final float value;
	private final short startMinutes;
	private final short peakMinutes;
	private final short endMinutes;

	public static CurvePoint createRelative(float relativeValue, int startMinutes, int peekMinutes, int endMinutes) {
		return new CurvePoint(true, relativeValue, startMinutes, peekMinutes, endMinutes);
	}

	public static CurvePoint createAbsolute(float absoluteValue, int startMinutes, int peekMinutes, int endMinutes) {
		return new CurvePoint(false, absoluteValue, startMinutes, peekMinutes, endMinutes);
	}

	/**
	 * The casts keep only the low 16 bits, so minute values outside -32768..32767 wrap; for
	 * example, 40000 becomes -25536.
	 */
	private CurvePoint(boolean relative, float value, int startMinutes, int peekMinutes, int endMinutes) {
		this.relative = relative;
		this.value = value;
		this.startMinutes = (short) startMinutes;
		this.peakMinutes = (short) peekMinutes;
		this.endMinutes = (short) endMinutes;
	}

	public float valueAt(float decayFactor) {
		// A relative point scales by the factor, so a value of 0.5 with a factor of 4 gives 2; an
		// absolute point ignores the factor.
		return relative ? value * decayFactor : value;
	}

	public short getStartMinutes() {
		return startMinutes;
	}

	public short getPeakMinutes() {
		return peakMinutes;
	}

	public short getEndMinutes() {
		return endMinutes;
	}

	/**
	 * Written as the first short of every encoded list; fromBytes returns null when the leading
	 * short differs.
	 */
	private static final short VERSION = 2;

	@Nullable
	public static List<CurvePoint> fromBytes(@Nullable byte[] curveBytes) {
		List<CurvePoint> result = null;
		if (curveBytes != null) {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(curveBytes);
			DataInputStream dataStream = new DataInputStream(byteStream);
			try {
				// Any other version matches no case, so result stays null.
				switch (dataStream.readShort()) {
					case VERSION:
						short length = dataStream.readShort();
						// A zero or negative count also yields null rather than an empty list.
						if(length > 0) {
							result = new ArrayList<>(length);
							for(int i = 0; i < length; ++i)
								result.add(read(dataStream));
						}
				}
			} catch (IOException ioEx) {
			}
		}
		// If the bytes end early, the IOException is swallowed, and the list already begun is
		// returned holding only the points read so far.
		return result;
	}

	@Nullable
	public static byte[] toBytes(@Nullable List<CurvePoint> amountDependencies) {
		byte[] result = null;
		// Null or empty input gives null, so an empty list does not survive a round trip through
		// fromBytes.
		if (amountDependencies != null && !amountDependencies.isEmpty()) {
			// Sizes the buffer as a 4-byte header plus 1 + (32 + 48) / 8 = 11 bytes per point;
			// three points give 37 bytes.
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(2 + 2 + amountDependencies.size() * (1 + (Float.SIZE + 3 * Short.SIZE) / Byte.SIZE));
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			try {
				dataStream.writeShort(VERSION);
				// writeShort keeps only the low 16 bits of the size, so the count read back is a
				// short.
				dataStream.writeShort(amountDependencies.size());
				for(CurvePoint dose:amountDependencies)
					dose.write(dataStream);
				dataStream.close();

				result = byteStream.toByteArray();
			} catch (IOException ioEx) {
			}
		}
		return result;
	}

	@NonNull
	public static CurvePoint read(@NonNull DataInputStream dataStream) throws IOException {
		// Java evaluates arguments left to right, so the reads follow write's field order: flag,
		// value, start, peak, end.
		return new CurvePoint(dataStream.readBoolean(), dataStream.readFloat(), dataStream.readShort(), dataStream.readShort(), dataStream.readShort());
	}

	public void write(@NonNull DataOutputStream dataStream) throws IOException {
		dataStream.writeBoolean(relative);
		dataStream.writeFloat(value);
		dataStream.writeShort(startMinutes);
		dataStream.writeShort(peakMinutes);
		dataStream.writeShort(endMinutes);
	}
}
