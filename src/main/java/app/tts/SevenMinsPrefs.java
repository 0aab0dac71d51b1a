/*
 * Returns the private preferences file "SevenMins-TTS"; mode 0 is Context.MODE_PRIVATE.
 */
package app.tts;

import android.content.Context;
import android.content.SharedPreferences;

class SevenMinsPrefs {
    static synchronized SharedPreferences getSevenMinsPrefs(Context context) {
        return context.getSharedPreferences("SevenMins-TTS", 0);
    }
}
