package model;

import org.json.JSONObject;

/**
 * One version of the course package: its config ("courses": course name -> course entry), the
 * strings of one language and the base path of its images.
 */
public class CourseConfig {
    private JSONObject courses;
    private JSONObject strings;
    private final String basePath;

    /**
     * config and strings are JSON texts; texts that don't parse leave courses or strings null.
     */
    public CourseConfig(int version, String language, String allConfig, String config, String strings, String basePath) {
        this.basePath = basePath;
        try {
            this.courses = new JSONObject(config).optJSONObject("courses");
            this.strings = new JSONObject(strings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when both the courses and the strings were read.
     */
    public boolean isValid() {
        return courses != null && strings != null;
    }

    public JSONObject getCourses() {
        return courses;
    }

    public JSONObject getStrings() {
        return strings;
    }

    public String getBasePath() {
        return basePath;
    }
}
