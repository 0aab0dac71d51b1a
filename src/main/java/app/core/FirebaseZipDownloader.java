/*
 * Keeps a zip file from Firebase Storage in the app's files directory and reports progress to a
 * Handler. A download is written to a hashed temporary name in the cache directory, and on success
 * it is renamed over the local file. Validity means the file opens as a zip and, when minVersion
 * is positive, holds a version.txt whose integer is at least minVersion. Status goes to the
 * Handler as message 32769 with arg1: 0 to 100 for progress, -1 for failure and 101 for a ready
 * file.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.ErrorLogger;
import app.util2.Logger;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import init.FirebaseInitializer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnProgressListener;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FirebaseZipDownloader {

    private final String remoteName;
    private final String localFileName;
    private final String tempFileName;
    private final int minVersion;

    /**
     * Weak, so a queued download does not keep the Handler alive; messages are dropped once it is
     * collected.
     */
    private WeakReference<Handler> handlerRef;
    /**
     * The listeners are created on the first startTask call and reused afterwards, so they keep
     * the files captured in that first call.
     */
    OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = null;
    OnFailureListener failureListener = null;
    OnProgressListener<FileDownloadTask.TaskSnapshot> progressListener = null;

    public FirebaseZipDownloader(String remoteName, String localFileName, int minVersion) {
        this.remoteName    = remoteName;
        this.localFileName = localFileName;
        this.minVersion    = minVersion;
        // The hash can be negative, which yields names such as "tmp-123".
        this.tempFileName  = "tmp" + (remoteName+"_"+localFileName).hashCode();
    }

    public static File getLocalFile(Context ctx, String localFileName) {
        File localFolder = ctx.getFilesDir();
        return new File(localFolder, localFileName);
    }

    /**
     * Returns null when Firebase cannot be set up even after a retry; callers must check it.
     */
    private static StorageReference initStorage(Context ctx) {
        StorageReference storage;
        try {
            storage = FirebaseStorage.getInstance().getReference();
        } catch (IllegalStateException e) {
            try {
                FirebaseInitializer.initialize(ctx);
                storage = FirebaseStorage.getInstance().getReference(); // Retry
            } catch (Throwable th) {
                ErrorLogger.reportException(ctx, "FBStartDownload", th, false);
                storage = null;
            }
        }
        return storage;
    }

    /**
     * Never starts a new download; it only reattaches to an already active task. Without a valid
     * file or active task, it reports -1 and returns false.
     */
    public boolean startDownload(Context context, Handler handler, Bundle params) {
        this.handlerRef = new WeakReference<>(handler);

        StorageReference storage = initStorage(context);
        StorageReference ref = storage != null ? storage.child(remoteName) : null;
        File localFolder = context.getFilesDir();
        File cacheFolder = context.getCacheDir();
        File localFile = new File(localFolder, localFileName);

        boolean valid = isValidZip(localFile);
        int messageId = -1;
        if(!valid) {
            File tempFile = new File(cacheFolder, tempFileName);
            List<FileDownloadTask> tasks;
            if (ref != null && (tasks = ref.getActiveDownloadTasks()).size() > 0) {
                messageId = 0;
                FileDownloadTask task = tasks.get(0);
                this.startTask(task, localFile, tempFile);
            }
        } else {
            messageId = 101;
        }
        this.notifyResult(messageId);
        return valid;
    }

    public boolean isDownloaded(Context ctx) {
        File localFile = getLocalFile(ctx, localFileName);
        return isValidZip(localFile);
    }

    /**
     * With minVersion at most 0, success requires only that the zip opens. A missing version.txt
     * makes getEntry return null, the call on it throws, and the outer catch leaves the result
     * false.
     */
    public boolean isValidZip(File localFile){
        boolean valid = false;
        if (localFile.isFile()) {
            ZipFile zipFile = null;
            String version = "0";
            InputStream iin = null;

            try {
                zipFile = new ZipFile(localFile);
                if(minVersion > 0) {
                    final ZipEntry entry = zipFile.getEntry("version.txt");
                    final int size = (int) entry.getSize();
                    // An unknown size of -1 skips the read, so version stays "0" and fails any
                    // positive minVersion. At most 1024 bytes are read in a single read call.
                    if(size > 0) {
                        byte[] buffer = new byte[((size > 1024) ? 1024 : size) + 1];
                        iin = zipFile.getInputStream(entry);
                        int count = iin.read(buffer);

                        if (count > 0)
                            version = new String(buffer, 0, count);
                        else
                            return valid;
                    }

                    try {
                        // The text must be a bare integer: "3" passes minVersion 2, while trailing
                        // whitespace or a newline makes parseInt throw, which counts as invalid.
                        if (Integer.parseInt(version) < minVersion) {
                            return valid;
                        }
                    } catch (Throwable th) {
                        return valid;
                    }
                }

                // Passed
                valid = true;

            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                try {
                    if (null != iin) iin.close();
                } catch (Throwable ignored) {
                }
                try {
                    if (null != zipFile) zipFile.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return valid;
    }

    public void notifyResult(int messageId) {
        Handler handler;
        if(this.handlerRef != null && (handler = this.handlerRef.get()) != null) {
            Message.obtain(handler, 32769,
                    messageId, 0).sendToTarget();
        }
    }

    public void restoreState(Bundle params) {} // Do nothing

    /**
     * Nothing to keep: after recreation startDownload finds the active task again through the
     * storage reference.
     */
    public void saveState(Bundle outState) {}

    /**
     * Reuses an active task for the same path if there is one; otherwise requests a fresh download
     * into the temp file.
     */
    public void downloadAndInstall(Context ctx) {
        File localFolder = ctx.getFilesDir();
        File cacheFolder = ctx.getCacheDir();
        File localFile = new File(localFolder, localFileName);
        File tempFile = new File(cacheFolder, tempFileName);

        StorageReference storage = initStorage(ctx);
        if(null == storage) return;

        StorageReference ref = storage.child(remoteName);

        FileDownloadTask task;
        List<FileDownloadTask> tasks;
        task = ((tasks = ref.getActiveDownloadTasks()).size() > 0) ? tasks.get(0) : null;

        if (null == task) {
            // If a stale temp file cannot be removed, -1 is reported and no listeners are
            // attached.
            if (tempFile.exists() && !tempFile.delete()) {
                notifyResult(-1);
                return;
            }
            task = ref.getFile(tempFile);
        }
        this.startTask(task, localFile, tempFile);
        notifyResult(0);
    }

    public void startTask(FileDownloadTask task, File localFile, File tempFile) {
        if(null == successListener) {
            successListener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                    boolean ok = false;
                    // The old local file is deleted only when both files exist. If the rename
                    // fails, for example because the temp file is gone, the result falls back to
                    // whether the local file is already a valid zip.
                    if((!tempFile.exists() || !localFile.exists()) || localFile.delete()) {
                        ok = tempFile.renameTo(localFile);
                    }
                    if(!ok) {
                        ok = isValidZip(localFile);
                    }
                    notifyResult(ok ? 101 : -1);
                }
            };
        }

        if(null == failureListener) {
            failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    notifyResult(-1);
                }
            };
        }

        if(null == progressListener) {
            progressListener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
                    final long mBytesTransferred = snapshot.getBytesTransferred();
                    final long mTotalBytes = snapshot.getTotalByteCount();

                    // A zero total or a count above the total sends no message, which avoids
                    // division by zero.
                    if (mTotalBytes != 0 && mBytesTransferred <= mTotalBytes) {
                        int percent = (int) ((100L * mBytesTransferred) / mTotalBytes);
                        notifyResult(percent); // 0 ~ 100
                    }
                    Logger.logDebug("onProgress", "" + mBytesTransferred);
                }
            };
        }

        // Both chains receive the same three listener objects.
        task.removeOnSuccessListener(successListener).removeOnFailureListener(failureListener).removeOnProgressListener(progressListener);

        task.addOnSuccessListener(successListener).addOnFailureListener(failureListener).addOnProgressListener(progressListener);
    }
}
