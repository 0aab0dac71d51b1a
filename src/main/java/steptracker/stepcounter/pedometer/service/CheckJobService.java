/*
 * Turns each scheduled job into a broadcast: the job id minus ReminderUtils.jobIdBase selects
 * which reminder intent to build, the intent is sent, and the job ends at once.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import app.util.ErrorLogger;
import app.util.ReminderUtils;

public class CheckJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d("CheckJobService", "onStartJob");

        Intent intent = ReminderUtils.buildIntent(params.getJobId()-ReminderUtils.jobIdBase);// 发送广播
        try {
            // Lets the broadcast also reach receivers in packages that are in the stopped state; a
            // failure in setting or sending is only reported.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(this, "OnStartJob", e, false);
        }

        // False tells the scheduler that no work continues elsewhere, so the job counts as
        // finished here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
