/*
 * Callback contract for reporting a named analytics action with parameters.
 */
package analytics;

import android.os.Bundle;

public interface AnalyticsEventListener {
    void logEvent(String pAction, Bundle pParams);
}
