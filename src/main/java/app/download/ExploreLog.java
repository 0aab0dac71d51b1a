/*
 * Debug-only logger that writes each message at error level under the tag "explore". Each message
 * is prefixed with the calling method, file and line number, read from a fresh stack trace.
 */
package app.download;

import android.util.Log;

import state.AppState;

public class ExploreLog {

    private static String fileName;
    private static String methodName;
    private static int lineNumber;

    private static String createLog( String log ) {

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(methodName);
        stringBuffer.append("(");
        stringBuffer.append(fileName);
        stringBuffer.append(":");
        stringBuffer.append(lineNumber);
        stringBuffer.append(")");
        stringBuffer.append(log);

        return stringBuffer.toString();
    }

    /**
     * The caller details pass through static fields, so synchronization stops two threads' values
     * from mixing.
     */
    public static synchronized void log(String log) {

        if (!AppState.isDebug()) {
            return;
        }

        StackTraceElement[] trace = (new Throwable()).getStackTrace();
        captureCaller(trace);
        Log.e("explore", createLog(log));
    }

    private static void captureCaller(StackTraceElement[] sts) {

        // Index 0 is log itself, where the Throwable was created, so index 1 is the code that
        // called log.
        fileName = sts[1].getFileName();
        methodName = sts[1].getMethodName();
        lineNumber = sts[1].getLineNumber();
    }
}
