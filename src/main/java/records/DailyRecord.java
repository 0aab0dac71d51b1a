package records;

/**
 * One daily workout entry: the workout and action it is for, its progress and status, and the
 * texts of the workout's category.
 */
public class DailyRecord {
    private long workoutId;
    private int actionId;
    private int progress;
    private int status;
    private String categoryTip;
    private String categoryLabel;
    private String categoryAlias;
    private String categoryName;

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategoryTip(String categoryTip) {
        this.categoryTip = categoryTip;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public void setCategoryAlias(String categoryAlias) {
        this.categoryAlias = categoryAlias;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
