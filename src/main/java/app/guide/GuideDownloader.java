package app.guide;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import app.download.ExtractCallback;
import assets.AssetReader;
import download.DefaultFileDownloader;
import download.FileDownloader;
import app.download.ResourceFiles;
import app.download.ZipExtractor;
import pager.GuideItem;

/**
 * Fetches the step-by-step guide of this phone's settings pages (a zip named after the phone
 * model) into the cache folder and reads its steps. In the folder of a model, "TYPE.json" holds
 * {"steps":[{"image":"file","text":"..."}]} for each guide type.
 */
public class GuideDownloader {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_DOWNLOADING = 2;

    /** Where the guides are fetched from: the app's own server on this machine. */
    public static String guideDataUrl = "http://127.0.0.1:8080/pg/guide";

    private static final GuideDownloader instance = new GuideDownloader();
    private boolean downloading;

    public interface DownloadCallback {
        void onFinished(boolean success);
    }

    public static GuideDownloader getInstance() {
        return instance;
    }

    /**
     * Returns STATUS_NONE without a model, STATUS_READY when its guide is cached, otherwise starts
     * the download (STATUS_DOWNLOADING) and tells the callback on the main thread how it ended.
     */
    public int startDownloadGuide(Context context, String cachePath, String targetName, final DownloadCallback callback) {
        if (TextUtils.isEmpty(cachePath) || TextUtils.isEmpty(targetName)) {
            return STATUS_NONE;
        }
        final File guideDir = new File(cachePath, targetName);
        synchronized (this) {
            if (downloading) {
                return STATUS_DOWNLOADING;
            }
            if (guideDir.isDirectory()) {
                return STATUS_READY;
            }
            downloading = true;
        }
        final File zip = new File(cachePath, targetName + ".zip");
        zip.getParentFile().mkdirs();
        FileDownloader downloader = new DefaultFileDownloader();
        downloader.setTargetFile(zip);
        downloader.setUrl(guideDataUrl + "?pkg=" + context.getPackageName() + "&model=" + Uri.encode(targetName));
        downloader.setCallback(new download.DownloadCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventReporter.getInstance().reportError(e);
                finish(zip, callback, false);
            }

            @Override
            public void onSuccess(File file) {
                new ZipExtractor(zip.getAbsolutePath(), guideDir.getAbsolutePath(), new ExtractCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int percent) {
                    }

                    @Override
                    public void onError(Exception exception) {
                        EventReporter.getInstance().reportError(exception);
                        ResourceFiles.deletePath(guideDir.getAbsolutePath());
                        finish(zip, callback, false);
                    }

                    @Override
                    public void onFinish() {
                        finish(zip, callback, true);
                    }
                }).run();
            }

            @Override
            public void onProgress(long byteReceived, long totalByteLength) {
            }
        });
        new Thread(downloader).start();
        return STATUS_DOWNLOADING;
    }

    private void finish(File zip, final DownloadCallback callback, final boolean success) {
        zip.delete();
        synchronized (this) {
            downloading = false;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(success);
                }
            });
        }
    }

    /** The guide of the given type for the model, or null when none is cached. */
    public JSONObject readGuideInfo(File cachePath, String targetName, int guideType) {
        if (cachePath == null || TextUtils.isEmpty(targetName)) {
            return null;
        }
        File file = new File(new File(cachePath, targetName), guideType + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(AssetReader.readFile(file.getAbsolutePath()));
        } catch (Exception e) {
            EventReporter.getInstance().reportError(e);
            return null;
        }
    }

    /** Adds the steps of the guide to items; their pictures lie in the model's folder. */
    public void parseGuideSteps(JSONObject guide, List<GuideItem> items, File cachePath, String targetName, int guideType) {
        if (guide == null) {
            return;
        }
        JSONArray steps = guide.optJSONArray("steps");
        if (steps == null) {
            return;
        }
        File guideDir = new File(cachePath, targetName);
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            if (step == null) {
                continue;
            }
            String image = step.optString("image");
            items.add(new GuideItem(TextUtils.isEmpty(image) ? null : new File(guideDir, image).getAbsolutePath(), step.optString("text")));
        }
    }
}
