// Stand-in for Firebase's AnalyticsConnector interface (not served here).
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
