/*
 * A bound-only service: each bind logs the process id and returns a LocalBinder whose getService
 * gives clients in the same process direct access to this instance.
 */
package steptracker.stepcounter.pedometer.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.tencent.shadow.core.runtime.ShadowService;

public class NotificationKillerService extends ShadowService {
    public class LocalBinder extends Binder {
        public NotificationKillerService getService() {
            return NotificationKillerService.this;
        }
    }

    public IBinder onBind(Intent paramIntent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind() pid:" + Process.myPid());

        // A new binder is created for each bind, and each one returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }
}
