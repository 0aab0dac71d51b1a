package feedback.widget;

/**
 * One reason the user can tick in the feedback form.
 */
public class FeedbackType {
    private final String text;
    private boolean checked;

    public FeedbackType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
