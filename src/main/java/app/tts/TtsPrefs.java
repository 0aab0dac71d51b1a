/*
 * Stores text-to-speech settings as flags, counters and strings in Android SharedPreferences
 * through one shared instance. A static mode flag makes currentPrefs send each read and write to
 * either the "SevenMins-TTS" file or "tts_sp", so the same setting can hold different values per
 * mode. Setters hand their key to a synchronized commit helper that writes at once with commit().
 * Getters fall back to false, 0, 1.0f or an empty string when nothing is stored. The engine label
 * and the voice-mute flag pick their file by their own rules instead of through currentPrefs.
 */
package app.tts;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import global.AppContext;

public final class TtsPrefs {
    /**
     * Created eagerly and the constructor is private, so every caller shares this one object and
     * its lock.
     */
    public static final TtsPrefs INSTANCE = new TtsPrefs();
    /**
     * Read on every access, so changing it sends later reads and writes to the other file without
     * copying any values across.
     */
    private static boolean sevenMinsMode = false;

    private TtsPrefs() {
    }

    // 默认的 TTS prefs（非 7 分钟模式时使用）
    private SharedPreferences defaultPrefs() {
        // Context.getSharedPreferences hands back the same cached instance for a given name, so
        // calling this on each access does not reopen the file.
        return AppContext.getContext().getSharedPreferences("tts_sp", Context.MODE_PRIVATE);
    }

    // 根据 sevenMinsMode 获取对应的 prefs
    private synchronized SharedPreferences currentPrefs() {
        // The mode is read under the same instance lock that the commit helpers hold.
        if (sevenMinsMode) {
            return SevenMinsPrefs.getSevenMinsPrefs(AppContext.getContext());
        }
        return defaultPrefs();
    }

    /**
     * Blocks until commit() has written the int to disk; a null prefs makes it a no-op, and a null
     * key throws NullPointerException from the Kotlin check before anything is written.
     */
    public final synchronized void commitInt(SharedPreferences prefs, String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor it = editor.putInt(key, value);
                if (it != null) {
                    it.commit();
                }
            }
        }
    }

    public final void setGuideShowCount(int count) {
        commitInt(currentPrefs(), "nt_tts_guide_show_count", count);
    }

    public final void setPreferredEngineSelected(boolean selected) {
        commitBoolean(currentPrefs(), "is_selected_preferred_tts_engine", selected);
    }

    public final void setShowNoTtsTip(boolean show) {
        commitBoolean(currentPrefs(), "show_no_tts_tip", show);
    }

    public final void setSpeakerMute(boolean mute) {
        commitBoolean(currentPrefs(), "speaker_mute", mute);
    }

    /**
     * Same pattern as commitInt; per the SharedPreferences.Editor contract a null value removes
     * the key, so a later getter returns its empty-string default.
     */
    public final synchronized void commitString(SharedPreferences prefs, String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor it = editor.putString(key, value);
                if (it != null) {
                    it.commit();
                }
            }
        }
    }

    public final void setTtsCanUse(boolean canUse) {
        commitBoolean(currentPrefs(), "tts_can_use", canUse);
    }

    public final void setEngineLabel(String label) {
        // The check reports the parameter as "value"; a null label throws NullPointerException
        // before any write.
        Intrinsics.checkNotNullParameter(label, "value");
        // The seven-minutes file uses the key spelled "tts_engine_lable" and the default file uses
        // "tts_engine_label"; a label saved in one mode is not seen in the other, and both
        // spellings must stay as they are to keep reading stored values.
        if (sevenMinsMode) {
            commitString(SevenMinsPrefs.getSevenMinsPrefs(AppContext.getContext()), "tts_engine_lable", label);
        } else {
            commitString(defaultPrefs(), "tts_engine_label", label);
        }
    }

    public final void setEngineName(String name) {
        Intrinsics.checkNotNullParameter(name, "value");
        commitString(currentPrefs(), "tts_engine_name", name);
    }

    public final void setVoiceConfig(String config) {
        Intrinsics.checkNotNullParameter(config, "value");
        commitString(currentPrefs(), "voice_config", config);
    }

    public final void setVoiceLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "value");
        commitString(currentPrefs(), "voice_language", language);
    }

    /**
     * A missing key and a null prefs both read as false, so muting is off until it is set.
     */
    public final boolean isAllSoundMuted() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("all_sound_mute", false) : false;
    }

    public final boolean hasCheckedDefaultEngine() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("has_checked_default_engine", false) : false;
    }

    public final boolean isTtsDataNotInstalled() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("tts_data_not_install", false) : false;
    }

    public final boolean isSpeakerAudioFocusEnabled() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("speaker_enable_request_audio_focus", false) : false;
    }

    public final boolean hasShownNoVoiceDataDialog() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("has_show_no_voice_data_dialog", false) : false;
    }

    public final boolean hasShownTtsUnavailableDialog() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("has_show_tts_not_available_dialog", false) : false;
    }

    /**
     * Reads 0 until setGuideShowCount stores a value in the current mode's file.
     */
    public final int getGuideShowCount() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getInt("nt_tts_guide_show_count", 0) : 0;
    }

    public final boolean shouldShowNoTtsTip() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("show_no_tts_tip", false) : false;
    }

    public final boolean isSpeakerMute() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("speaker_mute", false) : false;
    }

    public final boolean canUseTts() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("tts_can_use", false) : false;
    }

    public final String getEngineLabel() {
        // Mirrors the per-file key spelling of setEngineLabel; the null check turns a stored null
        // into "", as the other string getters do.
        if (sevenMinsMode) {
            SharedPreferences prefs = SevenMinsPrefs.getSevenMinsPrefs(AppContext.getContext());
            if (prefs != null) {
                String label = prefs.getString("tts_engine_lable", "");
                return label != null ? label : "";
            }
            return "";
        } else {
            SharedPreferences prefs = defaultPrefs();
            if (prefs != null) {
                String label = prefs.getString("tts_engine_label", "");
                return label != null ? label : "";
            }
            return "";
        }
    }

    public final String getEngineName() {
        SharedPreferences prefs = currentPrefs();
        if (prefs != null) {
            String name = prefs.getString("tts_engine_name", "");
            return name != null ? name : "";
        }
        return "";
    }

    public final String getVoiceConfig() {
        SharedPreferences prefs = currentPrefs();
        if (prefs != null) {
            String config = prefs.getString("voice_config", "");
            return config != null ? config : "";
        }
        return "";
    }

    public final String getVoiceLanguage() {
        SharedPreferences prefs = currentPrefs();
        if (prefs != null) {
            String language = prefs.getString("voice_language", "");
            return language != null ? language : "";
        }
        return "";
    }

    /**
     * Always reads the default file, whatever the mode, matching setVoiceMute, so both modes share
     * the voice-mute flag.
     */
    public final boolean isVoiceMute() {
        SharedPreferences prefs = defaultPrefs();
        return prefs != null ? prefs.getBoolean("voice_mute", false) : false;
    }

    public final float getVoiceVolume() {
        SharedPreferences prefs = currentPrefs();
        // Defaults to full volume 1.0 when the key is absent.
        return prefs != null ? prefs.getFloat("tts_voice_volume", 1.0f) : 1.0f;
    }

    public final void setAllSoundMute(boolean mute) {
        commitBoolean(currentPrefs(), "all_sound_mute", mute);
    }

    /**
     * Boolean counterpart of commitInt, with the same null handling and the same blocking commit.
     */
    public final synchronized void commitBoolean(SharedPreferences prefs, String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                SharedPreferences.Editor it = editor.putBoolean(key, value);
                if (it != null) {
                    it.commit();
                }
            }
        }
    }

    public final void setHasCheckedDefaultEngine(boolean checked) {
        commitBoolean(currentPrefs(), "has_checked_default_engine", checked);
    }

    public final void setTtsDataNotInstalled(boolean notInstalled) {
        commitBoolean(currentPrefs(), "tts_data_not_install", notInstalled);
    }

    public final void setSpeakerAudioFocus(boolean enabled) {
        commitBoolean(currentPrefs(), "speaker_enable_request_audio_focus", enabled);
    }

    public final void setHasShownNoVoiceDataDialog(boolean shown) {
        commitBoolean(currentPrefs(), "has_show_no_voice_data_dialog", shown);
    }

    public final void setHasShownTtsUnavailableDialog(boolean shown) {
        commitBoolean(currentPrefs(), "has_show_tts_not_available_dialog", shown);
    }

    /**
     * Read by ConfigStore.onSpeakFailed before it opens the setup guide.
     */
    public final void setIgnoreNoTtsGuide(boolean ignore) {
        commitBoolean(currentPrefs(), "ignore_no_tts_guide", ignore);
    }

    /**
     * False when unset, so the guide is not skipped until setIgnoreNoTtsGuide(true) is stored in
     * the current mode's file.
     */
    public final boolean isIgnoreNoTtsGuide() {
        SharedPreferences prefs = currentPrefs();
        return prefs != null ? prefs.getBoolean("ignore_no_tts_guide", false) : false;
    }

    public final void setVoiceMute(boolean mute) {
        // Bypasses currentPrefs, so the flag lands in the default file even in seven-minutes mode.
        commitBoolean(defaultPrefs(), "voice_mute", mute);
    }

}
