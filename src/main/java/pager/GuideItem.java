package pager;

/**
 * One step of a downloaded permission guide: a picture (a file path) and its text.
 */
public class GuideItem {
    public final String imagePath;
    public final String text;

    public GuideItem(String imagePath, String text) {
        this.imagePath = imagePath;
        this.text = text;
    }
}
