// Stand-in for com.google.android.gms.analytics.ExceptionParser (play-services-analytics 8.x), the type
// ExceptionReporter.setExceptionParser takes (the app's AnalyticsExceptionParser implements it).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
