package app.download;

/**
 * Outcome of the daily exercise download, as BaseTabFragment passes it to its listener.
 */
public enum DownloadResult {
    SUCCESS,
    FAILED
}
