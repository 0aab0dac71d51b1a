/*
 * Keeps the locally downloaded content package in step with a remote version number. checkUpdate
 * gets a JSON config from remote config, or from a direct server request when that is empty, and
 * compares its "ver" with the stored explore config and with the caller's version. When the remote
 * version is newer, a zip is downloaded from cloud storage, with an HTTP download as the fallback,
 * and extracted into a per-version folder; the fetched text is then saved as the service config.
 * Results reach the caller through UpdateListener. cleanOldVersions later promotes the service
 * config to the explore config once that version's folder is complete, and deletes every other
 * version folder; reload runs this and then loads the course config.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import download.DefaultFileDownloader;
import download.DownloadCallback;
import download.FileDownloader;
import endpoints.AppEndpoints;
import state.AppState;

public class ConfigUpdater {

    /**
     * Static guard checked in the storage success callback so that only one extraction starts per
     * download; downloadFromStorage clears it before each request and the first success callback
     * sets it.
     */
    private static boolean downloading = false;

    /**
     * Reads the integer "ver" field. Null or empty input gives 0, and so does unparsable JSON,
     * because version keeps its initial 0. JSON that parses but has no "ver" key gives -1. For
     * example, "{}" gives -1 and {"ver":7} gives 7.
     */
    public static int getVersion(String whole) {

        if (TextUtils.isEmpty(whole)) {
            return 0;
        }

        int version = 0;
        try {
            JSONObject json = new JSONObject(whole);

            version = json.optInt("ver", -1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Stored explore config JSON, or "" when none has been saved; checkUpdate compares its "ver"
     * with the remote one, and cleanOldVersions writes the promoted config here.
     */
    public static String getExploreConfig(Context context) {

        return ExplorePrefs.getValue(context, "explore_config", "");
    }

    /**
     * Config text saved after a successful extraction, or "" when none has been saved;
     * cleanOldVersions promotes it once its version folder is complete.
     */
    public static String getServiceConfig(Context context) {

        return ExplorePrefs.getValue(context, "explore_service_config", "");
    }

    /**
     * 获取远程 pet 配置
     */
    private static void fetchRemoteConfig(final Context context, final OnSuccessListener listener) {

        // Fetches remote config, activates it, then reads the value under
        // AppEndpoints.getRemoteConfigKey(). An empty value starts a server request on a new
        // thread, and its result is posted back to the main looper. Any throwable raised while
        // starting the fetch is reported as an empty string through the same success listener, not
        // as an error.
        try {
            OnCompleteListener<Void> taskCompleteListener = new OnCompleteListener<Void>() {

                /**
                 * Called when an asynchronous operation completes.
                 *
                 * @param task The Task for the asynchronous operation that has completed
                 */
                @Override
                public void onComplete(Task<Void> task) {

                    // The fetch task's result is never checked, so activation and the read still
                    // happen after a failed fetch; the fetch info is only logged.
                    FirebaseRemoteConfigInfo info = FirebaseRemoteConfig.getInstance().getInfo();
                    if (info != null) {
                        ExploreLog.log("explore fetchTimeMillis:" + info.getFetchTimeMillis());
                        ExploreLog.log("explore LastFetchStatus:" + info.getLastFetchStatus());
                    }
                    // activation is asynchronous, so the value is read once it has finished
                    FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> activateTask) {
                            String content = FirebaseRemoteConfig.getInstance().getString(AppEndpoints.getRemoteConfigKey());
                            if (TextUtils.isEmpty(content)) {
                                ExploreLog.log("getRemoteConfig is empty");
                                // no remote config value, ask our own server on a worker thread
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Blocking network call kept off the main thread;
                                        // fetchConfig turns null into "", so the listener receives
                                        // "" rather than null when the server gives nothing.
                                        String json = ServerConfigFetcher.fetchConfig(context);
                                        // Task listeners added without an executor run on the main
                                        // thread, so posting here makes this branch deliver on the
                                        // same thread as the non-empty branch.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                listener.onSuccess(json);
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                listener.onSuccess(content);
                            }
                        }
                    });
                }
            };

            // debug builds fetch without using the cache
            Task<Void> task = AppState.isDebug() ? FirebaseRemoteConfig.getInstance().fetch(0) : FirebaseRemoteConfig.getInstance().fetch();
            // Tasks still call a listener that is added after the task has completed, so attaching
            // it after starting the fetch loses no result.
            task.addOnCompleteListener(taskCompleteListener);
        } catch (Throwable t) {
            t.printStackTrace();
            ExploreLog.log("Exception:" + t.getMessage());
            // checkUpdate cannot parse "" as JSON, so this ends as a JSONException reported
            // through notifyError.
            listener.onSuccess("");
        }
    }

    /**
     * download config and resources from cloud-storage or server
     */
    public static void checkUpdate(final Context context, final int currentVer, final String type, final UpdateListener listener) {

        //get remote config
        fetchRemoteConfig(context, new OnSuccessListener() {

            // Compares three versions: remoteVer from the fetched JSON, curVer from the stored
            // explore config (0 when none is stored), and currentVer from the caller. When no
            // branch below matches, for example remoteVer below both local versions, the listener
            // is not called.
            @Override
            public void onSuccess(Object response) {

                ExploreLog.log("update:" + (String) response);
                // A null or non-string response returns without notifying the listener.
                if (response == null || !(response instanceof String)) {
                    return;
                }

                JSONObject data;
                try {
                    data = new JSONObject((String)response);
                    // A config without "ver" is treated as a failed fetch.
                    if (!data.has("ver")) {
                        //fetch config error
                        notifyError(listener, "RemoteConfig update data error");
                        return;
                    }

                    // getInt throws JSONException for a "ver" that is not numeric, and the catch
                    // below reports it as an error.
                    final int remoteVer = data.getInt("ver");
                    String curExploreConfig = getExploreConfig(context);

                    int curVer = 0;
                    if (!TextUtils.isEmpty(curExploreConfig)) {

                        JSONObject curJson = new JSONObject(curExploreConfig);
                        curVer = curJson.optInt("ver", 0);
                    }
                    //download if there is no local config yet or the remote version is newer than both local versions
                    if (curVer == 0 || remoteVer > curVer) {
                         // A download also needs the remote version to beat the caller's version.
                         // For example, curVer 0, currentVer 3 and remoteVer 5 downloads, while
                         // curVer 0, currentVer 5 and remoteVer 5 falls through to the sync
                         // checks.
                         if (remoteVer > currentVer) {

                            // The larger of curVer and currentVer is passed as the local version,
                            // which is used only for reporting: curVer 4 and currentVer 3 passes
                            // 4. The raw response becomes the service config after extraction. The
                            // return skips the sync steps, so the download path alone notifies the
                            // listener.
                            downloadFromStorage(context, curVer > currentVer ? curVer : currentVer, remoteVer, (String)response, listener);
                            return;
                        }
                    }
                    //sync data
                    if (curVer == remoteVer) {
                        // Same version as the stored config: the stored copy is refreshed
                        // asynchronously with the fetched text. When curVer and currentVer both
                        // equal remoteVer, this block and the next both run, and the listener is
                        // notified twice.
                        saveExploreConfig(context, (String)response, false);
                        notifyResult(listener, false);
                    }
                    //sync default config
                    if (currentVer == remoteVer) {
                        // The caller's version matches: the fetched text is stored synchronously
                        // under the default-assets key, and no new version is reported.
                        ExplorePrefs.putValueSync(context, "explore_defaultassets_service_config", (String)response);
                        notifyResult(listener, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(listener, "RemoteConfig update onSuccess JSONException:" + e.getMessage());
                } catch (IOException e) {
                    // IOException can only come from downloadFromStorage, through getPetZipFile
                    // creating the zip file.
                    e.printStackTrace();
                    notifyError(listener, "RemoteConfig update onSuccess IOException:" + e.getMessage());
                }
            }
        });
    }

    //download zip file
    private static void downloadFromStorage(final Context context, final int localVer, final int remoteVer, final String config, final UpdateListener listener) throws IOException {

        // Without a connection the method returns without notifying the listener.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        UpdateReporter.logUpdateStart(localVer, remoteVer);
        ExploreLog.log("update:download:" + remoteVer + "::" + config);

        // Reset before each new download so that the success callback of this request can run the
        // extraction.
        downloading = false;

        // An empty configured bucket uses the default storage instance; otherwise the named bucket
        // is used.
        String bucket = AppState.getStorageBucket();
        FirebaseStorage storageRef;
        if (TextUtils.isEmpty(bucket)) {
            storageRef = FirebaseStorage.getInstance();
        } else {
            storageRef = FirebaseStorage.getInstance(AppState.getStorageBucket());
        }
        // Caps retrying of the storage download at 10 seconds; after that the failure listener
        // runs and the server fallback starts.
        storageRef.setMaxDownloadRetryTimeMillis(10000);

        StorageReference storage = storageRef.getReference().child(ResourceFiles.getPackageZipPath(context, remoteVer));

        // Creates <files>/explore_data/ver/<remoteVer>/pet.zip if it is missing, so the zip is
        // written into the same version folder it is later extracted into.
        final File file = ResourceFiles.getPetZipFile(context, remoteVer);
        if (file == null) {
            UpdateReporter.logUpdateError(localVer, remoteVer, "Storage update downloadFile null");
            notifyError(listener, "Storage update downloadFile null");
            return;
        }
        //async 结果通过监听的回调异步返回
        storage.getFile(file)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        ExploreLog.log("onSuccess");
                        if (downloading) {
                            return;
                        }
                        downloading = true;
                        afterDownload(context, localVer, remoteVer, file, config, listener, false);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {

                    // Any storage failure, including running out of retry time, hands the same
                    // target file to the HTTP fallback without notifying the listener.
                    @Override
                    public void onFailure(Exception e) {

                        String error = "Storage update error:" + e.getMessage();
                        ExploreLog.log(error);
                        UpdateReporter.logUpdateError(localVer, remoteVer, error);
                        //firebase proxy con meet problems, use our self url or proxy url to download from server
                        downloadFromServer(context, localVer, remoteVer, file, config, listener);
                    }
                });
    }

    /**
     * HTTP fallback that writes into the same pet.zip. The query carries the package name, the
     * wanted version and the density bucket from getDensityBucket; for example, density 2.0 sends
     * quality=2. The downloader runs as a Runnable on a new thread.
     */
    private static void downloadFromServer(final Context context, final int localVer, final int remoteVer, final File file, final String config, final UpdateListener listener) {

        UpdateReporter.logServerUpdateStart(localVer, remoteVer);
        FileDownloader downloadTask = new DefaultFileDownloader();
        downloadTask.setTargetFile(file);

        String downloadUrl = AppEndpoints.getDownloadServerUrl() + "?pkg=" + context.getPackageName() + "&disver=" + remoteVer+"&quality="+ResourceFiles.getDensityBucket(context);
        downloadTask.setUrl(downloadUrl);

        downloadTask.setCallback(new DownloadCallback() {

            @Override
            public void onSuccess(File dest) {

                ExploreLog.log("onDownloadComplete from our server");
                //unzip the downloaded file into the version folder
                afterDownload(context, localVer, remoteVer, file, config, listener, true);
            }

            @Override
            public void onFailure(Throwable t) {

                t.printStackTrace();
                ExploreLog.log("onDownloadError from our server: " + t.getMessage());
                String error = "Server update error:" + t.getMessage();
                UpdateReporter.logServerUpdateError(localVer, remoteVer, error);
                // Only this path reports a download failure to the listener, because a storage
                // failure alone falls through to here.
                notifyError(listener, error);
            }

            @Override
            public void onProgress(long byteReceived, long totalByteLength) {

            }
        });

        new Thread(downloadTask).start();
    }

    /**
     * Extracts the zip into the version root of remoteVer using a ZipExtractor thread. On finish
     * the zip is deleted, the fetched text is saved as the service config, and onFinished(true) is
     * sent. The explore config is left unchanged, so the new version becomes current only when
     * cleanOldVersions promotes it. fromServer only selects which success event is reported.
     */
    private static void afterDownload(final Context context, final int localVer, final int remoteVer, final File file, final String config, final UpdateListener listener, final boolean fromServer) {

        ExploreLog.log("update:doAfterDownload:" + file);

        try {
            ZipExtractor zipThread = new ZipExtractor(file.getAbsolutePath(), ResourceFiles.getVersionRoot(context, remoteVer), new ExtractCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {

                    // The zip is removed only after extraction succeeds; on error it stays in the
                    // version folder.
                    file.delete();
                    saveServiceConfig(context, config);
                    if (fromServer) {
                        UpdateReporter.logServerUpdateSuccess(localVer, remoteVer);
                    } else {

                        UpdateReporter.logUpdateSuccess(localVer, remoteVer);
                    }
                    notifyResult(listener, true);
                }

                @Override
                public void onError(Exception e) {

                    String error = "ZipThread zip error:" + e.getMessage();
                    ExploreLog.log(error);
                    UpdateReporter.logUpdateError(localVer, remoteVer, error);
                    notifyError(listener, error);
                }
            });

            zipThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            String error = "ZipThread error:" + e.getMessage();
            ExploreLog.log(error);
            UpdateReporter.logUpdateError(localVer, remoteVer, error);
            notifyError(listener, error);
        }
    }

    /**
     * A null listener silently drops the error.
     */
    public static void notifyError(UpdateListener listener, String error) {

        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * hasNewVer is true only after a finished extraction and false after a same-version sync; a
     * null listener drops the result.
     */
    public static void notifyResult(UpdateListener listener, boolean hasNewVer) {

        if (listener != null) {
            listener.onFinished(hasNewVer);
        }
    }

    /**
     * retry chooses the synchronous write; cleanOldVersions passes true so that the promoted
     * config is stored before it returns, and checkUpdate's sync uses the asynchronous write.
     */
    public static void saveExploreConfig(Context context, String content, boolean retry) {

        if (retry) {
            ExplorePrefs.putValueSync(context, "explore_config", content);
        } else {

            ExplorePrefs.putValueAsync(context, "explore_config", content);
        }
    }

    public static void saveServiceConfig(Context context, String content) {

        ExplorePrefs.putValueAsync(context, "explore_service_config", content);
    }

    /**
     * Promotes the service config to the explore config once its version has been fully extracted.
     * For example, with service version 6 and explore version 5, it looks in the ver folder for a
     * subfolder named "6" that holds config (config.json when encryption is off), strings and
     * images. If that subfolder is found, every other entry in the ver folder is deleted and the
     * service config is written synchronously as the explore config. A missing or incomplete
     * folder changes nothing.
     */
    public static void cleanOldVersions(Context context) {

        if (context == null) {
            return;
        }

        String serviceConfig = getServiceConfig(context);
        ExploreLog.log(serviceConfig);
        int serviceVer = getVersion(serviceConfig);

        String exploreConfig = getExploreConfig(context);
        ExploreLog.log(exploreConfig);
        int exploreVer = getVersion(exploreConfig);

        // getVersion gives 0 or -1 for missing or versionless configs, so a missing explore config
        // still allows promotion, while a missing service config (0) never does.
        if (serviceVer > 0 && exploreVer < serviceVer) {

            boolean hasFile = false;
            File dataDir = ResourceFiles.getOrCreateVerDir(context);
            if (dataDir == null) {
                return;
            }
            File[] files = dataDir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {

                if (file != null && TextUtils.equals("" + serviceVer, file.getName())) {
                    if (file.listFiles() != null && file.listFiles().length > 0) {

                        // The required names go into a map and are removed as they are found, so
                        // an empty map means all three exist. Names are matched exactly, whether
                        // each entry is a file or a directory.
                        Map<String, String> map = new HashMap<>();
                        map.put(AppState.isEncryptionEnabled() ? "config" : "config.json", "");
                        map.put("strings", "");
                        map.put("images", "");

                        for (File verFile : file.listFiles()) {
                            if (map.containsKey(verFile.getName())) {
                                map.remove(verFile.getName());
                            }
                        }

                        if (map.size() == 0) {
                            hasFile = true;
                            break;
                        }
                    }
                }
            }

            if (!hasFile) {
                return;
            }

            try {
                for (File file : files) {
                    // Deletes every other entry, whether it holds an older version, a newer one or
                    // is a plain file.
                    if (file != null && !TextUtils.equals("" + serviceVer, file.getName())) {
                        ResourceFiles.deletePath(file.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                // A deletion failure is only printed; the promotion below still happens.
                e.printStackTrace();
            }
            saveExploreConfig(context, serviceConfig, true);
        }
    }

    /**
     * Makes a completely downloaded version the current one and loads the course config from it.
     */
    public static void reload(Context context) {
        // Cleanup and promotion run first, so the course config is loaded after any change to the
        // explore config.
        cleanOldVersions(context);
        AppState.setCourseConfig(ExploreConfigLoader.loadConfig(context));
    }

    /**
     * onError carries a message for fetch, download or extraction failures; onFinished(true)
     * follows a completed extraction and onFinished(false) follows a same-version sync.
     */
    public interface UpdateListener {
        void onError(String msg);

        void onFinished(boolean hasNewVer);
    }
}
