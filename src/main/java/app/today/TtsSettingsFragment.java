/*
 * Shows a vertical list of text-to-speech settings rows and runs the matching TtsManager action
 * when a row is clicked. buildItems fills the shared items list when the view is created and again
 * after a new voice is picked. bind finds the clicked row by its position in that same list. Each
 * row's id is a SettingType ordinal, which bind turns back into the enum to choose the action.
 * When the arguments carry key_extra as true, the engine is started on first display and speaks a
 * test sentence once it reports ready. onCreate must run before the view is built for that flag to
 * count.
 */
package app.today;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.PrefItemAdapter;

import app.model.ListItem2;
import app.model.SettingType;
import app.tts.TtsManager;
import app.util.ErrorLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;

public class TtsSettingsFragment extends BaseTitleFragment implements AppBinder {

    View toolbarView = null;
    RecyclerView recyclerView = null;
    PrefItemAdapter ttsAdapter = null;
    /**
     * buildItems clears and refills this same list in place, and bind indexes into it by adapter
     * position, so its order must always match the rows on screen.
     */
    List<ListItem2> items = new ArrayList<>();
    /**
     * Read from the key_extra argument in onCreate and checked once in setupList; it stays false when
     * the argument is absent.
     */
    boolean showTestOnStart = false;

    private void bindViews(View parent) {
        toolbarView = parent.findViewById(R.id.v_toolbar);
        recyclerView = parent.findViewById(R.id.rv_list);
    }

    /**
     * Clears result and appends six rows in a fixed order: test, engine, engine download, voice,
     * voice data, system settings. Every row uses type 6. Each id is the ordinal of its
     * SettingType, and bind relies on this to map a click back to an action, so reordering the
     * enum changes which action a row runs.
     */
    private void buildItems(List<ListItem2> result) {

        Context context = getContext();
        result.clear();

        ListItem2 item = new ListItem2();
        item.setState(6);
        item.setDescription(context.getString(R.string.tts_test));
        item.setItemId(SettingType.TTS_TEST.ordinal());
        item.setMinWidth(R.drawable.icon_10);
        result.add(item);

        item = new ListItem2();
        item.setState(6);
        item.setDescription(context.getString(R.string.select_tts));
        item.setItemId(SettingType.TTS_ENGINE.ordinal());
        item.setMinWidth(R.drawable.icon_06);

        String titleText = TtsManager.getConfiguredEngine(context);
        item.setSummary(titleText);

        result.add(item);

        item = new ListItem2();
        item.setState(6);
        item.setDescription(context.getString(R.string.download_tts));
        item.setItemId(SettingType.TTS_DOWNLOAD_ENGINE.ordinal());
        item.setMinWidth(R.drawable.icon_09);
        result.add(item);

        item = new ListItem2();
        item.setState(6);
        item.setMinWidth(R.drawable.icon_12);
        item.setDescription(context.getString(R.string.tts_name));
        item.setItemId(SettingType.TTS_VOICE.ordinal());
        // An empty stored voice shows the default text instead of a language name.
        String ttsName = TtsManager.getLanguageTag(context);
        if (ttsName.equals("")) {
            ttsName = getString(R.string.default_text);
        } else {
            // Splitting on a hyphen turns "fr" into one part, shown as the language name alone,
            // for example French. "en-US" gives two parts, shown as language and country, for
            // example English - United States on an English device. Parts after the second are
            // ignored. A value made only of hyphens splits into no parts, so the raw stored string
            // is shown.
            String[] splits = ttsName.split("-");
            // Names are rendered in the device's current locale, not in the voice's own language.
            Locale osLocale = getResources().getConfiguration().locale;
            if (splits.length == 1) {
                Locale voiceLocale = new Locale(splits[0]);
                ttsName = voiceLocale.getDisplayLanguage(osLocale);
            } else if (splits.length > 1) {
                Locale voiceLocale = new Locale(splits[0], splits[1]);
                ttsName = voiceLocale.getDisplayLanguage(osLocale) + " - " + voiceLocale.getDisplayCountry(osLocale);
            }
        }

        item.setSummary(ttsName);
        result.add(item);

        item = new ListItem2();
        item.setState(6);
        item.setDescription(context.getString(R.string.tts_data));
        item.setItemId(SettingType.TTS_DOWNLOAD_VOICE.ordinal());
        item.setMinWidth(R.drawable.icon_13);
        result.add(item);

        item = new ListItem2();
        item.setState(6);
        item.setDescription(context.getString(R.string.device_tts_setting));
        item.setItemId(SettingType.TTS_GO_SYS_SETTING.ordinal());
        item.setMinWidth(R.drawable.icon_14);
        result.add(item);

    }



    /**
     * Needs bindViews to have run first, because it uses toolbarView and recyclerView. It fills
     * items before building the adapter, so the first layout already has all six rows, and it
     * registers this fragment as the click binder.
     */
    private void setupList() {

        final Context context = getContext();

        toolbarView.setVisibility(View.GONE);

        buildItems(items);

        ttsAdapter = new PrefItemAdapter(context, items);
        ttsAdapter.setListener(this);

        recyclerView.setAdapter(ttsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Only the flag from the arguments triggers the spoken test here; opening the screen
        // normally stays silent.
        if(showTestOnStart){
            initTtsEngine();
        }

    }

    /**
     * Starts the engine, then stores a one-shot callback in the manager's shared pendingAction
     * field. When the engine is ready, onReady speaks the test tip and sets the field back to
     * null, so the sentence is spoken once and a later ready signal does nothing.
     */
    private void initTtsEngine() {
        Context context = getContext();
        final Context appContext = context.getApplicationContext();
        ErrorLogger.trackEventWithLabel(context, "Setting", "点击切换TTS引擎",  "");

        TtsManager.getInstance(context).showEngineChooser(context);
        TtsManager.getInstance(context).pendingAction = new TtsManager.PendingAction() {
            @Override
            public void onReady() {
                Context context = appContext;
                TtsManager.getInstance(context).speakText(context.getString(R.string.ttslib_test_result_tip));
                TtsManager.getInstance(context).pendingAction = null;
            }
        };
    }

    /**
     * Rebuilds the rows in place and redraws all of them, so a changed voice or engine summary
     * appears. It needs ttsAdapter from setupList.
     */
    private void refreshItems() {
        buildItems(items);
        ttsAdapter.notifyDataSetChanged();
    }



    /**
     * A missing bundle or a missing key leaves showTestOnStart false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(null != args){
            showTestOnStart = args.getBoolean("key_extra", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are bound before setupList because setupList uses the bound views directly.
        View view = inflater.inflate(R.layout.frag_list, container, false);

        bindViews(view);
        setupList();
        return view;

    }

    @Override
    public void bind(final RecyclerView.Adapter holder, int position, Object obj) {

        // A negative position is ignored, so no row is looked up and no event is logged.
        if(position < 0)
            return;

        ListItem2 item = items.get(position);
        // This reverses the ordinal ids set in buildItems; a VERSION row is never built on this
        // screen.
        final SettingType type = SettingType.fromOrdinal(item.getItemId());
        final Context context = getActivity();

        if(type != SettingType.VERSION) {
            ErrorLogger.trackEventWithValue(getActivity(), "点击", "TTS设置界面", type.name(), null);
        }

        switch (type){
            case TTS_TEST:
                TtsManager.getInstance(context).speakText(context.getString(R.string.ttslib_test_result_tip));
                break;

            case TTS_ENGINE:
                // After the config activity is started, the process is killed and the VM exits, so
                // the break and anything after it are never reached on this path.
                TTSConfigActivity.start(context, true);
                Process.killProcess(Process.myPid());
                System.exit(0);
                break;

            case TTS_DOWNLOAD_ENGINE:
                TtsManager.openPlayStore(context);
                break;

            case TTS_DOWNLOAD_VOICE:
                TtsManager.openInstallTtsData(context);
                break;

            case TTS_VOICE:
                // Picking a voice restarts the engine with shutdown then reinit. A fresh one-shot
                // ready callback speaks the test tip, and the list is rebuilt at once so the voice
                // row shows the new choice.
                TtsManager.getInstance(context).showVoiceChooser(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Context activityContext = getContext();

                        // If no context is available when the dialog is answered, the engine is
                        // not restarted and the list is not refreshed.
                        if(activityContext == null){
                            return;
                        }

                        //必须是application级别的context，不能使用activity
                        final WeakReference<Context> appContextRef = new WeakReference<>(activityContext.getApplicationContext());

                        TtsManager.getInstance(activityContext).releaseTts();
                        TtsManager.getInstance(activityContext).getOrInitTts();
                        TtsManager.getInstance(activityContext).pendingAction = new TtsManager.PendingAction() {
                            @Override
                            public void onReady() {
                                // The callback holds only a weak reference, so it returns without
                                // speaking if the application context has been collected before
                                // the engine is ready.
                                Context activityContext = appContextRef.get();

                                if (activityContext == null) {
                                    return;
                                }
                                TtsManager.getInstance(activityContext).speakText(activityContext.getString(R.string.ttslib_test_result_tip));
                                TtsManager.getInstance(activityContext).pendingAction = null;
                            }
                        };
                        // Runs straight away, before the restarted engine has reported ready.
                        refreshItems();
                    }
                });
                break;

            case TTS_GO_SYS_SETTING:
                TtsManager.openTtsSettings(context);
                break;

        }

    }

    @Override
    public String getPageName() {
        return "TTS设置界面";
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return context.getString(R.string.tts_option);
    }

}
