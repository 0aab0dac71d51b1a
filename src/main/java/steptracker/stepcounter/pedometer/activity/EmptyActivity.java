/*
 * Trampoline activity that records a one-time widget click when launched with launch_from set to
 * lfrom_widget. It then forwards every extra from its intent to SplashActivity as a main launcher
 * start and closes itself.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.analytics.TrackEvent;
import app.analytics.UvTracker;

public class EmptyActivity extends ShadowActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String launchFrom = getIntent().getStringExtra("launch_from");
        // TextUtils.isEmpty also covers a missing extra, so equals is never called on null.
        if(!TextUtils.isEmpty(launchFrom) && launchFrom.equals("lfrom_widget")){
            UvTracker.trackOnce(this, TrackEvent.Uv_WidgetClick);
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(getIntent());
        // CLEAR_TOP reuses a SplashActivity already in the task and removes activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
        finish();
    }
}
