package span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.util.Formattable;
import java.util.Formatter;

/**
 * A format argument that puts a drawable into the text: formatting it into a Spannable output
 * appends one character covered by an image span of the drawable.
 */
public class DrawableFormatArg implements Formattable {

    private final Drawable drawable;

    public DrawableFormatArg(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void formatTo(Formatter formatter, int flags, int width, int precision) {
        Appendable out = formatter.out();
        try {
            if (out instanceof Spannable) {
                int start = ((CharSequence) out).length();
                out.append(' ');
                ((Spannable) out).setSpan(new ImageSpan(drawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                out.append(' ');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
