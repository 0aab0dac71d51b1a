package analytics2;

import android.content.Context;

import logging.AnalyticsLogger;

public class ExceptionReporter {

    public static void reportException(Context context,Throwable e){
        AnalyticsLogger.getInstance().logException(context,e);
    }
}
