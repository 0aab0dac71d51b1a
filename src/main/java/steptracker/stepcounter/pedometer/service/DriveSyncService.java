/*
 * Runs one cloud backup sync each time the service is started. It downloads a backup from Firebase
 * Storage, or from the Google Drive app-data folder as a fallback or when started with
 * "FROM_LOST", and merges it with a snapshot of local data. It then applies cloud changes locally
 * and uploads the merged result back to Storage. Each step runs on its own worker thread and
 * reports by posting a message code to mHandler, and onMessage starts the next step, so the flow
 * is a chain of messages. Two bit sets shared across threads, mUpOperation for steps still wanted
 * and mDownOperation for steps done, pick each step's branch. The flow ends in MSG_SYNC_DONE,
 * which compares the stored last-sync time with the onCreate value, broadcasts a result and stops
 * the service.
 */
package steptracker.stepcounter.pedometer.service;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.tencent.shadow.core.runtime.ShadowService;

import app.model.SyncBackup;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;

import app.util.CrashLogger;
import app.util.NetworkUtils;
import app.util.CrashReporter;
import app.util.StepUtils;
import app.util.PermissionUtil;
import app.util.ErrorLogger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.List;

import app.ui2.SafeHandler;

import app.drive.DriveSyncHandler;
import app.drive.CacheFilePaths;
import app.drive.AuthCallback;
import app.drive.SyncAuthListener;
import app.drive.GoogleDriveHelper;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import com.google.android.gms.auth.UserRecoverableAuthException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import log.Logger;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;

import config.FeatureFlags;

/**
 * Started service with no binding; step messages come back to it from its own SafeHandler through
 * onMessage.
 */
public class DriveSyncService extends ShadowService implements SafeHandler.MessageListener {

    /**
     * Wraps a plain message in a recoverable auth exception, so an account mismatch in
     * downFromDrive lands in the same catch block as real recoverable auth failures and takes the
     * re-login path.
     */
    static class CredentialMismatchException extends UserRecoverableAuthIOException {
        public CredentialMismatchException(String message) {
            super(new UserRecoverableAuthException(message, null));
        }
    }

    /**
     * Message codes posted to mHandler. onMessage switches on them, so the values 0 to 20 must
     * stay distinct. Start codes such as MSG_START_MERGE launch a step, while the others only
     * choose a debug toast text.
     */
    private final int MSG_SYNC_DONE         = 0;
    private final int MSG_MERGE_SUCCESS     = 1;
    private final int MSG_MERGE_FAIL        = 2;
    private final int MSG_DRIVE_DOWN_SUCCESS= 3;
    private final int MSG_DRIVE_DOWN_FAIL   = 4;
    private final int MSG_DRIVE_NO_FILE     = 5;
    private final int MSG_START_UP_STORAGE  = 6;
    private final int MSG_UP_STORAGE_SUCCESS= 7;
    private final int MSG_UP_STORAGE_FAIL   = 8;
    private final int MSG_START_MERGE       = 9;
    private final int MSG_START_UP_GOOGLE   = 10;
    private final int MSG_NO_NEED_UP        = 11;
    private final int MSG_START_FROM_DRIVE  = 12;
    private final int MSG_STORAGE_DOWN_SUCCESS= 13;
    private final int MSG_STORAGE_DOWN_FAIL = 14;
    private final int MSG_STORAGE_NO_DATA   = 15;
    private final int MSG_STORAGE_PROCESS   = 16;
    private final int MSG_STORAGE_UP_PROCESS= 17;
    private final int MSG_START_LOGIN_FLOW  = 18;
    private final int MSG_START_RESYNC      = 19;
    private final int MSG_START_DOWN_STORAGE= 20;
    private final int ARG_LOGIN_CANCELED    = 101;//登录被取消时作为arg1随MSG_SYNC_DONE发送

    /**
     * Set from FeatureFlags.debugMode in onCreate and gates every progress and result toast; when
     * false, only logs and the final broadcast report the outcome.
     */
    private boolean         mShowToast = false;
    /**
     * Re-entry guard for downFromDrive. It is set before the worker starts and cleared when the
     * worker finishes or hands off to re-login, so a second MSG_START_FROM_DRIVE during a download
     * is ignored.
     */
    private boolean         mSyncingFromDrive = false;
    /**
     * Stored Google account name, reloaded at the start of each step and compared with the Drive
     * credential or the Firebase user email; it is set to empty when a mismatch or auth failure
     * clears the stored account.
     */
    private String          mLastAccount = "";
    private String          TAG = "DriveSyncService";
    /**
     * Merged data from the last merge, passed to StepUtils.onSyncEnd in onDestroy; null if no
     * merge ran, and reset to null when a merge fails.
     */
    private SyncBackup      mSyncedBackup = null;
    /**
     * When null, no sign-in can be started, so auth failures clear the stored account and end the
     * sync instead of asking the user to log in.
     */
    private SyncAuthListener mAuthListener = null;
    /**
     * Last-sync time read in onCreate. Each successful finish writes the current time and each
     * failure writes -1, so MSG_SYNC_DONE treats a different positive value as success.
     */
    long        mLastTs = 0;
    SafeHandler<DriveSyncService> mHandler = null;
    /**
     * The "from" extra of the first start command, or empty; it stays null only until the first
     * onStartCommand, which stops later starts from launching a second flow. It also selects which
     * page events are sent.
     */
    String mStartFrom = null;
    /**
     * Steps still wanted: bit 1 means a Storage download is still needed after a Drive-first
     * download, and bit 4 means the merged data must be uploaded to Storage.
     */
    int mUpOperation = 0;//待执行步骤的标记位
    /**
     * Steps done: bit 1 means the Storage download finished or found no backup, bit 2 that the
     * Drive download succeeded, and bit 4 that the upload completed; bit 8 means the Storage
     * sign-in returned and 0x10 that the Drive sign-in returned.
     */
    int mDownOperation = 0;//已完成步骤的标记位

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.log(TAG, "onCreate");
        ErrorLogger.setSyncState(false, true);
        super.onCreate();
        // The handler must exist before onStartCommand posts the first message.
        mHandler = new SafeHandler<DriveSyncService>(this);
        mShowToast = FeatureFlags.debugMode;
        StepUtils.serviceRunning = true;
        // The same lookup is repeated in MSG_SYNC_DONE, where a null result marks the sync as
        // automatic in the broadcast.
        mAuthListener = (SyncAuthListener)DriveSyncHandler.getInstance(null);
        if (mAuthListener != null) ((DriveSyncHandler)mAuthListener).setInteractive(false);

        // Baseline for the success test in MSG_SYNC_DONE; it is read here, before any step can
        // write a new time.
        mLastTs = StepUtils.getLastSyncTime(this);

        StepUtils.onSyncStart(this);

        CrashLogger.getInstance().write(this, "sync onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
        // Cleared here and set in onCreate, so StepUtils.serviceRunning follows this service's
        // lifetime.
        StepUtils.serviceRunning = false;
        DriveSyncHandler.releaseInstance();
        StepUtils.onSyncEnd(this, mSyncedBackup);
        ErrorLogger.setSyncState(false, false);
        CrashLogger.getInstance().write(this, "sync onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Only the first start command chooses the path. Later starts while the service lives post
        // nothing, so one flow runs per service instance.
        if (mStartFrom == null) {
            String from = null;
            if (intent != null)
                from = intent.getStringExtra("from");
            mStartFrom = TextUtils.isEmpty(from) ? "" : from;
            // A "FROM_LOST" start goes to Drive first; any other or missing source starts with the
            // Storage download.
            mHandler.sendEmptyMessage("FROM_LOST".equals(mStartFrom) ?
                    MSG_START_FROM_DRIVE : MSG_START_DOWN_STORAGE);
        }
        return result;
    }

    /**
     * 处理SafeHandler分发的同步流程消息
     * @param msg
     */
    @Override
    public void onMessage(Message msg) {
        Logger.log(TAG, "processMsg " + msg.what);

        String tip = "";
        // Start codes call their step and return. Result codes fall through to a short toast built
        // from tip, and every one of them is posted only when mShowToast is set.
        switch (msg.what) {
            case MSG_SYNC_DONE:
                CrashReporter.getInstance().logBreadcrumb(this, "AutoBackup stop");
                long ts = StepUtils.getLastSyncTime(this);
                Intent intent = null;
                // Success needs a positive time that differs from the onCreate value. For example,
                // mLastTs 1000 and a finish at 5000 is a success, while -1 from a failed step goes
                // to the source 15 error branch.
                boolean success = ts > 0 && ts != mLastTs;
                if (success) {
                    intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
                    intent.putExtra("source", 14);
                    intent.putExtra("auto", DriveSyncHandler.getInstance(null) == null);//自动同步成功

                    // The first success while data_version_synced still reads 0 sets it to 1 and
                    // marks the user once; later successes skip this.
                    int synced = StepUtils.intPref(this, "data_version_synced", null, 0);
                    if (synced == 0) {
                        StepUtils.intPref(this, "data_version_synced", 1, 0);
                        ErrorLogger.markUser(this, "trigger");
                    }
                } else if (ts < 0) {
                    intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    intent.putExtra("source", 15);
                    intent.putExtra("auto", DriveSyncHandler.getInstance(null) == null);
                } else if (!NetworkUtils.isNetworkConnected(this)) {
                    intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    intent.putExtra("source", 11);
                    intent.putExtra("auto", DriveSyncHandler.getInstance(null) == null);
                } else if (ts == mLastTs &&
                        (mDownOperation & 2) == 0 && (mDownOperation & 1) == 0 && msg.arg1 != ARG_LOGIN_CANCELED) {
                    // An unchanged time with no finished Storage or Drive download, and no
                    // cancelled login, reports source 13. An unchanged time after a finished
                    // download, or after a cancel, sends no broadcast.
                    intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    intent.putExtra("source", 13);
                    intent.putExtra("auto", DriveSyncHandler.getInstance(null) == null);
                }
                if (intent != null) LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // Called after every MSG_SYNC_DONE, which leads to onDestroy and its cleanup.
                stopSelf();
                return;
            case MSG_START_UP_GOOGLE:
                backupToGoogle();
                return;
            case MSG_MERGE_SUCCESS:
                tip = "合并成功";
                break;
            case MSG_MERGE_FAIL:
                tip = "合并失败";
                break;
            case MSG_START_FROM_DRIVE:
                downFromDrive();
                return;
            case MSG_DRIVE_DOWN_SUCCESS:
                tip = "从googledrive下载数据成功";
                break;
            case MSG_DRIVE_DOWN_FAIL:
                tip = "从googledrive下载数据失败";
                break;
            case MSG_START_DOWN_STORAGE:
                downFromStorage();
                return;
            case MSG_STORAGE_DOWN_SUCCESS:
                tip = "从Storage下载数据成功";
                break;
            case MSG_STORAGE_DOWN_FAIL:
                tip = "从Storage下载数据失败";
                break;
            case MSG_STORAGE_NO_DATA:
                tip = "从Storage下载数据空";
                break;
            case MSG_STORAGE_PROCESS:
                tip = "从Storage下载数据" + msg.obj;
                break;
            case MSG_STORAGE_UP_PROCESS:
                tip = "向Storage上传数据" + msg.obj;
                break;
            case MSG_NO_NEED_UP:
                tip = "无需上传";
                break;
            case MSG_DRIVE_NO_FILE:
                tip = "googledrive无文件";
                break;
            case MSG_UP_STORAGE_SUCCESS:
                tip = "自动备份上传至googledrive成功";
                break;
            case MSG_UP_STORAGE_FAIL:
                tip = "自动备份上传至googledrive失败";
                break;
            case MSG_START_UP_STORAGE:
                tip = "开始上传自动备份至googledrive";
                break;
            case MSG_START_MERGE:
                mergeData();
                return;
            case MSG_START_LOGIN_FLOW:
                // Starts the Storage sign-in; its callback either restarts the Storage download or
                // ends the sync.
                if (mAuthListener != null) mAuthListener.startStorageAuth(getStorageCallback());
                return;
            case MSG_START_RESYNC:
                if (mAuthListener != null) {
                    // If a Drive sign-in has already returned once, key_google_force_login is set
                    // before trying again.
                    if ((mDownOperation & 0x10) != 0) {
                        StepUtils.saveBoolean(this, "key_google_force_login", true);
                    }
                    mAuthListener.startDriveAuth(getDriveCallback());
                }
                return;
            default:
                return;
        }
        // Only result codes reach this point, because every start code returned above.
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each callback is created on first use and reused, so repeated sign-ins go to the same
     * object.
     */
    AuthCallback mStorageCallback = null, mDriveCallback = null;
    private AuthCallback getStorageCallback() {
        if (mStorageCallback == null) {
            mStorageCallback = new AuthCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    Logger.log(TAG, "downFromStorage onResult " + success);
                    // Bit 8 records that the Storage sign-in returned, whatever the outcome.
                    mDownOperation |= 8;
                    if (success) {
                        if ("FROM_GUIDE".equals(mStartFrom))
                            ErrorLogger.sendPageEvent(DriveSyncService.this, "数据备份引导", "成功登陆备份", "");//statistics
                        mHandler.sendEmptyMessage(MSG_START_DOWN_STORAGE);//登录成功后从storage下载数据
                    } else {
                        if ("FROM_GUIDE".equals(mStartFrom))
                            ErrorLogger.sendPageEvent(DriveSyncService.this, "数据备份引导", "出错原因统计", String.valueOf(result));//statistics

                        if (result != null) {
                            String err = (String)result;
                            // A message containing both the Storage auth text and 12501 is taken
                            // as a user cancel. Passing ARG_LOGIN_CANCELED as arg1 keeps
                            // MSG_SYNC_DONE from broadcasting the source 13 error.
                            if (err.contains("Storage授权出错") && err.contains("12501")) {//用户取消了storage登录
                                Message.obtain(mHandler, MSG_SYNC_DONE, ARG_LOGIN_CANCELED, 0).sendToTarget();//结束同步

                            } else
                                mHandler.sendEmptyMessage(MSG_SYNC_DONE);
                        }
                    }
                }
            };
        }
        return mStorageCallback;
    }

    private AuthCallback getDriveCallback() {
        if (mDriveCallback == null) {
            mDriveCallback = new AuthCallback() {
                @Override
                public void onResult(boolean success, Object result) {
                    Logger.log(TAG, "downFromDrive result " + success);
                    // Bit 0x10 records a returned Drive sign-in; MSG_START_RESYNC uses it to force
                    // login on the next attempt.
                    mDownOperation |= 0x10;
                    if (success) {
                        mHandler.sendEmptyMessage(MSG_START_FROM_DRIVE);//登录成功后从drive下载数据
                    } else if (result != null) {
                        String err = (String)result;
                        // Same cancel test as the Storage callback, matched against the Drive auth
                        // text.
                        if (err.contains("Drive授权出错") && err.contains("12501")) {//用户取消了drive登录
                            Message.obtain(mHandler, MSG_SYNC_DONE, ARG_LOGIN_CANCELED, 0).sendToTarget();//结束同步

                        } else
                            mHandler.sendEmptyMessage(MSG_SYNC_DONE);

                    }
                }
            };
        }
        return mDriveCallback;
    }

    /**
     * On a worker thread, lists the Drive app-data folder, saves the newest file through
     * GoogleDriveHelper and posts the next step. Sign-in problems lead to MSG_START_RESYNC when a
     * listener exists.
     */
    public void downFromDrive() {//从drive下载数据
        Logger.log(TAG, "downFromDrive downloading " + mSyncingFromDrive);
        if (mSyncingFromDrive) return;

        if (mShowToast) Toast.makeText(this, "开始从Drive下载数据 ", Toast.LENGTH_SHORT).show();
        mSyncingFromDrive = true;
        mLastAccount = StepUtils.getGoogleDriveAccount(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needResync = false;
                boolean success = false;
                boolean hasTask = true;
                try {
                    boolean network = NetworkUtils.isNetworkConnected(DriveSyncService.this);
                    Logger.log(TAG, "downFromDrive network " + network);
                    if (network) {
                        // An empty stored account skips the download and sets both success and
                        // needResync. With a listener the flow asks for Drive sign-in; without one
                        // it carries on as a success with hasTask still true.
                        if (!mLastAccount.equals("")) {
                            Logger.log(TAG, "downFromDrive start downloading");
                            try {
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(DriveSyncService.this);
                                Account selectedAccount = account != null ? account.getAccount() : null;

                                // The credential is built for the last signed-in account, or for
                                // null when nobody is signed in.
                                GoogleAccountCredential credential = getDriveCredential(selectedAccount);

                                String name = credential.getSelectedAccountName();
                                Logger.log(TAG, "downFromDrive check credential got " + name);
                                CrashLogger.getInstance().write(DriveSyncService.this, "downFromDrive name: " + name);
                                // A credential for a different account than the stored one throws
                                // CredentialMismatchException, which the recoverable-auth catch
                                // below handles.
                                if (mLastAccount.equals(name)) {
                                    Drive drive = GoogleDriveHelper.createDriveService(credential);

                                    com.google.api.services.drive.model.File lastModifiedFile = null;
                                    boolean listOk = true;

                                    Drive.Files.List request = drive.files().list();
                                    // The query limits the listing to files whose parent is the
                                    // app-data folder.
                                    request.setQ("'appdata' in parents");
                                    // Pages through the results by copying each response's next
                                    // page token into the request; the loop ends on a null
                                    // response or on a null or empty token.
                                    do {
                                        FileList files = request.execute();
                                        if (files != null) {
                                            List<com.google.api.services.drive.model.File> fileList = files.getItems();
                                            for (com.google.api.services.drive.model.File f : fileList) {
                                                if (lastModifiedFile == null)
                                                    lastModifiedFile = f;
                                                // Keeps the newest file by modified date. For files
                                                // modified at 100, 300 and 200 it ends with the one
                                                // at 300; on a tie the earlier file stays.
                                                if (lastModifiedFile.getModifiedDate().getValue() < f.getModifiedDate().getValue())
                                                    lastModifiedFile = f;
                                            }
                                            request.setPageToken(files.getNextPageToken());
                                        } else
                                            listOk = false;
                                    } while (listOk && request.getPageToken() != null && request.getPageToken().length() > 0);

                                    // Three outcomes: a newest file is downloaded, a failed
                                    // listing counts as a failure, and an empty folder counts as a
                                    // success with nothing to merge.
                                    if (lastModifiedFile != null) {
                                        HttpResponse response = drive.getRequestFactory()
                                                .buildGetRequest(new GenericUrl(lastModifiedFile.getDownloadUrl())).execute();
                                        String path = GoogleDriveHelper.saveStreamToFile(DriveSyncService.this, response.getContent());
                                        // An empty path from saveStreamToFile counts as a failed
                                        // download.
                                        if (path.length() > 0) {
                                            File f = new File(path);
                                            if (f.exists())
                                                CrashLogger.getInstance().write(DriveSyncService.this, "Drive down success:" + f.length());
                                            success = true;
                                            if (mShowToast)
                                                mHandler.sendEmptyMessage(MSG_DRIVE_DOWN_SUCCESS);
                                        } else {
                                            CrashLogger.getInstance().write(DriveSyncService.this, "Drive down fail");
                                            if (mShowToast)
                                                mHandler.sendEmptyMessage(MSG_DRIVE_DOWN_FAIL);
                                        }
                                    } else if (!listOk) {
                                        CrashLogger.getInstance().write(DriveSyncService.this, "Drive down file list fail");
                                        if (mShowToast)
                                            mHandler.sendEmptyMessage(MSG_DRIVE_DOWN_FAIL);

                                    } else {
                                        // hasTask false means nothing was downloaded, so the later
                                        // branch merges only if an upload is already wanted.
                                        hasTask = false;
                                        success = true;
                                        if (mShowToast)
                                            mHandler.sendEmptyMessage(MSG_DRIVE_NO_FILE);
                                    }
                                } else
                                    throw new CredentialMismatchException("credential mismatch");
                            } catch (UserRecoverableAuthIOException e) {
                                // Handles both real recoverable auth errors and the account
                                // mismatch. needResync routes to sign-in when a listener exists;
                                // without one the stored account is cleared, so later runs skip
                                // the Drive download.
                                needResync = true;
                                hasTask = true;
                                success = false;
                                if (mAuthListener == null) {
                                    CrashLogger.getInstance().write(DriveSyncService.this, "Drive auth fail");
                                    if (mShowToast)
                                        mHandler.sendEmptyMessage(MSG_DRIVE_DOWN_FAIL);
                                    StepUtils.setGoogleDriveAccount(DriveSyncService.this, "");
                                    mLastAccount = "";
                                    CrashReporter.getInstance().recordException(DriveSyncService.this, e);
                                }
                            }
                        } else {
                            success = true;
                            needResync = true;
                        }

                        Logger.log(TAG, "downFromDrive need login " + needResync +
                                ", hasListener " + (mAuthListener != null));
                        // Hands off to sign-in and clears the guard here, because this return
                        // skips the clearing at the end of run.
                        if (needResync && mAuthListener != null) {//需要重新登陆
                            mHandler.sendEmptyMessage(MSG_START_RESYNC);
                            mSyncingFromDrive = false;
                            return;

                        }
                        // Only a plain download or listing failure is counted; an auth failure
                        // without a listener is not.
                        if (!needResync && !success)
                            ErrorLogger.sendEvent(DriveSyncService.this, "同步", "下载文件Drive", "下载失败", null);//statistics

                    }
                    Logger.log(TAG, "downFromDrive success " + success);
                    if (success) {
                        mDownOperation |= 2;//标记从Google Drive下载数据
                        if (hasTask) {
                            // A Drive-first run that has not yet downloaded from Storage sets bit
                            // 1 of mUpOperation, so mergeData later fetches the Storage copy too.
                            if ((mDownOperation & 1) == 0)
                                mUpOperation |= 1;
                            mHandler.sendEmptyMessage(MSG_START_MERGE);//和本地数据合并
                            CrashLogger.getInstance().write(DriveSyncService.this, "drive down complete");
                        } else if ((mUpOperation & 4) != 0) {
                            mHandler.sendEmptyMessage(MSG_START_MERGE);//和本地数据合并
                            CrashLogger.getInstance().write(DriveSyncService.this, "firebase no data，here no data");
                        } else {
                            // Nothing was downloaded and no upload is wanted: it broadcasts
                            // ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA and ends without touching
                            // Storage.
                            LocalBroadcastManager.getInstance(DriveSyncService.this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA"));
                            mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                            CrashLogger.getInstance().write(DriveSyncService.this, "data lost, no data，finish");
                        }
                    } else {
                        // With a connection and a listener, a failure writes -1 so MSG_SYNC_DONE
                        // reports source 15. Without a connection the time stays unchanged, so
                        // source 11 is reported.
                        if (network && mAuthListener != null)
                            StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                        mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                    }

                } catch (Throwable t) {
                    Logger.log(TAG, "downFromDrive exception " + t);
                    ErrorLogger.sendEvent(DriveSyncService.this, "同步", "下载文件Drive", "下载错误", null);//statistics
                    ErrorLogger.sendEvent(DriveSyncService.this, "同步错误", "下载文件Drive错误", t.getMessage(), null);//statistics
                    // Any unexpected error writes -1 and ends the sync, which MSG_SYNC_DONE
                    // reports as source 15.
                    StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                    CrashReporter.getInstance().recordException(DriveSyncService.this, t);

                    CrashLogger.getInstance().write(DriveSyncService.this, "Drive down exception:" + t);

                    mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                }
                // Reached after normal completion and after the catch block, but not after the
                // re-login hand-off, which clears the guard itself.
                mSyncingFromDrive = false;

            }
        }).start();
    }

    /**
     * Downloads /backup/<uid>/backup.data from Firebase Storage into the sync-down cache file, but
     * only when the Firebase user's email matches the stored account. The task listeners then post
     * the next step.
     */
    public void downFromStorage() {//从Storage下载数据
        Logger.log(TAG, "downFromStorage");
        if (mShowToast) Toast.makeText(this, "开始从Storage下载数据 ", Toast.LENGTH_SHORT).show();

        // The stored account is read on the calling thread before the worker starts.
        mLastAccount = StepUtils.getGoogleDriveAccount(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean network = false;
                String info = "";
                try {
                    network = NetworkUtils.isNetworkConnected(DriveSyncService.this);
                    Logger.log(TAG, "downFromStorage network " + network);

                    if (network) {
                        ErrorLogger.sendEvent(DriveSyncService.this, "同步检测", "准备开始同步", "", null);//statistics
                        // info serves only as a label for the events sent below.
                        info = DriveSyncHandler.resetDownloader(DriveSyncService.this);
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        if (firebaseUser != null && mLastAccount.equals(firebaseUser.getEmail())) {//firebase  账号和本地登录的google账号一致
                            CrashLogger.getInstance().write(DriveSyncService.this, "firebase email:" + mLastAccount);
                            Logger.log(TAG, "downFromStorage start download");

                            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                            StorageReference islandRef = storageRef.child("/backup/"
                                    + firebaseUser.getUid() + "/backup.data");

                            String path = CacheFilePaths.getSyncDownPath(DriveSyncService.this);
                            // The download runs asynchronously; the worker only registers
                            // listeners and returns.
                            StorageTask down = islandRef.getFile(new File(path));

                            ErrorLogger.sendEvent(DriveSyncService.this, "同步检测", "进入同步流程", info, null);
                            ErrorLogger.sendEvent(DriveSyncService.this, "同步", "下载文件Storage", "下载开始", null);

                            down.addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress(FileDownloadTask.TaskSnapshot p) {
                                    long current = p.getBytesTransferred();
                                    long total = p.getTotalByteCount();
                                    Logger.log(TAG, "downFromStorage process " + current + "/" + total);
                                    if (mShowToast) {
                                        Message msg = Message.obtain();
                                        msg.what = MSG_STORAGE_PROCESS;
                                        msg.obj = current + "/" + total;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });

                            down.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot syncBackupStorageDownSnapshot) {
                                    if (syncBackupStorageDownSnapshot != null) {
                                        long ts = syncBackupStorageDownSnapshot.getTotalByteCount();
                                        CrashLogger.getInstance().write(DriveSyncService.this, "downFromStorage down success: " + ts);
                                    }
                                    Logger.log(TAG, "downFromStorage down success");
                                    // Bit 1 tells mergeData and the Drive path that the Storage
                                    // copy is in hand.
                                    mDownOperation |= 1;//标记从Storage下载成功
                                    mHandler.sendEmptyMessage(MSG_START_MERGE);//storage数据和本地数据合并
                                    if (mShowToast)
                                        mHandler.sendEmptyMessage(MSG_STORAGE_DOWN_SUCCESS);
                                }
                            });

                            down.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Logger.log(TAG, "downFromStorage down fail " + e);
                                    boolean processed = false;
                                    if (e instanceof StorageException) {
                                        final int errCode = ((StorageException) e).getErrorCode();
                                        switch (errCode) {
                                            // These three codes are treated as a missing backup.
                                            // Bit 1 is set as if the download had finished, then
                                            // the flow tries Drive if Drive has not succeeded,
                                            // merges if an upload is wanted, or ends.
                                            case -13012:
                                            case -13010:
                                            case -13011:

                                                processed = true;
                                                mDownOperation |= 1;
                                                if ((mDownOperation & 2) == 0) {
                                                    mHandler.sendEmptyMessage(MSG_START_FROM_DRIVE);//开始从Google Drive下载数据
                                                    // Marks that the merged data must be uploaded, so
                                                    // even an empty Drive folder still leads to a merge
                                                    // and an upload.
                                                    mUpOperation |= 4;
                                                    CrashLogger.getInstance().write(DriveSyncService.this, "storage no data,download drive");

                                                } else if ((mUpOperation & 4) != 0) {
                                                    // Reached when Drive already succeeded and an upload
                                                    // is wanted, for example a Storage fetch started
                                                    // from mergeData that found nothing.
                                                    CrashLogger.getInstance().write(DriveSyncService.this, "from drive merge，need upload");
                                                    mHandler.sendEmptyMessage(MSG_START_MERGE);//和本地数据合并

                                                } else
                                                    mHandler.sendEmptyMessage(MSG_SYNC_DONE);

                                                if (mShowToast)
                                                    mHandler.sendEmptyMessage(MSG_STORAGE_NO_DATA);
                                                break;

                                            // These two codes go to sign-in when a listener
                                            // exists. Without one, the stored account is cleared
                                            // and the failure handling below ends the sync.
                                            case -13021:
                                            case -13020:
                                                Logger.log(TAG, "downFromStorage fail has listener " + (mAuthListener != null));
                                                if (mAuthListener == null) {
                                                    StepUtils.setGoogleDriveAccount(DriveSyncService.this, "");
                                                    mLastAccount = "";
                                                } else {
                                                    processed = true;
                                                    mHandler.sendEmptyMessage(MSG_START_LOGIN_FLOW);
                                                }
                                                break;

                                        }
                                    }
                                    // Any failure not handled above writes -1 and ends the sync.
                                    if (!processed) {
                                        if (mShowToast)
                                            mHandler.sendEmptyMessage(MSG_STORAGE_DOWN_FAIL);

                                        ErrorLogger.sendEvent(DriveSyncService.this, "同步", "下载文件Storage", "下载失败", null);//statistics
                                        ErrorLogger.sendEvent(DriveSyncService.this, "同步错误", "下载文件Storage失败", e.getMessage(), null);//statistics
                                        StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                                        CrashReporter.getInstance().recordException(DriveSyncService.this, e);

                                        CrashLogger.getInstance().write(DriveSyncService.this, "Storage down fail:" + e);

                                        mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                                    }
                                }
                            });
                            // Returning skips the end-of-run messages below; the task listeners
                            // now decide the outcome.
                            return;
                        }
                        Logger.log(TAG, "downFromStorage has listener " + (mAuthListener != null));
                        // Reached when there is no Firebase user or its email differs from the
                        // stored account.
                        if (mAuthListener != null) {
                            Log.e("mainx ", "onResult:进入登陆流程 ");
                            ErrorLogger.sendEvent(DriveSyncService.this, "同步检测", "进入登陆流程", info, null);//statistics

                            mHandler.sendEmptyMessage(MSG_START_LOGIN_FLOW);
                            return;
                        }

                        ErrorLogger.sendEvent(DriveSyncService.this, "同步检测", "自动备份未登录", info, null);//statistics

                        // With no listener to sign in with, the sync ends without a download and
                        // with the time unchanged.
                        mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                    } else
                        mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束

                } catch (Throwable e) {
                    if (network)
                        ErrorLogger.sendEvent(DriveSyncService.this, "同步检测", info + "异常", e.getMessage(), null);//statistics

                    Logger.log(TAG, "downFromStorage exception " + e);
                    ErrorLogger.sendEvent(DriveSyncService.this, "同步", "下载文件Storage", "下载错误", null);//statistics
                    ErrorLogger.sendEvent(DriveSyncService.this, "同步错误", "下载文件Storage错误", e.getMessage(), null);//statistics
                    StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                    CrashReporter.getInstance().recordException(DriveSyncService.this, e);

                    CrashLogger.getInstance().write(DriveSyncService.this, "Storage down exception:" + e);

                    mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                }
            }
        }).start();
    }


    /**
     * On a worker thread, reads the downloaded cloud backup and a local snapshot, merges them,
     * applies cloud changes locally and deletes the download cache. It then ends the sync, fetches
     * Storage first, or starts the upload.
     */
    private synchronized void mergeData() {
        Logger.log(TAG, "mergeData");
        if (mShowToast) Toast.makeText(this, "开始自动合并", Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "mergeData start");

                String mergePath = CacheFilePaths.getSyncUpPath(DriveSyncService.this);
                File f = new File(mergePath);
                boolean success = true;
                // A stale merged file is removed first, so any file at mergePath afterwards comes
                // from this merge.
                if (f.exists()) f.delete();
                SyncBackup cloudData = SyncBackup.readFile(DriveSyncService.this,
                        CacheFilePaths.getSyncDownPath(DriveSyncService.this));
                SyncBackup localData = SyncBackup.snapshot(DriveSyncService.this);
                // An upload is wanted when bit 4 of mUpOperation is set and no upload has
                // completed yet.
                boolean needUpGoogleCloud =
                        (mUpOperation & 4) != 0 &&
                                (mDownOperation & 4) == 0;

                CacheFilePaths.MergeResult result = CacheFilePaths.mergeBackups(localData, cloudData, needUpGoogleCloud);
                // Conflicts force an upload even when none was wanted; cloud changes mean local
                // data must be updated.
                needUpGoogleCloud |= result.hasConflicts;
                boolean needUpdateLocal = result.hasCloudChanges;
                mSyncedBackup = result.data;
                // The merged file is written only when it is needed, either to apply locally or to
                // upload.
                if (needUpGoogleCloud || needUpdateLocal) {
                    result.data.writeFile(DriveSyncService.this,//合并好的数据留到上传时用
                            mergePath);
                }

                File f2 = new File(mergePath);
                if (f2.exists()) {
                    if (needUpdateLocal) {
                        // If applying the merge to local data fails, sync.touch in the crash log
                        // folder is deleted, the merged file is copied to sync.log there, and the
                        // merge counts as failed.
                        if (!SyncBackup.mergeFile(DriveSyncService.this, mergePath)) {
                            CrashLogger.getInstance().write(DriveSyncService.this, "local update error");
                            String path = CrashLogger.getLogDir(DriveSyncService.this);
                            File touch = new File(path, "/sync.touch");
                            if (touch.exists()) touch.delete();
                            PermissionUtil.copyFileAsync(f2, new File(path + "/sync.log"));
                            success = false;
                        } else {
                            CrashLogger.getInstance().write(DriveSyncService.this, "local update success");
                            if (mShowToast)
                                mHandler.sendEmptyMessage(MSG_MERGE_SUCCESS);
                        }

                    }
                } else {
                    // With no merged file, the merge succeeds only if nothing needed that file.
                    // For example, needUpdateLocal true and no file gives success false.
                    success = !needUpGoogleCloud && !needUpdateLocal;
                }

                // The downloaded cloud file is deleted on every outcome once the merge has read
                // it.
                File merge = new File(CacheFilePaths.getSyncDownPath(DriveSyncService.this));
                if (merge.exists()) merge.delete();

                Logger.log(TAG, "mergeData import " + success + ", cloud should update " + needUpGoogleCloud);

                // True on a Drive-first run that still needs the Storage copy.
                boolean needDownStorage = (mUpOperation & 1) != 0 &&
                        (mDownOperation & 1) == 0;

                // Ends here on failure or when no upload is needed; in both cases a pending
                // Storage download still runs next.
                if (!success || !needUpGoogleCloud) {//合并结束
                    if (mShowToast)
                        mHandler.sendEmptyMessage(success ? MSG_NO_NEED_UP : MSG_MERGE_FAIL);

                    if (success) {
                        ErrorLogger.sendEvent(DriveSyncService.this, "同步", "合并数据", "无需上传", null);//statistics
                        CrashLogger.getInstance().write(DriveSyncService.this, "noneed upload");
                        // A successful merge with no upload records the current time, which
                        // MSG_SYNC_DONE reports as success.
                        StepUtils.setLastSyncTime(DriveSyncService.this, System.currentTimeMillis());
                        mHandler.sendEmptyMessage(needDownStorage ? MSG_START_DOWN_STORAGE : MSG_SYNC_DONE);
                    } else {//合并失败
                        ErrorLogger.sendEvent(DriveSyncService.this, "同步", "合并数据", "合并失败" +
                                (needUpdateLocal ? "本地需要更新" : "") + ", " +
                                (needUpGoogleCloud ? "drive需要更新" : ""), null);//statistics
                        CrashLogger.getInstance().write(DriveSyncService.this, "merge fail " +
                                needUpdateLocal + needUpGoogleCloud);
                        // Failure writes -1 and drops mSyncedBackup, so onDestroy receives null.
                        StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                        mSyncedBackup = null;

                        mHandler.sendEmptyMessage(needDownStorage ? MSG_START_DOWN_STORAGE : MSG_SYNC_DONE);
                    }

                } else {//合并成功
                    // An upload is needed but Storage has not been fetched yet. Bit 4 is set so
                    // that the next merge, with both copies, uploads; the upload waits until the
                    // Storage data is merged too.
                    if (needDownStorage) {
                        mUpOperation |= 4;
                        mHandler.sendEmptyMessage(MSG_START_DOWN_STORAGE);
                        CrashLogger.getInstance().write(DriveSyncService.this, "firebase download");
                    } else {
                        mHandler.sendEmptyMessage(MSG_START_UP_GOOGLE);
                    }
                }
                // Page events depend on the start source: a success counts only for
                // "FROM_SETTING", and a failure for "FROM_PROFILE" or "FROM_SETTING".
                if (success) {
                    if ("FROM_SETTING".equals(mStartFrom))
                        ErrorLogger.sendPageEvent(DriveSyncService.this, "设置页备份恢复", "完成恢复数", "");//statistics
                } else {
                    if ("FROM_PROFILE".equals(mStartFrom))
                        ErrorLogger.sendPageEvent(DriveSyncService.this, "资料填写页", "恢复失败原因", (needUpdateLocal ? "本地需要更新" : "") + ", " +
                                (needUpGoogleCloud ? "drive需要更新" : ""));//statistics

                    if ("FROM_PROFILE".equals(mStartFrom))
                        ErrorLogger.sendPageEvent(DriveSyncService.this, "资料填写页", "恢复失败数", "");//statistics

                    else if ("FROM_SETTING".equals(mStartFrom))
                        ErrorLogger.sendPageEvent(DriveSyncService.this, "设置页备份恢复", "恢复失败数", "");//statistics

                }
            }
        }).start();
    }

    /**
     * Uploads the merged sync-up file to the same /backup/<uid>/backup.data path the download
     * uses, once the Firebase user matches the stored account. The completion listener records the
     * time and ends the sync.
     */
    private synchronized void backupToGoogle() {//上传备份文件至Storage
        Logger.log(TAG, "backupToGoogle");
        if (mShowToast) Toast.makeText(this, "开始上传自动备份至Storage", Toast.LENGTH_SHORT).show();

        mLastAccount = StepUtils.getGoogleDriveAccount(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.isNetworkConnected(DriveSyncService.this)) {
                        Logger.log(TAG, "backupToGoogle has net");
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        // A missing user or an email mismatch clears the stored account and ends
                        // without uploading, leaving the time unchanged.
                        if (firebaseUser == null || !mLastAccount.equals(firebaseUser.getEmail())) {
                            ErrorLogger.sendEvent(DriveSyncService.this, "同步", "上传文件", "上传失败", null);//statistics
                            CrashLogger.getInstance().write(DriveSyncService.this, "upload fail,account no match");
                            StepUtils.setGoogleDriveAccount(DriveSyncService.this, "");
                            mLastAccount = "";

                            mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                            return;
                        }

                        Logger.log(TAG, "backupToGoogle start");
                        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                        StorageReference islandRef = storageRef.child("/backup/"
                                + firebaseUser.getUid() + "/backup.data");

                        // Uploads the file mergeData wrote at the sync-up path.
                        StorageTask up = islandRef.putFile(
                                Uri.fromFile(new File(CacheFilePaths.getSyncUpPath(DriveSyncService.this))));

                        if (mShowToast) {
                            mHandler.sendEmptyMessage(MSG_START_UP_STORAGE);//开始上传自动备份至Storage
                        }

                        up.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot uploadTaskSnapshot) {
                                long current = uploadTaskSnapshot.getBytesTransferred();
                                long total = uploadTaskSnapshot.getTotalByteCount();
                                Logger.log(TAG, "backupToGoogle progress " + current + "/" + total);

                                if (mShowToast) {
                                    Message msg = Message.obtain();
                                    msg.what = MSG_STORAGE_UP_PROCESS;
                                    msg.obj = current + "/" + total;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });

                        up.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                                Logger.log(TAG, "backupToGoogle complete ");

                                // The merged file is deleted after success and after failure
                                // alike.
                                File f = new File(CacheFilePaths.getSyncUpPath(DriveSyncService.this));
                                if (f.exists()) f.delete();

                                // Bit 4 is set whether or not the upload succeeded.
                                mDownOperation |= 4;//标记已向storage上传数据
                                if (task.isSuccessful()) {
                                    // Success writes the current time, which MSG_SYNC_DONE reports
                                    // as success.
                                    StepUtils.setLastSyncTime(DriveSyncService.this, System.currentTimeMillis());
                                    ErrorLogger.sendEvent(DriveSyncService.this, "同步", "上传文件", "上传成功", null);//statistics
                                    CrashLogger.getInstance().write(DriveSyncService.this, "upload success");
                                    if ("FROM_PROFILE".equals(mStartFrom))
                                        ErrorLogger.sendPageEvent(DriveSyncService.this, "资料填写页", "完成备份恢复数", "");//statistics

                                    if (mShowToast)
                                        mHandler.sendEmptyMessage(MSG_UP_STORAGE_SUCCESS);
                                } else {
                                    Exception e = task.getException();
                                    // Failure writes -1 and empties mLastAccount, but leaves the
                                    // stored account in place.
                                    StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                                    ErrorLogger.sendEvent(DriveSyncService.this, "同步", "上传文件", "上传失败", null);//statistics
                                    if (e != null)
                                        ErrorLogger.sendEvent(DriveSyncService.this, "同步错误", "上传文件失败", e.getMessage(), null);//statistics

                                    CrashLogger.getInstance().write(DriveSyncService.this, "upload fail " + e);
                                    if (mShowToast) {
                                        mHandler.sendEmptyMessage(MSG_UP_STORAGE_FAIL);
                                    }
                                    CrashReporter.getInstance().recordException(DriveSyncService.this, e);

                                    mLastAccount = "";
                                }
                                mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
                            }
                        });
                        // Returning skips the final MSG_SYNC_DONE; the completion listener sends
                        // it instead.
                        return;
                    } else
                        CrashLogger.getInstance().write(DriveSyncService.this, "backup no net");

                } catch (Throwable t) {
                    Logger.log(TAG, "backupToGoogle except " + t);
                    StepUtils.setLastSyncTime(DriveSyncService.this, -1);
                    ErrorLogger.sendEvent(DriveSyncService.this, "同步", "上传文件", "上传错误", null);//statistics
                    ErrorLogger.sendEvent(DriveSyncService.this, "同步错误", "上传文件错误", t.getMessage(), null);//statistics

                    CrashLogger.getInstance().write(DriveSyncService.this, "upload exception:" + t);

                    CrashReporter.getInstance().recordException(DriveSyncService.this, t);
                }
                // Reached with no connection or after an exception; with no connection the time
                // stays unchanged.
                mHandler.sendEmptyMessage(MSG_SYNC_DONE);//同步结束
            }
        }).start();
    }

    /**
     * Returns a Drive credential for the given account, which is null when nobody is signed in.
     */
    private GoogleAccountCredential getDriveCredential(Account account) {
        return DriveSyncHandler.ensureCredential(this, null, account);
    }
}
