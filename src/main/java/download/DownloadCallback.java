package download;

import java.io.File;

/**
 * What a FileDownloader reports: bytes received so far (total -1 when unknown), then the file or
 * the error.
 */
public interface DownloadCallback {
    void onFailure(Throwable e);

    void onSuccess(File file);

    void onProgress(long byteReceived, long totalByteLength);
}
