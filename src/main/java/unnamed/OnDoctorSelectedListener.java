/*
 * Callback receiving the row id of the doctor picked from the list.
 */
package unnamed;

public interface OnDoctorSelectedListener {
	void onDoctorSelected(long pDoctorId);
}
