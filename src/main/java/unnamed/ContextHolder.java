/*
 * Holds a non-null Context; CoachFragment passes one to CoachMessageTask.execute.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

public class ContextHolder
{
	@NonNull
	final Context context;

	public ContextHolder(@NonNull Context context)
	{
		this.context = context;
	}
}
