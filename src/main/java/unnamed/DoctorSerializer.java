/*
 * Reads and writes single Doctor records by passing the streams to DoctorCodec, ignoring the
 * context and file channel it is given; DoctorHeader hands the shared INSTANCE to its base class.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.channels.FileChannel;

public class DoctorSerializer extends RecordSerializer<Doctor> {
	
	public static final DoctorSerializer INSTANCE = new DoctorSerializer();
	
	private DoctorSerializer() {}

	@Override
	public long write(@NonNull Context context, @NonNull DataOutputStream out, @NonNull FileChannel channel, @NonNull Doctor doctor) {
		return DoctorCodec.writeDoctor(out, doctor);
	}

	@Override
	@Nullable
	public Doctor read(@NonNull Context context, @NonNull DataInputStream in, @NonNull FileChannel channel) {
		return DoctorCodec.readDoctor(in);
	}
	
}
