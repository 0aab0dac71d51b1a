/*
 * Writes error logs, in debug builds only, prefixed with the calling method, file and line taken
 * from a fresh stack trace. The caller details are stored in static fields and read back when the
 * message is formatted.
 */
package app.workout3;

import android.util.Log;

import config.AppConfig;

public class WorkoutLogger {
  private static String sourceFile;
  private static String sourceMethod;
  private static int sourceLine;

  private static String formatMessage(String message) {
    return sourceMethod + "(" + sourceFile + ":" + sourceLine + ")" + message;
  }

  public static void logError(String message) {
    if(!AppConfig.getInstance().isDebug()){
      return;
    }
    // Index 1 of this trace is the method that called logError, because index 0 is logError
    // itself.
    captureCaller(new Throwable().getStackTrace());

    Log.e("workoutHelper:", formatMessage(message));
  }

  private static void captureCaller(StackTraceElement[] stackTrace) {
    WorkoutLogger.sourceFile = stackTrace[1].getFileName();
    WorkoutLogger.sourceMethod = stackTrace[1].getMethodName();
    WorkoutLogger.sourceLine = stackTrace[1].getLineNumber();
  }
}
