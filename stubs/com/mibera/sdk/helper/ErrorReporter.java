// Stand-in for the ad SDK's error reporter: written from AdHelper's calls.
package com.mibera.sdk.helper;

/** Reports caught errors to the log with their stack traces. */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable t) {
        if (t != null) Logger.logError("SDK error", t);
    }
}
