/*
 * Upload callback holding the share target, file, chooser title, subject, text, the progress
 * dialog shown during upload, and a weak activity reference. Each result is posted to the UI
 * thread: success hands the link to ErrorRunnable, failure goes to ResultRunnable, and both
 * dismiss the dialog and share.
 */
package app.util;

import com.tencent.shadow.core.runtime.ShadowActivity;

import java.lang.ref.WeakReference;

class ShareCallback implements ImageUploader.UploadCallback {
    final String packageName;
    final String filePath;
    final String chooserTitle;
    final String subject;
    final String text;

    /**
     * Weak so a pending upload does not keep the activity alive; every reader must null-check
     * get().
     */
    final WeakReference activityRef;
    final android.app.ProgressDialog progressDialog;

    ShareCallback(WeakReference activityRef, android.app.ProgressDialog progressDialog, String packageName, String filePath, String chooserTitle, String subject, String text) {
        this.activityRef = activityRef;
        this.progressDialog = progressDialog;
        this.packageName = packageName;
        this.filePath = filePath;
        this.chooserTitle = chooserTitle;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public void onSuccess(String link) {
        ShadowActivity activity = (ShadowActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ErrorRunnable(this, link));
    }

    @Override
    public void onFailure(String error) {
        ShadowActivity activity = (ShadowActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ResultRunnable(this));
    }
}
