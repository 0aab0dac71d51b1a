/*
 * Uploads one local file as a multipart POST on a background thread and reports the outcome
 * through a callback. startUpload builds a File from the stored path and calls upload. upload
 * writes a fixed filetype field and the file contents, then reads the JSON reply's imageurl field.
 * It passes that URL to onSuccess, or passes an error text to onFailure.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class RemoteFetcher {

    private final String uploadUrl = "https://ossfile.example/file/store";
    private final String LOG_TAG = "uploadFile";
    private final int TIMEOUT_MILLIS = 10 * 1000;
    private final String CHARSET = "utf-8";
    /**
     * Return codes of upload; startUpload ignores them, so the callback is the only outcome a
     * caller sees.
     */
    private final String SUCCESS = "1";
    private final String FAILURE = "0";

    /**
     * May be null; the upload still runs and its outcome is only logged.
     */
    private RemoteFetcher.UploadCallback callback;
    private String filePath;


    public RemoteFetcher(String filePath, UploadCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    private String upload(File file, String RequestURL) {
        // A new random boundary is made for each request. The same string is declared in the
        // Content-Type header and used to open and close every part.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        OutputStream os = null;
        InputStreamReader isr = null;
        try {
            URL url = new URL(RequestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            // With a null file nothing is sent and FAILURE is returned without any callback;
            // startUpload always passes a non-null File.
            if (file != null) {
                os = conn.getOutputStream();
                dos = new DataOutputStream(os);

                // info metadata
                StringBuffer sb = new StringBuffer();
                // The body has two parts: a plain field named filetype set to png, then a file
                // part named upfile that carries the file's own name. A blank line ends each
                // part's headers.
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition:form-data;name=\"filetype\"" + LINE_END + LINE_END);
                sb.append("png" + LINE_END);

                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
                sb.append(LINE_END);
                Log.e("--param--", sb.toString());

                // write data
                dos.write(sb.toString().getBytes());
                is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;
                // Copies the file in 1 KB chunks, writing only the len bytes that each read
                // filled.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                dos.write(LINE_END.getBytes());
                // The closing delimiter is the boundary with -- on both sides.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();

                int res = conn.getResponseCode();
                Log.e(LOG_TAG, "response code:" + res);

                String result = "";
                if (res == HttpURLConnection.HTTP_OK) {
                    isr = new InputStreamReader(conn.getInputStream());

                    StringBuffer resp = new StringBuffer();

                    char[] datas = new char[1024 * 8];
                    while ((len = isr.read(datas)) != -1) {
                        resp.append(datas, 0, len);
                    }

                    try {
                        // A reply that is not JSON or has no imageurl leaves result empty, and
                        // that is reported as a failure even with a 200 status.
                        result = new JSONObject(resp.toString()).getString("imageurl");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("--result--", resp + "--");
                    if (callback != null) {
                        if (!TextUtils.isEmpty(result)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure("url为空");
                        }
                    }
                    // SUCCESS means a 200 reply arrived, not that a URL was found; the finally
                    // block still closes the streams before returning.
                    return SUCCESS;
                } else {
                    if (callback != null) {
                        // On a non-200 status the status code is passed as the error text. An
                        // IOException is reported through onFailure in the catch below.
                        callback.onFailure(res + "");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(String.valueOf(e));
            }
        } finally {
            // Cleanup runs on every path, but if one close throws, the closes after it and the
            // disconnect are skipped.
            try {
                if (os != null) {
                    os.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return FAILURE;
    }

    public void startUpload() {
        // Each call starts a new thread, so callbacks run on that worker thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                upload(file, uploadUrl);
            }
        }).start();
    }


    public interface UploadCallback {
        void onSuccess(String fileUrl);

        void onFailure(String errMsg);
    }
}
