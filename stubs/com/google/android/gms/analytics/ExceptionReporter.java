// Stand-in for com.google.android.gms.analytics.ExceptionReporter (play-services-analytics 8.x): nothing is reported;
// an uncaught exception goes on to the handler that was there before.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler originalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.originalHandler = originalHandler;
    }

    /**
     * The parser is ignored.
     */
    public void setExceptionParser(ExceptionParser exceptionParser) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (originalHandler != null) originalHandler.uncaughtException(thread, throwable);
    }
}
