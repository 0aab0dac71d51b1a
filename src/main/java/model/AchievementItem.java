package model;

/**
 * One row of the achievement lists. viewType picks the row's layout: 0..4 the achievement rows of
 * the overview, 6 the level summary, 7 a level, 8 the share header, 9 the footer, 10/12 the
 * summary of an achievement, 11 one of its badges. Rows sort (and are grouped) by sortOrder.
 */
public class AchievementItem implements Comparable<AchievementItem> {
    public int achievementType;
    public int index;
    private int viewType;
    private int sortOrder;
    private CharSequence title;
    private String subtitle;
    private CharSequence description;
    private float progress;
    private int badge;
    private int stateBadge;
    private boolean reached;
    private boolean newlyReached;
    private boolean showMeta;
    private int cornerBackground;
    private int cornerIcon;
    private String cornerText;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Badge icon. */
    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    /** Badge background: the level's, or the locked one. */
    public int getStateBadge() {
        return stateBadge;
    }

    public void setStateBadge(int stateBadge) {
        this.stateBadge = stateBadge;
    }

    public boolean isReached() {
        return reached;
    }

    public void setReached(boolean reached) {
        this.reached = reached;
    }

    /** Reached since the list was last seen; the badge shines once. */
    public boolean isNewlyReached() {
        return newlyReached;
    }

    public void setNewlyReached(boolean newlyReached) {
        this.newlyReached = newlyReached;
    }

    public boolean isShowMeta() {
        return showMeta;
    }

    public void setShowMeta(boolean showMeta) {
        this.showMeta = showMeta;
    }

    public int getCornerBackground() {
        return cornerBackground;
    }

    public void setCornerBackground(int cornerBackground) {
        this.cornerBackground = cornerBackground;
    }

    public int getCornerIcon() {
        return cornerIcon;
    }

    public void setCornerIcon(int cornerIcon) {
        this.cornerIcon = cornerIcon;
    }

    public String getCornerText() {
        return cornerText;
    }

    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
    }

    @Override
    public int compareTo(AchievementItem other) {
        return Integer.compare(sortOrder, other.sortOrder);
    }
}
