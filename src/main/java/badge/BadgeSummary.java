package badge;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.kaixin.zouzou.R;

import achievement.AchievementData;

/**
 * The summary of the achievements row: the level the user has reached, named as the levels
 * list names it (level index 0 is "Lv.1").
 */
public class BadgeSummary {
    public static CharSequence getText(Context context, boolean bold) {
        AchievementData data = AchievementData.load(context, 0);
        int level = data != null ? Math.max(data.level, 0) : 0;
        String text = context.getString(R.string.ach_level_name, String.valueOf(level + 1));
        if (!bold) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
