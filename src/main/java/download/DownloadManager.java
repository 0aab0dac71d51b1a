package download;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.workout2.LoaderTask;
import app.workout2.WorkoutDownloader;

/**
 * Runs workout downloads, at most maxRunning at once; later ones wait in order. A workout that
 * is already being downloaded gets its running downloader back.
 */
public class DownloadManager implements LoaderTask.OnFinishListener {
    private final int maxRunning;
    private final Map<Long, WorkoutDownloader> downloads = new HashMap<>();
    private final List<WorkoutDownloader> waiting = new ArrayList<>();
    private int running;

    public DownloadManager(int maxRunning) {
        this.maxRunning = maxRunning;
    }

    /**
     * @param cacheAll         download even when a copy of the workout is on the phone
     * @param autoDownloadFile an up-to-date copy on the phone makes the download unnecessary
     */
    public synchronized WorkoutDownloader download(Context context, long workoutId, int version, boolean cacheAll, boolean autoDownloadFile) {
        WorkoutDownloader downloader = downloads.get(workoutId);
        if (downloader != null) {
            return downloader;
        }
        downloader = new WorkoutDownloader(context,
                new WorkoutDownloader.Params(workoutId, version, cacheAll, autoDownloadFile), this);
        downloads.put(workoutId, downloader);
        if (running < maxRunning) {
            running++;
            downloader.start();
        } else {
            waiting.add(downloader);
        }
        return downloader;
    }

    @Override
    public synchronized void onFinish(long id) {
        WorkoutDownloader finished = downloads.remove(id);
        // A download cancelled while it waited never took a running slot.
        if (finished != null && waiting.remove(finished)) {
            return;
        }
        running--;
        if (!waiting.isEmpty()) {
            running++;
            waiting.remove(0).start();
        }
    }
}
