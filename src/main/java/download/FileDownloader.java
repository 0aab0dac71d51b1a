package download;

import java.io.File;

/**
 * Downloads one URL into a file when run (on the calling thread) and tells the callback.
 */
public interface FileDownloader extends Runnable {
    void setTargetFile(File file);

    void setUrl(String url);

    void setCallback(DownloadCallback callback);
}
