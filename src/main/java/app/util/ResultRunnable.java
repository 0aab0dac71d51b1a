/*
 * Runs on the UI thread once an upload fails: it dismisses the callback's progress dialog if still
 * showing, then shares through shareToPackage without a link.
 */
package app.util;

import com.tencent.shadow.core.runtime.ShadowActivity;

class ResultRunnable implements Runnable {
    final ShareCallback shareCallback;

    ResultRunnable(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void run() {
        ShadowActivity activity = (ShadowActivity) this.shareCallback.activityRef.get();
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
        // The empty url keeps shareToPackage off its link-text branch, so the file itself is
        // attached where possible.
        ShareUtils.shareToPackage(activity, shareCallback.packageName, shareCallback.filePath, "", shareCallback.chooserTitle, shareCallback.subject, shareCallback.text);
    }
}
