package task;

import app.workout2.WorkoutDownloader;

import config.AppConfig;

/**
 * The handle of one workout download: it takes the listener and can cancel the download.
 */
public class WorkoutResult {
    private WorkoutDownloader downloader;

    public WorkoutResult(WorkoutDownloader downloader) {
        this.downloader = downloader;
    }

    public void setDownloadListener(AppConfig.DownloadListener listener) {
        downloader.setListener(listener);
    }

    /**
     * Stops the download; its listener hears nothing more.
     */
    public void cancel() {
        downloader.cleanup();
    }
}
