// Stand-in for Firebase Cloud Storage's StorageReference (not served here): a path in a bucket,
// which FirebaseStorage keeps as a local folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /**
     * An empty or null pathString is not rejected here, unlike the library, which throws
     * IllegalArgumentException. An empty one gives a reference to the same path. A null one adds a
     * segment named "null": for path "a", "a/null" splits into "a" and "null" and joins back as
     * "a/null".
     */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder();
        for (String part : (path + "/" + pathString).split("/")) {
            if (!part.isEmpty()) {
                if (joined.length() > 0) joined.append('/');
                joined.append(part);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.start();
        return task;
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this, uri);
        task.start();
        return task;
    }

    /** The object's address (its local file here); fails with ERROR_OBJECT_NOT_FOUND when there is none. */
    public Task<Uri> getDownloadUrl() {
        File object = getLocalFile();
        if (!object.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null));
        }
        return Tasks.forResult(Uri.fromFile(object));
    }

    /** Deletes the object; fails with ERROR_OBJECT_NOT_FOUND when there is none. */
    public Task<Void> delete() {
        File object = getLocalFile();
        if (!object.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null));
        }
        if (!object.delete()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Could not delete " + getPath(), null));
        }
        return Tasks.forResult(null);
    }

    /** The downloads under way from this reference or below it. */
    public List<FileDownloadTask> getActiveDownloadTasks() {
        List<FileDownloadTask> tasks = new ArrayList<>();
        for (StorageTask<?> task : storage.getActiveTasks()) {
            if (task instanceof FileDownloadTask && task.reference.getPath().startsWith(getPath())) {
                tasks.add((FileDownloadTask) task);
            }
        }
        return tasks;
    }

    File getLocalFile() {
        return new File(storage.getBucketDir(), path);
    }

    @Override
    public String toString() {
        return "gs://" + storage.getBucketDir().getName() + getPath();
    }
}
