/*
 * Drives the voice-engine guide through Robolectric. Each test records a failed speak through
 * ConfigStore, opens whatever guide intent that failure started, and then steers the guide with
 * clicks, a simulated package install and simulated engine callbacks. Progress is read off the
 * fragment in the ly_fragment container, so each assertion names the step page that should be
 * showing. Pausing and resuming the same controller stands in for the user coming back to the
 * guide, which is when the tests expect it to look at the engine again.
 */
package com.zj.lib.tts.ui.notts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.tts.ConfigStore;
import app.tts.GoogleTtsCheck;
import app.tts.ViewRes;
import app.welvabex.ui.Step1CompleteFragment;
import app.welvabex.ui.Step1WaitingFragment;
import app.welvabex.ui.Step2CompleteFragment;
import app.welvabex.ui.Step2Fragment;
import app.welvabex.ui.Step2WaitingFragment;

/** When the voice coach cannot speak, a guide helps to install Google's voice engine. */
@RunWith(RobolectricTestRunner.class)
public class WelvaBexActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call records one more failed speak, so repeated calls add up, as
     * theGuideComesAtMostTwice relies on. It returns null when the failure started no activity;
     * otherwise it returns the guide, set up through resume, with pending main-looper work already
     * run.
     */
    private ActivityController<WelvaBexActivity> guideAfterAFailedSpeak() {
        ConfigStore.getInstance().onSpeakFailed(app);
        Intent guide = shadowOf(app).getNextStartedActivity();
        if (guide == null) {
            return null;
        }
        ActivityController<WelvaBexActivity> c = Robolectric.buildActivity(WelvaBexActivity.class, guide).setup();
        // Fragment transactions and work posted from onCreate and onResume only run when the main
        // looper is idled; without this, page() could still find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns the fragment currently in the guide's ly_fragment container, or null if none has
     * been added yet.
     */
    private static Fragment page(WelvaBexActivity a) {
        return a.getSupportFragmentManager().findFragmentById(ViewRes.ly_fragment);
    }

    private void installGoogleEngine() {
        // Registers an enabled package under the engine's name with the shadow package manager, so
        // a later package lookup for that engine finds it.
        PackageInfo engine = new PackageInfo();
        engine.packageName = GoogleTtsCheck.GOOGLE_TTS;
        engine.applicationInfo = new ApplicationInfo();
        engine.applicationInfo.packageName = GoogleTtsCheck.GOOGLE_TTS;
        engine.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(engine);
    }

    /** The engine bound by the guide answers; the guide then asks it for voice data. */
    private static void engineBinds() {
        // Answers the most recently created TextToSpeech, so after a resume that creates a new
        // instance this reaches the new one. SUCCESS is the status passed to its init listener,
        // and the idle lets the guide act on the callback.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGuideLeadsToTheStoreAndGoesOnOnceTheEngineIsInstalled() {
        ActivityController<WelvaBexActivity> c = guideAfterAFailedSpeak();
        WelvaBexActivity a = c.get();
        // Tapping download is expected to open the app with package com.android.vending and leave
        // the guide on its waiting page.
        a.findViewById(ViewRes.tv_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.vending", shadowOf(a).getNextStartedActivity().getPackage());
        assertTrue(page(a) instanceof Step1WaitingFragment);

        // The engine appears while the guide is in the background; the pause and resume that
        // follow are what move the guide on to the step-one done page.
        installGoogleEngine();
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a) instanceof Step1CompleteFragment);
    }

    @Test
    public void theGuideComesAtMostTwice() {
        // Each guide is torn down fully before the next failed speak, so the only thing that
        // changes between calls is how many guides have been shown; the third failure starts
        // nothing.
        guideAfterAFailedSpeak().pause().stop().destroy();
        guideAfterAFailedSpeak().pause().stop().destroy();
        assertNull(guideAfterAFailedSpeak());
    }

    @Test
    public void theGuideStaysAwayOnceTheUserWaivesIt() {
        // One view_no_matter tap on the first guide is enough for every later failed speak to
        // start nothing.
        guideAfterAFailedSpeak().get().findViewById(ViewRes.view_no_matter).performClick();
        assertNull(guideAfterAFailedSpeak());
    }

    @Test
    public void theVoiceDataStepEndsOnceTheEngineHasTheAppLanguage() {
        // With the engine installed before the failure, the guide opens directly on the step-one
        // done page.
        installGoogleEngine();
        ActivityController<WelvaBexActivity> c = guideAfterAFailedSpeak();
        WelvaBexActivity a = c.get();
        assertTrue(page(a) instanceof Step1CompleteFragment);
        a.findViewById(ViewRes.tv_next).performClick();
        // Lets delayed work of up to 600 ms after the tap run before the engine callback is
        // simulated.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        engineBinds();
        assertTrue(page(a) instanceof Step2Fragment);

        a.findViewById(ViewRes.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a) instanceof Step2WaitingFragment);
        // The app's current locale is made available to the shadow engine both as a language and
        // as one voice, so the check after resume finds voice data for it.
        Locale locale = a.getResources().getConfiguration().locale;
        ShadowTextToSpeech.addLanguageAvailability(locale);
        ShadowTextToSpeech.addVoice(new Voice("v", locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        c.pause().resume();
        engineBinds();
        assertTrue(page(a) instanceof Step2CompleteFragment);
    }
}
