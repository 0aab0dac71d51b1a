/*
 * Runs the Google sign-in steps that authorize Drive app-data access and Firebase Storage access
 * for sync, as a process-wide singleton Handler. authDrive and authStorage first try a silent
 * sign-in. Each finished result, needed consent screen or error becomes an MSG_AUTH_RESULT message
 * whose arg1 holds a STATE_ value; handleMessage acts on it by launching a sign-in intent,
 * persisting the account, or sending local broadcasts. Results of launched intents return through
 * handleActivityResult, which calls authDrive or authStorage again. savedAccount is the account
 * name shared across these steps, and finishAuth hands the outcome to the single pending
 * AuthCallback.
 */
package app.drive;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import app.util.ErrorLogger;
import app.util.CrashReporter;
import app.util.StepUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.ApiException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.FirebaseApp;
import log.Logger;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

public class DriveSyncHandler extends Handler implements SyncAuthListener {
    private final static String TAG = "GoogleDriveSync";
    /**
     * Request codes passed to startActivityForResult; the host activity must forward its
     * onActivityResult to handleActivityResult for these results to be processed.
     */
    private final int REQUEST_DRIVE_AUTH = 205;
    private final int REQUEST_DRIVE_CONSENT = 207;
    private final int REQUEST_STORAGE_AUTH = 208;
    private final int REQUEST_STORAGE_CONSENT = 209;

    /**
     * Message what values; MSG_AUTH_RESULT always carries a STATE_ value in arg1 and, for
     * STATE_CONSENT and STATE_LOGIN, the sign-in Intent to launch in obj.
     */
    private final int MSG_AUTH_RESULT = 100;
    private final int MSG_SHOW_SUCCESS = 101;

    /**
     * Outcome codes for arg1: STATE_OK is sent once the Drive scope is confirmed and STATE_DONE
     * after Firebase sign-in, and handleMessage treats both alike.
     */
    private final int STATE_OK = 1;
    private final int STATE_CONSENT = 3;
    private final int STATE_LOGIN = 4;
    private final int STATE_NETWORK_ERROR = 5;
    private final int STATE_FAILED = 7;
    private final int STATE_DONE = 8;
    
    private WeakReference<ShadowActivity> activityRef;
    private ProgressDialog progressDialog;
    private GoogleSignInClient driveSignInClient;
    private GoogleSignInClient storageSignInClient;
    /**
     * Email of the account being authorized; empty means none, which makes authStorage show the
     * account picker. It is cleared on a network error, a failure or a rejected intent result.
     */
    private String savedAccount = "";
    /**
     * Three-valued: null when no storage attempt has set it, otherwise the pick argument of
     * authStorage. True makes a successful Firebase sign-in also post MSG_SHOW_SUCCESS. It is
     * reset to null only when handleMessage dismisses a showing progress dialog.
     */
    private Boolean autoSignIn = null;
    private boolean driveAuthRunning = false;
    /**
     * Set when the storage picker intent is queued, so repeated authStorage calls don't queue it
     * twice; cleared only when handleActivityResult receives REQUEST_STORAGE_CONSENT.
     */
    private boolean storageAuthRunning = false;
    /** Set by DriveSyncService when it starts; the auth flow does not read it. */
    private boolean interactive = true;
    private boolean authFlag = false;
    /**
     * Single pending listener; a new startStorageAuth or startDriveAuth replaces it, and
     * finishAuth calls it at most once.
     */
    private AuthCallback callback = null;
    private FirebaseAuth firebaseAuth;
    private static DriveSyncHandler instance = null;
    private final static Object lock = new byte[0];

    /**
     * Drops the singleton and removes its queued messages, so pending results are not delivered
     * through it; the next getInstance with a non-null activity builds a fresh instance that
     * rereads the saved account.
     */
    public static void releaseInstance() {
        synchronized (lock) {
            if (instance != null)
                instance.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread calling getInstance,
     * so that thread must have one and handleMessage runs on it. resetDownloader ensures a
     * FirebaseApp exists before FirebaseAuth.getInstance is called.
     */
    private DriveSyncHandler(ShadowActivity activity) {
        activityRef = new WeakReference<>(activity);
        savedAccount = StepUtils.getGoogleDriveAccount(activity);
        resetDownloader(activity);
        firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; the token is there because the
     * storage client requests one. On completion it queues STATE_DONE or STATE_FAILED. When
     * autoSignIn is true, MSG_SHOW_SUCCESS is queued before the result, so handleMessage processes
     * the success broadcast first.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Logger.log(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "firebase授权申请", null);
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Message msg = Message.obtain();
                        msg.what = MSG_AUTH_RESULT;
                        boolean success = task.isSuccessful();
                        Logger.log(TAG, "firebaseAuthWithGoogle complete success " + success);
                        if (success) {
                            msg.arg1 = STATE_DONE;
                            if (autoSignIn != null && autoSignIn)
                                sendEmptyMessage(MSG_SHOW_SUCCESS);
                        } else {
                            msg.arg1 = STATE_FAILED;
                            CrashReporter.getInstance().recordException(activityRef.get(), task.getException());
                        }
                        if (activityRef.get() != null)
                            ErrorLogger.trackEventWithValue(activityRef.get(), "Sync", "Storage", "firebase授权" + (success ? "成功" : "失败"), null);
                        sendMessage(msg);
                    }
                });
    }

    /**
     * Creates an OAuth2 credential with only the Drive app-data scope when none is passed; an
     * existing credential keeps its scopes and just gets the account selected.
     */
    public static GoogleAccountCredential ensureCredential(Context context, GoogleAccountCredential credential, Account account) {
        if (credential == null) {
            ArrayList<String> scopes = new ArrayList<>();
            scopes.add("https://www.googleapis.com/auth/drive.appdata");
            credential = GoogleAccountCredential.usingOAuth2(context, scopes);
        }
        credential.setSelectedAccount(account);
        return credential;
    }

    /**
     * The app-data scope requested here is the one authDrive later looks for among granted scopes;
     * a non-empty saved account is preset as the account name.
     */
    public static GoogleSignInClient buildDriveClient(ShadowActivity activity, String savedAccount) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        if (!TextUtils.isEmpty(savedAccount))
            builder.setAccountName(savedAccount);
        GoogleSignInOptions signInOptions = builder.build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    /**
     * Requests an ID token, which firebaseAuthWithGoogle needs to build its Firebase credential;
     * no Drive scope is requested here.
     */
    public static GoogleSignInClient buildStorageClient(ShadowActivity activity, String savedAccount) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail();
        if (!TextUtils.isEmpty(savedAccount))
            builder.setAccountName(savedAccount);
        GoogleSignInOptions signInOptions = builder.build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    /**
     * Lazily creates the singleton with double-checked locking. With a null activity it never
     * creates one, so getInstance(null) only reports whether an instance currently exists.
     */
    public static DriveSyncHandler getInstance(ShadowActivity activity) {
        if (instance == null && activity != null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new DriveSyncHandler(activity);
            }
        }
        return instance;
    }

    /**
     * Builds the client once and then reuses it, so the savedAccount argument takes effect only on
     * the first call after finishAuth clears the cache.
     */
    private GoogleSignInClient getDriveClient(ShadowActivity activity, String savedAccount) {
        if (driveSignInClient == null)
            driveSignInClient = buildDriveClient(activity, savedAccount);
        return driveSignInClient;
    }

    private GoogleSignInClient getStorageClient(ShadowActivity activity, String savedAccount) {
        if (storageSignInClient == null)
            storageSignInClient = buildStorageClient(activity, savedAccount);
        return storageSignInClient;
    }

    /**
     * Reports the outcome once, then drops both clients so the next attempt rebuilds them with the
     * current savedAccount.
     */
    private void finishAuth(boolean success, String message) {
        if (callback != null) {
            callback.onResult(success, message);
            callback = null;
        }
        storageSignInClient = null;
        driveSignInClient = null;
    }

    /**
     * FirebaseApp.getInstance throws IllegalStateException when the default app is not
     * initialized, and only then is it initialized. Returns an empty string when nothing was done,
     * otherwise a non-empty status string; initialization errors are reported, not thrown.
     */
    public static String resetDownloader(Context context) {
        try {
            FirebaseApp.getInstance();
            return "";
        } catch (IllegalStateException e) {
            try {
                FirebaseApp.initializeApp(context);
                return "重置成功";
            } catch (Throwable e2) {
                ErrorLogger.reportException(context, "FBStartDownload", e2, false);
                return "重置失败";
            }
        }
    }

    /**
     * Deletes backup.data under the signed-in Firebase user's uid, but only when that user's email
     * equals the saved Drive account. The handler then receives msgStart with a Boolean success as
     * obj. When no user is signed in or the emails differ, it only logs, and the handler gets no
     * message.
     */
    public static void removeRemoteBackup(final Context context, final Handler cloudBackgroundHandler, final int msgStart) {
        resetDownloader(context);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            StorageReference mFirebaseStorageReference = FirebaseStorage.getInstance().getReference();
            String savedAccount = StepUtils.getGoogleDriveAccount(context);
            String email = firebaseUser.getEmail();
            if (savedAccount != null && savedAccount.equals(email)) {
                app.log.Logger.log("testRemoveMyFile", "firebase start delete data for " + savedAccount);
                mFirebaseStorageReference
                        .child("/backup/" + firebaseUser.getUid() + "/backup.data")
                        .delete()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                app.log.Logger.log("testRemoveMyFile", "firebase remove data success " + task.isSuccessful());
                                if (cloudBackgroundHandler != null)
                                    cloudBackgroundHandler.obtainMessage(msgStart, task.isSuccessful()).sendToTarget();
                            }
                        });
            } else
                app.log.Logger.log("testRemoveMyFile", "firebase authed as " + email + ", saved as " + savedAccount);
        } else
            app.log.Logger.log("testRemoveMyFile", "firebase not authed");
    }

    /**
     * Writes each profile value only when it differs from the stored one; a missing photo URL is
     * compared and stored as null.
     */
    private static void saveGoogleProfile(GoogleSignInAccount account, Context context) {
        String userId = account.getId();
        if (!StepUtils.getStringPref(context, "key_google_user_id").equals(userId))
            StepUtils.putStringPref(context, "key_google_user_id", userId);
        String displayName = account.getDisplayName();
        if (!StepUtils.getStringPref(context, "key_google_display_name").equals(displayName))
            StepUtils.putStringPref(context, "key_google_display_name", displayName);
        Uri uri = account.getPhotoUrl();
        String uriString = null;
        if (uri != null)
            uriString = uri.toString();
        if (!StepUtils.getStringPref(context, "key_google_profile_image").equals(uriString))
            StepUtils.putStringPref(context, "key_google_profile_image", uriString);
    }

    /**
     * Both entry points store the callback before starting, so a still-pending earlier callback is
     * replaced and never called.
     */
    @Override
    public void startStorageAuth(AuthCallback callback) {
        this.callback = callback;
        authStorage(false);
    }

    @Override
    public void startDriveAuth(AuthCallback callback) {
        this.callback = callback;
        authDrive();
    }

    /**
     * Always asks listeners to clear the main sync status; broadcastSetting also refreshes the
     * setting list, which the intent-result error paths request.
     */
    public void broadcastSyncStatus(boolean broadcastSetting) {
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_CLEAR_MAIN_SYNC_STATUS"));
        if (broadcastSetting)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }

    public String getSavedAccount() {
        return savedAccount;
    }

    /**
     * Does nothing when the activity is gone, so a queued result is dropped without calling the
     * callback. For MSG_AUTH_RESULT, the progress dialog of a pending silent sign-in is dismissed
     * first. dismiss can throw IllegalArgumentException when the dialog's window is no longer
     * attached, and this is recorded rather than rethrown.
     */
    @Override
    public void handleMessage(Message msg) {
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        switch (msg.what) {
            case MSG_AUTH_RESULT:
                if (progressDialog != null && progressDialog.isShowing()) {
                    autoSignIn = null;
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        CrashReporter.getInstance().recordException(activity, e);
                    }
                }
                switch (msg.arg1) {
                    case STATE_OK:
                    case STATE_DONE: {
                        // Persists savedAccount only if it differs from the stored value, then
                        // reports success.
                        String saved = StepUtils.getGoogleDriveAccount(activity);
                        if (!savedAccount.equals(saved))
                            StepUtils.setGoogleDriveAccount(activity, savedAccount);
                        broadcastSyncStatus(false);
                        finishAuth(true, "成功");
                    }
                    break;
                    case STATE_CONSENT: {
                        try {
                            // Launches the Drive sign-in/consent screen without a transition
                            // animation; its result returns through handleActivityResult as
                            // REQUEST_DRIVE_CONSENT.
                            activity.startActivityForResult((Intent)msg.obj, REQUEST_DRIVE_CONSENT);
                            activity.overridePendingTransition(0, 0);
                        } catch (ActivityNotFoundException e) {
                            broadcastSyncStatus(false);
                            // The error paths differ only in the source extra: 13 when a screen
                            // can't be launched, 11 for a network error, 12 for other failures.
                            Intent errorBroadcast = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                            errorBroadcast.putExtra("source", 13);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(errorBroadcast);
                            finishAuth(false, "Drive去授权失败");
                        }
                    }
                    break;
                    case STATE_LOGIN: {
                        try {
                            // The storage picker also returns as REQUEST_STORAGE_CONSENT, which
                            // runs authStorage again with pick set.
                            activity.startActivityForResult((Intent)msg.obj, REQUEST_STORAGE_CONSENT);
                            activity.overridePendingTransition(0, 0);
                        } catch (ActivityNotFoundException e) {
                            broadcastSyncStatus(false);
                            Intent errorBroadcast = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                            errorBroadcast.putExtra("source", 13);
                            // auto is true only when the singleton has been released by the time
                            // this message is handled.
                            errorBroadcast.putExtra("auto", getInstance(null) == null);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(errorBroadcast);
                            finishAuth(false, "Storage去授权失败");
                        }
                    }
                    break;
                    case STATE_NETWORK_ERROR: {
                        // Clearing the account makes the next authStorage call show the picker
                        // instead of trying a silent sign-in.
                        savedAccount = "";
                        broadcastSyncStatus(false);
                        Intent errorBroadcast = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                        errorBroadcast.putExtra("source", 11);
                        errorBroadcast.putExtra("auto", getInstance(null) == null);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(errorBroadcast);
                        finishAuth(false, "网络错误");
                    }
                    break;
                    case STATE_FAILED: {
                        savedAccount = "";
                        broadcastSyncStatus(false);
                        Intent errorBroadcast = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                        errorBroadcast.putExtra("source", 12);
                        errorBroadcast.putExtra("auto", getInstance(null) == null);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(errorBroadcast);
                        finishAuth(false, "异常");
                    }
                    break;
                }
                break;
            // Queued by firebaseAuthWithGoogle ahead of the auth result when autoSignIn is true.
            case MSG_SHOW_SUCCESS: {
                Intent errorBroadcast = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
                errorBroadcast.putExtra("source", 10);
                errorBroadcast.putExtra("auto", getInstance(null) == null);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(errorBroadcast);
            }
            break;
        }
    }

    /**
     * Chooses between a silent sign-in and the account picker. A silent attempt is made only when
     * savedAccount is non-empty and there is either no Firebase user or one with a matching email.
     * On a mismatch, the Firebase user is signed out and the picker is used. For example, saved
     * a@x with Firebase user b@x sets clearAuth, signs out and queues STATE_LOGIN. pick becomes
     * autoSignIn.
     */
    public void authStorage(boolean pick) {
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        boolean clearAuth = false;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (!savedAccount.equals("")) {
            if (firebaseUser != null) {
                String email = firebaseUser.getEmail();
                Logger.log(TAG, "getFirebaseAuth get current user " + email + ", saved account " + savedAccount);
                if (!savedAccount.equals(email)) {
                    clearAuth = true;
                    firebaseAuth.signOut();
                }
            }
            Logger.log(TAG, "getFirebaseAuth get account name " + savedAccount);
        }
        if (!savedAccount.equals("") && !clearAuth) {
            try {
                //login
                Task<GoogleSignInAccount> task = getStorageClient(activity, savedAccount).silentSignIn();
                boolean success = task.isSuccessful();
                Logger.log(TAG, "getFirebaseAuth silentSignIn success " + success);
                ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "google登录", null);
                autoSignIn = pick;
                if (success) {
                    firebaseAuthWithGoogle(task.getResult());
                } else {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(activity.getString(R.string.drive_loading) + "...");
                    progressDialog.show();
                    task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            onStorageAuthComplete(task);
                        }
                    });
                }
            } catch (Exception e) {
                // A synchronous error still ends as STATE_FAILED through the handler, so the
                // callback gets a result.
                Message msg = Message.obtain();
                msg.what = MSG_AUTH_RESULT;
                msg.arg1 = STATE_FAILED;
                msg.obj = "other";
                sendMessage(msg);
                CrashReporter.getInstance().recordException(activity, e);
                ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "firebase授权错误", null);
            }
        } else {
            // The picker Intent is queued as a message instead of started here, so handleMessage
            // starts it on the handler thread. If a picker is already pending, nothing is queued
            // and the callback waits for that pending result.
            if (!storageAuthRunning) {
                storageAuthRunning = true;
                try {
                    Logger.log(TAG, "getFirebaseAuth pick account");
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_LOGIN;
                    // Any Firebase user is signed out, so the Firebase sign-in after picking
                    // starts with no current user.
                    if (firebaseUser != null)
                        firebaseAuth.signOut();
                    msg.obj = getStorageClient(activity, savedAccount).getSignInIntent();
                    sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "firebase授权Local", null);
        }
    }

    /**
     * Confirms the app-data scope for the Drive client. changed is true when the last signed-in
     * Google account has the same name as savedAccount; otherwise a non-empty savedAccount is
     * cleared, so a newly built client gets no preset account. For example, saved a@x with last
     * signed-in b@x gives changed false, and savedAccount becomes empty.
     */
    public void authDrive() {
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        GoogleSignInAccount alreadySignedAccount = GoogleSignIn.getLastSignedInAccount(activity);
        boolean changed = false;
        if (alreadySignedAccount != null) {
            Account account = alreadySignedAccount.getAccount();
            if (account != null) {
                String name = account.name;
                changed = savedAccount.equals(name);
            }
        }
        if (!savedAccount.equals("")) {
            if (!changed)
                savedAccount = "";
            Logger.log(TAG, "getGoogleDriveAuth get account name " + savedAccount);
        }
        try {
            //login
            Task<GoogleSignInAccount> task = getDriveClient(activity, savedAccount).silentSignIn();
            boolean success = task.isSuccessful();
            Logger.log(TAG, "getGoogleDriveAuth silentSignIn success " + success);
            ErrorLogger.trackEventWithValue(activity, "Sync", "Drive", "google登录", null);
            if (success) {
                GoogleSignInAccount account = task.getResult();
                saveGoogleProfile(account, activity);
                // An empty email keeps the previous savedAccount.
                if (!TextUtils.isEmpty(account.getEmail()))
                    savedAccount = account.getEmail();
                Message msg = Message.obtain();
                msg.what = MSG_AUTH_RESULT;
                Set<Scope> grantedScopeSet = account.getGrantedScopes();
                // The force flag is cleared when read as true, so it forces the consent screen
                // once; a missing app-data scope forces it on every call until the scope is
                // granted.
                boolean forceLogin = StepUtils.getBooleanSafe(activity, "key_google_force_login", false);
                String label;
                if (!grantedScopeSet.contains(new Scope("https://www.googleapis.com/auth/drive.appdata")) || forceLogin) {
                    Logger.log(TAG, "getGoogleDriveAuth silentSignIn no scope, forced " + forceLogin);
                    StepUtils.saveBoolean(activity, "key_google_force_login", false);
                    msg.arg1 = STATE_CONSENT;
                    msg.obj = getDriveClient(activity, savedAccount).getSignInIntent();
                    label = "drive授权申请";
                } else {
                    Logger.log(TAG, "getGoogleDriveAuth silentSignIn got scope");
                    msg.arg1 = STATE_OK;
                    label = "drive授权成功";
                }
                ErrorLogger.trackEventWithValue(activity, "Sync", "Drive", label, null);
                sendMessage(msg);
            } else {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.drive_loading) + "...");
                progressDialog.show();
                task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        onDriveAuthComplete(task);
                    }
                });
            }
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = MSG_AUTH_RESULT;
            msg.arg1 = STATE_FAILED;
            msg.obj = "other";
            sendMessage(msg);
            CrashReporter.getInstance().recordException(activity, e);
            ErrorLogger.trackEventWithValue(activity, "Sync", "Drive", "google登录错误", null);
        }
    }

    /**
     * Returns true only for the two consent request codes. REQUEST_DRIVE_AUTH clears
     * driveAuthRunning and falls through to the REQUEST_DRIVE_CONSENT case. On success, the
     * account's email is persisted and the matching auth method runs again, taking its silent
     * sign-in path. Any failure, including a cancelled screen, clears the account and reports
     * through finishAuth.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult req " + requestCode + ", result " + resultCode);
        switch (requestCode) {
            case REQUEST_DRIVE_AUTH: {
                driveAuthRunning = false;
            }
            case REQUEST_DRIVE_CONSENT: {
                try {
                    // getResult(ApiException.class) throws when the intent carries a failed or
                    // cancelled sign-in, which sends control to the catch below.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    savedAccount = account.getEmail();
                    if (savedAccount != null && !savedAccount.equals(""))
                        StepUtils.setGoogleDriveAccount(activityRef.get(), savedAccount);
                    authDrive();
                } catch (Throwable e) {
                    savedAccount = "";
                    // true also refreshes the setting list.
                    broadcastSyncStatus(true);
                    finishAuth(false, "Drive授权出错" + e.getMessage());
                    ErrorLogger.trackEventWithValue(activityRef.get(), "Sync", "Drive", "drive授权错误", null);
                }
                return true;
            }
            case REQUEST_STORAGE_CONSENT: {
                storageAuthRunning = false;
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    savedAccount = account.getEmail();
                    if (savedAccount != null && !savedAccount.equals(""))
                        StepUtils.setGoogleDriveAccount(activityRef.get(), savedAccount);
                    // pick true makes a successful Firebase sign-in also post MSG_SHOW_SUCCESS.
                    authStorage(true);
                } catch (Throwable e) {
                    savedAccount = "";
                    broadcastSyncStatus(true);
                    finishAuth(false, "Storage授权出错" + e.getMessage());
                    ErrorLogger.trackEventWithValue(activityRef.get(), "Sync", "Storage", "firebase授权错误", null);
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Completion of a pending Drive silent sign-in. Success saves the profile and queues STATE_OK.
     * On failure, status codes 4 and 6 queue the consent intent, 7 a network error, and any other
     * code or exception STATE_FAILED; each outcome is also tracked with a label.
     */
    public void onDriveAuthComplete(Task<GoogleSignInAccount> task) {
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            saveGoogleProfile(account, activity);
            if (!TextUtils.isEmpty(account.getEmail()))
                savedAccount = account.getEmail();
            Message msg = Message.obtain();
            Logger.log(TAG, "getGoogleDriveAuth onComplete firebase ready");
            msg.what = MSG_AUTH_RESULT;
            msg.arg1 = STATE_OK;
            sendMessage(msg);
            ErrorLogger.trackEventWithValue(activity, "Sync", "Drive", "drive授权成功", null);
        } catch (ApiException apiException) {
            String label;
            int statusCode = apiException.getStatusCode();
            switch (statusCode) {
                // sign-in required / resolution required
                case 4:
                case 6: {
                    Logger.log(TAG, "getGoogleDriveAuth onComplete req login");
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_CONSENT;
                    msg.obj = getDriveClient(activity, savedAccount).getSignInIntent();
                    sendMessage(msg);
                    label = "drive授权申请";
                }
                break;
                // network error
                case 7: {
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_NETWORK_ERROR;
                    sendMessage(msg);
                    label = "drive授权失败";
                }
                break;
                default: {
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_FAILED;
                    CrashReporter.getInstance().recordException(activity, apiException);
                    sendMessage(msg);
                    label = "drive授权失败";
                }
            }
            ErrorLogger.trackEventWithValue(activity, "Sync", "Drive", label, null);
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = MSG_AUTH_RESULT;
            msg.arg1 = STATE_FAILED;
            CrashReporter.getInstance().recordException(activity, e);
            sendMessage(msg);
            ErrorLogger.trackEventWithValue(activity, "Sync", "Drive", "google登录错误", null);
        }
    }

    /**
     * Completion of a pending storage silent sign-in. Success continues to the Firebase exchange,
     * so the final result arrives later from firebaseAuthWithGoogle. Failures map to the same
     * states as in onDriveAuthComplete, but with STATE_LOGIN carrying the storage sign-in intent.
     */
    public void onStorageAuthComplete(Task<GoogleSignInAccount> task) {
        ShadowActivity activity = activityRef.get();
        if (activity == null)
            return;
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException apiException) {
            int statusCode = apiException.getStatusCode();
            switch (statusCode) {
                // sign-in required / resolution required
                case 4:
                case 6: {
                    Logger.log(TAG, "getGoogleDriveAuth onComplete req login");
                    ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "firebase授权Cloud", null);
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_LOGIN;
                    msg.obj = getStorageClient(activity, savedAccount).getSignInIntent();
                    sendMessage(msg);
                }
                break;
                // network error
                case 7: {
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_NETWORK_ERROR;
                    ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "firebase授权错误", null);
                    sendMessage(msg);
                }
                break;
                default: {
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTH_RESULT;
                    msg.arg1 = STATE_FAILED;
                    CrashReporter.getInstance().recordException(activity, apiException);
                    ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "firebase授权错误", null);
                    sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = MSG_AUTH_RESULT;
            msg.arg1 = STATE_FAILED;
            CrashReporter.getInstance().recordException(activity, e);
            sendMessage(msg);
            ErrorLogger.trackEventWithValue(activity, "Sync", "Storage", "google登录错误", null);
        }
    }

    /**
     * No request code is handled, so after logging it always returns false.
     */
    public boolean onPermissionResult(ShadowActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        Logger.log(TAG, "onRequestPermissionsResult req " + requestCode);
        switch (requestCode) {
            default: {
                return false;
            }
        }
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * A null activity is ignored and the previous reference kept; the weak reference lets the
     * activity be collected, after which most methods here return early.
     */
    public void setActivity(ShadowActivity activity) {
        if (activity != null)
            activityRef = new WeakReference<>(activity);
    }
}
