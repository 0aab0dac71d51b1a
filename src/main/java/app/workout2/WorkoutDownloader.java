/*
 * Downloads the data zip for one workout id and version, extracts and checks it, records the
 * version in WorkoutVersionCache, and reports progress, success or error to a DownloadListener.
 * start() launches a per-workout HandlerThread whose handler runs every step as a message: 0
 * decides whether a download is needed, 1 turns a fetched remote config into a version, 2 extracts
 * a downloaded zip, and 3 fetches the zip from the download server when Firebase Storage fails or
 * times out. Listener calls are posted to WorkoutVersionCache's handler, and success or error ends
 * in cleanup, which sets the shared cancelled flag, cancels the Firebase task, quits the thread
 * and tells the OnFinishListener.
 */
package app.workout2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import app.workout3.FirebaseTimeoutTask;
import app.workout3.ProgressTracker;
import app.workout3.WorkoutAnalytics;
import app.workout3.WorkoutFileUtils;
import app.workout3.WorkoutLogger;
import app.workout3.NetworkUtils;
import app.workout3.ZipExtractor;

import app.workout.WorkoutVersionCache;

import analytics2.ExceptionReporter;

import functions.Supplier;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;

import config.AppConfig;

import settings.UrlConfig;

import kotlin.Unit;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class WorkoutDownloader extends LoaderTask {

    /**
     * Context read by the handler cases, the version cache and the package lookup.
     */
    private Context context2;
    /**
     * Created in startDownload only when a download is needed, so it stays null when a local copy
     * is used; every use checks for null.
     */
    private ProgressTracker progressCallback;
    /**
     * When set, message cases 1 and 2 block on it before acting; cleanup counts it down so a
     * waiting case wakes and then sees cancelled.
     */
    private CountDownLatch latch;
    /**
     * Receives progress, success and error on WorkoutVersionCache's handler; cleanup clears it, so
     * nothing reaches it after the first success or error has been handled.
     */
    private AppConfig.DownloadListener listener;
    /**
     * Told the workout id from cleanup, after the listener has been notified.
     */
    private OnFinishListener callback;
    /**
     * Named after the workout id and created here but not started; start() starts it, and cleanup
     * quits it and sets it to null.
     */
    private HandlerThread workerThread;
    /**
     * Built on the worker thread's looper, so all message cases, including waits on the latch, run
     * on that thread and not on the caller's.
     */
    private Handler uiHandler;
    /**
     * Kept so cleanup can cancel a Firebase download that has not completed.
     */
    private FileDownloadTask downloadTask;

    /**
     * Set by cleanup and reset by start; notifySuccess, notifyError and message cases 1 and 2
     * return early once it is true.
     */
    private boolean cancelled = false;

    /**
     * Construction does no work beyond creating the thread; nothing runs until start().
     */
    public WorkoutDownloader(Context context, Params params, OnFinishListener callback) {
        super(context, params);
        this.context2 = context;
        this.callback = callback;
        workerThread = new HandlerThread("download_thread:" + params.getId());
    }

    // package lookups go through the plugin runtime instead of the given manager
    public static PackageInfo getPackageInfo_shadow(PackageManager manager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getPackageInfo(WorkoutDownloader.class.getClassLoader(), packageName, flags);
    }

    /**
     * Extracts the zip into its own parent directory. All checking and version saving happens in
     * the extractor's onStart callback, while onComplete does nothing.
     */
    private void unzipAndVerify(final Context context, final long workoutId, final int version, final File zipFile) {
        new ZipExtractor(zipFile.getAbsolutePath(),
                zipFile.getParentFile().getAbsolutePath(),
                new ZipExtractor.ExtractCallback() {
                    @Override
                    public void onStart() {

                        if (progressCallback != null) {
                            // Marks the tracker complete before any check, so the progress ends
                            // even when one of the error paths below is taken.
                            progressCallback.complete();
                        }
                        // A null context reports an error and leaves the zip and version cache
                        // untouched.
                        if (context == null) {
                            notifyError("context is null");
                            return;
                        }
                        // The zip is removed before the data check, whether or not that check
                        // passes.
                        if (zipFile != null) {
                            zipFile.delete();
                        }
                        // The extracted data must pass WorkoutFileUtils.isDataComplete for this id
                        // and version; otherwise a zip error is logged and reported, and no
                        // version is saved.
                        if (!WorkoutFileUtils.isDataComplete(context, workoutId, version)) {
                            WorkoutAnalytics.logZipError(workoutId, version, "download success,but file is error");
                            notifyError("download success,but file is error");
                            return;
                        }

                        // A one-entry map of this workout's version, e.g. workout 42 at version 3
                        // gives {42=3}; it and the single-value call below both record the pair.
                        Map<Long, Integer> versions = new ConcurrentHashMap<>();
                        versions.put(workoutId, version);

                        WorkoutVersionCache.saveVersions(context, versions);
                        WorkoutVersionCache.saveVersion(context, workoutId, version);
                        WorkoutAnalytics.logZipSuccess(workoutId, version);

                        notifySuccess();
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (progressCallback != null) {
                            // The extractor reports 0 to 100, and the tracker takes a fraction, so
                            // 50 becomes 0.5.
                            progressCallback.onUnzipProgress(progress / 100f);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Uses the same message prefix as the catch in message case 2, so both
                        // extraction failures are logged alike.
                        String error = "ZipThread error:" + e.getMessage();
                        WorkoutAnalytics.logZipError(workoutId, version, error);
                        notifyError(error);
                    }

                    @Override
                    public void onComplete() {

                    }
                }).extract();
    }


    /**
     * Fetches the zip from Firebase Storage into the local zip file. Success posts message 2 to
     * extract it, while most failures and the timeout post message 3 to retry from the download
     * server; both messages carry the file and the version.
     */
    private void downloadFromFirebase(final Context context, final long workoutId, final int version) {
        try {
            if (progressCallback != null) {
                progressCallback.startTrickle();
            }
            String host = AppConfig.getInstance().getStorageUrl();
            FirebaseStorage firebaseStorage;
            // An empty storage URL from AppConfig selects the default Firebase Storage instance;
            // any other value picks the instance for that URL.
            if (TextUtils.isEmpty(host)) {
                firebaseStorage = FirebaseStorage.getInstance();
            } else {
                firebaseStorage = FirebaseStorage.getInstance(host);
            }
            StorageReference ref = firebaseStorage.getReference().child(WorkoutFileUtils.getPublicZipPath(workoutId, version));
            final File zipFile = WorkoutFileUtils.getZipFile(context, workoutId, version);
            // Without a target file the error is reported and no download or timeout is started.
            if (zipFile == null) {
                notifyError("Workout download downloadFile null");
                return;
            }

            // When FirebaseTimeoutTask invokes this supplier after the configured timeout, message
            // 3 switches to the server download for the same file and version.
            FirebaseTimeoutTask.cancelTaskAfterTimeout(AppConfig.getInstance().getDownloadTimeout(), ref.getName(), new Supplier<Unit>() {
                @Override
                public Unit invoke() {
                    if (uiHandler != null) {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = zipFile;
                        message.arg1 = version;
                        uiHandler.sendMessage(message);
                    }
                    return null;
                }
            });


            // The task from getFile is kept in downloadTask so cleanup can cancel it.
            WorkoutLogger.logError("Workout download update start...");
            (downloadTask = ref.getFile(zipFile))
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot task2) {

                            WorkoutLogger.logError("Workout download update success");
                            if(uiHandler != null){
                                Message message = new Message();
                                // Message 2 moves extraction onto the worker thread with the file
                                // in obj and the version in arg1.
                                message.what = 2;
                                message.obj = zipFile;
                                message.arg1 = version;
                                uiHandler.sendMessage(message);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if(e instanceof StorageException){
                                // A StorageException with this code ends the failure handling
                                // here, with no report and no fallback message.
                                if(((StorageException) e).getErrorCode() == -13040){
                                    return;
                                }
                            }
                            ExceptionReporter.reportException(context,e);
                            WorkoutLogger.logError("Workout download update error");
                            if(uiHandler != null){
                                Message message = new Message();
                                // Every other failure falls back to the server download through
                                // message 3.
                                message.what = 3;
                                message.obj = zipFile;
                                message.arg1 = version;
                                uiHandler.sendMessage(message);
                            }
                        }
                    }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {

                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            if (taskSnapshot == null) {
                                return;
                            }
                            // Fraction of bytes received, e.g. 512 of 2048 gives 0.25; a total of
                            // 0 yields NaN or Infinity, which is passed on as is.
                            float progress = taskSnapshot.getBytesTransferred() / (float) taskSnapshot.getTotalByteCount();
                            if (progressCallback != null) {
                                progressCallback.onDownloadProgress(progress);
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions while setting up are printed and reported only; the listener gets no
            // error from here.
            e.printStackTrace();
            ExceptionReporter.reportException(context, e);
        }
    }


    /**
     * Supplies the app's version name for the server download URL, or an empty string when the
     * package lookup fails.
     */
    private String getAppVersionName() {

        try {
            return getPackageInfo_shadow(context2.getPackageManager(),
                    context2.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initHandler() {

        // After cleanup the thread is null, so no handler is built.
        if (workerThread == null) {
            return;
        }

        // workerThread.getLooper() is only called after start() has started the thread, and
        // HandlerThread makes it wait until the looper exists.
        uiHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        startDownload();
                        break;
                    case 1:
                        //res-config success
                        if (progressCallback != null) {
                            // The tracker is stopped once the config has arrived;
                            // downloadFromFirebase starts its trickle again if a download follows.
                            progressCallback.stop();
                        }
                        WorkoutLogger.logError("onSuccess:" + msg.obj);
                        // check remote version
                        try {
                            // Waits, when a latch is set, until cleanup or other code counts it
                            // down.
                            if (latch != null) {
                                latch.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // cleanup may have run during the wait, in which case the result is
                        // dropped.
                        if (cancelled) {
                            return;
                        }
                        // msg.obj is the remote config result; checkVersion turns it into this
                        // workout's version, and a negative result means the config has no entry
                        // for the id.
                        int version = WorkoutVersionCache.checkVersion(context2, getParams().getId(), (String) msg.obj);
                        if (version >= 0) {
                            // With requireCache set and a local copy present, the cached version
                            // decides: remote 3 against cached 3 reports success without
                            // downloading, while remote 4 against cached 3 downloads version 4.
                            if (getParams().isRequireCache() && AppConfig.getInstance().hasLocalWorkout(context2, getParams().getId())) {
                                Map<Long, Integer> versions = WorkoutVersionCache.getVersions(context2);
                                int lastVersion = versions.get(getParams().getId());
                                if (version <= lastVersion) {
                                    //success
                                    notifySuccess();
                                    return;
                                }
                            }
                            downloadFromFirebase(context2, getParams().getId(), version);
                        } else {
                            //fail
                            String error = "remoteconfig don't have workoutId:" + getParams().getId();
                            notifyError(error);
                        }
                        break;
                    // Message 2 carries the downloaded zip in obj and its version in arg1, from
                    // either Firebase or the server download.
                    case 2:
                        try {
                            if (latch != null) {
                                latch.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cancelled) {
                            return;
                        }
                        try {
                            File zipFile = (File) msg.obj;
                            unzipAndVerify(context2, getParams().getId(), msg.arg1, zipFile);
                        } catch (Exception e) {
                            String error = "ZipThread error:" + e.getMessage();
                            WorkoutAnalytics.logZipError(getParams().getId(), msg.arg1, error);
                            notifyError(error);
                            e.printStackTrace();
                        }
                        break;

                    // Fallback download straight from the download server into the same zip file.
                    case 3:
                        // direct download
                        download.FileDownloader downloader = new download.DefaultFileDownloader();
                        downloader.setTargetFile((File) msg.obj);

                        // Copied to a final local so the callback below still has the version.
                        final int fileVersion = msg.arg1;

                        // The query names the package, the app version name and the workout as
                        // id_version, e.g. workout 42 at version 3 ends with "&id=42_3".
                        String url = UrlConfig.getDownloadServerUrl() + "?pkg=" + context2.getPackageName() + "&version=" + getAppVersionName()
                                + "&id=" + getParams().getId() + "_" + fileVersion;
                        downloader.setUrl(url);

                        downloader.setCallback(new download.DownloadCallback() {
                            @Override
                            public void onFailure(Throwable e) {
                                // Concatenating with "" turns a null message into the text "null"
                                // instead of passing null to notifyError.
                                String msg = "" + e.getMessage();
                                ExceptionReporter.reportException(context2,e);
                                WorkoutLogger.logError("download workout from server error");
                                notifyError(msg);
                            }

                            @Override
                            public void onSuccess(File zipFile) {

                                WorkoutLogger.logError("download workout from server success");
                                // Success reuses message 2, so a server download is extracted and
                                // checked the same way as a Firebase one.
                                if(uiHandler != null){
                                    Message message = new Message();
                                    message.what = 2;
                                    message.obj = zipFile;
                                    message.arg1 = fileVersion;
                                    uiHandler.sendMessage(message);
                                }

                            }

                            @Override
                            public void onProgress(long byteReceived, long totalByteLength) {
                                // Same fraction as the Firebase progress, e.g. 300 of 1200 bytes
                                // gives 0.25.
                                float progress = (float)byteReceived / totalByteLength;

                                WorkoutLogger.logError("onDownloadProgress from server: " + progress);

                                if (progressCallback != null) {
                                    progressCallback.onDownloadProgress(progress);
                                }
                            }
                        });

                        WorkoutLogger.logError("download workout from server start");
                        // run() is called on the worker thread that handled message 3.
                        downloader.run();

                        break;
                }
            }
        };
    }

    /**
     * Runs as message 0 on the worker thread. Without forceDownload and with a local copy present
     * it reports success at once; otherwise it needs a network connection, creates the progress
     * tracker and either downloads the given version or asks the remote config for one.
     */
    private void startDownload() {

        if (getParams().isForceDownload() || !AppConfig.getInstance().hasLocalWorkout(context2, getParams().getId())) {
            if (!NetworkUtils.isNetworkConnected(context2)) {
                notifyError("Network is error");
                return;
            }
            // The tracker runs on WorkoutVersionCache's handler, and each percentage it reports
            // goes to the listener through notifyProgress.
            progressCallback = new ProgressTracker(WorkoutVersionCache.getHandler(), new ProgressTracker.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    notifyProgress(progress);
                }
            });
            progressCallback.start();
            // Any version of 0 or more is downloaded as given; a negative one, e.g. -1, is
            // resolved through the remote config.
            if(getParams().getVersion() >= 0){
                downloadFromFirebase(context2, getParams().getId(), getParams().getVersion());
            }else{
                // The config result is sent back as message 1 so the version check runs on the
                // worker thread.
                WorkoutVersionCache.fetchRemoteConfig(context2, true, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        if (uiHandler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = o;
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }

        } else {
            notifySuccess();
        }

    }

    public void setListener(AppConfig.DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The message is posted to WorkoutVersionCache's handler. The listener is told first and
     * cleanup then ends the task, setting cancelled so later success or error calls return early.
     */
    private void notifyError(final String errorMessage) {
        if (cancelled) {
            //if cancelled,then don't bother... and do nothing
            return;
        }
        WorkoutVersionCache.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errorMessage);
                }
                cleanup();
            }
        });
    }

    /**
     * Unlike success and error this does not check cancelled, but cleanup clears the listener, so
     * late updates reach nobody.
     */
    private void notifyProgress(final int progress) {
        WorkoutVersionCache.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Posted like notifyError: the listener gets onSuccess first, then cleanup ends the task.
     */
    private void notifySuccess() {
        if (cancelled) {
            //if cancelled,then don't bother... and do nothing
            return;
        }
        WorkoutVersionCache.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
                cleanup();
            }
        });
    }

    /**
     * Ends the task; it is public, so it also serves as cancellation. cancelled is set before the
     * latch is counted down, so a handler case woken by the countdown sees it and stops.
     * Exceptions from cancelling, quitting or the finish callback are printed, and the listener is
     * cleared in every case.
     */
    public void cleanup() {
        cancelled = true;
        synchronized (WorkoutDownloader.class) {
            if (latch != null) {
                latch.countDown();
            }
        }

        try {
            if (downloadTask != null && !downloadTask.isComplete()) {
                // Stops a Firebase download that is still running.
                downloadTask.cancel();
            }

            if (workerThread != null) {
                workerThread.quit();
                // Set to null so initHandler and a later start() do not reuse the quit thread.
                workerThread = null;
            }

            if (callback != null) {
                callback.onFinish(getParams().getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        clearListener();
    }

    @Override
    public void start() {
        cancelled = false;
        if (workerThread != null) {
            workerThread.start();
            initHandler();
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns 0 before a tracker exists, when a local copy made the download unnecessary, or when
     * the tracker throws.
     */
    public int getProgress() {
        try {
            if (progressCallback != null) {
                return progressCallback.getProgress();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Params getParams() {
        // Narrows the stored params to this class's Params, which is the only type the constructor
        // accepts.
        return (Params) super.getParams();
    }

    /**
     * Inputs for one download: the workout id, a version (negative means resolve it from the
     * remote config), forceDownload to ignore a local copy, and requireCache to skip the download
     * when the cached version is already current.
     */
    public static class Params extends LoadParams {

        private long workoutId;
        private int version;
        private boolean forceDownload;
        private boolean requireCache;

        public Params(long workoutId, int version, boolean forceDownload, boolean requireCache) {
            this.workoutId = workoutId;
            this.version = version;
            this.forceDownload = forceDownload;
            this.requireCache = requireCache;
        }

        @Override
        public long getId() {
            return workoutId;
        }

        public int getVersion() {
            return version;
        }

        public boolean isRequireCache() {
            return requireCache;
        }

        public boolean isForceDownload() {
            return forceDownload;
        }
    }

    /**
     * Called at the end of cleanup; later notifications find no listener.
     */
    public void clearListener() {
        listener = null;
    }

}
