/*
 * Handles the result of the package scan and ends the chain. A definite result is persisted and
 * applied, and null is treated as false. Either way the flag becomes saved, so later runs of
 * checkCompetitorFlag answer from preferences without scanning again.
 */
package app.util;

import app.analytics.AnalyticsLogger;

class LocalCallback implements CompetitorChecker.ResultCallback {
    final FirestoreCallback firestoreCallback;

    LocalCallback(FirestoreCallback firestoreCallback) {
        this.firestoreCallback = firestoreCallback;
    }

    @Override
    public void onResult(final Boolean result) {
        if (result != null) {
            // Saves the raw result first. applyResult may then overwrite it with false when
            // pendingFlag was set by a mid-check getCachedResult call.
            firestoreCallback.checkTask.checker.saveFlag(firestoreCallback.checkTask.context, result);

            firestoreCallback.checkTask.checker.applyResult(firestoreCallback.checkTask.context, result);

            AnalyticsLogger.getInstance().log(firestoreCallback.checkTask.context, "Competitor:Locale check result:" + result);
        } else {
            // A failed scan is published and persisted as false, so checking clears and the check
            // is not retried on later runs.
            firestoreCallback.checkTask.checker.applyResult(firestoreCallback.checkTask.context, false);

            firestoreCallback.checkTask.checker.saveFlag(firestoreCallback.checkTask.context, false);
        }
    }
}
