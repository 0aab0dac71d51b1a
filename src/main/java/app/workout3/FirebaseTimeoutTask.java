/*
 * Schedules a one-shot check that runs after the delay. It cancels each active Firebase Storage
 * download whose reference name equals taskName and runs the timeout callback for it. If no
 * matching download is still active by then, nothing happens.
 */
package app.workout3;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;

import java.util.Timer;
import java.util.TimerTask;

import functions.Supplier;

import kotlin.Unit;

public final class FirebaseTimeoutTask {
    public static final void cancelTaskAfterTimeout(long timeout, String taskName, Supplier<Unit> onTimeout) {
        // A non-daemon timer thread is created on every call and is cancelled when its task runs.
        final Timer timer = new Timer("fb_timeout", false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer inside its own task stops the timer thread after this
                // single run.
                timer.cancel();
                Iterable<FileDownloadTask> workoutDownloadTasks = FirebaseStorage.getInstance().getReference().getActiveDownloadTasks();
                for (FileDownloadTask task : workoutDownloadTasks) {
                    // The match is on the storage reference's name, which is its last path
                    // segment. An empty name is skipped.
                    String key = task.getSnapshot().getStorage().getName();
                    if (key.length() > 0) {
                        if (key.equals(taskName)) {
                            WorkoutLogger.logError("cancel task " + key);
                            task.cancel();
                            // The callback runs once for each matching task, so two active
                            // downloads with the same name trigger it twice.
                            onTimeout.invoke();
                        }
                    }
                }
            }
        }, timeout);
    }
}
