/*
 * Handles the result of the saved-flag and remote stage. A definite answer is applied directly.
 * Null hands over to checkInstalledPackages, with a LocalCallback chained to this object so that
 * stage reaches the same checker and context.
 */
package app.util;

import app.analytics.AnalyticsLogger;

class FirestoreCallback implements CompetitorChecker.ResultCallback {
    final CheckTask checkTask;

    FirestoreCallback(CheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public void onResult(final Boolean result) {
        if (result == null) {
            AnalyticsLogger.getInstance().log(checkTask.context, "Competitor:firestore check no result");

            // The local scan runs on its own thread, and this call returns at once.
            checkTask.checker.checkInstalledPackages(checkTask.context, new LocalCallback(this));
        } else {
            checkTask.checker.applyResult(checkTask.context, result);

            AnalyticsLogger.getInstance().log(checkTask.context, "Competitor:firestore check result:" + result);
        }
    }
}
