package badge;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.kaixin.zouzou.R;

import achievement.AchievementData;

/**
 * The summary of the achievements row: the level the user has reached.
 */
public class BadgeSummary {
    public static CharSequence getText(Context context, boolean bold) {
        AchievementData data = AchievementData.load(context, 0);
        int level = data != null ? data.level : 0;
        String text = context.getString(R.string.achievement_level_summary, level);
        if (!bold) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
