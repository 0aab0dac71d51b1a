// Stand-in for Firebase Cloud Storage's StorageTask (not served here): a transfer between a local
// file and the bucket folder (see FirebaseStorage), run on its own thread. It is a Play services
// Task: success, failure and completion listeners work as on any Task, progress listeners are
// told on the main thread, and cancel() stops the copy with ERROR_CANCELED.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Unlike the library's StorageTask, a task here cannot be paused or resumed. Each one runs on a
 * new thread of its own rather than on the library's shared executors.
 */
public abstract class StorageTask<ResultT extends StorageTask.SnapshotBase> extends Task<ResultT> {
    final StorageReference reference;
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final List<OnSuccessListener<? super ResultT>> successListeners = new CopyOnWriteArrayList<>();
    private final List<OnFailureListener> failureListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    private volatile ResultT snapshot;

    StorageTask(StorageReference reference) {
        this.reference = reference;
        // The listeners added without an activity or executor are kept here, so they can be removed.
        source.getTask().addOnSuccessListener(result -> {
            for (OnSuccessListener<? super ResultT> listener : successListeners) listener.onSuccess(result);
        });
        source.getTask().addOnFailureListener(e -> {
            for (OnFailureListener listener : failureListeners) listener.onFailure(e);
        });
    }

    /** Moves the data, reporting progress through snapshotOf; returns the last snapshot. */
    abstract ResultT transfer() throws IOException, StorageException;

    abstract ResultT snapshotOf(long bytesTransferred, long totalByteCount);

    /** How long a transfer that failed with an IOException is tried again; none by default. */
    long retryMillis() {
        return 0;
    }

    void start() {
        snapshot = snapshotOf(0, -1);
        reference.getStorage().taskStarted(this);
        new Thread(() -> {
            long deadline = System.currentTimeMillis() + retryMillis();
            try {
                while (true) {
                    try {
                        source.setResult(transfer());
                        break;
                    } catch (IOException e) {
                        // A failed read is tried again once a second until that would pass the
                        // deadline, so with the default retryMillis of 0 the first IOException
                        // fails the task. The library waits exponentially longer between tries
                        // instead.
                        if (canceled || System.currentTimeMillis() + 1000 > deadline) {
                            source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
                            break;
                        }
                        Thread.sleep(1000);
                    }
                }
            } catch (StorageException e) {
                source.setException(e);
            } catch (InterruptedException e) {
                source.setException(new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.", e));
            } finally {
                reference.getStorage().taskEnded(this);
            }
        }, "FirebaseStorage").start();
    }

    /** Copies in to out, telling the progress listeners after each block. */
    void copy(InputStream in, OutputStream out, long total) throws IOException, StorageException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (canceled) {
                throw new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.", null);
            }
            out.write(buffer, 0, n);
            done += n;
            reportProgress(snapshotOf(done, total));
        }
        reportProgress(snapshotOf(done, total < 0 ? done : total));
    }

    private void reportProgress(final ResultT next) {
        snapshot = next;
        for (final OnProgressListener<? super ResultT> listener : progressListeners) {
            mainHandler.post(() -> listener.onProgress(next));
        }
    }

    public ResultT getSnapshot() {
        return snapshot;
    }

    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        canceled = true;
        return true;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public StorageTask<ResultT> removeOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.remove(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        if (isComplete()) {
            if (isSuccessful()) mainHandler.post(() -> listener.onSuccess(getResult()));
        } else {
            successListeners.add(listener);
        }
        return this;
    }

    public StorageTask<ResultT> removeOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        successListeners.remove(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(final OnFailureListener listener) {
        if (isComplete()) {
            if (!isSuccessful()) mainHandler.post(() -> listener.onFailure(getException()));
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    public StorageTask<ResultT> removeOnFailureListener(OnFailureListener listener) {
        failureListeners.remove(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public ResultT getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return canceled && isComplete();
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    /** The state of a transfer at one moment. */
    public static class SnapshotBase {
        private final StorageReference storage;
        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 while the size is not known yet. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
