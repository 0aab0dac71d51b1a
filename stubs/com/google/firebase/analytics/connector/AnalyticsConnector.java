// Stand-in for Firebase's AnalyticsConnector interface (not served here), with its
// ConditionalUserProperty value class.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

import java.util.List;

/**
 * Firebase's interface also has setUserProperty, getUserProperties and
 * registerAnalyticsConnectorListener, which this stub lacks.
 */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setConditionalUserProperty(ConditionalUserProperty property);

    List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix);

    int getMaxUserProperties(String origin);

    void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams);

    class ConditionalUserProperty {
        public String origin;
        public String name;
        public Object value;
        public String triggerEventName;
        public long triggerTimeout;
        public long timeToLive;
        public long creationTimestamp;
    }
}
