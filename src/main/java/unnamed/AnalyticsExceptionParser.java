package unnamed;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for the analytics exception report:
 * the root cause with its message, the place it was thrown at and the thread.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}

		StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
		if (cause.getMessage() != null) {
			description.append(": ").append(cause.getMessage());
		}
		StackTraceElement[] trace = cause.getStackTrace();
		if (trace.length > 0) {
			description.append(" at ").append(trace[0].getClassName()).append('.').append(trace[0].getMethodName())
					.append(':').append(trace[0].getLineNumber());
		}
		description.append(" (thread ").append(threadName).append(')');
		return description.toString();
	}
}
