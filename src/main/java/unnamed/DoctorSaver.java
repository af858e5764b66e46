/*
 * Stores each Doctor it receives; if a record with the same row id already exists, that record's
 * fields are overwritten and it is saved, otherwise the incoming one is saved.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

final class DoctorSaver implements RecordSink<Doctor>{
	
	final Context context;
	
	DoctorSaver(Context context) {
		this.context = context;
	}

	@Override
	public void accept(@NonNull Doctor doctor) {
		Doctor existingDoctor = Doctor.load(context, doctor.getRowId());
		if (existingDoctor == null) doctor.save(context); else {
			existingDoctor.copyFrom(doctor);
			existingDoctor.save(context);
		}
	}

}
