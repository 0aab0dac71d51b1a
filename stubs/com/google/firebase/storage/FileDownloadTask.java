// Stand-in for Firebase Cloud Storage's FileDownloadTask (not served here): copies the object
// from the bucket folder (see FirebaseStorage) to a local file; a missing object fails with
// ERROR_OBJECT_NOT_FOUND.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        super(reference);
        this.destination = destination;
    }

    @Override
    TaskSnapshot transfer() throws IOException, StorageException {
        File object = reference.getLocalFile();
        if (!object.isFile()) {
            throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
        }
        File parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(object); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out, object.length());
        }
        return getSnapshot();
    }

    @Override
    long retryMillis() {
        return reference.getStorage().getMaxDownloadRetryTimeMillis();
    }

    @Override
    TaskSnapshot snapshotOf(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(reference, bytesTransferred, totalByteCount);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            super(storage, bytesTransferred, totalByteCount);
        }
    }
}
