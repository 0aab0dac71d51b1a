/*
 * Manages one shared TextToSpeech engine for the app: picking an engine, checking its voice data,
 * starting it, and speaking text under audio focus. Engine checks run as ACTION_CHECK_TTS_DATA
 * activities, and the host activity has to pass their results to onEngineActivityResult, which
 * stores the voice list and engine and then restarts the engine. getOrInitTts creates the engine
 * lazily; InitListener sets its language on a worker thread, sets the ready flag in ConfigFlags
 * and runs any PendingAction queued by speakAsync. Settings persist in TtsPrefs. The latest
 * activity is held weakly for dialogs posted to its UI thread. After an engine or voice change the
 * code calls releaseTts and then getOrInitTts.
 */
package app.tts;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.UriConverter;

import callbacks.ContextInitializer;
import callbacks.StringCallback;
import logging.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAudioFocusChangeListener so the instance can be passed to requestAudioFocus and
 * abandonAudioFocus in setAudioFocus.
 */
public class TtsManager implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Read once when the class initializes and sent as the "volume" parameter of every speak call,
     * so later changes to the preference do not reach this field.
     */
    private static float volume = TtsPrefs.INSTANCE.getVoiceVolume();
    /**
     * Written by the utterance listener callbacks on the engine's thread and read through
     * isSpeaking from any thread, hence volatile; static, so it reflects the single shared engine.
     */
    private static volatile boolean speaking = false;
    /**
     * Singleton slot, created and reused only inside the class-locked block of getInstance.
     */
    private static TtsManager instance = null;
    /**
     * Always the application context (see attachContext), used to create engines and read strings
     * so the engine is not tied to one activity's lifetime.
     */
    public Context appContext;
    private AudioManager audioManager;
    /**
     * Holds at most one queued action: a second speakAsync before init finishes replaces the
     * first. InitListener runs it through firePendingAction once the engine has answered.
     */
    public PendingAction pendingAction;
    /**
     * Indeterminate spinner created by showLoading; hideLoading dismisses it and sets it back to
     * null, so a non-null value means a spinner may still be on screen.
     */
    private ProgressDialog loadingDialog;
    /**
     * Activity class set by setupTts and opened by the positive button of showNoEngineDialog;
     * while null, that button only updates the preference.
     */
    private Class<?> callbackClass;
    /**
     * Initialization dialog holding the progress bar and text that updateProgress writes to and
     * dismissInitDialog closes.
     */
    AlertDialog dialog;
    /**
     * Thread running progressRunnable; a new pair is created for each non-silent init, and
     * releaseTts or the dialog's cancel button interrupts it and clears the field.
     */
    private Thread progressThread;
    private ProgressRunnable progressRunnable;
    /**
     * When set, the "more engines" option of showNotHearDialog hands control to this initializer
     * instead of opening the store search.
     */
    private ContextInitializer moreEngineHandler;
    private final int instanceId = 1;
    /**
     * Null until getOrInitTts builds it from the stored engine package; releaseTts and the init
     * dialog's cancel button shut it down and null it, so the next getOrInitTts builds a fresh
     * one.
     */
    public TextToSpeech tts;
    /**
     * Set by requestStop and cleared at the start of each speakWithCallback; while set, onDone
     * keeps audio focus instead of abandoning it.
     */
    private volatile boolean stopRequested;
    /**
     * When true, the init dialog, fake progress, loading spinner and the no-engine dialog after a
     * failed check are all suppressed; checkTtsData also passes it as ignoreFailure.
     * showEngineChooser and a successful handleEngineSelectResult set it.
     */
    public volatile boolean silent;
    /**
     * Counts speak failures since the last success, capping the engine restart in
     * speakWithCallback to one per run of failures.
     */
    private int failureCount = 0;
    /**
     * Monitor shared by InitListener's language setup and releaseTts, so an engine cannot be
     * stopped and shut down while its language is being set.
     */
    private Object lock = new Object();
    /**
     * Set after onInit has run, on both its success and failure branches, so it means
     * "initialization finished", not "engine usable"; usability is the ttsReady flag kept in
     * ConfigFlags.
     */
    public volatile boolean ready = false;
    public boolean enabled = true;
    /**
     * Tracks whether focus is currently held so repeated onStart or onDone calls do not request or
     * abandon focus twice.
     */
    private boolean audioFocusHeld = false;

    /**
     * Reachable only through getInstance. A failure while looking up the audio service is printed
     * and leaves audioManager unset.
     */
    private TtsManager(Context context) {
        this.stopRequested = false;
        this.silent = false;
        attachContext(context);
        try {
            this.audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Every call re-attaches the given context, so the weakly held activity follows the most
     * recent ShadowActivity passed in; passing an application context keeps the previous activity
     * reference.
     */
    public static synchronized TtsManager getInstance(Context context) {
        TtsManager mgr;
        synchronized (TtsManager.class) {
            if (instance == null) {
                instance = new TtsManager(context);
            }
            instance.attachContext(context);
            mgr = instance;
        }
        return mgr;
    }

    /**
     * The context argument is not used; the value comes straight from TtsPrefs, like
     * getEnginePackage and getLanguageTag below.
     */
    public static String getConfiguredEngine(Context context) {
        return TtsPrefs.INSTANCE.getEngineLabel();
    }

    public static String getEnginePackage(Context context) {
        return TtsPrefs.INSTANCE.getEngineName();
    }

    /**
     * Weak so the long-lived singleton does not keep a finished activity from being collected;
     * dialogs are shown only while it still resolves.
     */
    private WeakReference<ShadowActivity> activityRef = null;

    /**
     * Returns null when no ShadowActivity was ever attached or it has been collected; every UI
     * helper checks for null and then skips its dialog.
     */
    private ShadowActivity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    public static String getLanguageTag(Context context) {
        return TtsPrefs.INSTANCE.getVoiceLanguage();
    }

    /**
     * Called on the UI thread at the end of initialization. The action clears the field itself
     * (the one from speakAsync does), otherwise it would run again after the next init.
     */
    private void firePendingAction() {
        PendingAction action = this.pendingAction;
        if (action != null) {
            action.onReady();
        }
    }

    Locale locale = Locale.getDefault();

    public static boolean isSpeaking() {
        return speaking;
    }

    /**
     * Does nothing unless the speaker audio-focus preference is on. audioFocusHeld makes request
     * and abandon idempotent across repeated utterance callbacks.
     */
    private void setAudioFocus(boolean requestFocus) {
        if (TtsPrefs.INSTANCE.isSpeakerAudioFocusEnabled()) {
            boolean granted = false;
            if (requestFocus && !this.audioFocusHeld) {
                // A result of 1 is AUDIOFOCUS_REQUEST_GRANTED; when denied the flag stays false,
                // so the next onStart tries again.
                granted = this.audioManager.requestAudioFocus(this, 3, 3) == 1;
                this.audioFocusHeld = granted;
            } else if (!requestFocus && this.audioFocusHeld) {
                this.audioManager.abandonAudioFocus(this);
                this.audioFocusHeld = false;
            }
        }
    }

    /**
     * Posts to the activity's UI thread because getOrInitTts may run on an AsyncTask worker
     * thread. The dialog cannot be cancelled by back or outside taps; only its button closes it.
     */
    private void showInitDialog() {
        final ShadowActivity context = getActivity();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes any earlier init dialog first so two progress dialogs never stack
                    // when init is restarted.
                    TtsManager.this.dismissInitDialog();
                    try {
                        TtsManager.this.dialog = new AlertDialog.Builder(context).setTitle(StringRes.tts_initializing).setView(IdRes.dialog_tts_progress).setPositiveButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel shuts the engine down and stops the fake progress thread,
                                // so the next getOrInitTts starts a new engine from scratch.
                                if (TtsManager.this.tts != null) {
                                    TtsManager.this.tts.shutdown();
                                    TtsManager.this.tts = null;
                                }
                                if (TtsManager.this.progressThread != null) {
                                    TtsManager.this.progressThread.interrupt();
                                    TtsManager.this.progressThread = null;
                                }
                                ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5f39\u7a97", "\u70b9\u51fbCancel");
                            }
                        }).setCancelable(false).create();
                        // Showing a dialog on a finishing activity fails, so the dialog is created
                        // but left unshown in that case.
                        if (!context.isFinishing()) {
                            TtsManager.this.dialog.show();
                            ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5f39\u7a97", "\u5f39\u51fa");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Offers to open the engine's install-data screen. It appears at most once until resetSettings
     * clears the flag.
     */
    private void showMissingEngineDialog(final String packageName) {
        TtsPrefs prefs = TtsPrefs.INSTANCE;
        if (!prefs.hasShownNoVoiceDataDialog()) {
            // The flag is stored before the activity check, so a call made with no live activity
            // still uses up the one-time showing.
            prefs.setHasShownNoVoiceDataDialog(true);
            ShadowActivity activity = getActivity();
            if (activity != null) {
                final ShadowActivity shadowActivity = activity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(shadowActivity);
                        builder.setMessage(StringRes.tts_voice_data_missing);
                        builder.setPositiveButton(StringRes.install_voice_data, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                TtsManager.openInstallTtsData(shadowActivity);
                                // For this one hard-coded engine package the stored voice config
                                // is also cleared, so checkTtsDataIfNeeded will run the voice
                                // check again on its next call.
                                if (TextUtils.equals(packageName, "com.samsung.SMT")) {
                                    TtsPrefs.INSTANCE.setVoiceConfig("");
                                }
                            }
                        });
                        builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        try {
                            builder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Updates the init dialog only while it is showing; value is the fake progress from
     * ProgressRunnable, from 0 to 100.
     */
    private void updateProgress(final int value) {
        ShadowActivity context = getActivity();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TtsManager.this.dialog != null && TtsManager.this.dialog.isShowing()) {
                        ProgressBar progressBar = (ProgressBar) TtsManager.this.dialog.findViewById(ViewRes.progress_bar);
                        progressBar.setProgress(value);
                        ((TextView) TtsManager.this.dialog.findViewById(ViewRes.progress_text)).setText(String.format("%1d/%2d", Integer.valueOf(value), Integer.valueOf(progressBar.getMax())));
                    }
                }
            });
        }
    }

    /**
     * Clearing the stored voice language makes InitListener fall back to English unless the empty
     * tag maps to an available locale.
     */
    public static void clearSavedVoice(Context context) {
        TtsPrefs.INSTANCE.setVoiceLanguage("");
    }

    public static void resetSavedVoice(Context context) {
        TtsPrefs.INSTANCE.setVoiceLanguage("");
    }

    /**
     * Clears the one-time dialog flags, stored engine and voice config. An empty voice config
     * makes checkTtsDataIfNeeded start a new engine check.
     */
    public static void resetSettings(Context context) {
        TtsPrefs prefs = TtsPrefs.INSTANCE;
        prefs.setHasShownNoVoiceDataDialog(false);
        prefs.setHasCheckedDefaultEngine(false);
        prefs.setVoiceConfig("");
        prefs.setHasShownTtsUnavailableDialog(false);
        prefs.setEngineName("");
        prefs.setEngineLabel("");
        resetSavedVoice(context);
    }

    /**
     * Builds a throwaway engine only to read the installed-engine list, then shuts it down; a null
     * or empty list means false.
     */
    public static boolean isEngineInstalled(Context context) {
        TextToSpeech tempTts = new TextToSpeech(context, null);
        List<TextToSpeech.EngineInfo> engines = tempTts.getEngines();
        boolean installed = !(engines == null || engines.size() == 0);
        tempTts.shutdown();
        return installed;
    }

    public static void openTtsSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be the
            // application context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    private void dismissInitDialog() {
        ShadowActivity context = getActivity();
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TtsManager.this.dialog != null && TtsManager.this.dialog.isShowing()) {
                            DebugLog.log("--fakeprogress set 100 3--");
                            TtsManager.this.dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * First targets the store app package; if that launch throws (for example when the app is
     * absent) it retries the same search URL without a package so any handler can open it.
     */
    public static void openPlayStore(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(UriConverter.parse("https://play.google.com/store/search?q=text to speech"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setData(UriConverter.parse("https://play.google.com/store/search?q=text to speech"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        }
    }

    /**
     * Asks the configured engine to open its voice-data installer; a missing handler is printed
     * and otherwise ignored.
     */
    public static void openInstallTtsData(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            intent.setPackage(TtsPrefs.INSTANCE.getEngineName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the first engine whose name equals engineName, or null when the name is empty, the
     * list is empty or nothing matches; for example "b" in [a, b, b] returns the first "b".
     */
    public static TextToSpeech.EngineInfo findEngineByName(String engineName, List<TextToSpeech.EngineInfo> engines) {
        if (!TextUtils.isEmpty(engineName) && engines.size() >= 1) {
            for (TextToSpeech.EngineInfo engine : engines) {
                if (!TextUtils.isEmpty(engine.name) && engineName.equals(engine.name)) {
                    return engine;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Handles the CHECK_TTS_DATA result. In scan mode (flag true) it steps through
     * ConfigFlags.engines, one activity result per engine, until one offers a voice in the UI
     * language. In chooser mode it accepts the chosen engine's voices. On success it stores
     * {"result":"success","data":...}, saves the engine and restarts it silently.
     */
    private boolean handleEngineSelectResult(ShadowActivity activity, int resultCode, Intent data, boolean flag) {
        TextToSpeech.EngineInfo engineInfo;
        boolean result = false;
        JSONObject voiceObject = new JSONObject();
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            // When TtsPrefs says TTS can already be used, scan mode is dropped and the result is
            // taken as is.
            if (TtsPrefs.INSTANCE.canUseTts()) {
                flag = false;
            }
            // engineInfo is the engine currently being scanned; outside scan mode or with an
            // out-of-range index it is null, so saveEngine later receives null.
            if (!flag || ConfigFlags.getInstance().engineIndex >= ConfigFlags.getInstance().engines.size()) {
                engineInfo = null;
            } else {
                engineInfo = ConfigFlags.getInstance().engines.get(ConfigFlags.getInstance().engineIndex);
            }
            // Reads the engine's "availableVoices" extra. A null list returns before
            // setVoiceConfig, leaving the stored config untouched.
            ArrayList<String> voices = (ArrayList) data.getSerializableExtra("availableVoices");
            if (voices == null) {
                return false;
            }
            JSONArray availableVoices = new JSONArray();
            Locale displayLocale = activity.getResources().getConfiguration().locale;
            boolean displayFlag = false;
            for (String voice : voices) {
                if (voice != null) {
                    String[] res = voice.split("-");
                    // Only two-part tags such as "en-US" are compared with the UI language; for
                    // example "en-US" sets displayFlag when the UI language is English, while "en"
                    // or "en-US-x" never do.
                    if (flag && res != null && res.length == 2) {
                        Locale locale1 = new Locale(res[0]);
                        if (displayLocale != null && TextUtils.equals(displayLocale.getDisplayLanguage(), locale1.getDisplayLanguage())) {
                            displayFlag = true;
                        }
                    }
                    // Skip voices whose language (and country) are already listed
                    boolean hasval = false;
                    int j = 0;
                    while (true) {
                        if (j < availableVoices.length()) {
                            try {
                                String[] res2 = availableVoices.getString(j).split("-");
                                // Tags with a different number of parts count as distinct, so "en"
                                // and "en-US" are both kept; "en-US" twice keeps one, and "en-GB"
                                // after "en-US" is kept.
                                if (res2.length != res.length) {
                                    j++;
                                } else if (res2.length == 1 && res2[0].equals(res[0])) {
                                    hasval = true;
                                    break;
                                } else if (res2.length > 1 && res2[0].equals(res[0]) && res2[1].equals(res[1])) {
                                    hasval = true;
                                    break;
                                } else {
                                    j++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (!hasval) {
                        availableVoices.put(voice);
                    }
                }
            }
            // Outside scan mode any non-null voice list is accepted.
            boolean availableResult = true;
            if (flag) {
                // Scan mode accepts an engine only when it offers the UI language and is not the
                // hard-coded fallback package.
                if (!displayFlag || engineInfo == null || TextUtils.equals(engineInfo.name, "com.svox.pico")) {
                    // The fallback package with a UI-language voice is remembered in ConfigFlags
                    // rather than accepted at once, so a later engine can still win.
                    if (displayFlag && engineInfo != null && TextUtils.equals(engineInfo.name, "com.svox.pico")) {
                        ConfigFlags.getInstance().picoAvailable = true;
                        ConfigFlags.getInstance().picoLabel = engineInfo.label;
                        ConfigFlags.getInstance().picoVoices = availableVoices;
                    }
                    availableResult = false;
                } else {
                    availableResult = true;
                }
            }
            if (!availableResult) {
                // More engines remain: the next one is checked by a new activity with request code
                // 1002, and this call returns false because the next result will decide.
                if (ConfigFlags.getInstance().engineIndex < ConfigFlags.getInstance().engines.size() - 1) {
                    ConfigFlags.getInstance().engineIndex++;
                    startCheckTtsData(activity, ConfigFlags.getInstance().engines.get(ConfigFlags.getInstance().engineIndex).name, true, true);
                } else if (ConfigFlags.getInstance().engineIndex == ConfigFlags.getInstance().engines.size() - 1) {
                    // Last engine reached without a match: the remembered fallback engine and its
                    // voice list are used when one was seen.
                    if (ConfigFlags.getInstance().picoAvailable) {
                        availableVoices = ConfigFlags.getInstance().picoVoices;
                        if (engineInfo != null) {
                            // This rewrites the EngineInfo stored in the engines list at the last
                            // index, so that entry now carries the fallback engine's name and
                            // label.
                            engineInfo.name = "com.svox.pico";
                            engineInfo.label = ConfigFlags.getInstance().picoLabel;
                        }
                        availableResult = true;
                    } else {
                        // No usable engine at all: the scan state is reset, the system default
                        // engine is saved, and the "can't hear" dialog is shown once until
                        // resetSettings clears its flag.
                        ConfigFlags.getInstance().engineIndex = 0;
                        ConfigFlags.getInstance().engines.clear();
                        TextToSpeech tempTts = new TextToSpeech(activity, null);
                        List<TextToSpeech.EngineInfo> engines = tempTts.getEngines();
                        ConfigStore config = ConfigStore.getInstance();
                        config.saveEngine(activity, findEngineByName(tempTts.getDefaultEngine(), engines));
                        tempTts.shutdown();
                        TtsPrefs prefs = TtsPrefs.INSTANCE;
                        if (!prefs.hasShownTtsUnavailableDialog()) {
                            ConfigStore.getInstance().logEvent("TTS\u8bbe\u7f6e\u9ed8\u8ba4\u5f15\u64ce", "\u65e0\u53ef\u7528\u5f15\u64ce");
                            TtsManager.getInstance((Context) activity).showNotHearDialog(null);
                            prefs.setHasShownTtsUnavailableDialog(true);
                        }
                    }
                }
            }
            // Every rejected case returns here, before setVoiceConfig, so only an accepted engine
            // or a failed check result changes the stored voice config.
            if (!availableResult) {
                return false;
            }
            try {
                voiceObject.put("result", "success");
                // The voice array is stored as a JSON string inside the object; showVoiceChooser
                // parses "data" back into a JSONArray.
                voiceObject.put("data", availableVoices.toString());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            if (engineInfo != null) {
                ConfigStore.getInstance().logEvent("TTS\u8bbe\u7f6e\u9ed8\u8ba4\u5f15\u64ce", engineInfo.name);
            }
            // The engine is saved before releaseTts so the following getOrInitTts reads the new
            // engine name; silent skips the init dialog for this restart.
            ConfigStore.getInstance().saveEngine(activity, engineInfo);
            releaseTts();
            TtsManager.getInstance((Context) activity).silent = true;
            getOrInitTts();
            result = true;
        } else {
            try {
                voiceObject.put("result", "failed");
            } catch (JSONException exception2) {
                exception2.printStackTrace();
            }
        }
        // Reached on success and on a non-PASS result code, which stores {"result":"failed"};
        // showVoiceChooser treats that as a request to open the installer.
        TtsPrefs.INSTANCE.setVoiceConfig(voiceObject.toString());
        return result;
    }

    /**
     * Synchronized so concurrent callers, such as the UI thread and a SpeakTask worker, cannot
     * create two engines. Returns null while no engine package is stored.
     */
    public synchronized TextToSpeech getOrInitTts() {
        if (this.tts == null) {
            ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316", "\u5f00\u59cb");
            this.initStartTime = System.currentTimeMillis();
            ConfigFlags.getInstance().setTtsReady(this.appContext, false);
            String engineName = TtsPrefs.INSTANCE.getEngineName();
            // With an empty engine name nothing is created and no onInit arrives, so ttsReady
            // stays false and a pending action does not run.
            if (!TextUtils.isEmpty(engineName)) {
                if (!this.silent) {
                    showInitDialog();
                    this.progressRunnable = new ProgressRunnable();
                    this.progressThread = new Thread(this.progressRunnable);
                    this.progressThread.start();
                }
                // Created with the application context; InitListener fires later on another
                // thread, so ready and ttsReady are still false when this returns.
                this.tts = new TextToSpeech(this.appContext, new InitListener(), engineName);
                LocaleUtil.toLocale(TtsPrefs.INSTANCE.getVoiceLanguage());
            }
        }
        // Runs on every call, including when the engine already existed, so any spinner from
        // showLoading or showEngineChooser is closed.
        hideLoading();
        return this.tts;
    }

    private long initStartTime;

    /**
     * Finishes initialization of the engine created in getOrInitTts.
     */
    private class InitListener implements TextToSpeech.OnInitListener {
        private InitListener() {
        }

        @Override
        public void onInit(final int status) {
            // The work runs on a new thread so onInit returns at once; UI parts are posted back to
            // the activity thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling makes ProgressRunnable leave its slow loop and run the quick
                    // animation up to 100.
                    if (TtsManager.this.progressRunnable != null) {
                        TtsManager.this.progressRunnable.setCancelled(true);
                    }
                    // Status 0 is TextToSpeech.SUCCESS; any other value is only logged, and ready
                    // is still set below.
                    if (status == 0) {
                        try {
                            if (TtsManager.this.tts != null) {
                                TtsPrefs prefs = TtsPrefs.INSTANCE;
                                Locale voiceLocale = LocaleUtil.toLocale(prefs.getVoiceLanguage());
                                // Held while querying and setting the language so releaseTts
                                // cannot shut the engine down in between.
                                synchronized (TtsManager.this.lock) {
                                    int result = TtsManager.this.tts.isLanguageAvailable(voiceLocale);
                                    // Codes 0, 1 and 2 mean the language is available (alone, with
                                    // country, or with variant); negative codes mean missing data
                                    // or no support.
                                    if (result == 0 || result == 1 || result == 2) {
                                        TtsManager.this.tts.setLanguage(voiceLocale);
                                        // Rate 0.9 and pitch 1.0 are applied again after every
                                        // init because a new engine starts with default settings.
                                        TtsManager.this.tts.setSpeechRate(0.9f);
                                        TtsManager.this.tts.setPitch(1.0f);
                                        ConfigFlags.getInstance().setTtsReady(TtsManager.this.appContext, true);
                                        // For this hard-coded engine package, finding the voice
                                        // language counts as its data being installed;
                                        // checkEngineDataOnStart reads this flag.
                                        if (TextUtils.equals(TtsManager.getEnginePackage(TtsManager.this.appContext), "com.samsung.SMT")) {
                                            prefs.setTtsDataNotInstalled(false);
                                        }
                                    } else {
                                        // Fall back to English when the chosen voice language is unavailable
                                        result = TtsManager.this.tts.isLanguageAvailable(Locale.ENGLISH);
                                        // ttsReady becomes true only if English is available;
                                        // otherwise the engine stays marked unusable even though
                                        // ready is set below.
                                        if (result == 0 || result == 1 || result == 2) {
                                            TtsManager.this.tts.setLanguage(Locale.ENGLISH);
                                            TtsManager.this.tts.setSpeechRate(0.9f);
                                            TtsManager.this.tts.setPitch(1.0f);
                                            ConfigFlags.getInstance().setTtsReady(TtsManager.this.appContext, true);
                                        }
                                        if (TextUtils.equals(TtsManager.getEnginePackage(TtsManager.this.appContext), "com.samsung.SMT")) {
                                            prefs.setTtsDataNotInstalled(true);
                                        }
                                    }
                                }
                                Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
                                ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316", "\u6210\u529f");
                                ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316\u8017\u65f6", "" + ((System.currentTimeMillis() - TtsManager.this.initStartTime) / 1000));
                            } else {
                                ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5931\u8d25", "tts=null");
                            }
                            // For this other hard-coded package on API 21+, a voice feature
                            // containing "notInstalled" decides the data-installed flag, replacing
                            // the value set above.
                            if (TextUtils.equals(TtsManager.getEnginePackage(TtsManager.this.appContext), "com.google.android.tts") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TtsManager.this.tts != null) {
                                Voice voice = TtsManager.this.tts.getVoice();
                                if (voice != null) {
                                    Set<String> feas = voice.getFeatures();
                                    if (feas != null) {
                                        boolean notInstalled = false;
                                        Iterator<String> iterator = feas.iterator();
                                        while (iterator.hasNext()) {
                                            String feature = iterator.next();
                                            if (feature != null && feature.contains("notInstalled")) {
                                                notInstalled = true;
                                                break;
                                            }
                                        }
                                        if (notInstalled) {
                                            TtsPrefs.INSTANCE.setTtsDataNotInstalled(true);
                                        } else {
                                            TtsPrefs.INSTANCE.setTtsDataNotInstalled(false);
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            // Exceptions are logged with class and message and the code falls
                            // through to the ready step.
                            ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5931\u8d25", String.valueOf(exception.getClass()) + " " + exception.getMessage());
                        }
                    } else {
                        ConfigStore.getInstance().logEvent("TTS\u521d\u59cb\u5316\u5931\u8d25", "status=" + status);
                    }
                    // Set after both branches, so waiters can tell init has finished whether or
                    // not it succeeded.
                    TtsManager.this.ready = true;
                    ShadowActivity context = TtsManager.this.getActivity();
                    if (context != null) {
                        // The pending action runs only when an activity is still attached; with
                        // none it stays queued until a later init.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TtsManager.this.silent && TtsManager.this.progressRunnable != null) {
                                    TtsManager.this.progressRunnable.setCancelled(true);
                                }
                                TtsManager.this.firePendingAction();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Runs only while no voice config is stored (first launch, after resetSettings, or after the
     * install button of showMissingEngineDialog for its package) and starts a scan from the saved
     * engine.
     */
    public void checkTtsDataIfNeeded(ShadowActivity activity) {
        TtsPrefs prefs = TtsPrefs.INSTANCE;
        if (TextUtils.isEmpty(prefs.getVoiceConfig())) {
            startCheckTtsData(activity, prefs.getEngineName(), true, true);
        }
    }

    // Drives the fake progress shown in the init dialog while the engine starts
    private class ProgressRunnable implements Runnable {
        private final int maxProgress = 80;
        private int progress = 0;
        private volatile boolean cancelled = false;
        private int lastProgress = 0;

        public ProgressRunnable() {
        }

        public void setCancelled(boolean cancelled2) {
            this.cancelled = cancelled2;
        }

        @Override
        public void run() {
            try {
                if (!Thread.currentThread().isInterrupted()) {
                    while (true) {
                        // Counts from 1 to 80 unless cancelled. The sleep after each step is 1 s
                        // up to 19, 1.5 s for 20–39, 2 s for 40–59 and 2.5 s from 60, so reaching
                        // 80 without cancel takes about 141.5 s.
                        if (this.progress >= 80 || this.cancelled) {
                            break;
                        }
                        this.progress++;
                        if (this.progress < 20) {
                            Thread.sleep(1000);
                        } else if (this.progress >= 20 && this.progress < 40) {
                            Thread.sleep(1500);
                        } else if (this.progress < 40 || this.progress >= 60) {
                            Thread.sleep(2500);
                        } else {
                            Thread.sleep(2000);
                        }
                        ShadowActivity context = TtsManager.this.getActivity();
                        if (context != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TtsManager.this.updateProgress(ProgressRunnable.this.progress);
                                }
                            });
                        }
                        // Remembers the last value shown, used as the starting point of the
                        // finishing animation.
                        this.lastProgress = this.progress;
                    }
                    // Adds a quarter of the remaining gap three times and then jumps to 100; for
                    // example from 40 it shows 55, 70, 85, 100 at 100 ms steps.
                    if (this.cancelled) {
                        int i = 0;
                        while (true) {
                            int step = i;
                            if (step >= 4) {
                                break;
                            }
                            if (step < 3) {
                                this.progress += (100 - this.lastProgress) / 4;
                            } else {
                                this.progress = 100;
                            }
                            ShadowActivity activity = TtsManager.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TtsManager.this.updateProgress(ProgressRunnable.this.progress);
                                    }
                                });
                            }
                            Thread.sleep(100);
                            i = step + 1;
                        }
                    }
                    DebugLog.log("--fakeprogress set 100--" + TtsManager.this.appContext);
                    // Reached both after cancellation and after the slow loop hits 80, so the bar
                    // always ends at 100 before the dialog is closed.
                    TtsManager.this.updateProgress(100);
                    TtsManager.this.dismissInitDialog();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Safe to call repeatedly; the field is nulled after dismissal so a later showLoading starts
     * fresh.
     */
    protected void hideLoading() {
        try {
            Log.v("testTTS", "hideLoading indeterminateProgressDialog != null ?" + (this.loadingDialog != null));
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                Log.v("testTTS", "hideLoading indeterminateProgressDialog.isShowing() ?" + this.loadingDialog.isShowing());
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for starting TTS. The class stored here is what the no-engine dialog later
     * opens.
     */
    public void setupTts(Class<?> callbackClazz) {
        String enginePkg = TtsPrefs.INSTANCE.getEngineName();
        this.callbackClass = callbackClazz;
        showLoading();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("TTSInit", "start initTTS: " + enginePkg);
            // With an engine stored (or in silent mode) the engine starts directly; otherwise the
            // user picks one first.
            if (this.silent || !TextUtils.isEmpty(enginePkg)) {
                getOrInitTts();
            } else {
                showEngineChooser(this.appContext);
            }
        } else {
            // Below API 14 the data check runs on the first installed engine, and its result goes
            // to onEngineActivityResult with code 1002.
            ShadowActivity activity = getActivity();
            if (activity != null) {
                checkTtsData(activity, "", true);
            }
        }
    }

    /**
     * Only affects onDone, which then keeps audio focus; speech itself is not stopped here.
     */
    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Lets the caller replace the default engine chooser when the user taps "choose engine" in the
     * can't-hear dialog.
     */
    public interface EngineSelectCallback {
        void onSelected();
    }

    /**
     * Plays a test phrase off the main thread, then, when showDialog is true, asks whether the
     * user heard it.
     */
    private class SpeakTask
            extends AsyncTask<String, Void, Void> {
        private EngineSelectCallback callback;
        private boolean showDialog = true;

        public SpeakTask(EngineSelectCallback callback2, boolean showDlg) {
            this.callback = callback2;
            this.showDialog = showDlg;
        }

        @Override
        protected Void doInBackground(String... texts) {
            // The first text is both the spoken phrase and its utterance id; with no text nothing
            // is spoken but the 1.5 s wait still happens.
            if (texts != null && texts.length >= 1) {
                Log.v("testTTS", "doInBackground-" + System.currentTimeMillis());
                TextToSpeech tts = TtsManager.this.getOrInitTts();
                // If the engine is not ready yet, waits 3 s and then speaks without checking
                // again, relying on init having finished meanwhile.
                if (tts == null || !ConfigFlags.getInstance().isTtsReady(TtsManager.this.appContext)) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("volume", TtsManager.volume + "");
                    params.put("utteranceId", texts[0]);
                    if (tts != null) {
                        // Queue mode 0 is QUEUE_FLUSH, so the test phrase cuts off anything queued
                        // before it.
                        tts.speak(texts[0], 0, params);
                    }
                } else {
                    HashMap<String, String> params2 = new HashMap<>();
                    params2.put("volume", TtsManager.volume + "");
                    params2.put("utteranceId", texts[0]);
                    tts.speak(texts[0], 0, params2);
                    Log.v("TTSInit", "speak test tts text:" + texts[0]);
                }
            }
            try {
                // Gives the phrase time to start before onPostExecute asks whether it was heard.
                Thread.sleep(1500);
            } catch (InterruptedException exception2) {
                exception2.printStackTrace();
            }
            Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Without showDialog the task neither shows the spinner nor asks the heard/not-heard
            // question.
            if (this.showDialog) {
                TtsManager.this.hideLoading();
                TtsManager.this.showInstallPrompt(this.callback);
            }
            Log.v("testTTS", "hideLoading");
        }

        @Override
        protected void onPreExecute() {
            Log.v("testTTS", "showLoading");
            if (this.showDialog) {
                TtsManager.this.showLoading();
            }
        }
    }

    /**
     * Always closes an earlier spinner first, so at most one exists; in silent mode or without a
     * live activity nothing is shown.
     */
    protected void showLoading() {
        hideLoading();
        if (!this.silent) {
            try {
                final ShadowActivity context = getActivity();
                if (context != null && !context.isFinishing()) {
                    Log.v("testTTS", "showLoading context=" + context.toString());
                    this.loadingDialog = new ProgressDialog(context);
                    this.loadingDialog.setMessage(this.appContext.getString(StringRes.loading));
                    this.loadingDialog.setCancelable(true);
                    this.loadingDialog.setIndeterminate(true);
                    this.loadingDialog.show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Offers two ways out when the test phrase was not heard: look for more engines, or choose
     * another one. It is shown only when the attached activity is an AppCompatActivity, and
     * failures are swallowed.
     */
    private void showNotHearDialog(final EngineSelectCallback callback) {
        try {
            AdOptions options = new AdOptions();
            options.setOnMoreEnginesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfigStore.getInstance().logEvent("TTS\u542c\u4e0d\u89c1\u58f0\u97f3", "\u70b9\u51fb\u66f4\u591aTTS\u5f15\u64ce");
                    if (TtsManager.this.moreEngineHandler != null) {
                        TtsManager.this.moreEngineHandler.initialize(TtsManager.this.appContext);
                    } else {
                        TtsManager.openPlayStore(TtsManager.this.appContext);
                    }
                }
            });
            options.setOnChooseEngineClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfigStore.getInstance().logEvent("TTS\u542c\u4e0d\u89c1\u58f0\u97f3", "\u70b9\u51fb\u9009\u62e9TTS\u5f15\u64ce");
                    // A caller-supplied callback takes over; without one the built-in engine
                    // chooser opens.
                    if (callback == null) {
                        TtsManager.this.showEngineChooser(TtsManager.this.appContext);
                    } else {
                        callback.onSelected();
                    }
                }
            });
            ShadowActivity context = getActivity();
            if (context != null && (context instanceof AppCompatActivity)) {
                options.show(((AppCompatActivity) context).getSupportFragmentManager(), "TTSLibNotHearDialog");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists installed engines by label. Choosing one saves it and starts the voice-data check,
     * whose result comes back through onEngineActivityResult with request code 1003.
     */
    public void showEngineChooser(final Context context) {
        // Switches the singleton to silent mode, so the later restart skips the init dialog and a
        // failed check shows no no-engine dialog.
        getInstance(context).silent = true;
        TextToSpeech tempTts = new TextToSpeech(context, null);
        final List<TextToSpeech.EngineInfo> engines = tempTts.getEngines();
        int size = engines.size();
        if (size > 0) {
            String[] items = new String[size];
            for (int i = 0; i < size; i++) {
                items[i] = engines.get(i).label;
            }
            final ShadowActivity activity = getActivity();
            if (activity != null) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) activity);
                    builder.setTitle(StringRes.choose_tts_engine);
                    // -1 leaves no item preselected, so the current engine is not highlighted.
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextToSpeech.EngineInfo engineInfo = engines.get(which);
                            TtsPrefs prefs = TtsPrefs.INSTANCE;
                            String oldEngine = prefs.getEngineName();
                            ConfigStore.getInstance().logEvent("TTS tts change", "TTS Engine change from=" + oldEngine + ",to=" + engineInfo.name);
                            // The old engine and session are torn down and the saved voice cleared
                            // before the new engine name is stored, so the old language is not
                            // reapplied to the new engine.
                            TtsManager.this.releaseTts();
                            TtsSessionManager.getInstance(context).reset();
                            TtsManager.clearSavedVoice(context);
                            prefs.setEngineLabel(engineInfo.label);
                            prefs.setEngineName(engineInfo.name);
                            prefs.setPreferredEngineSelected(true);
                            ConfigStore.getInstance().logEvent("TTS\u7528\u6237\u9009\u62e9\u5f15\u64ce", engineInfo.name);
                            TtsManager.this.showLoading();
                            // load false means request code 1003, so handleEngineSelectResult
                            // accepts this engine's voices without the UI-language scan.
                            TtsManager.this.checkTtsData(activity, engineInfo.name, false);
                            dialog.dismiss();
                        }
                    });
                    builder.create();
                    builder.show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        // The throwaway engine is shut down right after the dialog is shown; the click handler
        // uses only the already copied list.
        tempTts.shutdown();
        hideLoading();
    }

    /**
     * Only ShadowActivity contexts replace the weak activity; appContext is always derived, so any
     * context type may be passed.
     */
    public void attachContext(Context context) {
        if (context instanceof ShadowActivity) {
            this.activityRef = new WeakReference<>((ShadowActivity) context);
        }
        this.appContext = context.getApplicationContext();
    }

    /**
     * Marks the engine unusable first so concurrent speak calls stop using it, then stops the fake
     * progress and, under lock, stops and shuts down the engine.
     */
    public void releaseTts() {
        ConfigFlags.getInstance().setTtsReady(this.appContext, false);
        if (this.progressRunnable != null) {
            this.progressRunnable.setCancelled(true);
            this.progressRunnable = null;
        }
        if (this.progressThread != null) {
            this.progressThread.interrupt();
            this.progressThread = null;
        }
        synchronized (this.lock) {
            try {
                if (this.tts != null) {
                    this.tts.stop();
                    this.tts.shutdown();
                    this.tts = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * flag true interrupts current speech (QUEUE_FLUSH), false queues after it (QUEUE_ADD); no
     * completion callback.
     */
    public void speak(Context context, String text, boolean flag) {
        speakWithCallback(context, text, flag, null);
    }

    public void speakWithCallback(Context context, String text, final boolean flag, final StringCallback callback) {
        String uttId;
        // When TTS is disabled the callback gets the original text at once, as if speech had
        // finished.
        if (this.disabled) {
            callback.onResult(text);
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            // The lowercased text is both what is spoken and the utterance id; callbacks therefore
            // receive the lowercased form, and empty or null text becomes "".
            uttId = text.toLowerCase();
        } else {
            uttId = "";
        }
        TextToSpeech tts = getOrInitTts();
        // Each new speak request clears an earlier requestStop so focus handling in onDone returns
        // to normal.
        this.stopRequested = false;
        // When the engine is missing or not ready the text is dropped and the callback is not
        // called.
        if (tts != null && ConfigFlags.getInstance().isTtsReady(context)) {
            try {
                int ret = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Bundle params = new Bundle();
                    params.putFloat("volume", volume);
                    // Queue mode 0 is QUEUE_FLUSH and 1 is QUEUE_ADD; the Bundle form carries the
                    // utterance id as its own argument.
                    ret = tts.speak(uttId, flag ? 0 : 1, params, uttId);
                } else {
                    HashMap<String, String> params2 = new HashMap<>();
                    params2.put("volume", volume + "");
                    params2.put("utteranceId", uttId);
                    ret = tts.speak(uttId, flag ? 0 : 1, params2);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // The listener is replaced on every call; the callback of the latest call
                    // receives the results.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            TtsManager.speaking = true;
                            TtsManager.this.setAudioFocus(true);
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            TtsManager.speaking = false;
                            // After requestStop focus is kept at the end of the utterance.
                            if (!TtsManager.this.stopRequested) {
                                TtsManager.this.setAudioFocus(false);
                            }
                            if (callback != null) {
                                callback.onResult(utteranceId);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            TtsManager.speaking = false;
                            TtsManager.this.setAudioFocus(false);
                            if (callback != null) {
                                callback.onResult(utteranceId);
                            }
                        }
                    });
                } else {
                    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            TtsManager.speaking = false;
                            TtsManager.this.setAudioFocus(false);
                            if (callback != null) {
                                callback.onResult(utteranceId);
                            }
                        }
                    });
                }
                // A return of 0 is SUCCESS and resets the counter. On failure only the first in a
                // row restarts the engine: fail, restart, count 1; fail again, log only; success,
                // back to 0.
                if (ret == 0) {
                    this.failureCount = 0;
                } else {
                    if (this.failureCount < 1) {
                        ConfigStore.getInstance().onSpeakFailed(context);
                        releaseTts();
                        getOrInitTts();
                        this.failureCount++;
                    }
                    ConfigStore.getInstance().logEvent("TTS\u64ad\u653e\u5931\u8d25", "" + ret);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
                ConfigStore.getInstance().logEvent("TTS\u64ad\u653eERROR", String.valueOf(illegalArgumentException.getClass()) + " " + illegalArgumentException.getMessage());
            }
        }
    }

    /**
     * Launches the engine's voice-data check activity. load selects request code 1002 (engine
     * scan) or CHECK_TTS_DATA (single chosen engine); the activity must forward the result to
     * onEngineActivityResult.
     */
    public void startCheckTtsData(ShadowActivity activity, String enginePackage, boolean ignoreFailure, boolean load) {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // An empty package means the first installed engine; with none installed the intent
            // has no package and the system resolves it.
            if (!enginePackage.equals("")) {
                checkIntent.setPackage(enginePackage);
            } else {
                TextToSpeech tempTts = new TextToSpeech(activity, null);
                if (tempTts.getEngines().size() >= 1) {
                    checkIntent.setPackage(tempTts.getEngines().get(0).name);
                }
                tempTts.shutdown();
            }
            if (load) {
                activity.startActivityForResult(checkIntent, 1002);
            } else {
                activity.startActivityForResult(checkIntent, CHECK_TTS_DATA);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (!ignoreFailure) {
                showNoEngineDialog(activity, false);
            }
        }
    }

    /**
     * Uses silent as ignoreFailure, so silent mode never shows the no-engine dialog from a failed
     * launch.
     */
    public void checkTtsData(ShadowActivity context, String enginePackage, boolean load) {
        startCheckTtsData(context, enginePackage, this.silent, load);
    }

    public void speakText(String text) {
        speakWithAction(text, null);
    }

    /**
     * showDialog is true here, so the spinner and heard/not-heard prompt are used.
     */
    public void speakWithAction(final String text, final EngineSelectCallback callback) {
        speakAsync(text, true, callback);
    }

    /**
     * The flag is passed on as SpeakTask's showDialog.
     */
    public void speakWithFlag(String text, boolean flag) {
        speakAsync(text, flag, null);
    }

    /**
     * With the engine ready, the test task runs now. Otherwise the engine is restarted and the
     * task is queued as a PendingAction that runs after InitListener finishes.
     */
    public void speakAsync(final String text, final boolean showDialog, final EngineSelectCallback callback) {
        if (!this.disabled) {
            Log.v("testTTS", "text=" + text);
            if (ConfigFlags.getInstance().isTtsReady(this.appContext)) {
                new SpeakTask(callback, showDialog).execute(new String[]{text});
            } else {
                // Restarting here means a half-initialized engine is replaced, and the pending
                // action runs after the new engine's onInit.
                releaseTts();
                getOrInitTts();
                // Set after getOrInitTts returns; onInit arrives asynchronously later, so the
                // action is in place before firePendingAction runs.
                this.pendingAction = new PendingAction() {
                    @Override
                    public void onReady() {
                        new SpeakTask(callback, showDialog).execute(new String[]{text});
                        TtsManager.this.pendingAction = null;
                    }
                };
            }
        }
    }

    /**
     * Shown only while shouldShowNoTtsTip() returns false. Both buttons call
     * setShowNoTtsTip(true).
     */
    public void showNoEngineDialog(Context context, final boolean load) {
        if (!TtsPrefs.INSTANCE.shouldShowNoTtsTip()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringRes.no_tts_engine_title);
            builder.setMessage(StringRes.no_tts_engine_message);
            // load true (after a failed check result) uses the retry label; false (launch failure)
            // uses the setup label.
            int buttonText = load ? StringRes.setup_tts_retry : StringRes.setup_tts;
            final Context finalContext = context;
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TtsPrefs.INSTANCE.setShowNoTtsTip(true);
                    // Opens the activity registered by setupTts; if it cannot be started a toast
                    // repeats the no-engine message.
                    if (TtsManager.this.callbackClass != null) {
                        try {
                            Intent intent = new Intent(finalContext, TtsManager.this.callbackClass);
                            finalContext.startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                            Toast.makeText(finalContext, finalContext.getString(StringRes.no_tts_engine_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TtsPrefs.INSTANCE.setShowNoTtsTip(true);
                }
            });
            builder.create();
            builder.show();
        }
    }

    /**
     * Lists the voices stored by handleEngineSelectResult. A picked voice is saved and the engine
     * restarted so InitListener applies it. When no usable list is stored, the install-data screen
     * opens instead.
     */
    public void showVoiceChooser(final Context context, DialogInterface.OnClickListener callback) {
        TtsPrefs prefs = TtsPrefs.INSTANCE;
        String voiceArrayText = prefs.getVoiceConfig();
        try {
            // An empty or unparsable config throws JSONException here and is handled by the catch
            // below, which opens the installer.
            JSONObject json = new JSONObject(voiceArrayText);
            // A stored "failed" result opens the installer, with a toast if no app handles it.
            if (voiceArrayText.equals("") || json.getString("result").equals("failed")) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                    Toast.makeText(context, context.getString(StringRes.no_tts_engine_message), Toast.LENGTH_LONG).show();
                }
            } else {
                final JSONArray voices = new JSONArray(json.getString("data"));
                String selectedLang = prefs.getVoiceLanguage();
                String[] voiceItems = new String[voices.length()];
                int selectedIdx = -1;
                for (int i = 0; i < voices.length(); i++) {
                    String voice = voices.optString(i);
                    // Preselects the entry whose tag equals the stored voice language; with no
                    // match nothing is selected.
                    if (voice.equals(selectedLang)) {
                        selectedIdx = i;
                    }
                    // Labels use the UI locale: "fr" becomes the language name alone, "fr-CA"
                    // becomes "<language> - <country>"; parts after the second are ignored.
                    String[] res = voice.split("-");
                    Locale locale1 = context.getResources().getConfiguration().locale;
                    if (res.length == 1) {
                        Locale locale = new Locale(res[0]);
                        voiceItems[i] = locale.getDisplayLanguage(locale1);
                    } else if (res.length > 1) {
                        Locale locale2 = new Locale(res[0], res[1]);
                        voiceItems[i] = locale2.getDisplayLanguage(locale1) + " - " + locale2.getDisplayCountry(locale1);
                    } else {
                        voiceItems[i] = "";
                    }
                }
                final ShadowActivity activity = getActivity();
                if (activity != null) {
                    final DialogInterface.OnClickListener onClickListener = callback;
                    new AlertDialog.Builder((Context) activity).setSingleChoiceItems(voiceItems, selectedIdx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // The stored tag is the raw entry from the list, not the display
                                // label, so LocaleUtil can rebuild the locale at init.
                                TtsPrefs.INSTANCE.setVoiceLanguage(voices.getString(which));
                                ConfigStore.getInstance().logEvent("TTS\u70b9\u51fb\u5207\u6362tts\u8bed\u8a00", "");
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                            // Restarting makes InitListener apply the new language; the session is
                            // reset afterwards so it uses the new voice.
                            TtsManager.this.releaseTts();
                            TtsManager.this.getOrInitTts();
                            TtsSessionManager.getInstance(context).reset();
                            if (onClickListener != null) {
                                onClickListener.onClick(dialog, which);
                            }
                        }
                    }).show();
                }
            }
        } catch (JSONException exception2) {
            exception2.printStackTrace();
            try {
                Intent intent2 = new Intent();
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                context.startActivity(intent2);
            } catch (ActivityNotFoundException exception3) {
                exception3.printStackTrace();
            }
        }
    }

    /**
     * Asks whether the test phrase was heard; "not heard" opens showNotHearDialog with the same
     * callback, "heard" just closes.
     */
    public void showInstallPrompt(final EngineSelectCallback callback) {
        try {
            ShadowActivity context = getActivity();
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) context);
                builder.setMessage(StringRes.tts_test_question);
                builder.setPositiveButton(StringRes.tts_test_heard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(StringRes.tts_test_not_heard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TtsManager.this.showNotHearDialog(callback);
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * System focus changes are ignored; focus is handled only by setAudioFocus around utterances.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Request code for a single chosen engine's check; 1002 is the code for the engine scan.
     */
    private static final int CHECK_TTS_DATA = 1003;

    /**
     * Host activities pass every activity result here. Only codes 1002 and 1003 are handled, and
     * the return value says whether an engine was accepted.
     */
    public boolean onEngineActivityResult(ShadowActivity activity, int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == 1003 || requestCode == 1002) {
            // 1002 starts handleEngineSelectResult in scan mode; 1003 accepts the chosen engine's
            // voices directly.
            if (requestCode == 1002) {
                handled = true;
            }
            handled = handleEngineSelectResult(activity, resultCode, data, handled);
            // A false result, which also covers handing off to the next scanned engine, closes the
            // spinner and, unless silent, offers setup again.
            if (!handled) {
                hideLoading();
                if (!this.silent) {
                    showNoEngineDialog(activity, true);
                }
            } else {
                // The engine was already restarted inside handleEngineSelectResult, so this
                // normally returns that instance and closes the spinner.
                getOrInitTts();
            }
        }
        return handled;
    }

    /**
     * When true, speakWithCallback answers callbacks at once without speaking, and speakAsync does
     * nothing.
     */
    boolean disabled = false;

    /**
     * Acts only when InitListener recorded missing voice data. For the first package the dialog
     * appears only if the engine-enabled or voice-data check fails; for the second it always
     * appears, subject to its one-time flag.
     */
    public void checkEngineDataOnStart(Context context) {
        if (TtsPrefs.INSTANCE.isTtsDataNotInstalled()) {
            String enginepkg = getEnginePackage(context);
            if (TextUtils.equals(enginepkg, "com.google.android.tts")) {
                if (!GoogleTtsCheck.isEngineEnabled(context) || !GoogleTtsCheck.isVoiceDataInstalled(context)) {
                    showMissingEngineDialog(enginepkg);
                }
            } else if (TextUtils.equals(enginepkg, "com.samsung.SMT")) {
                showMissingEngineDialog(enginepkg);
            }
        }
    }

    /**
     * Run once by firePendingAction on the UI thread after initialization; implementations clear
     * pendingAction themselves.
     */
    public interface PendingAction {
        void onReady();
    }
}
