package app.experiments;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import callback.Provider;

/**
 * Keeps the Analytics SDK's conditional user properties in step with a list of experiments, all
 * under one origin.
 */
public class ExperimentManager {
    private final Provider<AnalyticsConnector> experimentsProvider;
    private final String origin;

    /**
     * Cached maximum number of active user properties, fetched lazily from the AnalyticsSdk.
     */
    private Integer cachedMaxProperties;

    public ExperimentManager(
            Context context, Provider<AnalyticsConnector> experimentsProvider, String origin) {
        this.experimentsProvider = experimentsProvider;
        this.origin = origin;
        // Null means the maximum has not been fetched yet; see getMaxProperties.
        this.cachedMaxProperties = null;
    }

    /**
     * Pushes an Experiment {@link ConditionalUserProperty} to the Analytics SDK.
     */
    private void pushProperty(ConditionalUserProperty property) {
        experimentsProvider.get().setConditionalUserProperty(property);
    }

    /**
     * Sets an {@link List} of {@link AdListFactory}s.
     */
    private void setExperiments(List<AdListFactory> experiments) {
        // Active properties, oldest first.
        Deque<ConditionalUserProperty> activeProperties =
                new ArrayDeque<>(getActiveProperties());
        // If this is zero or less, the loop below empties the deque and then polls null, which
        // throws a NullPointerException.
        int maxProperties = getMaxProperties();
        for (AdListFactory e : experiments) {
            // Remove the oldest active Experiment until a free User Property is available.
            while (activeProperties.size() >= maxProperties) {
                clearProperty(activeProperties.pollFirst().name);
            }
            // Push the newly activated Experiment.
            ConditionalUserProperty newProperty = e.toUserProperty(origin);
            pushProperty(newProperty);
            // Track the new Experiment's User Property as active.
            activeProperties.offer(newProperty);
        }
    }

    /** Parses an {@link List} of {@link AdListFactory}s from their map representations. */
    private static List<AdListFactory> parseExperiments(List<Map<String, String>> experimentInfos)
            throws ExperimentException {
        List<AdListFactory> resultList = new ArrayList<>();
        for (Map<String, String> info : experimentInfos) {
            // One malformed map aborts the whole batch with an ExperimentException, and no partial
            // list is applied.
            resultList.add(AdListFactory.fromMap(info));
        }
        return resultList;
    }

    /**
     * Retrieves the currently active {@link ConditionalUserProperty} {@link List} for this client
     * app.
     */
    private List<ConditionalUserProperty> getActiveProperties() {
        // The empty second argument is passed unchanged; whatever filter the SDK applies to it
        // decides which properties come back.
        return experimentsProvider.get().getConditionalUserProperties(origin, "");
    }

    /**
     * Returns a List of Experiments that are not currently in the set of active Experiments.
     *
     * @param newExperiments The new Experiments to filter.
     * @param activeExperimentNames The names of the currently active Experiments.
     */
    private ArrayList<AdListFactory> filterNewExperiments(
            List<AdListFactory> newExperiments, Set<String> activeExperimentNames) {
        ArrayList<AdListFactory> filteredExperiments = new ArrayList<>();

        for (AdListFactory experiment : newExperiments) {
            // Experiments whose name is already active are not pushed again, even when their other
            // fields differ.
            if (!activeExperimentNames.contains(experiment.getName())) {
                filteredExperiments.add(experiment);
            }
        }

        return filteredExperiments;
    }

    /**
     * Returns a List of properties whose names are not in the given name set.
     *
     * @param experiments The List of ConditionalUserProperties to be filtered.
     * @param newNames The names that must be excluded from the property List.
     */
    private ArrayList<ConditionalUserProperty> excludeNamedProperties(
            List<ConditionalUserProperty> experiments, Set<String> newNames) {
        ArrayList<ConditionalUserProperty> filteredProperties = new ArrayList<>();

        for (ConditionalUserProperty property : experiments) {
            if (!newNames.contains(property.name)) {
                filteredProperties.add(property);
            }
        }

        return filteredProperties;
    }

    /** Gets the maximum number of active ConditionalUserProperties for the Experiments origin. */
    private int getMaxProperties() {
        // Fetched once per manager, so later changes to the SDK limit are not picked up.
        if (cachedMaxProperties == null) {
            cachedMaxProperties = experimentsProvider.get().getMaxUserProperties(origin);
        }
        return cachedMaxProperties;
    }

    /** Clears the User Property with the given name from the Analytics SDK. */
    private void clearProperty(String name) {
        experimentsProvider.get().clearConditionalUserProperty(name, null, null);
    }

    /**
     * Clears all the ConditionalUserProperties in the provided list from the Analytics SDK.
     */
    private void clearProperties(Collection<ConditionalUserProperty> properties) {
        for (ConditionalUserProperty property : properties) {
            clearProperty(property.name);
        }
    }

    /**
     * Syncs Analytics with a provided list of new Experiments.
     *
     * @param newExperiments List of experiments to sync Analytics with.
     */
    private void syncExperiments(List<AdListFactory> newExperiments) throws ExperimentException {
        // An empty list means clear everything, not leave things unchanged.
        if (newExperiments.isEmpty()) {
            clearExperiments();
        } else {
            Set<String> newExperimentNames = new HashSet<>();

            for (AdListFactory e : newExperiments) {
                newExperimentNames.add(e.getName());
            }

            List<ConditionalUserProperty> activeProperties = getActiveProperties();
            Set<String> activeExperimentNames = new HashSet<>();
            for (ConditionalUserProperty property : activeProperties) {
                activeExperimentNames.add(property.name);
            }

            // Clearing stale properties first frees slots, so setExperiments evicts fewer of the
            // experiments being kept. Example: active {A,B}, new {B,C} clears A, keeps B and
            // pushes only C.
            clearProperties(excludeNamedProperties(activeProperties, newExperimentNames));

            setExperiments(filterNewExperiments(newExperiments, activeExperimentNames));
        }
    }

    private void checkAnalyticsAvailable() throws ExperimentException {
        // A null provider result is treated as the SDK not being present.
        if (experimentsProvider.get() == null) {
            throw new ExperimentException(
                    "The Analytics SDK is not available. Please check that the Analytics SDK is"
                            + " included in your app dependencies.");
        }
    }

    /** Clears all Experiments set by the client app. */
    public void clearExperiments() throws ExperimentException {
        checkAnalyticsAvailable();
        List<ConditionalUserProperty> activeProperties = getActiveProperties();
        clearProperties(activeProperties);
    }

    /**
     * Replaces the active Experiments with the specified list of Experiments.
     *
     * @param newExperiments The new Experiments the client app should set.
     */
    public void replaceExperiments(List<Map<String, String>> newExperiments)
            throws ExperimentException {
        checkAnalyticsAvailable();
        // The availability check runs first, so a missing SDK is reported even when the list is
        // also null.
        if (newExperiments == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }
        syncExperiments(parseExperiments(newExperiments));
    }
}
