/*
 * Holds one workout configuration entry: text fields, a label map keyed by long, a config source
 * and three flags. Instances come only from WorkoutConfigBuilder because the constructor is
 * private. After build, the enabled flag is the only field that can still change.
 */
package app.workout3;

import config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class WorkoutConfig {
    private String name;
    private String tag;
    private String key;
    private String value;
    private Map<Long, String> labels;
    private AppConfig.Source source;
    private boolean visible;
    private boolean enabled;
    private boolean cacheable;

    private WorkoutConfig(String name, String tag, String key, String value, Map<Long, String> labels, AppConfig.Source source, boolean enabled, boolean visible, boolean cacheable) {
        this.name = "";
        this.tag = "";
        this.key = "";
        this.value = "";
        this.cacheable = true;
        this.name = name;
        this.tag = tag;
        this.key = key;
        this.value = value;
        // The map is stored by reference, so the builder's map, this field and what getLabels
        // returns are one object, shared by every config built from the same builder.
        this.labels = labels;
        this.source = source;
        this.enabled = enabled;
        this.visible = visible;
        this.cacheable = cacheable;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public String getTag() {
        return this.tag;
    }

    public Map<Long, String> getLabels() {
        return this.labels;
    }

    public String getKey() {
        return this.key;
    }

    public AppConfig.Source getSource() {
        return this.source;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * This is the only mutator, so enabled can be switched at run time while every other field
     * stays as built.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Defaults are empty strings, an empty label map, a null source, enabled false, and visible
     * and cacheable true; only visible, enabled and source have setters here.
     */
    public static class WorkoutConfigBuilder {
        private String name = "";
        private String tag = "";
        private String key = "";
        private String value = "";
        private Map<Long, String> labels = new HashMap();
        private AppConfig.Source source;
        private boolean enabled;
        private boolean visible = true;
        private boolean cacheable = true;

        public WorkoutConfigBuilder() {
        }

        public WorkoutConfig build() {
            return new WorkoutConfig(this.name, this.tag, this.key, this.value, this.labels, this.source, this.enabled, this.visible, this.cacheable);
        }

        public WorkoutConfigBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public WorkoutConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public WorkoutConfigBuilder setSource(AppConfig.Source source) {
            this.source = source;
            return this;
        }

    }
}
