/*
 * Receives records one at a time as readAll hands them over.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface RecordSink<T> {
	
	void accept(@NonNull T item);

}
