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

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.tts.ConfigStore;
import app.tts.GoogleTtsCheck;
import app.tts.ViewRes;
import app.welvabex.ui.Step1CompleteFragment;
import app.welvabex.ui.Step1WaitingFragment;

/** When the voice coach cannot speak, a guide helps to install Google's voice engine. */
@RunWith(RobolectricTestRunner.class)
public class WelvaBexActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<WelvaBexActivity> guideAfterAFailedSpeak() {
        ConfigStore.getInstance().onSpeakFailed(app);
        Intent guide = shadowOf(app).getNextStartedActivity();
        if (guide == null) {
            return null;
        }
        ActivityController<WelvaBexActivity> c = Robolectric.buildActivity(WelvaBexActivity.class, guide).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static Fragment page(WelvaBexActivity a) {
        return a.getSupportFragmentManager().findFragmentById(ViewRes.ly_fragment);
    }

    @Test
    public void theGuideLeadsToTheStoreAndGoesOnOnceTheEngineIsInstalled() {
        ActivityController<WelvaBexActivity> c = guideAfterAFailedSpeak();
        WelvaBexActivity a = c.get();
        a.findViewById(ViewRes.tv_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.vending", shadowOf(a).getNextStartedActivity().getPackage());
        assertTrue(page(a) instanceof Step1WaitingFragment);

        PackageInfo engine = new PackageInfo();
        engine.packageName = GoogleTtsCheck.GOOGLE_TTS;
        engine.applicationInfo = new ApplicationInfo();
        engine.applicationInfo.packageName = GoogleTtsCheck.GOOGLE_TTS;
        engine.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(engine);
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a) instanceof Step1CompleteFragment);
    }

    @Test
    public void theGuideComesAtMostTwice() {
        guideAfterAFailedSpeak().pause().stop().destroy();
        guideAfterAFailedSpeak().pause().stop().destroy();
        assertNull(guideAfterAFailedSpeak());
    }

    @Test
    public void theGuideStaysAwayOnceTheUserWaivesIt() {
        guideAfterAFailedSpeak().get().findViewById(ViewRes.view_no_matter).performClick();
        assertNull(guideAfterAFailedSpeak());
    }
}
