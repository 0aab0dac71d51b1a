/*
 * Singleton that passes workout download requests to a lazily created DownloadManager and wraps
 * each returned WorkoutDownloader in a WorkoutResult.
 */
package app.workout2;

import android.content.Context;

import download.DownloadManager;
import task.WorkoutResult;

public class WorkoutManager {

    private DownloadManager downloadManager;
    private static WorkoutManager instance;

    private WorkoutManager() {
    }

    public static WorkoutManager getInstance() {
        if (instance == null) {
            instance = new WorkoutManager();
        }
        return instance;
    }

    /**
     * @param version 最新版本
     */
    public synchronized WorkoutResult requestWorkout(Context context, final long workoutId, int version, boolean cacheAll, boolean autoDownloadFile) {
        // requestWorkout is synchronized, so concurrent first calls create only one
        // DownloadManager; the version is forwarded as given.
        if (downloadManager == null) {
            downloadManager = new DownloadManager(5);
        }
        WorkoutDownloader downloader = downloadManager.download(context.getApplicationContext(),
                workoutId, version, cacheAll, autoDownloadFile);
        return new WorkoutResult(downloader);
    }

}
