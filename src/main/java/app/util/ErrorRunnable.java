/*
 * Runs on the UI thread once an upload succeeds: it dismisses the callback's progress dialog if it
 * is still showing, then calls shareToPackage with the callback's share details and the link from
 * the upload.
 */
package app.util;

import com.tencent.shadow.core.runtime.ShadowActivity;

class ErrorRunnable implements Runnable {
    final ShareCallback shareCallback;
    final String imageUrl;

    ErrorRunnable(ShareCallback shareCallback, String imageUrl) {
        this.shareCallback = shareCallback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        ShadowActivity activity = (ShadowActivity) this.shareCallback.activityRef.get();
        // The activity is held weakly; once it has been collected, nothing is dismissed or shared.
        if (activity == null) {
            return;
        }
        if (this.shareCallback.progressDialog != null && this.shareCallback.progressDialog.isShowing()) {
            try {
                this.shareCallback.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShareCallback shareCallback = this.shareCallback;
        ShareUtils.shareToPackage(activity, shareCallback.packageName, shareCallback.filePath, imageUrl, shareCallback.chooserTitle, shareCallback.subject, shareCallback.text);
    }
}
