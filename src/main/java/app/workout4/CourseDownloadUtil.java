/*
 * Starts downloads of daily content and of single workouts, and turns their outcomes into log
 * lines, crash-log entries, listener calls or local broadcasts. downloadDaily hands off to
 * downloadDailyWithRetry, which re-issues AppState.downloadDaily from its own error callback until
 * three attempts have failed. downloadWorkout attaches a listener that rebroadcasts progress,
 * success and error for one workout id. removeWorkout wraps removal so that failures come back as
 * false.
 */
package app.workout4;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.download.ConfigUpdater;
import app.util.CrashLogger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.DailyDownloadCallback;
import app.workout.DayVoCache;
import config.AppConfig;
import state.AppState;
import task.WorkoutResult;

public class CourseDownloadUtil {
    public static void downloadDaily(Context context, ConfigUpdater.UpdateListener listener){
        // A null context ends the call silently, with no log entry and no listener callback.
        if (context == null) {
            return;
        }
        CrashLogger.getInstance().appendCrash(context, "downloadDailyZip: ");
        Log.i("CloudDataManager-", "downloadDailyZip: ");
        // A fresh one-element counter per call, so each downloadDaily starts from zero failed
        // attempts.
        downloadDailyWithRetry(context, listener, new int[]{0});
    }

    public static WorkoutResult downloadWorkout(Context context, final long workoutId){
        if (context == null) {
            return null;
        }
        // The download itself is done by AppConfig; this method only adds the listener and returns
        // the same result object to the caller.
        WorkoutResult result = AppConfig.getInstance().downloadWorkout(context,workoutId);
        result.setDownloadListener(new AppConfig.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                Log.i("CloudDataManager-", "downloadWorkout onProgress: "+progress);
                // Each callback sends its own action, and every intent carries workoutId so
                // receivers can tell concurrent downloads apart; progress and key_error appear
                // only on their own actions.
                Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ING");
                intent.putExtra("progress", progress);
                intent.putExtra("workoutId", workoutId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onSuccess() {
                CrashLogger.getInstance().appendCrash(context, "downloadWorkout onSuccess:id= "+workoutId);
                Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_OK");
                intent.putExtra("workoutId", workoutId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onError(String error) {
                CrashLogger.getInstance().appendCrash(context, "downloadWorkout onError:id= "+workoutId+ " msg:"+error );
                Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR");
                intent.putExtra("workoutId", workoutId);
                intent.putExtra("key_error", error);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return result;
    }

    /**
     * True when the workout can be shown without a download: it is built in or its package is
     * stored.
     */
    public static boolean isDownloaded(Context context, long workoutId) {
        return DayVoCache.hasDay(workoutId) || AppConfig.getInstance().hasLocalWorkout(context, workoutId);
    }

    public static boolean removeWorkout(Context context, long sid){
        boolean result;
        try {
            // Any exception from the removal is printed and reported as false, the same as a plain
            // false from AppConfig.
            result = AppConfig.getInstance().removeWorkout(context,
                    sid);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 下载 daily 数据，失败时重试，累计失败 3 次后回调 onError
     *
     * @param listener
     * @param retriedCount
     */
    private static void downloadDailyWithRetry(final Context context, final ConfigUpdater.UpdateListener listener, final int[] retriedCount) {


        // The counter is an array so the anonymous callback can increment it, and the recursive
        // call shares the same count.
        AppState.downloadDaily(context, new DailyDownloadCallback() {
            @Override
            public void onSuccess(boolean isDeCryptSuccess) {
                Log.i("CloudDataManager-", "onSuccess: daily下载解密完成");

                CrashLogger.getInstance().appendCrash(context, "onSuccess: daily down complete");

                 if (listener != null) {
                      listener.onFinished(false);
                 }
            }

            @Override
            public void onError(String msg) {
                Log.i("CloudDataManager-", "onError: daily下载或解密失败");
                CrashLogger.getInstance().appendCrash(context, "onError: daily down fail");
                retriedCount[0]++;
                // The first failure makes the count 1 and retries, the second makes it 2 and
                // retries, and the third makes it 3 and stops, so at most three attempts run.
                if (retriedCount[0] < 3) {
                    Log.i("CloudDataManager-", "onError: 下载重试count " + retriedCount[0]);
                    CrashLogger.getInstance().appendCrash(context, "onError: down retry:" + retriedCount[0]);
                    downloadDailyWithRetry(context, listener, retriedCount);

                } else {
                    CrashLogger.getInstance().appendCrash(context, "onError: down fail");
                    if (listener != null) {
                        // The final failure reports an empty message; the callback's msg is not
                        // passed on.
                        listener.onError("");
                    }
                }
            }
        });
    }

}
