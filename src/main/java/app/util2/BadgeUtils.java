/*
 * Builds styled text that puts drawables inside strings. createSpannedWithDrawable inserts a
 * seven-character placeholder into a name and covers it with an image span, at a position that may
 * count from the end. formatDrawables sizes each drawable to a square in dp. It then runs a format
 * resource through java.util.Formatter into a SpannableStringBuilder, with the drawables as
 * arguments.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.content.ContextCompat;
import span.AlignedImageSpan;
import span.DrawableFormatArg;
import android.text.style.ImageSpan;

import java.util.Formatter;

import app.util.DensityUtil;

public class BadgeUtils {
    public static Spanned createSpanned(Context context, String name, int res, int position) {
        // A width and height of 0 make the drawable keep its intrinsic size.
        return createSpannedWithDrawable(context, name, res, position, 0, 0);
    }

    public static Spanned createSpannedWithDrawable(Context context, String name, int res, int position, int width, int height) {
        Drawable drawable;
        SpannableString spanned = null;
        // When res is 0 or the drawable cannot be loaded, spanned stays null and the plain name is
        // returned.
        if (!(0 == res || null == (drawable = ContextCompat.getDrawable(context, res)))) {
            int idrawablewidth;
            int idrawableheight;
            idrawablewidth = drawable.getIntrinsicWidth();
            idrawableheight = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size report -1, so each dimension is raised to at
            // least 1.
            if (idrawablewidth <= 0) {
                idrawablewidth = 1;
            }
            if (idrawableheight <= 0) {
                idrawableheight = 1;
            }
            // If either requested dimension is not positive, both are replaced, so a partial size
            // is never used.
            if (0 >= width || 0 >= height) {
                width = idrawablewidth;
                height = idrawableheight;
            }
            drawable.setBounds(0, 0, width, height);
            // A negative position selects AlignedImageSpan, and a non-negative one selects a plain
            // ImageSpan.
            ImageSpan span = position < 0 ? new AlignedImageSpan(drawable) : new ImageSpan(drawable);
            int keywordlength = name.length();
            // A negative position counts back from the end. With name "abc", -1 gives 3 (after the
            // last character) and -2 gives 2, while -5 gives -1 and is clamped to 0. A positive
            // position past the end is clamped to the length.
            if (position < 0) {
                position += keywordlength + 1;
                if (position < 0) {
                    position = 0;
                }
            } else if (position > keywordlength) {
                position = keywordlength;
            }
            // The placeholder is exactly seven characters long, which is why the span covers
            // position to position + 7; the image is drawn in place of that text.
            String keyword = '<' + "emoji" + '>';
            spanned = new SpannableString(name.substring(0, position) + keyword + name.substring(position));
            spanned.setSpan(span, position, position + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return null == spanned ? new SpannableString(name) : spanned;
    }

    /**
     * @param context  context
     * @param format string resource id of the format
     * @param drawables used to format
     * @return formatted CharSequence
     */
    public static CharSequence formatDrawables(Context context, int format, Drawable[] drawables, int dpSize) {
        try {
            DrawableFormatArg[] formatArgs = new DrawableFormatArg[drawables.length];
            String formatStr = context.getString(format);
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            for (int i = 0; i < drawables.length; i++) {
                // The caller's drawables are resized in place, each to a dpSize by dpSize square
                // in pixels.
                drawables[i].setBounds(0, 0, DensityUtil.dpToPx(context, dpSize), DensityUtil.dpToPx(context, dpSize));
                formatArgs[i] = new DrawableFormatArg(drawables[i]);
            }

            // The builder receives the formatted output, so the spans of the DrawableFormatArg
            // arguments can reach the result.
            new Formatter(spannable).format(formatStr, (Object[]) formatArgs);
            return spannable;
        } catch (Exception exception) {
            // On any failure, for example a format string that does not match the number of
            // drawables, the raw format string is returned without images.
            return new SpannableString(context.getString(format));
        }
    }
}
