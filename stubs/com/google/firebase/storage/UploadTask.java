// Stand-in for Firebase Cloud Storage's UploadTask (not served here): copies a file or content
// Uri into the bucket folder (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final Uri uri;

    UploadTask(StorageReference reference, Uri uri) {
        super(reference);
        this.uri = uri;
    }

    @Override
    TaskSnapshot transfer() throws IOException, StorageException {
        // Unlike Firebase's UploadTask, which sends the bytes over the network to a Cloud Storage
        // bucket, this stub writes them to a local file that the reference names.
        File object = reference.getLocalFile();
        File parent = object.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = -1;
        InputStream source;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            total = file.length();
            source = new FileInputStream(file);
        } else {
            source = reference.getStorage().getApp().getApplicationContext().getContentResolver().openInputStream(uri);
            if (source == null) {
                throw new StorageException(StorageException.ERROR_UNKNOWN, "Could not open " + uri, null);
            }
        }
        try (InputStream in = source; OutputStream out = new FileOutputStream(object)) {
            copy(in, out, total);
        }
        return getSnapshot();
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
