/*
 * Forwards a throwable and its context to the AnalyticsLogger singleton.
 */
package analytics2;

import android.content.Context;

import app.analytics.AnalyticsLogger;

public class ExceptionReporter {

    public static void reportException(Context context,Throwable e){
        AnalyticsLogger.getInstance().logError(context,e);
    }
}
