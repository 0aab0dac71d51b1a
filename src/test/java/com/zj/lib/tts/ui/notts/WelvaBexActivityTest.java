package com.zj.lib.tts.ui.notts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.welvabex.ui.Step1WaitingFragment;

/** Voice engine setup: "Download" opens Google's TTS in the store and the guide waits for it. */
@RunWith(RobolectricTestRunner.class)
public class WelvaBexActivityTest {

    @Test
    public void downloadOpensTheEngineInTheStore() {
        WelvaBexActivity activity = Robolectric.buildActivity(WelvaBexActivity.class).setup().get();
        activity.findViewById(R.id.tv_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.tts", store.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ly_fragment) instanceof Step1WaitingFragment);
    }
}
