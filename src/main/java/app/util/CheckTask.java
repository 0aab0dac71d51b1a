/*
 * Runs one competitor check off the main thread. It samples connectivity to decide whether a
 * remote fetch is allowed, then starts the chain at checkCompetitorFlag with a FirestoreCallback.
 */
package app.util;

import android.content.Context;

class CheckTask implements Runnable {
    final CompetitorChecker checker;
    final Context context;

    CheckTask(CompetitorChecker checker, Context context) {
        this.checker = checker;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        boolean hasNetwork = NetworkUtils.isNetworkConnected(context);

        // Must be set before checkCompetitorFlag, which reads it to decide whether to start the
        // remote fetch.
        checker.useRemote = hasNetwork;

        checker.checkCompetitorFlag(context, new FirestoreCallback(this));
    }
}
