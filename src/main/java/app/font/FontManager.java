package app.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: regular, medium and bold weights of the system sans-serif family, made
 * once and shared.
 */
public class FontManager {

    private static FontManager instance;

    private Typeface regular;
    private Typeface medium;
    private Typeface bold;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public synchronized Typeface getRegularTypeface() {
        if (regular == null) {
            regular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return regular;
    }

    public synchronized Typeface getMediumTypeface() {
        if (medium == null) {
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return medium;
    }

    public synchronized Typeface getBoldTypeface() {
        if (bold == null) {
            bold = Typeface.create("sans-serif", Typeface.BOLD);
        }
        return bold;
    }

    public Typeface getRegularTypeface(Context context) {
        return getRegularTypeface();
    }

    public Typeface getMediumTypeface(Context context) {
        return getMediumTypeface();
    }

    public Typeface getBoldTypeface(Context context) {
        return getBoldTypeface();
    }

    /** The text face used unless a weight is asked for. */
    public Typeface getTypeface() {
        return getRegularTypeface();
    }

    public Typeface getTypeface(Context context) {
        return getRegularTypeface();
    }

    public Typeface getDefault() {
        return getRegularTypeface();
    }

    /** The face of a selected choice. */
    public Typeface getSelectedTypeface() {
        return getBoldTypeface();
    }

    /** Figures and headings. */
    public Typeface getPrimaryTypeface(Context context) {
        return getBoldTypeface();
    }

    /** Labels beside them. */
    public Typeface getSecondaryTypeface(Context context) {
        return getRegularTypeface();
    }
}
