package app.util;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

/**
 * Uploads an image to the app's cloud storage under "share/" and hands back a link to it, so it
 * can be shared as a link.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onSuccess(String link);

        void onFailure(String error);
    }

    private final String filePath;
    private final UploadCallback callback;

    public ImageUploader(String filePath, UploadCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    public void startUpload() {
        File file = new File(filePath);
        if (!file.exists()) {
            callback.onFailure("no file " + filePath);
            return;
        }
        try {
            final StorageReference ref = FirebaseStorage.getInstance().getReference().child("share/" + file.getName());
            ref.putFile(Uri.fromFile(file)).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                    if (!task.isSuccessful()) {
                        callback.onFailure(String.valueOf(task.getException()));
                        return;
                    }
                    ref.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(Task<Uri> urlTask) {
                            if (urlTask.isSuccessful() && urlTask.getResult() != null) {
                                callback.onSuccess(urlTask.getResult().toString());
                            } else {
                                callback.onFailure(String.valueOf(urlTask.getException()));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
        }
    }
}
