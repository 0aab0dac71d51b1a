/*
 * Forwards each analytics action and its parameter bundle to a Firebase AnalyticsConnector under
 * one fixed origin string.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class AnalyticsEventLogger implements AnalyticsEventListener {

    private final AnalyticsConnector analytics;

    public AnalyticsEventLogger(AnalyticsConnector pSdk){
        analytics = pSdk;
    }

    @Override
    public void logEvent(String pAction, Bundle pParams) {
        // Every event goes out under the same origin string; only the action name and bundle vary
        // per call.
        analytics.logEvent("clx", pAction, pParams);
    }
}
