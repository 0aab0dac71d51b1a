package flags;

import android.content.Context;

/**
 * The display flag that the achievement container sets when it opens the new achievement page.
 */
public class ShowFlags {

    private static final String PREFS = "show_flags";
    private static final String KEY_NEW_ACHIEVEMENT_PAGE = "key_new_achievement_page_shown";

    public static void set(Context context, boolean shown) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NEW_ACHIEVEMENT_PAGE, shown).apply();
    }
}
