/*
 * Downloads one URL into the target file on the calling thread. It reports progress after each
 * chunk, then success or failure, to the callback. The setters must run before run; a null URL or
 * file ends in onFailure through the catch.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A FileDownloader over HttpURLConnection; an answer other than 200 is an error.
 */
public class DefaultFileDownloader implements FileDownloader {
    private File targetFile;
    private String url;
    private DownloadCallback callback;

    @Override
    public void setTargetFile(File file) {
        this.targetFile = file;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each to connect and to wait between reads, so a stalled server ends in
            // onFailure.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, which matches the callback's unknown
            // total.
            long total = con.getContentLength();
            long received = 0;
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                    if (callback != null) {
                        // Progress is reported after each read of up to 8192 bytes: a 20000-byte
                        // file read in full chunks reports 8192, 16384, then 20000.
                        callback.onProgress(received, total);
                    }
                }
            }
            // This runs after the try block has closed both streams, so the file is complete on
            // disk.
            if (callback != null) {
                callback.onSuccess(targetFile);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
