/*
 * Cancels the notification with id 1, logging any failure, and then, only when
 * StepUtils.shouldAlive returns true, sets a type-0 alarm through ReminderUtils. It reacts the
 * same way whatever action arrives.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.ReminderUtils;
import app.util.StepUtils;

import log.Logger;

public class OnUpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("OnUpgradeReceiver", "onReceive " + intent.getAction() + ",pid: " + android.os.Process.myPid());
		
		// 清理掉常驻通知
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				Log.d("OnUpgradeReceiver", "onReceive: 关闭常驻通知");
				notificationManager.cancel(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("OnUpgradeReceiver", "关闭常驻通知error-" + e.getMessage());
		}
		
		// 启动alive alarm刷新一下
		if (StepUtils.shouldAlive(context)) {
			// 60 * 1000L is 60,000 ms, so the alarm is one minute ahead. It is set even if the
			// cancel above threw, because that failure is caught.
			ReminderUtils.setAlarm(context, 0, 60 * 1000L);
		}
	}

}
