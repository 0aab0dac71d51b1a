/*
 * Parses one experiment entry, given as a map of strings, into immutable fields and turns it into
 * an analytics ConditionalUserProperty named by the experiment id with the variant id as its
 * value. fromMap is the only way to build one, as the constructor is private; a missing key, a bad
 * start time or a bad duration makes it throw an ExperimentException.
 */
package app.experiments;

import android.text.TextUtils;

import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * One experiment as the remote config lists it: its id (the user property name), the variant the
 * user is in, the event that triggers it and its timings.
 */
public class AdListFactory {
    /**
     * Checked in array order, so the exception names only the first missing key; triggerEvent is
     * not listed because it may be absent.
     */
    private static final String[] REQUIRED_KEYS = {"experimentId", "experimentStartTime",
            "timeToLiveMillis", "triggerTimeoutMillis", "variantId"};

    private final String experimentId;
    private final String variantId;
    private final String triggerEventName;
    private final long startTimeMillis;
    private final long triggerTimeoutMillis;
    private final long timeToLiveMillis;

    private AdListFactory(String experimentId, String variantId, String triggerEventName,
                          long startTimeMillis, long triggerTimeoutMillis, long timeToLiveMillis) {
        this.experimentId = experimentId;
        this.variantId = variantId;
        this.triggerEventName = triggerEventName;
        this.startTimeMillis = startTimeMillis;
        this.triggerTimeoutMillis = triggerTimeoutMillis;
        this.timeToLiveMillis = timeToLiveMillis;
    }

    /**
     * Reads an experiment from its map; the start time is an ISO-8601 UTC date.
     */
    static AdListFactory fromMap(Map<String, String> map) throws ExperimentException {
        for (String key : REQUIRED_KEYS) {
            if (!map.containsKey(key)) {
                throw new ExperimentException("The following keys are missing from the experiment info map: " + key);
            }
        }
        try {
            // Built on each call. The pattern has no fraction or zone, and parse(String) reads
            // only the leading match, so text after the seconds is ignored.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Read as UTC so the resulting millis do not depend on the device's time zone.
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return new AdListFactory(map.get("experimentId"), map.get("variantId"),
                    map.containsKey("triggerEvent") ? map.get("triggerEvent") : "",
                    format.parse(map.get("experimentStartTime")).getTime(),
                    Long.parseLong(map.get("triggerTimeoutMillis")),
                    Long.parseLong(map.get("timeToLiveMillis")));
        } catch (ParseException e) {
            throw new ExperimentException("Could not process experiment: parsing experiment start time failed.", e);
        } catch (NumberFormatException e) {
            // Long.parseLong takes plain integers only: "60000" gives 60000, while "6e4" or an
            // empty string end up here.
            throw new ExperimentException("Could not process experiment: one of the durations could not be converted into a long.", e);
        }
    }

    String getName() {
        return experimentId;
    }

    ConditionalUserProperty toUserProperty(String origin) {
        ConditionalUserProperty property = new ConditionalUserProperty();
        property.origin = origin;
        // The experiment's start time in epoch millis, not the moment this property is created.
        property.creationTimestamp = startTimeMillis;
        property.name = experimentId;
        property.value = variantId;
        // fromMap stores a missing trigger as an empty string; here it is passed on as null.
        property.triggerEventName = TextUtils.isEmpty(triggerEventName) ? null : triggerEventName;
        property.triggerTimeout = triggerTimeoutMillis;
        property.timeToLive = timeToLiveMillis;
        return property;
    }
}
