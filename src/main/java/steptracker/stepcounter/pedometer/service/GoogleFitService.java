/*
 * Uploads recorded hourly step counts to Google Fit as walking sessions, then reports the outcome
 * by local broadcast and stops itself. onCreate checks the network and calls connectFitness, which
 * records the account as authorized and starts uploadNewSteps on a worker thread. That thread
 * reads the days from the saved upload stamp through today and sends one session insert for each
 * non-empty hour at or after the stamp. Each insert's callbacks either advance the stamp or raise
 * the failure flags. The thread and the callbacks post message codes to the handler, which
 * broadcasts a status and calls stopSelf, while the running and uploadFailed flags are shared
 * between the worker thread and the callbacks.
 */
package steptracker.stepcounter.pedometer.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowService;

import app.core.DateUtils;
import app.core.GoogleFitSync;
import app.core.StepDao;
import app.model.HourRecord2;
import app.model.UsageProfile;
import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.NetworkUtils;
import app.util.StepUtils;

import config.FeatureFlags;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 上传步数到google服务器service
 */

public class GoogleFitService extends ShadowService{
    /**
     * Message codes posted to the handler; each one selects one outcome branch in handleMessage.
     */
    private final int successMessage = 1;
    private final int syncFailedMessage = 2;
    private final int noDataMessage = 3;
    private final int connectFailedMessage = 4;
    private final int authMissingMessage = 5;
    private GoogleSignInAccount account;
    /**
     * Progress trail appended from onCreate, the worker thread and the upload callbacks; it is
     * cleared at each start and written to the crash log in onDestroy.
     */
    private final StringBuilder log = new StringBuilder();


    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the service, and
     * handleMessage runs there rather than on the upload thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Success, sync-failed and connect-failed break out and reach the shared stopSelf at
            // the bottom; no-data and auth-missing call stopSelf themselves and return, skipping
            // it.
            switch (msg.what) {
                case successMessage: {
                    // The toast shows only when FeatureFlags.showSyncToast is set; the status
                    // broadcast of 0 is sent either way.
                    if(FeatureFlags.showSyncToast)Toast.makeText(GoogleFitService.this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                    sendSyncResult(0);
                }
                break;
                case noDataMessage: {
                    sendSyncResult(0);
                    stopSelf();
                }
                return;
                case authMissingMessage:{
                    ErrorLogger.trackEventSample10(GoogleFitService.this, "GoogleFitService", "fit账户没有登录", "", null);
                    sendSyncResult(-1);
                    // Clearing the authed flag means the next connectFitness sees false, sets it
                    // back to true and sends the authed broadcast again.
                    StepUtils.saveBoolean(GoogleFitService.this, "key_google_fit_authed", false);
                    Intent i = new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
                    LocalBroadcastManager.getInstance(GoogleFitService.this).sendBroadcast(i);
                    stopSelf();
                }
                return;
                case syncFailedMessage: {
                    ErrorLogger.trackEventSample10(GoogleFitService.this, "GoogleFitService", "同步失败", "", null);
                    sendSyncResult(-1);
                }
                break;
                case connectFailedMessage: {
                    ErrorLogger.trackEventSample10(GoogleFitService.this, "GoogleFitService", "连接失败", "", null);
                    sendSyncResult(-1);
                }
                break;
            }//end switch
            stopSelf();
        }
    };

    /**
     * Resets the log, records the attempt, stores the signed-in account, marks Fit as authorized
     * and hands straight over to uploadNewSteps.
     */
    private void connectFitness(){

        log.setLength(0);
        log.append("Fit: ");

        ErrorLogger.trackEventSample10(this, "GoogleFit", "上传","连接服务器", null);

        CrashLogger.getInstance().appendCrash(this, "GoogleFitService start connect ");

        this.account = GoogleFitSync.getSignInAccount(this);
        // The authed broadcast goes out only when the flag changes from false to true, so repeated
        // syncs do not resend it.
        if (!StepUtils.getBooleanPref(this, "key_google_fit_authed")) {
            StepUtils.saveBoolean(this, "key_google_fit_authed", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED"));
        }
        Log.i("GoogleFitService", "initFitnessClient2: connect success");
        uploadNewSteps();
    }

    /**
     * Everything from the database query to the session inserts runs on a new thread; results
     * reach the service only as handler messages.
     */
    private void uploadNewSteps(){

        final GoogleSignInAccount account0 = GoogleFitSync.getSignInAccount(this);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    // One-element arrays let the anonymous callbacks below write these values,
                    // because captured locals must be effectively final; the stamp starts at the
                    // saved upload position, or 0 when none is stored.
                    final long[] stamp = new long[] {StepUtils.getLongPrefSafe(GoogleFitService.this, "key_google_fit_stamp", 0L)};

                    // The query restarts from the whole day that holds the stamp; hours of that
                    // day before the stamp are dropped by the stamp check further down.
                    final long lastDate = DateUtils.dateKeyOf( stamp[0]);

                    Log.d("GoogleFitService", "init upload to fit from date " + lastDate);

                    final long[] sessionStamp = new long[1];

                    long toDate = DateUtils.todayDateKey();

                    // A null result skips the loop, leaves uploaded false and ends with
                    // noDataMessage.
                    final UsageProfile[] array = StepDao.queryRange(GoogleFitService.this, lastDate, toDate);
                    log.append("，lastDate: ").append(lastDate);
                    boolean uploaded = false;

                    if (array != null) {
                        log.append("，arraySize: ").append(array.length);
                        // Walks the array from its last element to its first, checking running
                        // before each day.
                        for (int i = array.length-1; i >= 0; --i) {
			    if (running == false) {

                                if (null != handler) handler.sendEmptyMessage(syncFailedMessage);
                                break;
                            }

                            UsageProfile daySteps = array[i];
                            // Null days and days with a zero total produce no sessions.
                            if (daySteps == null || daySteps.getTotalCount() == 0)
                                continue;

                            Log.i("GoogleFitService", "steps: " + daySteps.dayBucket + " - " + daySteps.getTotalCount());

                            Calendar ca1 = DateUtils.calendarFromDateKey(daySteps.dayBucket);
                            // Each hour's start is this calendar time plus hour × 3,600,000 ms;
                            // for example, hour 9 starts 32,400,000 ms after it.
                            long offset = ca1.getTimeInMillis();

                            Map<Integer, HourRecord2> hourly = daySteps.hourlyStats;

                            for (int hour = 0; hour < 24; ++hour) {
				// This break leaves only the hour loop; the day loop's own running check then ends
				// that loop as well.
				if(running == false) {
                                    if (null != handler) handler.sendEmptyMessage(syncFailedMessage);
                                    break;
                                }
                                HourRecord2 hr = hourly.get(hour);
                                if (hr == null || hr.steps == 0)
                                    continue;

                                // hour*3600*1000 is int arithmetic; its largest value, 23 ×
                                // 3,600,000 = 82,800,000, fits in an int.
                                sessionStamp[0] = offset + hour *3600*1000;

                                // The comparison is strict, so an hour whose start equals the
                                // stamp is not skipped and is sent again.
                                if (sessionStamp[0] < stamp[0]) {
                                    continue;
                                }

                                // Set as soon as one hour qualifies, before its insert succeeds,
                                // so noDataMessage is sent only when no hour was eligible at all.
                                uploaded = true;

                                Log.d("GoogleFitService", "try upload date " + daySteps.dayBucket + ", hour " + hour);

                                // The identifier is the day key followed by the hour padded to two
                                // digits, so hour 5 appends "05". The session spans the hour start
                                // plus hr.costMs.
                                final Session fitSession =
                                        new Session.Builder()
                                                .setActivity("walking")
                                                .setDescription("Pedometer walking")
                                                .setStartTime(sessionStamp[0], TimeUnit.MILLISECONDS)
                                                .setName("Pedometer walking")
                                                .setIdentifier(String.format(Locale.getDefault(), "%d%02d", daySteps.dayBucket, hour))
                                                .setEndTime(sessionStamp[0] + hr.costMs, TimeUnit.MILLISECONDS)
                                                .build();


                                // A raw step-count-delta source under this app's package; a new
                                // instance is built for every hour.
                                final DataSource dataSource =
                                        new DataSource.Builder()
                                        .setAppPackageName("com.kaixin.zouzou")
                                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                        .setStreamName("Step")
                                        .setType(DataSource.TYPE_RAW)
                                        .build();


                                DataSet dataSet = DataSet.create(dataSource);

                                // One data point covers exactly the session's interval and carries
                                // that hour's step count.
                                DataPoint sp = dataSet.createDataPoint();
                                sp.setTimestamp(sessionStamp[0], TimeUnit.MILLISECONDS);
                                sp.setTimeInterval(sessionStamp[0], sessionStamp[0] + hr.costMs, TimeUnit.MILLISECONDS);

                                sp.getValue(Field.FIELD_STEPS).setInt(hr.steps);
                                dataSet.add(sp);

                                SessionInsertRequest rq = new SessionInsertRequest.Builder()
                                        .setSession(fitSession)
                                        .addDataSet(dataSet)
                                        .build();


                                // The final copy of the hour start is needed because
                                // sessionStamp[0] is overwritten by later iterations before the
                                // asynchronous callback runs.
                                final long hourStamp = sessionStamp[0];
                                OnSuccessListener<Void> success = new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // Saves this hour as the new upload position, so the next
                                        // run's stamp check resumes from it.
                                        stamp[0] = hourStamp;
                                        StepUtils.setLongPref(GoogleFitService.this, "key_google_fit_stamp", stamp[0]);
                                        Log.d("GoogleFitService", "upload success");
                                        log.append("，upload success");
                                        log.append("，data uploaded");
                                        Log.d("GoogleFitService", "data uploaded");
					handler.sendEmptyMessage(successMessage);
                                        ErrorLogger.trackEventSample10(GoogleFitService.this, "GoogleFit", "同步","成功", null);
                                    }
                                };

                                OnFailureListener failure = new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {

                                        // Only the first failure of a run is handled; later
                                        // failures return at once.
                                        if (uploadFailed) {
                                            return;
                                        }

                                        uploadFailed = true;

                                        // running takes the stored authed flag; if it reads false,
                                        // the upload loop stops at its next check.
                                        running = StepUtils.getBooleanPref(GoogleFitService.this, "key_google_fit_authed");

                                        String status = e.getMessage();
                                        Log.d("GoogleFitService", "upload failed :" + status);
                                        log.append("，upload failed :").append(status);
                                        log.append("，data upload fail");
                                        Log.d("GoogleFitService", "data upload fail");
                                        // A message matching either text is treated as a sign-in
                                        // problem and gets authMissingMessage; any other failure,
                                        // including a null message, gets syncFailedMessage.
                                        if (status != null && (status.contains("4:") || status.contains(" The user must be signed in"))) {
                                            handler.sendEmptyMessage(authMissingMessage);
                                        } else {
                                            handler.sendEmptyMessage(syncFailedMessage);
                                        }

                                        ErrorLogger.trackEventSample10(GoogleFitService.this, "GoogleFit", "同步","失败-status ", null);
                                    }
                                };

                                // insertSession is asynchronous: the loop does not wait, so
                                // inserts for many hours can be in flight at once, and their
                                // callbacks arrive later.
                                Fitness.getSessionsClient(GoogleFitService.this, account0).insertSession(rq)
                                        .addOnSuccessListener(success)
                                        .addOnFailureListener(failure);
                            }
                        }
                    }

                    if (!uploaded) {
                        Log.d("GoogleFitService", "no new data");
                        log.append("，no new data");
                        handler.sendEmptyMessage(noDataMessage);
                    }
                } catch (Throwable t) {
                    log.append("，upload with exception: ").append(t.getMessage());
                    Log.d("GoogleFitService", "upload with exception");
                    t.printStackTrace();
                    ErrorLogger.reportException(GoogleFitService.this, "Exception-insertFitnessData", t, false);
                    ErrorLogger.trackEventSample10(GoogleFitService.this, "GoogleFit", "同步","失败-exception", null);

                    handler.sendEmptyMessage(syncFailedMessage);
                }
            }
        }).start();
    }

    // result: 0 done, 1 no network, -1 failed
    private void sendSyncResult(int result) {
        // The status value goes out as the google_fit_sync_status extra for local listeners.
        Intent i = new Intent("com.kaixin.zouzou.action.SYNC_RESULT");
        i.putExtra("google_fit_sync_status", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Written by the failure callback and read by the upload loop; volatile so each thread sees
     * the other's writes.
     */
    private volatile boolean running = true;
    /**
     * Set by the first failure callback so that later failures of the same run are ignored.
     */
    private volatile boolean uploadFailed = false;

    /**
     * Returning null means the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Paired with the updateCounters call in onDestroy, which passes false as its second
        // argument.
        ErrorLogger.updateCounters(false, true);
        super.onCreate();
        log.setLength(0);
        // The short name of the default time zone is logged because session times are built from
        // local calendar dates.
        String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        log.append("GoogleFit onCreate tz: ").append(tz);
        Log.i("GoogleFitService", log.toString());
        CrashLogger.getInstance().appendCrash(this, log.toString());

        // Without a network the upload thread is never started; status 1 is broadcast and the
        // service stops.
        if (NetworkUtils.isNetworkConnected(this)) {
            connectFitness();
        } else {
            log.setLength(0);
            log.append("fit:no net");
            sendSyncResult(1);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Appends a final marker and writes the whole trail to the crash log and to logcat.
        super.onDestroy();
        ErrorLogger.updateCounters(false, false);
        log.append("，onDestroy");
        CrashLogger.getInstance().appendCrash(this, log.toString());
        Log.e("GoogleFitService", "" + log.toString());
    }
}
