package analytics;

import android.os.Bundle;

import connector.AnalyticsSdk;

/**
 * Forwards events to the analytics SDK under the fixed origin "clx".
 */
public class AnalyticsEventLogger implements AnalyticsLogger {

    private final AnalyticsSdk analytics;

    public AnalyticsEventLogger(AnalyticsSdk pSdk){
        analytics = pSdk;
    }

    @Override
    public void logEvent(String pAction, Bundle pParams) {
        analytics.logEvent("clx", pAction, pParams);
    }
}
