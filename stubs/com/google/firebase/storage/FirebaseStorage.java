// Stand-in for Firebase Cloud Storage's FirebaseStorage (not served here). With no Firebase
// project, each bucket is a folder under the app's files directory (firebase-storage/BUCKET):
// downloads read from it and uploads write to it, so a file that was never uploaded is "not found".
// Like the real one it needs FirebaseApp.initializeApp first.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseStorage {
    private static final String DEFAULT_BUCKET = "default";
    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final FirebaseApp app;
    private final String bucket;
    private final List<StorageTask<?>> activeTasks = new ArrayList<>();
    private long maxDownloadRetryTimeMillis = 600000;

    private FirebaseStorage(FirebaseApp app, String bucket) {
        this.app = app;
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return getInstance(FirebaseApp.getInstance(), DEFAULT_BUCKET);
    }

    /** url: "gs://bucket-name" (or just the bucket's name). */
    public static FirebaseStorage getInstance(String url) {
        String bucket = url;
        if (url != null && url.startsWith("gs://")) {
            bucket = Uri.parse(url).getAuthority();
        }
        if (bucket == null || bucket.isEmpty()) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return getInstance(FirebaseApp.getInstance(), bucket);
    }

    private static synchronized FirebaseStorage getInstance(FirebaseApp app, String bucket) {
        FirebaseStorage storage = instances.get(bucket);
        if (storage == null) {
            storage = new FirebaseStorage(app, bucket);
            instances.put(bucket, storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** How long a download keeps retrying after a failed read (default 10 minutes). */
    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    long getMaxDownloadRetryTimeMillis() {
        return maxDownloadRetryTimeMillis;
    }

    File getBucketDir() {
        return new File(app.getApplicationContext().getFilesDir(), "firebase-storage/" + bucket);
    }

    FirebaseApp getApp() {
        return app;
    }

    synchronized void taskStarted(StorageTask<?> task) {
        activeTasks.add(task);
    }

    synchronized void taskEnded(StorageTask<?> task) {
        activeTasks.remove(task);
    }

    synchronized List<StorageTask<?>> getActiveTasks() {
        return new ArrayList<>(activeTasks);
    }
}
