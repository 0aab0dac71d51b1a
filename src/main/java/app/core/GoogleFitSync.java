/*
 * Connects the host activity to Google Fit and disconnects it again, tracking progress with a
 * shared syncing flag, a loading dialog and a text status log that is appended to CrashLogger.
 * initFitnessClient checks the network, the stored key_google_fit_authed flag and the granted
 * permissions. If the flag or the permissions are missing, it requests them with request code 3,
 * and the host must pass its activity result to handleActivityResult, which on success runs
 * initFitnessClient again. disableGoogleFit signs out and then calls disconnect or
 * onDisconnectFailed, and results reach other screens through local broadcasts.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.NetworkUtils;
import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.StepUtils;

import java.lang.ref.WeakReference;

public class GoogleFitSync extends Handler {
    /**
     * Built lazily by buildFitOptions and shared by all instances; it requests write access to
     * activity sessions, step count deltas and totals, distance and calories.
     */
    private static FitnessOptions fitOptions;
    /**
     * True from the start of a connect or disconnect flow until that flow ends; a permission
     * request leaves it true until handleActivityResult runs.
     */
    public boolean syncing = false;
    /**
     * Status trail, cleared at the start of initFitnessClient and disableGoogleFit and appended to
     * CrashLogger when a flow reaches its end.
     */
    private StringBuilder statusLog = new StringBuilder();
    /**
     * Held weakly so this handler does not keep the activity alive; each step fetches it again and
     * skips UI work once it is gone.
     */
    private final WeakReference<ShadowActivity> activityRef;
    private ProgressDialog progressDialog;

    public GoogleFitSync(ShadowActivity googleFitActivity) {
        activityRef = new WeakReference<>(googleFitActivity);
    }

    private ShadowActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public static GoogleSignInAccount getSignInAccount(Context context) {
        // Uses the same FitnessOptions as the permission check and request, so the account and the
        // scopes match.
        return GoogleSignIn.getAccountForExtension(context, buildFitOptions());
    }

    public static FitnessOptions buildFitOptions() {
        if (fitOptions == null) {
            fitOptions = FitnessOptions.builder()
                    .accessActivitySessions(FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                    .build();
        }
        return fitOptions;
    }

    /**
     * Clears the reference only after dismissing a dialog that is showing; any exception is
     * printed and swallowed.
     */
    protected void dismissLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier dialog first, so at most one loading dialog is tracked; the user can
     * cancel it, and a failure to show it is reported instead of thrown.
     */
    protected void showLoading() {
        final ShadowActivity temp = getActivity();
        dismissLoading();
        if (temp != null) {
            try {
                progressDialog = ProgressDialog.show(temp, null, temp.getString(R.string.drive_loading));
                progressDialog.setCancelable(true);
            } catch (Throwable tr) {
                ErrorLogger.reportException(temp, "Fit-showLoading", tr, false);
            }
        }
    }

    private void logFitMissing(String txt) {
    }

    private void logStatus(String txt) {
    }

    /**
     * Sends the sync-result action with status -1; it is used when there is no network and when
     * permission is refused.
     */
    private void broadcastSyncResult() {
        ShadowActivity activity = getActivity();
        if(activity != null) {
            Intent intent = new Intent("com.kaixin.zouzou.action.SYNC_RESULT");
            intent.putExtra("google_fit_sync_status", -1);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Returns with no side effect when the activity is gone, and when offline it only broadcasts
     * the failed result, without showing loading. With the stored flag and granted permissions it
     * goes straight to accessGoogleFit. Otherwise it asks Google Sign-In for the Fit permissions
     * under request code 3 and removes the dialog while the consent screen is up.
     */
    public void initFitnessClient() {
        statusLog.setLength(0);
        final ShadowActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected(activity)) {
            broadcastSyncResult();
            return;
        }

        statusLog.append("initFitnessClient, ");
        syncing = true;
        showLoading();
        final GoogleSignInAccount signInAccount = getSignInAccount(activity);
        // Both the stored flag and the live permission check must hold; granted permissions
        // without the flag still go through the request.
        if (StepUtils.getBooleanPref(activity, "key_google_fit_authed")
                && GoogleSignIn.hasPermissions(signInAccount, buildFitOptions())) {
            statusLog.append("Fitness has permission, ");
            Log.d("GoogleFitSync", "Fitness 已授权");
            accessGoogleFit();
        } else {
            statusLog.append("Fitness no permmission, ");
            logStatus("Fitness 没授权 ");
            GoogleSignIn.requestPermissions(activity, 3, signInAccount, buildFitOptions());
            dismissLoading();
            statusLog.append("permission ing, ");
            Log.d("GoogleFitSync", "Fitness 授权ing ");
        }
    }

    /**
     * Marks the account as authorised, tells listeners through the authed broadcast and stores the
     * status log, then ends the flow.
     */
    private void accessGoogleFit() {
        final ShadowActivity mainActivity = getActivity();
        if (mainActivity != null) {
            statusLog.append("accessGoogleFit, ");
            Log.d("GoogleFitSync", "accessGoogleFit ");
            if (!StepUtils.getBooleanPref(mainActivity, "key_google_fit_authed")) {
                StepUtils.saveBoolean(mainActivity, "key_google_fit_authed", true);
            }
            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED"));
            CrashLogger.getInstance().appendCrash(mainActivity, statusLog.toString());
        }
        dismissLoading();
        syncing = false;
    }

    /**
     * Handles only request code 3, the code used by initFitnessClient, and returns true for it so
     * the host knows the result was consumed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                statusLog.append("fit 授权成功, ");
                // The log is saved here because initFitnessClient, called below, clears statusLog.
                try {
                    CrashLogger.getInstance().appendCrash(getActivity(), statusLog.toString());
                } catch (Exception cause) {
                    cause.printStackTrace();
                }
                dismissLoading();
                syncing = false;
                try {
                    final ShadowActivity activity = getActivity();
                    // The flag is set first because initFitnessClient goes to accessGoogleFit only
                    // when the flag is true and the permissions are granted.
                    if (activity != null && !StepUtils.getBooleanPref(activity, "key_google_fit_authed")) {
                        StepUtils.saveBoolean(activity, "key_google_fit_authed", true);
                    }
                    initFitnessClient();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    syncing = false;
                }
            } else {
                statusLog.append("fit 授权失败, ");
                // A refused request clears the stored flag, reports status -1 and asks the
                // settings list to refresh.
                final ShadowActivity activity = getActivity();
                if (activity != null && StepUtils.getBooleanPref(activity, "key_google_fit_authed")) {
                    StepUtils.saveBoolean(activity, "key_google_fit_authed", false);
                }
                dismissLoading();
                broadcastSyncResult();
                syncing = false;
                final ShadowActivity mainActivity = getActivity();
                if (mainActivity != null)
                    LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));

            }
            return true;
        }
        return false;
    }

    /**
     * 去除Google Fit的授权.
     */
    public void disableGoogleFit() {
        statusLog.setLength(0);
        final ShadowActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        syncing = true;
        showLoading();
        logStatus("--->Disabled Google Fit");
        statusLog.append("Disabled Google Fit, ");
        try {
            // With a signed-in account, sign-out runs asynchronously, and its success or failure
            // picks disconnect or onDisconnectFailed; the completion listener stores the status
            // log in both cases. Without an account, disconnect runs at once.
            if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder().build()).signOut()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                statusLog.append("onSuccess, ");
                                disconnect();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                statusLog.append("onFailure, ");
                                onDisconnectFailed();
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                CrashLogger.getInstance().appendCrash(activity, statusLog.toString());
                                logStatus(statusLog.toString());
                            }
                        });
            } else {
                CrashLogger.getInstance().appendCrash(activity, "Fit googleSignInAccount == null ");
                logFitMissing("Fit googleSignInAccount == null ");
                disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.getInstance().logException(activity, e, false);
        }
    }

    /**
     * Clears the stored flag and shows the success toast and settings refresh only when the flag
     * was set; the dialog is dismissed and syncing is reset in every case.
     */
    public void disconnect() {
        final ShadowActivity activity = getActivity();
        dismissLoading();

        if (activity != null) {
            if (StepUtils.getBooleanPref(activity, "key_google_fit_authed")) {
                StepUtils.saveBoolean(activity, "key_google_fit_authed",false);
                Toast.makeText(activity, activity.getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            }
        }

        syncing = false;
    }

    /**
     * Ends the disconnect flow with a failure toast and leaves the stored flag as it was.
     */
    private void onDisconnectFailed() {
        dismissLoading();
        syncing = false;

        final ShadowActivity activity = getActivity();
        dismissLoading();

        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
        }
        syncing = false;

    }

}
