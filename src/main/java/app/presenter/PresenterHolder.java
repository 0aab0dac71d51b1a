package app.presenter;

/**
 * Which page of the exercise screen is showing: 0 ready, 1 action, 2 rest. The video player of the
 * info page reports it as the page it was opened from.
 */
public class PresenterHolder {
    public static final PresenterHolder instance = new PresenterHolder();
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
