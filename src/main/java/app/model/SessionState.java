/*
 * Holds display text, an enabled flag and a base and total count for one session; each count is
 * also kept a second time as its initial value.
 */
package app.model;

public final class SessionState {
    private int base;
    private int total;
    private int initialTotal;
    private int initialBase;

    /**
     * Starts enabled, and all strings start empty rather than null.
     */
    private boolean enabled = true;

    private String label = "";

    private String title = "";
    private String subtitle = "";
    private String summary = "";

    public final String getTitle() {
        return this.title;
    }

    public final int getBase() {
        return this.base;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final int getInitialBase() {
        return this.initialBase;
    }

    public final int getInitialTotal() {
        return this.initialTotal;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getTotal() {
        return this.total;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setBase(int base) {
        this.base = base;
        // initialBase is written only here, so it always equals base.
        this.initialBase = base;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setTotal(int total) {
        this.total = total;
        // initialTotal is written only here, so it always equals total.
        this.initialTotal = total;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
