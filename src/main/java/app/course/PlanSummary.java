/*
 * Holds the display data for one plan as mutable fields filled through setters. The string getters
 * return an empty string for null. sequence and total can be set here but have no getters in this
 * class.
 */
package app.course;

public class PlanSummary {
    private String title;
    private String imagePath;
    private String subtitle;
    private int level;
    private int duration;
    private int sequence;
    private int total;

    /**
     * Returns the value last passed to setLevel.
     */
    public int getDuration() {
        return level;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getImagePath() {
        return imagePath == null ? "" : imagePath;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    /**
     * Returns the value last passed to setDuration.
     */
    public int getLevel() {
        return this.duration;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
