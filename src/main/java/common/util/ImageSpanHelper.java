/*
 * Builds a SpannableString in which the first occurrence of a tag is drawn as a square icon sized
 * in dp; text without the tag comes back unstyled.
 */
package common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import logging.DebugLog;

public class ImageSpanHelper {

    public static SpannableString createSpannableWithImage(Context context, String plainText, Drawable icon, String replaceTag, int imageSizeDp) {
        try {
            // Find the index of the tag to replace
            int start = plainText.indexOf(replaceTag);
            SpannableString spannable = new SpannableString(plainText);
            if (start < 0) {
                return spannable;
            }

            // Convert dp to px
            int imageSizePx = DimenUtil.dpToPx(context, imageSizeDp);

            // Set icon bounds
            icon.setBounds(0, 0, imageSizePx, imageSizePx);

            // Create and apply the ImageSpan
            ImageSpan imageSpan = new ImageSpan(icon);
            // For "Walk [i] more" with tag "[i]", start is 5 and the span covers 5 to 8, so the
            // icon replaces those characters on screen.
            spannable.setSpan(imageSpan, start, start + replaceTag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannable;
        } catch (Exception e) {
            DebugLog.log("Exception " + e.toString());
        }
        // After a logged failure, the plain text is returned without a span.
        return new SpannableString(plainText);
    }
}
