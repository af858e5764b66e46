/*
 * Converts a Doctor to a fixed sequence of stream fields and back, and creates the DoctorSaver
 * sink for decoded doctors. Both methods catch IOException and report failure through their return
 * value.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DoctorCodec {
	
	public static final RecordSink<Doctor> createSink(@android.support.annotation.NonNull Context context) {
		return new DoctorSaver(context);
	}
	
	/**
	 * Reads fields in exactly the order writeDoctor writes them. A truncated or failing stream
	 * returns null rather than a partly filled Doctor.
	 */
	@Nullable
	public static Doctor readDoctor(@NonNull DataInputStream in) {
		try {
			final long rowId = in.readLong();
			final byte type = in.readByte();
			final String name = in.readUTF();
			final byte form = in.readByte();
			final String address = in.readUTF();
			final String email = in.readUTF();
			final String comment = in.readUTF();
			return new Doctor(rowId, name, form, address, email, type, comment);
		} catch (IOException e) {}
		return null;
	}
	
	/**
	 * Returns the number of bytes added, taken from the change in out.size(), or 0 if a write
	 * failed.
	 */
	public static long writeDoctor(@NonNull DataOutputStream out, @NonNull Doctor doctor) {
		try {
			final int startPosition = out.size(); 
			out.writeLong(doctor.getRowId());
			out.writeByte(doctor.getType());
			out.writeUTF(doctor.getName());
			out.writeByte(doctor.getForm());
			// Null optional strings are written as empty strings, so after a round trip they come
			// back as "" instead of null.
			out.writeUTF(doctor.getAddress() != null ? doctor.getAddress() : "");
			out.writeUTF(doctor.getEmail() != null ? doctor.getEmail() : "");
			out.writeUTF(doctor.getComment() != null ? doctor.getComment() : "");
			return out.size() - startPosition;
		} catch (IOException e) {}
		return 0;
	}

}
