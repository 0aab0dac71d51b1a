/*
 * Static helpers for the workout screens. The workout list for a plan level is cached, and the
 * plan level comes from a preference int that packs several 4-bit fields, read through extractBits
 * and resolveLevel. Music player apps are found by merging three PackageManager queries and
 * removing duplicate packages. Notification channels and notifications are built here, and summary
 * text is formatted and sent to text-to-speech through announce. Exercise cue segments are parsed
 * from JSON assets. Settings go through one weakly cached SharedPreferences wrapper in
 * device-protected storage. The static caches (workout list, sound-setting arrays, channels,
 * shuffle seed) live for the whole process, and saveWorkout drops the workout list so the next
 * read rebuilds it.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationRequest;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.activity.EmptyActivity;

import assets.AssetReader;
import app.model.ActivityRecord;
import app.model.CueSegment;
import app.model.GeoPoint;
import app.model.ListItem2;
import app.model.TrainingRecord;
import app.core.AppConfig;
import app.core.DateUtils;
import app.tts.ConfigFlags;
import app.tts.ConfigStore;
import app.tts.TtsManager;
import app.ui.CustomAlertDialog;
import app.ui.MusicSelectDialog;
import app.ui3.TracingPreferences;
import app.exercise2.ExerciseStateManager;
import app.util2.Logger;
import adapters.AppBinder;
import adapters.PrefItemAdapter;
import callbacks.StringCallback;
import config.FeatureFlags;

public class WorkoutUtils {
    /**
     * A zero-length array used only as the monitor for the rebuild inside getCachedWorkouts; it
     * holds no data.
     */
    private static final byte[] cacheLock;
    /**
     * Vibration timing as alternating off/on milliseconds: no delay, then a 500 ms buzz.
     * updateStepAlarm uses it for both the alarm channel and the reminder notification.
     */
    public static final long[] vibrationPattern;
    public static final long[] emptyVibrationPattern;
    /**
     * Channel handles are null until one of the create...Channel helpers returns a registered
     * channel. Those helpers return a non-null handle unchanged, so each channel is built once per
     * process. Below API 26 they stay null.
     */
    public static NotificationChannel notifyChannel;
    public static NotificationChannel stepAlarmChannel;
    public static NotificationChannel recordChannel;
    public static NotificationChannel silentChannel;
    /**
     * The list built for cachedLevel. Null means it must be rebuilt, and saveWorkout sets it to
     * null. cachedLevel starts at 0, so a first request for level 0 is still rebuilt because the
     * list is null.
     */
    private static List<TrainingRecord> cachedWorkouts;
    private static int cachedLevel;
    private static WeakReference<SharedPreferences> prefsRef;
    /**
     * Held weakly, so the wrapper may be collected between calls. getPrefs then builds a new one
     * over the same preferences file.
     */
    private static WeakReference<TracingPreferences> configRef;
    /**
     * Computed on first use by getDefaultAudioFeedback and kept for the life of the process.
     */
    private static Boolean audioFeedbackDefault;
    public static boolean syncFlag;
    public static boolean activeFlag;
    /**
     * Set on the first shuffle in loadWorkouts. Later loads reuse it, so profiles 3 and 4 give the
     * same six exercises until the process ends.
     */
    public static Long randomSeed;
    /**
     * One three-flag array per sound profile: index 0 for muteCache, 1 for voiceGuideCache, any
     * other index for coachTipCache. Each is filled lazily by getSoundSettings and replaced when
     * the sound dialog is confirmed.
     */
    private static boolean[] muteCache;
    private static boolean[] voiceGuideCache;
    private static boolean[] coachTipCache;

    static {
        cacheLock = new byte[0];
        vibrationPattern = new long[]{0L, 500L};
        emptyVibrationPattern = new long[]{};
        notifyChannel = null;
        stepAlarmChannel = null;
        recordChannel = null;
        silentChannel = null;
        prefsRef = null;
        configRef = null;
        syncFlag = false;
        activeFlag = false;
        audioFeedbackDefault = null;
        randomSeed = null;
        muteCache = null;
        voiceGuideCache = null;
        coachTipCache = null;
    }

    /**
     * Reads the 4-bit level stored at {@code type} and, unless {@code relax} is set,
     * maps it onto the valid range for that type.
     */
    public static int resolveLevel(int value, int type, boolean relax) {
        // The field is 4 bits wide, so result is 0 to 15 before any range check. For example,
        // value 0x321 gives 1 for type 0, 2 for type 1 and 3 for type 2.
        int result = WorkoutUtils.extractBits(value, type, 4);
        // With relax set, the raw field is returned even when it is out of range or 0.
        if (relax) {
            return result;
        }
        // Types 0 and 1 keep a stored level only inside their valid range and fall back to 1
        // otherwise. Any type other than 0, 1 or 2 resolves to 0.
        switch (type) {
            case 0: {
                if (result >= 1 && result <= 4) {
                    return result;
                }
                return 1;
            }
            case 1: {
                if (result >= 1 && result <= 3) {
                    return result;
                }
                return 1;
            }
            case 2: {
                // Type 2 does not return the stored code: 2 becomes 4, 3 becomes 5, and anything
                // else becomes 2. getPageInfo uses this result as a page size, so pages hold 2, 4
                // or 5 records.
                if (result == 2) {
                    return 4;
                }
                if (result == 3) {
                    return 5;
                }
                return 2;
            }
            default:
                return 0;
        }
    }

    public static boolean canShowGuide(Context context, boolean silentMode) {
        return true;
    }

    public static List<TrainingRecord> getWorkouts(Context context) {
        // The key is getPlanGoal's combined value (first field times ten plus second), not a
        // single packed field.
        int level = WorkoutUtils.getPlanGoal(context);
        return WorkoutUtils.getWorkoutsByLevel(context, level);
    }

    public static List<TrainingRecord> getWorkoutsByLevel(Context context, int level) {
        return WorkoutUtils.getCachedWorkouts(context, level, null);
    }

    private static List<TrainingRecord> loadWorkoutsFresh(Context context, int level, int[] outSelectedCount) {
        // The skipped-level set from preferences is passed to the list builder, and
        // updatePlanStats then writes the selection defaults onto TrainingRecord before the list
        // is cached.
        List<TrainingRecord> records = updatePlanStats(WorkOutUtils.createWorkOutList(context, level, WorkoutUtils.getSkippedLevels(context, level), outSelectedCount), level);
        // Whatever the list builder wrote into outSelectedCount[0] is replaced with 100.
        if (outSelectedCount != null && outSelectedCount.length > 0) {
            outSelectedCount[0] = 100;
        }
        return records;
    }

    public static List<TrainingRecord> getCachedWorkouts(Context context, int level, int[] outSelectedCount) {
        // The first check lets cache hits skip the lock. The second check, inside the lock, stops
        // two threads that missed together from both rebuilding the same level.
        if (cachedLevel != level || cachedWorkouts == null) {
            synchronized (cacheLock) {
                if (cachedLevel != level || cachedWorkouts == null) {
                    List<TrainingRecord> freshRecords = loadWorkoutsFresh(context, level, outSelectedCount);
                    cachedLevel = level;
                    cachedWorkouts = freshRecords;
                }
            }
        }
        // This also runs on a cache hit, so callers see 100 in the out slot whether or not a
        // rebuild happened.
        if (outSelectedCount != null && outSelectedCount.length > 0) {
            outSelectedCount[0] = 100;
        }
        return cachedWorkouts;
    }

    public static List<ResolveInfo> queryMusicApps(Context context, String packageName) {
        // Collects launcher activities in the music category, plus media-button receivers and
        // media browser services. Receivers and services are kept only when their package also has
        // an activity that can view audio. The audio activities are used only as a filter and are
        // never added to the result.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.APP_MUSIC");
        // An empty or null packageName searches every installed package; otherwise each query is
        // limited to that one package.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps = new ArrayList<>();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities != null) {
            apps.addAll(activities);
        }
        // Both filters share this list, and removeMatchingPackages removes each reference entry it
        // matches. If a package has one audio activity, one receiver and one service, the receiver
        // uses up the entry and the service is dropped.
        List<ResolveInfo> audioApps = WorkoutUtils.queryAudioActivities(packageManager, packageName);
        apps.addAll(WorkoutUtils.queryMediaButtonReceivers(packageManager, packageName, audioApps));
        apps.addAll(WorkoutUtils.queryMediaServices(packageManager, packageName, audioApps));
        // Keeps the first entry per package in insertion order, so launcher activities come before
        // receivers and services. Entries with no package name all map to the same value and
        // collapse into one.
        Iterator<ResolveInfo> packageIterator = apps.iterator();
        Set<String> seen = new HashSet<>();
        while (packageIterator.hasNext()) {
            ResolveInfo info = packageIterator.next();
            String packageKey = WorkoutUtils.getResolvePackage(info);
            if (seen.contains(packageKey)) {
                packageIterator.remove();
                continue;
            }
            seen.add(packageKey);
        }
        return apps;
    }

    public static List<ResolveInfo> queryAudioActivities(PackageManager packageManager, String packageName) {
        Intent audioIntent = new Intent("android.intent.action.VIEW");
        audioIntent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
        if (!TextUtils.isEmpty(packageName)) {
            audioIntent.setPackage(packageName);
        }
        List<ResolveInfo> audioApps = new ArrayList<>();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(audioIntent, 0);
        if (activities != null) {
            audioApps.addAll(activities);
        }
        return audioApps;
    }

    public static List<ResolveInfo> queryMediaButtonReceivers(PackageManager packageManager, String packageName, List<ResolveInfo> excludeApps) {
        Intent mediaIntent = new Intent("android.intent.action.MEDIA_BUTTON");
        if (!TextUtils.isEmpty(packageName)) {
            mediaIntent.setPackage(packageName);
        }
        List<ResolveInfo> receivers = new ArrayList<>();
        List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(mediaIntent, 0);
        if (broadcastReceivers != null) {
            receivers.addAll(broadcastReceivers);
        }
        // With no exclude list, every receiver is returned unfiltered.
        if (excludeApps == null) {
            return receivers;
        }
        return WorkoutUtils.removeMatchingPackages(receivers, excludeApps);
    }

    public static List<ResolveInfo> queryMediaServices(PackageManager packageManager, String packageName, List<ResolveInfo> excludeApps) {
        Intent serviceIntent = new Intent("android.media.browse.MediaBrowserService");
        if (!TextUtils.isEmpty(packageName)) {
            serviceIntent.setPackage(packageName);
        }
        List<ResolveInfo> services = new ArrayList<>();
        List<ResolveInfo> browserServices = packageManager.queryIntentServices(serviceIntent, 0);
        if (browserServices != null) {
            services.addAll(browserServices);
        }
        // Same filtering rule as the media-button receivers, applied to media browser services.
        if (excludeApps == null) {
            return services;
        }
        return WorkoutUtils.removeMatchingPackages(services, excludeApps);
    }

    public static boolean hasMusicPlayer(Context context, String packageName) {
        // Runs the full three-way query; a non-empty packageName turns this into a check on that
        // one package.
        List<ResolveInfo> playerApps = WorkoutUtils.queryMusicApps(context, packageName);
        return playerApps.size() > 0;
    }

    /**
     * Keeps only the candidates whose package also appears in {@code reference};
     * each matched reference entry is consumed.
     */
    public static List<ResolveInfo> removeMatchingPackages(List<ResolveInfo> candidates, List<ResolveInfo> reference) {
        ResolveInfo resolveInfo;
        // Both lists are changed in place, and the returned list is candidates itself. For
        // example, candidates [A, B, A] with reference [A]: the first A matches and uses up the
        // reference, B has no match, and the second A finds nothing left, giving [A].
        Iterator<ResolveInfo> candidateIterator = candidates.iterator();
        while (candidateIterator.hasNext()) {
            resolveInfo = candidateIterator.next();
            String resolvedPackage = WorkoutUtils.getResolvePackage(resolveInfo);
            boolean found = false;
            Iterator<ResolveInfo> referenceIterator = reference.iterator();
            while (referenceIterator.hasNext()) {
                ResolveInfo referenceInfo = referenceIterator.next();
                String referencePackage = WorkoutUtils.getResolvePackage(referenceInfo);
                if (referencePackage.equals(resolvedPackage)) {
                    found = true;
                    // Removing the matched reference entry pairs it with exactly one candidate, so
                    // duplicate candidates need duplicate reference entries to survive.
                    referenceIterator.remove();
                    break;
                }
            }
            if (!found) {
                candidateIterator.remove();
            }
        }
        return candidates;
    }

    public static String getResolvePackage(ResolveInfo resolveInfo) {
        String packageName4ResolveInfo = "";
        // A null ResolveInfo gives null, while any non-null entry gives a non-null string, so
        // callers can call equals on the result.
        if (resolveInfo == null) {
            packageName4ResolveInfo = null;
            return packageName4ResolveInfo;
        }
        // Checked in this order: resolvePackageName, then activityInfo (which also covers
        // broadcast receivers), then serviceInfo for entries that have no activity info.
        if (!TextUtils.isEmpty(resolveInfo.resolvePackageName)) {
            packageName4ResolveInfo = resolveInfo.resolvePackageName;
        } else if (resolveInfo.activityInfo != null) {
            packageName4ResolveInfo = resolveInfo.activityInfo.packageName;
        }
        if (TextUtils.isEmpty(packageName4ResolveInfo) && resolveInfo.serviceInfo != null) {
            packageName4ResolveInfo = resolveInfo.serviceInfo.packageName;
        }
        return packageName4ResolveInfo == null ? "" : packageName4ResolveInfo;
    }

    public static Drawable getMusicPlayerIcon(Context context) {
        Drawable drawable2;
        String packagename = WorkoutUtils.getMusicPlayer(context);
        // Falls back to the placeholder icon when no player is stored, and also when the stored
        // package no longer resolves to any music-capable component, such as after it was
        // uninstalled.
        if (packagename.length() == 0) {
            drawable2 = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_no_player);
        } else {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> musicApps = WorkoutUtils.queryMusicApps(context, packagename);
            if (musicApps.size() == 0) {
                drawable2 = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_no_player);
            } else {
                ResolveInfo resolveInfo = musicApps.get(0);
                // Uses the first entry after de-duplication, which is a launcher activity when the
                // package has one.
                drawable2 = resolveInfo.loadIcon(packageManager);
            }
        }
        return drawable2;
    }

    public static CustomAlertDialog createGpsDialog(FragmentActivity activity, DialogInterface.OnClickListener continueListener, DialogInterface.OnCancelListener cancelListener) {
        // The positive button opens system location settings, and the negative button passes
        // straight to continueListener. Touches outside are ignored, but the back key cancels and
        // reaches cancelListener.
        return new CustomAlertDialog.Builder(activity).setTitle(activity.getString(R.string.gps_is_off)).setMessage(activity.getString(R.string.active_gps_content)).setPositiveButton(activity.getString(R.string.btn_activate), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = ((CustomAlertDialog) dialog).getContext();
                try {
                    // startActivity throws when no activity handles the settings action, so the
                    // failure becomes a short toast instead of a crash.
                    context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }
                catch (Exception e2) {
                    Toast.makeText(context, "Can't start gps settings", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(activity.getString(R.string.btn_continue), continueListener).setOnCancelListener(cancelListener).setCanceledOnTouchOutside(false).setCancelable(true).createAndShow(activity);
    }

    public static void showResetDialog(Context context) {
        // Confirming the dialog runs resetProgress with the dialog's own context.
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(context);
        builder.content(R.string.reset_progress).negativeText(R.string.btn_cancel).positiveText(R.string.btn_confirm_ok).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogActions) {
                Context c2 = materialDialog.getContext();
                WorkoutUtils.resetProgress(c2);
            }
        });
        builder.show();
    }

    public static void resetProgress(Context context) {
        final int level = WorkoutUtils.getPlanGoal(context);
        // getWorkoutsByLevel returns the cached list itself, so clearing selected here changes the
        // cache right away, before the stored state is reset.
        List<TrainingRecord> workouts = WorkoutUtils.getWorkoutsByLevel(context, level);
        Iterator<TrainingRecord> iterator = workouts.iterator();
        while (iterator.hasNext()) {
            TrainingRecord record = iterator.next();
            record.selected = false;
        }
        // With nothing selected, updatePlanStats sets the count default to 0 and the target
        // default to the first record's target (or -1 if the list is empty).
        WorkoutUtils.updatePlanStats(workouts, level);
        // Only the application context is passed to the worker thread, so the background reset
        // never keeps an activity alive.
        final WeakReference<Context> weakContext = new WeakReference<Context>(context.getApplicationContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                Context real = weakContext.get();
                if (real != null) {
                    WorkOutUtils.resetWorkOutStatus(real, level);
                }
            }
        }).start();
    }

    public static void showMusicPlayerDialog(Context context) {
        // Any exception from building or showing the picker is reported through ErrorLogger and
        // not rethrown.
        try {
            MusicSelectDialog dialog = new MusicSelectDialog(context);
            dialog.show();
        }
        catch (Exception e2) {
            ErrorLogger.reportException(context, "showMusicSelectDialog", e2, false);
        }
    }

    public static void launchMusicPlayer(Context context) {
        try {
            String musicPlayer = WorkoutUtils.getMusicPlayer(context);
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the stored package has no launcher
            // entry, and startActivity then throws. The catch turns that, or any other launch
            // failure, into the picker dialog.
            Intent intent = packageManager.getLaunchIntentForPackage(musicPlayer);
            context.startActivity(intent);
        }
        catch (Exception e2) {
            WorkoutUtils.showMusicPlayerDialog(context);
        }
    }

    public static int parseActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12289 is the one requestLocation passes to startResolutionForResult.
        // RESULT_OK (-1) maps to 1, RESULT_CANCELED (0) maps to -1, and every other result or
        // request code gives 0.
        int result = 0;
        switch (requestCode) {
            case 12289: {
                if (resultCode == -1) {
                    result = 1;
                    break;
                }
                if (resultCode == 0) {
                    result = -1;
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    public static void requestLocation(ShadowActivity activity, final Handler handler, final int what) {
        // Only a weak reference reaches the completion callback, so a finished activity can be
        // collected before the settings check returns.
        final WeakReference<ShadowActivity> oriActivity = new WeakReference<ShadowActivity>(activity);
        // Describes a single high-accuracy fix. The request is only used to build the settings
        // check below, and no location updates are asked for here.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setMaxWaitTime(1000L);
        locationRequest.setSmallestDisplacement(5.0f);
        locationRequest.setInterval(1000L);
        locationRequest.setNumUpdates(1);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);
        // A non-zero availability result means Play services cannot be used. The event is logged
        // and the handler is signalled at once, without checking settings.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
            ErrorLogger.trackEventWithLabel(activity, "", "", "");
            handler.sendEmptyMessage(what);
            return;
        }
        com.google.android.gms.location.LocationServices.getSettingsClient(activity).checkLocationSettings(settingsBuilder.build()).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.location.LocationSettingsResponse>() {

            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.location.LocationSettingsResponse> task) {
                // getResult returns normally when the current settings already satisfy the
                // request. In that case nothing is sent to the handler.
                try {
                    task.getResult(com.google.android.gms.common.api.ApiException.class);
                }
                catch (com.google.android.gms.common.api.ApiException e2) {
                    ShadowActivity current = oriActivity.get();
                    int statusCode = e2.getStatusCode();
                    String reason;
                    // Status 6 is the resolvable case, as the cast to ResolvableApiException
                    // shows. The system dialog's answer comes back to the activity with request
                    // code 12289 and can be read with parseActivityResult or handleGpsResult.
                    if (statusCode == 6) {
                        try {
                            com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) e2;
                            // If the activity is already gone, no dialog is shown and the handler
                            // gets no message on this path.
                            if (current != null) {
                                resolvable.startResolutionForResult(current, 12289);
                            }
                            reason = "";
                        }
                        catch (IntentSender.SendIntentException sendEx) {
                            handler.sendEmptyMessage(what);
                            reason = "";
                        }
                        catch (ClassCastException castEx) {
                            handler.sendEmptyMessage(what);
                            reason = "";
                        }
                        catch (Throwable thr) {
                            reason = thr.getMessage();
                            handler.sendEmptyMessage(what);
                        }
                    } else if (statusCode == 16) {
                        reason = "";
                    } else {
                        // Any other status is logged with its numeric code, and the handler is
                        // signalled so the caller can continue without a resolution.
                        reason = "" + statusCode;
                        handler.sendEmptyMessage(what);
                    }
                    // Only the unexpected-status branch and the Throwable branch can produce a
                    // non-empty reason, so only they log an event.
                    if (!TextUtils.isEmpty(reason) && current != null) {
                        ErrorLogger.trackEventWithLabel(current, "", reason, "");
                    }
                }
            }
        });
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // True only when this app's own package appears among the enabled notification listeners.
        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        return enabledPackages != null && enabledPackages.contains(context.getPackageName());
    }

    public static boolean openNotificationSettings(Context context) {
        Intent intent;
        // Returns true only when listener access was missing and the settings screen was started.
        // It returns false both when access is already on and when the screen cannot be opened.
        if (!WorkoutUtils.isNotificationListenerEnabled(context)) {
            try {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                context.startActivity(intent);
                return true;
            }
            catch (Exception e2) {
                return false;
            }
        }
        return false;
    }

    public static String formatDistance(Context context, float distance, int scale) {
        // The 4 is BigDecimal's legacy half-up rounding constant. Because new BigDecimal(float)
        // keeps the exact binary value, 1.25f with scale 1 becomes 1.3, but 2.345f with scale 2
        // becomes 2.34, since its stored value is just below 2.345.
        BigDecimal dis2 = new BigDecimal(distance).setScale(scale, 4);
        distance = dis2.floatValue();
        String lang = StepUtils.getLanguageCode(context);
        if ("".equals(lang)) {
            String dis;
            if (1 == scale) {
                dis = String.format(Locale.GERMANY, "", Float.valueOf(distance));
            } else {
                dis = String.format(Locale.GERMANY, "", Float.valueOf(distance));
            }
            return dis;
        }
        // The default path prints the rounded float as Java writes it, so 1.25f at scale 1 prints
        // as 1.3.
        return String.valueOf(distance);
    }

    public static String formatKm(Context context, float distance) {
        // Kilometres are rounded to one decimal and miles to two; the difference is only the scale
        // passed on.
        return WorkoutUtils.formatDistance(context, distance, 1);
    }

    public static String formatMiles(Context context, float distance) {
        return WorkoutUtils.formatDistance(context, distance, 2);
    }

    public static String workoutKey(TrainingRecord record) {
        String workoutStr;
        if (record == null) {
            workoutStr = "";
        } else {
            // The leading string literal makes the whole expression string concatenation. Without
            // it, an int plus the char '-' would be added as numbers. Level 2, week 3, day 5 gives
            // 2-3-5.
            workoutStr = "" + record.getLevel() + '-' + record.getWeek() + '-' + record.getDay();
        }
        return workoutStr;
    }

    public static boolean mapClicked(Context context, Boolean updateValue) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        boolean clicked = sp.getBoolean("key_map_clicked", false);
        // A null argument only reads the stored flag. A non-null argument writes it, only when it
        // differs, and returns the new value without reading it back.
        if (updateValue == null) {
            return clicked;
        }
        if (clicked != updateValue) {
            sp.edit().putBoolean("key_map_clicked", updateValue.booleanValue()).apply();
        }
        return updateValue;
    }

    public static NotificationChannel createNotifyChannel(Context context, NotificationChannel notifyChannel, String channelId) {
        // Below API 26, or when a channel is passed in, the argument is returned unchanged, so
        // null stays null on old devices. The system keeps a channel's sound and vibration once
        // the id exists, so changes here do not reach existing installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifyChannel == null) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notifyChannel = new NotificationChannel(channelId, (CharSequence)context.getString(R.string.step_notify_channel), NotificationManager.IMPORTANCE_DEFAULT);
                notifyChannel.enableVibration(false);
                notifyChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notifyChannel);
            }
        }
        return notifyChannel;
    }

    public static NotificationChannel createAlarmChannel(Context context, NotificationChannel notifyChannel, String channelId, long[] strategy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifyChannel == null) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // High importance with the given vibration and the default notification sound, so
                // reminders on this channel make noise.
                notifyChannel = new NotificationChannel(channelId, (CharSequence)context.getString(R.string.step_alarm_channel), NotificationManager.IMPORTANCE_HIGH);
                notifyChannel.setVibrationPattern(strategy);
                notifyChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notifyChannel);
            }
        }
        return notifyChannel;
    }

    public static NotificationChannel createSilentChannel(Context context, NotificationChannel notifyChannel, String channelId, long[] strategy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifyChannel == null) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Same importance and vibration as the alarm channel, but with no sound.
                notifyChannel = new NotificationChannel(channelId, (CharSequence)context.getString(R.string.step_alarm_silent_channel), NotificationManager.IMPORTANCE_HIGH);
                notifyChannel.setVibrationPattern(strategy);
                notifyChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notifyChannel);
            }
        }
        return notifyChannel;
    }

    public static NotificationChannel createRecordChannel(Context context, NotificationChannel notifyChannel, String channelId, long[] strategy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifyChannel == null) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Default importance with the given vibration; no sound is set, so the channel
                // keeps the system default sound.
                notifyChannel = new NotificationChannel(channelId, (CharSequence)context.getString(R.string.step_record_channel), NotificationManager.IMPORTANCE_DEFAULT);
                notifyChannel.setVibrationPattern(strategy);
                notificationManager.createNotificationChannel(notifyChannel);
            }
        }
        return notifyChannel;
    }

    public static void showSoundOptionsDialog(final Context context, final int prefsIndex) {
        // flags is read straight from preferences rather than from the cached arrays, and it is
        // what gets saved. copyFlags is what the rows show. While mute is on, the other two rows
        // show as unchecked, but their stored values stay in flags.
        final boolean[] flags = WorkoutUtils.loadSoundSettings(context, null, prefsIndex);
        final boolean[] copyFlags = flags.clone();
        if (copyFlags[0]) {
            copyFlags[1] = false;
            copyFlags[2] = false;
        }
        // Row order must stay mute, voice guide, coach tips, because row positions are used
        // directly as indices into flags and copyFlags.
        final ArrayList<ListItem2> list2 = new ArrayList<ListItem2>(3);
        ColorStateList colorList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_10));
        ListItem2 item = new ListItem2();
        item.setState(2);
        item.setSelectable(true);
        item.setTint(colorList);
        item.setMinWidth(R.drawable.vector_ic_sound_gray);
        item.setDescription(StepUtils.htmlSpan(context.getString(R.string.td_mute), Color.BLACK));
        item.setChecked(copyFlags[0]);
        list2.add(item);
        item = new ListItem2();
        item.setState(2);
        item.setSelectable(true);
        item.setTint(colorList);
        item.setMinWidth(R.drawable.vector_ic_voice_guide_gray);
        item.setDescription(StepUtils.htmlSpan(context.getString(R.string.td_voice_guide), Color.BLACK));
        item.setChecked(copyFlags[1]);
        list2.add(item);
        item = new ListItem2();
        item.setState(2);
        item.setSelectable(true);
        item.setTint(colorList);
        item.setMinWidth(R.drawable.vector_ic_coach_tip_gray);
        item.setDescription(StepUtils.htmlSpan(context.getString(R.string.td_coach_tips), Color.BLACK));
        item.setChecked(copyFlags[2]);
        list2.add(item);
        PrefItemAdapter adapter = new PrefItemAdapter(context, list2){

            @Override
            public PrefItemAdapter.PrefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                PrefItemAdapter.PrefViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // 16 dp of horizontal padding turned into pixels by screen density; at density
                // 2.75 that is 44 pixels on each side.
                int left = (int)(parent.getResources().getDisplayMetrics().density * 16.0f);
                holder.itemView.setPadding(left, 0, left, 0);
                return holder;
            }
        };
        adapter.setListener(new AppBinder(){

            @Override
            public void bind(RecyclerView.Adapter adapter, int position, Object data) {
                // data is the row's current checked state, so negating it gives the state after
                // the tap.
                boolean checked = !(Boolean)data;
                flags[position] = checked;
                System.arraycopy(flags, 0, copyFlags, 0, flags.length);
                // Turning on voice guide or coach tips turns mute off in both arrays, while
                // turning on mute only hides the other two rows. From stored {false, true, true},
                // tapping mute saves {true, true, true} and shows only mute; tapping voice guide
                // then saves {false, true, true} again.
                if (position != 0) {
                    if ((position == 1 || position == 2) && checked) {
                        copyFlags[0] = false;
                        flags[0] = false;
                    }
                } else if (checked) {
                    copyFlags[1] = false;
                    copyFlags[2] = false;
                }
                // All three rows are refreshed from copyFlags after every tap, because one tap can
                // change the display of the other rows.
                for (int n2 = 0; n2 < copyFlags.length; ++n2) {
                    ListItem2 listItem = list2.get(n2);
                    listItem.setChecked(copyFlags[n2]);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The dialog is not cancelable, so back presses and outside taps do not close it. Nothing
        // is written until the positive button is pressed.
        DebugDialogs.createBaseDialog(context).positiveText(R.string.btn_confirm_ok).title(R.string.td_sound_option).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback(){

            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogActions) {
                // The saved array also replaces the matching cache, so getSoundSettings returns
                // the new values without reading preferences again. Any index other than 0 or 1
                // uses coachTipCache, as in getSoundSettings.
                if (prefsIndex != 0) {
                    Context c2 = materialDialog.getContext();
                    if (prefsIndex != 1) {
                        WorkoutUtils.coachTipCache = WorkoutUtils.loadSoundSettings(c2, flags, prefsIndex);
                    } else {
                        WorkoutUtils.voiceGuideCache = WorkoutUtils.loadSoundSettings(c2, flags, prefsIndex);
                    }
                } else {
                    WorkoutUtils.muteCache = WorkoutUtils.loadSoundSettings(materialDialog.getContext(), flags, prefsIndex);
                }
            }
        }).cancelable(false).adapter(adapter, null).show();
    }

    public static double fractionPart(double value) {
        // Returns the fractional part of value times 100, which is the part beyond the second
        // decimal. For example, 1.2345 gives 123.45 minus 123, about 0.45. The int cast truncates
        // toward zero, so a negative input gives a negative result.
        double one = value * 100.0;
        double fraction = (double)((int)one);
        return one - fraction;
    }

    public static float computePace(float metersPerSecond, int unitType) {
        float rate = 0.0f;
        // The result is seconds per kilometre for unit type 0, and seconds per mile otherwise
        // (metres in a mile divided by the speed). For example, 2.5 m/s gives 1000 / 2.5 = 400 s,
        // which is 6:40 per kilometre.
        if (unitType != 0) {
            if (metersPerSecond != 0.0F) {
                float kmh = UnitConverter.milesToKm(1.0F) * 1000.0F / metersPerSecond;
                rate = kmh;
            }
        } else if (metersPerSecond != 0.0F) {
            float kmh = 1000.0F / metersPerSecond;
            rate = kmh;
        }
        // Zero speed leaves rate at 0. Paces of 6000 s (100 minutes) or more are also reported as
        // 0 and treated as not moving.
        if (rate >= 6000.0F) {
            rate = 0.0f;
        }
        return rate;
    }

    public static String formatTimeOrReps(int value, boolean isRepMode) {
        String timeStr;
        if (isRepMode) {
            timeStr = String.format(WorkoutUtils.getDefaultLocale(), "", value, 0);
        } else {
            // Splits whole seconds into minutes and seconds: 125 gives 2 and 5.
            int min = value / 60;
            int sec = value % 60;
            timeStr = String.format(WorkoutUtils.getDefaultLocale(), "", min, sec);
        }
        return timeStr;
    }

    public static String formatSpeed(float speed) {
        return WorkoutUtils.formatValue(speed, null);
    }

    public static String formatValue(float value, boolean[] zeroHolder) {
        // Three precision tiers: two decimals below 100, one decimal below 1000, and a whole
        // number from 1000 up. Negative values fall in the first tier.
        if (value < 100.0F) {
            float rounded = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
            // The flag is set only in the first tier. 0.004 rounds to 0.00 and sets true; values
            // of 100 or more leave the holder unchanged.
            if (zeroHolder != null && zeroHolder.length > 0) {
                zeroHolder[0] = rounded == 0.0f;
            }
            return String.format(WorkoutUtils.getDefaultLocale(), "", Float.valueOf(rounded));
        }
        if (value < 1000.0F) {
            float rounded = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).floatValue();
            return String.format(WorkoutUtils.getDefaultLocale(), "", Float.valueOf(rounded));
        }
        int rounded = new BigDecimal(value).setScale(0, RoundingMode.HALF_UP).intValue();
        return String.format(WorkoutUtils.getDefaultLocale(), "", Integer.valueOf(rounded));
    }

    public static String formatDuration(int totalSeconds) {
        // Hours, minutes within the hour, and seconds within the minute: 3725 gives 1, 2 and 5.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format(WorkoutUtils.getDefaultLocale(), "", hours, minutes, seconds);
    }

    public static float roundTo2(float value) {
        // Rounds half up from the float's exact binary value, so 0.125f, which is stored exactly,
        // becomes 0.13.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static float calcCaloriesPerStep(long strideLength, int unitType, float bodyWeight) {
        // generateRandomWorkouts calls this with a stride of 1000, the segment's move type, and a
        // weight of 70. The divisor is ten times smaller than the one in calcEnergy.
        return (float)strideLength * TrainingRecord.TipItem.getScale(unitType) * bodyWeight / 3600000.0F;
    }

    public static float calcEnergy(long sessionMillis, float bodyWeight) {
        // Scales session length by body weight. For example, 30 minutes (1,800,000 ms) at 70 gives
        // 1,800,000 × 70 / 36,000,000 = 3.5.
        return (float)sessionMillis * bodyWeight / 3.6E07F;
    }

    public static void appendSpoken(Context context, String text, boolean cacheOnly, StringBuilder consoleBuffer) {
        // The three speak helpers differ only in whether a callback is passed and whether
        // background is set; all of them end in announce.
        WorkoutUtils.announce(context, text, cacheOnly, false, consoleBuffer, null);
    }

    public static void speakWithCallback(Context context, String text, boolean cacheOnly, StringBuilder consoleBuffer, StringCallback callback) {
        WorkoutUtils.announce(context, text, cacheOnly, false, consoleBuffer, callback);
    }

    public static void speakOrNotify(Context context, String text, boolean cacheOnly, boolean background, StringBuilder consoleBuffer) {
        WorkoutUtils.announce(context, text, cacheOnly, background, consoleBuffer, null);
    }

    public static void applyTextViewState(TextView textView, boolean retInCentify) {
    }

    public static void applyTextViewStateX(TextView textView, boolean retInCentify) {
    }

    public static void applyTextViewStateY(TextView textView, boolean retInCentify) {
    }

    /**
     * Sends a media button press (down then up) for the given key code, optionally
     * restricted to one package.
     */
    public static void sendMediaKey(Context context, int keyCode, String packageName) {
        // Both events share one down time and event time. Action 0 is key down and 1 is key up,
        // sent in that order so receivers see a complete press.
        long downTime = SystemClock.uptimeMillis();
        KeyEvent keyEvent = new KeyEvent(downTime, downTime, 0, keyCode, 0);
        Intent downIntent = new Intent("android.intent.action.MEDIA_BUTTON", null);
        downIntent.putExtra("android.intent.extra.KEY_EVENT", keyEvent);
        if (packageName != null) {
            downIntent.setPackage(packageName);
        }
        // Ordered broadcasts reach receivers one at a time, so a receiver that handles the key can
        // stop it from going further.
        context.sendOrderedBroadcast(downIntent, null);
        KeyEvent upEvent = new KeyEvent(downTime, downTime, 1, keyCode, 0);
        Intent upIntent = new Intent("android.intent.action.MEDIA_BUTTON", null);
        upIntent.putExtra("android.intent.extra.KEY_EVENT", upEvent);
        if (packageName != null) {
            upIntent.setPackage(packageName);
        }
        context.sendOrderedBroadcast(upIntent, null);
    }

    public static String formatDistanceValue(float value) {
        // Values under 0.05 keep two decimals, so a distance like 0.03 is not rounded down to 0.0;
        // everything else keeps one decimal.
        int decimals = value < 0.05f ? 2 : 1;
        float rounded = new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).floatValue();
        int intPart = (int)rounded;
        // A rounded result with no fraction takes the whole-number branch; for example, 2.04
        // rounds to 2.0. appendWorkoutSummary compares this result against "0" to skip a zero
        // distance.
        if (rounded == (float)intPart) {
            return String.format(WorkoutUtils.getDefaultLocale(), "", Integer.valueOf(intPart));
        }
        if (decimals == 1) {
            return String.format(WorkoutUtils.getDefaultLocale(), "", Float.valueOf(rounded));
        }
        return String.format(WorkoutUtils.getDefaultLocale(), "", Float.valueOf(rounded));
    }

    public static void appendWorkoutSummary(Context context, int unitType, int elapsedSeconds, float distanceMeters, float calories, StringBuilder consoleBuffer) {
        String distanceUnit = context.getString(R.string.kilometers);
        String unitLabel = context.getString(R.string.unit_kilometer);
        // The distance is converted from metres to kilometres first, and then to miles when
        // unitType is non-zero.
        float distance = distanceMeters / 1000.0F;
        if (unitType != 0) {
            distanceUnit = context.getString(R.string.miles);
            unitLabel = context.getString(R.string.unit_miles);
            distance = UnitConverter.kmToMiles(distance);
        }
        // Distance and pace are spoken only when treadmill mode is off.
        boolean outdoor = !WorkoutUtils.isTreadmill(context);
        // Minutes and seconds are passed to the template as strings, so 754 seconds becomes 12 and
        // 34.
        String durationText = String.format(TipsProvider.getTip(context, -1, 11), String.valueOf(elapsedSeconds / 60), String.valueOf(elapsedSeconds % 60));
        String distanceTemplate = TipsProvider.getTip(context, -1, 13);
        String distanceValue = WorkoutUtils.formatDistanceValue(distance);
        String distanceText = String.format(distanceTemplate, distanceValue, distanceUnit);
        String paceTemplate = TipsProvider.getTip(context, -1, 14);
        // Pace comes from the average speed. 2000 m in 754 s gives 2.6525 m/s, then 377 s, spoken
        // as 6 and 17. An elapsed time of 0 divides as floats, giving infinity or NaN, and both
        // end up as pace 0, so the pace sentence is skipped rather than throwing.
        int pace = (int)WorkoutUtils.computePace(distanceMeters / (float)elapsedSeconds, unitType);
        String paceText = String.format(paceTemplate, String.valueOf(pace / 60), String.valueOf(pace % 60), String.valueOf(unitLabel));
        String caloriesText = String.format(TipsProvider.getTip(context, -1, 12), String.valueOf(Math.round(calories)));
        StringBuilder spoken = new StringBuilder();
        // Flags 2, 0, 1 and 3 control duration, distance, calories and pace, spoken in that order.
        // Each part is added only when its own feedback setting is on.
        if (WorkoutUtils.isAudioFeedbackOn(context, 2)) {
            spoken.append(durationText).append(". ");
        }
        if (outdoor && WorkoutUtils.isAudioFeedbackOn(context, 0) && !"0".equals(distanceValue)) {
            spoken.append(distanceText).append(". ");
        }
        if (WorkoutUtils.isAudioFeedbackOn(context, 1)) {
            spoken.append(caloriesText).append(". ");
        }
        if (outdoor && WorkoutUtils.isAudioFeedbackOn(context, 3) && pace != 0) {
            spoken.append(paceText).append(". ");
        }
        // Nothing is spoken when every part was turned off or skipped.
        if (spoken.length() > 0) {
            WorkoutUtils.appendSpoken(context, spoken.toString(), false, consoleBuffer);
        }
    }

    public static Notification buildReminderNotification(Context context, String channelId, long[] vibrationPattern) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int icon = WorkoutUtils.getNotificationIcon();
        Intent emptyIntent = new Intent(context, EmptyActivity.class);
        // The tap opens EmptyActivity as a launcher-style main intent carrying a reason extra of
        // 768. NEW_TASK is needed to start it from outside an activity, and CLEAR_TOP reuses an
        // existing instance.
        emptyIntent.putExtra("bundle_key_reason", 768);
        emptyIntent.addCategory("android.intent.category.LAUNCHER");
        emptyIntent.setAction("android.intent.action.MAIN");
        emptyIntent.setPackage("");
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        emptyIntent.addFlags(flags);
        int layoutId = R.layout.widget_notification_reminder;
        // When FeatureUtil.isMiui holds, the light or dark vendor layout is chosen. Only the
        // default layout is swapped for its API 31 variant, which also gets the decorated
        // custom-view style.
        if (FeatureUtil.isMiui(context)) {
            if (Logger.isDarkMode(context)) {
                layoutId = R.layout.widget_notification_reminder_miui12_dark;
            } else {
                layoutId = R.layout.widget_notification_reminder_miui12;
            }
        }
        String title = context.getString(R.string.go_step_counter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && layoutId == R.layout.widget_notification_reminder) {
            layoutId = R.layout.widget_notification_reminder_31;
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);
        remoteView.setTextViewText(R.id.tv_title, title);
        String description = context.getString(R.string.start_walking);
        remoteView.setTextViewText(R.id.tv_description, description);
        int requestCode = 12;
        // FLAG_IMMUTABLE only exists from API 23, so older devices rebuild the intent with just
        // FLAG_UPDATE_CURRENT. Request code 12 keeps this PendingIntent separate from the code 10
        // used by the workout and done notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, emptyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The sound default, vibration and max priority take effect below API 26; on newer devices
        // the channel's settings decide.
        return builder.setSmallIcon(icon).setCustomContentView(remoteView).setContentTitle(title).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setVibrate(vibrationPattern).setPriority(NotificationCompat.PRIORITY_MAX).build();
    }

    public static Notification buildWorkoutNotification(Context context, String channelId, String title, String timeText, String distanceText, float progress, boolean showTimer) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int layoutId = R.layout.widget_notification_new;
        if (FeatureUtil.isMiui(context)) {
            if (Logger.isDarkMode(context)) {
                layoutId = R.layout.widget_notification_new_miui12_dark;
            } else {
                layoutId = R.layout.widget_notification_new_miui12;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && layoutId == R.layout.widget_notification_new) {
            layoutId = R.layout.widget_notification_new_31;
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_timer, timeText);
        remoteViews.setTextViewText(R.id.tv_dis, distanceText);
        remoteViews.setTextViewText(R.id.tv_type, title);
        // progress is a fraction from 0 to 1, scaled to the 0–100 bar: 0.375 becomes 37 after
        // truncation.
        remoteViews.setProgressBar(R.id.pb_progress, 100, (int)(progress * 100.0F), false);
        new Intent("com.kaixin.zouzou.ACTION_BROADCAST_NOTIFY_WORKOUT").setPackage(context.getPackageName());
        int icon = WorkoutUtils.getNotificationIcon();
        Intent entryIntent = WorkoutUtils.buildLaunchIntent(context);
        entryIntent.putExtra("com.kaixin.zouzou.ACTION_BROADCAST_BRING_UP_WORKOUT", true);
        // buildDoneNotification uses the same request code and an equal intent, so both share one
        // PendingIntent, and FLAG_UPDATE_CURRENT only refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, entryIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 10, entryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Ongoing and not auto-cancelled, so the user cannot swipe it away or clear it by tapping;
        // it stays until it is cancelled in code.
        return builder.setSmallIcon(icon).setContentIntent(pendingIntent).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_MAX).setGroup("").setOngoing(true).setCustomContentView(remoteViews).build();
    }

    public static Notification buildDoneNotification(Context context, String channelId, long[] vibrationPattern) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int icon = WorkoutUtils.getNotificationIcon();
        Intent launchIntent = WorkoutUtils.buildLaunchIntent(context);
        launchIntent.putExtra("com.kaixin.zouzou.ACTION_BROADCAST_BRING_UP_WORKOUT", true);
        int requestCode = 10;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int layoutId = R.layout.widget_notification_done;
        if (FeatureUtil.isMiui(context)) {
            if (Logger.isDarkMode(context)) {
                layoutId = R.layout.widget_notification_done_miui12_dark;
            } else {
                layoutId = R.layout.widget_notification_done_miui12;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && layoutId == R.layout.widget_notification_done) {
            layoutId = R.layout.widget_notification_done_31;
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        // No text is set on the done layout; its content comes entirely from the layout resource.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        return builder.setSmallIcon(icon).setCustomContentView(remoteViews).setContentIntent(pendingIntent).setAutoCancel(true).setVibrate(vibrationPattern).setPriority(NotificationCompat.PRIORITY_MAX).build();
    }

    public static void updateStepAlarm(Context context) {
        if (!AppConfig.isIapEnabled(context)) {
            return;
        }
        // Skips the reminder when the last walk date equals today's date key, so at most one
        // reminder shows on a day without walks.
        boolean usedDay = DateUtils.todayDateKey() == WorkoutCache.getLastWalkDate(context);
        if (usedDay) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The alarm channel has to exist before the notification is posted on its id, or the
            // notification is dropped on API 26 and up.
            WorkoutUtils.stepAlarmChannel = WorkoutUtils.createAlarmChannel(context, WorkoutUtils.stepAlarmChannel, "step_alarm_channel", WorkoutUtils.vibrationPattern);
            long[] vibrationStrategy = WorkoutUtils.vibrationPattern;
            Notification alarmNotification = WorkoutUtils.buildReminderNotification(context, "step_alarm_channel", vibrationStrategy);
            int notifyId = 24;
            // Id 24 matches cancelStepAlarm, and posting again with the same id replaces an
            // earlier reminder instead of adding another.
            notificationManager.notify(notifyId, alarmNotification);
        }
    }

    public static void cancelWorkoutNotification(Context context) {
        // Ids 23 and 24 must match the ids used when these notifications are posted, or the cancel
        // has no effect.
        int notifyId = 23;
        WorkoutUtils.cancelNotification(context, notifyId);
    }

    public static void cancelStepAlarm(Context context) {
        int notifyId = 24;
        WorkoutUtils.cancelNotification(context, notifyId);
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
        }
    }

    private static Intent buildLaunchIntent(Context context) {
        // Same launcher-style shape as the reminder's tap intent, but without the reason extra;
        // callers add the bring-up extra themselves.
        Intent intent = new Intent(context, EmptyActivity.class).setPackage("");
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.addFlags(flags);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setAction("android.intent.action.MAIN");
        return intent;
    }

    public static int getNotificationIcon() {
        // API 21 and up use the separate v21 small icon drawable.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification_v21 : R.drawable.ic_notification;
    }

    public static void announce(Context context, String text, boolean cacheOnly, boolean background, StringBuilder consoleBuffer, StringCallback callback) {
        // Debug builds with the runtime debug switch on also show the text as a toast and as
        // notification 100 on a sound-free channel. That channel is built by createNotifyChannel
        // but stored in silentChannel.
        if (FeatureFlags.debugMode && ConfigFlags.getInstance().debugEnabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                WorkoutUtils.silentChannel = WorkoutUtils.createNotifyChannel(context, WorkoutUtils.silentChannel, "workout_debug");
                int notifyIcon = WorkoutUtils.getNotificationIcon();
                notificationManager.notify(100, new NotificationCompat.Builder(context, "workout_debug").setSmallIcon(notifyIcon).setContentText(text).build());
            }
        }
        // The console record stores cacheOnly as 1 or 0, followed by the encoded text.
        if (consoleBuffer != null) {
            consoleBuffer.append("");
            consoleBuffer.append(cacheOnly ? 1 : 0);
            consoleBuffer.append("");
            consoleBuffer.append(WorkoutUtils.xorEncodeBase64(text));
        }
        LanguageUtils.wrap(context);
        // background chooses queued speech over immediate speech on the shared ConfigStore
        // instance; cacheOnly and callback are passed on unchanged either way.
        if (background) {
            ConfigStore.getInstance().speakQueued(context, text, cacheOnly, callback);
        } else {
            ConfigStore.getInstance().speakNow(context, text, cacheOnly, callback);
        }
    }

    public static StringBuilder buildLogLine(String data) {
        // Pre-sized to 1024 characters. The result is LOG_AT:, the current epoch milliseconds, a
        // newline, then data.
        StringBuilder logBuilder = new StringBuilder(1024);
        long timestamp = System.currentTimeMillis();
        logBuilder.append("LOG_AT:").append(timestamp).append("\n").append(data);
        return logBuilder;
    }

    public static String buildVoicePrompt(Context context, int lapCount, int durationSeconds, String workoutName) {
        StringBuilder builder = new StringBuilder();
        // Laps cycle in threes: phase 1 announces the exercise, phase 2 announces a rest and the
        // next exercise, and phase 0 returns an empty string. A negative lapCount gives a negative
        // phase and also an empty string.
        int phase = lapCount % 3;
        String actionTemplate;
        if (phase != 1) {
            actionTemplate = phase != 2 ? "" : builder.append(context.getString(R.string.td_have_a_rest)).append(',').append(context.getString(R.string.td_next)).append(',').append(workoutName).toString();
        } else {
            int tipIndex = 16;
            // Under a minute, tip 27 receives the seconds. Otherwise tip 16 receives whole minutes
            // truncated, so 150 seconds is spoken as 2.
            if (durationSeconds < 60) {
                tipIndex = 27;
            } else {
                durationSeconds /= 60;
            }
            builder.append(context.getString(R.string.td_do_the_exercise)).append(',').append(workoutName);
            actionTemplate = String.format(Locale.getDefault(), TipsProvider.getTip(context, -1, tipIndex), builder.toString(), String.valueOf(durationSeconds));
        }
        return actionTemplate;
    }

    /**
     * Returns {page size, page start index, page number, selected-bit mask, offset in page}.
     */
    public static int[] getPageInfo(Context context, int page, List<TrainingRecord> workouts) {
        // page is a 1-based position and offset2 runs from 1 to the page size. With page size 4,
        // pages 6 and 8 both give start index 4, page number 2, and offsets 2 and 4.
        int pageSize = WorkoutUtils.getLevelFor(context, 2, false);
        int offset2 = page % pageSize;
        if (offset2 == 0) {
            offset2 = pageSize;
        }
        int startIndex = page - offset2;
        int pageNumber = startIndex / pageSize + 1;
        int remaining = workouts.size() - startIndex;
        // The last page is shortened to the records that remain: 10 records, page size 4, page 9
        // gives start 8 and size 2.
        if (pageSize > remaining) {
            pageSize = remaining;
        }
        int selectionBits = 0;
        for (int n6 = 0; n6 < pageSize; ++n6) {
            TrainingRecord record = workouts.get(startIndex + n6);
            if (record.selected) {
                // Bit n is set when the record at start index plus n is selected. Page sizes are
                // at most 5, so the mask uses only the low five bits.
                selectionBits |= 1 << n6;
            }
        }
        return new int[]{pageSize, startIndex, pageNumber, selectionBits, offset2};
    }

    private static String cleanText(String raw) {
        String cleaned = "";
        // A null input gives an empty string. Backslash-escaped quotes are turned back into plain
        // quotes.
        if (raw != null) {
            cleaned = raw.replace("", "\n").replace("\\'", "\'").replace("", "").replace("\\\"", "\"");
        }
        return cleaned;
    }

    public static ArrayList<CueSegment> getWorkoutList(Context context) {
        // Profile 0 with no preference map requested.
        return WorkoutUtils.loadWorkouts(context, 0, null);
    }

    public static ArrayList<CueSegment> loadWorkouts(Context context, int profileIndex, Map<String, Object> preferences) {
        // Two passes: first, the language-specific action asset is parsed into a map keyed by
        // action type; then one profile from the data3 asset picks which actions are used, and
        // with what time and rest values.
        String language = LanguageUtils.getLanguageTag(context, true);
        int gender = StepUtils.getGenderValue(context);
        AssetManager assetManager = context.getAssets();
        HashMap<String, CueSegment> seriesMap = new HashMap<String, CueSegment>();
        String segmentAsset = AssetReader.readAsset(assetManager, language);
        // A JSONException stops the first pass at the failing entry. Actions parsed before it stay
        // in the map, and profile entries that need later actions are logged as not found.
        try {
            JSONArray arr = new JSONArray(segmentAsset);
            int count = arr.length();
            for (int index = 0; index < count; ++index) {
                JSONObject action = arr.getJSONObject(index);
                CueSegment series = new CueSegment();
                series.type = action.getString("");
                // womenset defaults to "1". Female images and speeds are used only when the stored
                // gender is 1 and the action allows it.
                String womenSet = action.optString("womenset", "1").trim();
                boolean isWoman = "1".equals(womenSet) || "true".equals(womenSet);
                series.name = WorkoutUtils.cleanText(action.getString("name"));
                series.unitType = action.optString("unit");
                series.description = WorkoutUtils.cleanText(action.getString("introduce"));
                series.videoUrl = action.getString("videoUrl");
                series.factor = (float)action.getDouble("kaluli");
                // Image names become folder + td_action_img/ + type + / + name without .png; for
                // example, a.png in the women folder for type x gives women/td_action_img/x/a.
                String imgPrefix = "td_action_img/" + series.type;
                JSONObject playSpeeds = action.optJSONObject("playspeeds");
                series.setInterval(action.getInt("speed"));
                JSONArray images;
                JSONArray speeds;
                String folder;
                if (gender == 1 && isWoman) {
                    images = action.getJSONArray("wmimgs");
                    speeds = playSpeeds.getJSONArray("woman");
                    folder = "women/";
                } else {
                    images = action.getJSONArray("imgs");
                    speeds = playSpeeds.getJSONArray("");
                    folder = "";
                }
                int imageCount = images.length();
                ArrayList<String> imageList = new ArrayList<String>(imageCount);
                for (int j2 = 0; j2 < imageCount; ++j2) {
                    imageList.add(folder + imgPrefix + "/" + images.getString(j2).replace(".png", ""));
                }
                series.setNames(imageList);
                JSONArray tips = action.getJSONArray("tips");
                int tipCount = tips.length();
                series.labels = new ArrayList<>(tipCount);
                for (int j2 = 0; j2 < tipCount; ++j2) {
                    JSONObject tip = tips.getJSONObject(j2);
                    series.labels.add(WorkoutUtils.cleanText(tip.getString("text")));
                }
                if (speeds != null) {
                    int speedCount = speeds.length();
                    ArrayList<Integer> speedList = new ArrayList<Integer>(speedCount);
                    for (int j2 = 0; j2 < speedCount; ++j2) {
                        JSONObject speed = speeds.getJSONObject(j2);
                        // The name value is read only as a check: a missing or non-numeric name
                        // throws and ends the first pass.
                        speed.getInt("name");
                        speedList.add(Integer.valueOf(speed.getInt("speed")));
                    }
                    series.setDurations(speedList);
                }
                // Entries that share a type overwrite earlier ones, so the last definition wins.
                seriesMap.put(series.type, series);
            }
        }
        catch (JSONException e2) {
            e2.printStackTrace();
        }
        String string2 = AssetReader.readAsset(assetManager, "data3");
        ArrayList<CueSegment> workouts = null;
        try {
            JSONArray profiles = new JSONArray(string2);
            int profileCount = profiles.length();
            // A profile index out of range falls back to profile 0.
            if (profileIndex < 0 || profileIndex >= profileCount) {
                profileIndex = 0;
            }
            JSONObject profile = profiles.getJSONObject(profileIndex);
            JSONArray exercises = profile.getJSONArray("exercise");
            // The map works as input and output: only keys the caller already added are filled
            // from the profile, and keys the profile lacks keep the caller's values. put only
            // replaces values of existing keys, so iterating keySet does not fail.
            if (preferences != null) {
                for (String key : preferences.keySet()) {
                    Object value = profile.opt(key);
                    if (value != null) {
                        preferences.put(key, value);
                    }
                }
            }
            int size = exercises.length();
            workouts = new ArrayList<CueSegment>(size);
            // Starts as the identity order, so every profile except 3 and 4 keeps the asset's
            // order.
            int[] indexes = new int[size];
            for (int j3 = 0; j3 < size; ++j3) {
                indexes[j3] = j3;
            }
            // Profiles 3 and 4 pick six exercises in a shuffled order with a per-process seed.
            if (profileIndex == 3 || profileIndex == 4) {
                if (randomSeed == null) {
                    randomSeed = System.currentTimeMillis();
                }
                Random range = new Random(randomSeed.longValue());
                // Swaps keep indexes a permutation, so the six picked positions are distinct
                // exercises. Those profiles need at least six exercises; with fewer, indexes[k2]
                // is out of bounds.
                for (int k2 = 0; k2 < 6; ++k2) {
                    // The remainder's size is below size, so Math.abs always gives an index from 0
                    // to size minus 1.
                    int segment = Math.abs(range.nextInt() % size);
                    int swapped = indexes[k2];
                    indexes[k2] = indexes[segment];
                    indexes[segment] = swapped;
                }
                size = 6;
            }
            for (int j4 = 0; j4 < size; ++j4) {
                JSONObject exercise = exercises.getJSONObject(indexes[j4]);
                String actionId = exercise.getString("actionId");
                CueSegment raw = seriesMap.get(actionId);
                if (raw != null) {
                    // The map's template is cloned so each entry can take its own time and rest
                    // without changing the shared definition.
                    CueSegment clone = raw.clone();
                    clone.baseValue = exercise.getInt("time");
                    clone.stepCount = exercise.optInt("rest", 0);
                    workouts.add(clone);
                } else {
                    // Unknown actions are logged and skipped, so the list can be shorter than the
                    // profile's exercise count.
                    Logger.logThrowable(new Throwable("not found actionId " + actionId + " for lang " + language));
                }
            }
        }
        catch (JSONException e3) {
            e3.printStackTrace();
        }
        return workouts;
    }

    public static int getVolume(Context context) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        // Defaults to 100 when unset, and is clamped on read as well, so an out-of-range stored
        // value is limited rather than returned.
        int result = sp.getInt("workout_volume", 100);
        return WorkoutUtils.clampVolume(result);
    }

    public static void setVolume(Context context, int volume) {
        SharedPreferences preferences = WorkoutUtils.getPrefs(context);
        int clampedVolume = WorkoutUtils.clampVolume(volume);
        int currentVolume = preferences.getInt("workout_volume", 100);
        // Writes only when the clamped value differs; for example, setting 150 stores 100 unless
        // 100 is already stored.
        if (currentVolume != clampedVolume) {
            preferences.edit().putInt("workout_volume", clampedVolume).apply();
        }
    }

    private static int clampVolume(int volume) {
        return volume > 100 ? 100 : (volume < 0 ? 0 : volume);
    }

    public static int getVoiceDistanceInterval(Context context, boolean isOutdoorMode) {
        // isOutdoorMode selects the _relax key, with a default of 0 instead of 1. Valid values run
        // from 0 to 10.
        int defaultInterval = isOutdoorMode ? 0 : 1;
        int maxRange = 10;
        SharedPreferences pref = WorkoutUtils.getPrefs(context);
        String prefKey = isOutdoorMode ? "workout_voice_distance_interval_relax" : "workout_voice_distance_interval";
        int storedValue = pref.getInt(prefKey, defaultInterval);
        // An out-of-range stored value is replaced by the default, not clamped: a stored 12 reads
        // as the default.
        if (storedValue < 0 || storedValue > maxRange) {
            storedValue = defaultInterval;
        }
        return storedValue;
    }

    public static void setVoiceDistanceInterval(Context context, int value, boolean isOutdoorMode) {
        SharedPreferences pref = WorkoutUtils.getPrefs(context);
        String prefKey = isOutdoorMode ? "workout_voice_distance_interval_relax" : "workout_voice_distance_interval";
        int defaultInterval = isOutdoorMode ? 0 : 1;
        int maxRange = 10;
        // Out-of-range input is stored as the default rather than the nearest limit, so 12 indoors
        // saves 1.
        if (value < 0 || value > maxRange) {
            value = defaultInterval;
        }
        pref.edit().putInt(prefKey, value).apply();
    }

    public static int getVoiceTimeInterval(Context context, boolean isOutdoorMode) {
        // Same scheme as the distance interval, with a range of 0 to 30 and an indoor default of
        // 10; setting 45 indoors stores 10.
        int defaultInterval = isOutdoorMode ? 0 : 10;
        int maxRange = 30;
        SharedPreferences pref = WorkoutUtils.getPrefs(context);
        String prefKey = isOutdoorMode ? "workout_voice_time_interval_relax" : "workout_voice_time_interval";
        int storedValue = pref.getInt(prefKey, defaultInterval);
        if (storedValue < 0 || storedValue > maxRange) {
            storedValue = defaultInterval;
        }
        return storedValue;
    }

    public static void setVoiceTimeInterval(Context context, int value, boolean isOutdoorMode) {
        SharedPreferences pref = WorkoutUtils.getPrefs(context);
        String prefKey = isOutdoorMode ? "workout_voice_time_interval_relax" : "workout_voice_time_interval";
        int defaultInterval = isOutdoorMode ? 0 : 10;
        int maxRange = 30;
        if (value < 0 || value > maxRange) {
            value = defaultInterval;
        }
        pref.edit().putInt(prefKey, value).apply();
    }

    public static boolean isAudioFeedbackOn(Context context, int metricFlag) {
        SharedPreferences pref = WorkoutUtils.getPrefs(context);
        boolean defaultVal = WorkoutUtils.getDefaultAudioFeedback(context);
        // Each metric has its own key, such as workout_audio_feedback3 for pace. Unset keys fall
        // back to the shared default from getDefaultAudioFeedback.
        String prefKey = "workout_audio_feedback" + metricFlag;
        return pref.getBoolean(prefKey, defaultVal);
    }

    public static void setAudioFeedback(Context context, int metricFlag, boolean enabled) {
        String prefKey = "workout_audio_feedback" + metricFlag;
        WorkoutUtils.getPrefs(context).edit().putBoolean(prefKey, enabled).apply();
    }

    private static boolean getDefaultAudioFeedback(Context context) {
        if (audioFeedbackDefault == null) {
            // The default is false only when isTtsAvailable passes without forcing and the user is
            // not subscribed. It is computed once, so a later subscription change applies only
            // after the process restarts.
            audioFeedbackDefault = WorkoutUtils.isTtsAvailable(context, false) && !ExerciseStateManager.getInstance(context).isSubscribed() ? Boolean.FALSE : Boolean.TRUE;
        }
        return audioFeedbackDefault;
    }

    public static boolean isTtsAvailable(Context context, boolean forceEnable) {
        String manufacturer = Logger.getManufacturer();
        boolean available = false;
        String enginePackage = TtsManager.getEnginePackage(context);
        boolean manufacturerMatches = "".equals(manufacturer);
        boolean defaultEngine = "com.google.android.tts".equals(enginePackage) || "".equals(enginePackage);
        // forceEnable alone makes the result true. Otherwise both the manufacturer check and a
        // current engine outside the two listed packages must hold.
        if (manufacturerMatches && !defaultEngine || forceEnable) {
            available = true;
        }
        return available;
    }

    public static boolean isTreadmill(Context context) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        return sp.getBoolean("workout_treadmill", false);
    }

    public static void setTreadmill(Context context, boolean enabled) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        // Writes only when the value changes, which avoids an apply for a no-op.
        if (sp.getBoolean("workout_treadmill", false) != enabled) {
            sp.edit().putBoolean("workout_treadmill", enabled).apply();
        }
    }

    public static boolean keepTrackDone(Context context, Boolean value) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        boolean enabled = sp.getBoolean("workout_keep_track_done", false);
        // Same read-or-write pattern as mapClicked: null reads, and a non-null value is written
        // when it changes and then returned.
        if (value == null) {
            return enabled;
        }
        if (enabled != value) {
            sp.edit().putBoolean("workout_keep_track_done", value).apply();
        }
        return value;
    }

    public static void setDailyRecord(Context context, int planIndex, long timeMs) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // The key is the plan index alone as a string.
        String key = "" + planIndex;
        long modified = sp.getLong(key, 0);
        boolean updated = false;
        // A time of 0 clears the entry to 0; saveWorkout relies on this after each save.
        if (timeMs == 0) {
            if (modified != 0) {
                editor.putLong(key, 0L);
                updated = true;
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMs);
            // Any other time is stored as the day value computed from it with an offset of 1 in
            // the device's current calendar. Nothing is written when that value is already stored.
            long day = DateUtils.startOfDayPlusDays(calendar, 1);
            if (day != modified) {
                editor.putLong(key, day);
                updated = true;
            }
        }
        if (updated) {
            editor.apply();
        }
    }

    public static void setMusicPlayer(Context context, String player) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        String current = sp.getString("workout_music_player", "");
        // A null player does not equal the stored string, so it is written, and putString with
        // null removes the key; getMusicPlayer then returns the empty default.
        if (current.equals(player)) {
            return;
        }
        sp.edit().putString("workout_music_player", player).apply();
        // The local broadcast is sent only on an actual change, so in-process receivers can react
        // to a new player choice.
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static String getMusicPlayer(Context context) {
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        return sp.getString("workout_music_player", "");
    }

    public static void reportWorkout(Context context, TrainingRecord record, String actionTag) {
        String actionName = WorkoutUtils.workoutKey(record);
        // The event's name label is workoutKey's level-week-day string, with actionTag passed
        // alongside it.
        ErrorLogger.trackEventWithValue(context, "", actionName, actionTag, null);
    }

    public static TrainingRecord getWorkoutRecord(Context context, int level, int week, int day, long date) {
        TrainingRecord current = LocationFilter.getInstance().getSettings();
        TrainingRecord record;
        // The in-memory record is reused only when level, week, day and date all match exactly;
        // otherwise the record is loaded from storage.
        if (current != null && current.getLevel() == level && current.getWeek() == week && current.getDay() == day && current.getDate() == date) {
            record = current;
        } else {
            record = WorkOutUtils.loadWorkOut(context, level, week, day, date);
        }
        return record;
    }

    public static void saveWorkout(Context context, TrainingRecord settings) {
        int level = settings.getLevel();
        int week = settings.getWeek();
        int day = settings.getDay();
        long timeMs = settings.getDate();
        String info = settings.getInfoString();
        // The record is written first, then the plan's daily entry is cleared, then receivers are
        // notified, and last the list cache is dropped so the next getCachedWorkouts rebuilds from
        // storage.
        WorkOutUtils.saveWorkOut(context, level, week, day, timeMs, info);
        WorkoutUtils.setDailyRecord(context, settings.getLevel(), 0L);
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        cachedWorkouts = null;
    }

    public static void refreshWorkouts(Context context) {
        int level = WorkoutUtils.getPlanGoal(context);
        // Each generated record is saved under the current plan goal; the level stored inside the
        // record is not used for the key.
        List<TrainingRecord> generated = WorkoutUtils.generateRandomWorkouts(level);
        for (TrainingRecord entry : generated) {
            int week = entry.getWeek();
            int day = entry.getDay();
            long timeMs = entry.getDate();
            String info = entry.getInfoString();
            WorkOutUtils.saveWorkOut(context, level, week, day, timeMs, info);
        }
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds ten days of random sample workouts with a random GPS track each.
     */
    public static List<TrainingRecord> generateRandomWorkouts(int level) {
        // Starts at local midnight today and moves back one day per pass over ten passes. Each day
        // gets 0 to 4 records with week 1–12, day 1–7, and a random time inside that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<TrainingRecord> nextList = new ArrayList<TrainingRecord>();
        Random random = new Random();
        // nine start points, each {longitude, latitude} in whole degrees
        int[][] startPositions = {{-74, 41}, {0, 51}, {2, 49}, {13, 52}, {38, 56}, {73, 19}, {116, 40}, {140, 36}, {151, -34}};
        for (int day = 0; day < 10; ++day) {
            int count = random.nextInt(5);
            long dayStartMs = calendar.getTimeInMillis();
            for (int i2 = 0; i2 < count; ++i2) {
                TrainingRecord settings = TrainingRecord.create(level, random.nextInt(12) + 1, random.nextInt(7) + 1);
                settings.setDate(random.nextInt(86400000) + dayStartMs);
                // Each track has 1200 to 2399 points and aims for 1 to 6 km. It starts near one of
                // the nine anchors, offset by up to 5 degrees in each direction.
                int pointCount = 1200 + random.nextInt(1200);
                float targetDistance = (random.nextFloat() * 5.0F + 1.0F) * 1000.0F;
                ArrayList<GeoPoint> points = new ArrayList<GeoPoint>(pointCount);
                int start = random.nextInt(9);
                float startLng = startPositions[start][0];
                float startLat = startPositions[start][1];
                float lng = startLng + (random.nextFloat() * 10.0F - 5.0F);
                float lat = startLat + (random.nextFloat() * 10.0F - 5.0F);
                // Degrees per step, sized to spread the target distance over the points: 3000 m
                // over 1500 points gives 0.0002.
                double jump = targetDistance * 0.0001F / pointCount;
                float moveScale = random.nextFloat();
                float[] segCaloriesEach = new float[4];
                float[] segDistances = new float[4];
                float[] segPointCounts = new float[4];
                float totalDistance = 0.0F;
                int angle = 0;
                float totalCalories = 0.0F;
                int moveType = 0;
                for (int j2 = 0; j2 < pointCount; ++j2) {
                    // About one point in ten turns the heading by a random amount. The angle is
                    // passed to cos and sin as radians.
                    if (random.nextFloat() > 0.9F) {
                        angle += random.nextInt((int)(random.nextFloat() * 359.0F) + 1);
                    }
                    // moveScale is fixed per track, so each point switches to a new move type with
                    // probability 1 minus moveScale.
                    if (random.nextFloat() > moveScale) {
                        moveType = random.nextInt(4);
                    }
                    // Each step is scaled by 0.5 to 1.5 and capped at the float value of 0.0001
                    // degrees. In the 3000 m example, even the smallest scaled step of 0.0001
                    // reaches the cap.
                    double jitter = random.nextFloat() + 0.5F;
                    double scale = jitter * jump;
                    if (scale > 9.999999747378752E-5) {
                        scale = 9.999999747378752E-5;
                    }
                    double radiansAngle = angle;
                    lng = (float)(lng + Math.cos(radiansAngle) * scale);
                    lat = (float)(lat + scale * Math.sin(radiansAngle));
                    // Longitude is wrapped into -180 to 180; latitude is not wrapped.
                    if (lng > 180.0F) {
                        lng -= 360.0F;
                    } else if (lng < -180.0F) {
                        lng += 360.0F;
                    }
                    GeoPoint curPos = new GeoPoint(lat, lng);
                    // The first point adds no distance, so the segment counts add up to one fewer
                    // than pointCount. Distance, point count and calories are split into buckets
                    // by the current move type.
                    if (points.size() > 0) {
                        GeoPoint lastPos = points.get(points.size() - 1);
                        float dist2 = GeoUtils2.distanceMeters(curPos.latitude, curPos.longitude, lastPos.latitude, lastPos.longitude);
                        segDistances[moveType] += dist2;
                        totalDistance += dist2;
                        segPointCounts[moveType] += 1.0F;
                        float calCal = WorkoutUtils.calcCaloriesPerStep(1000L, moveType, 70.0F);
                        segCaloriesEach[moveType] += calCal;
                        totalCalories += calCal;
                    }
                    points.add(curPos);
                }
                // pointCount is passed as the record's count, even though the segment counts add
                // up to one fewer.
                ActivityRecord recordData = ActivityRecord.create(totalDistance, pointCount, totalCalories, segDistances, segPointCounts, segCaloriesEach, null, 0, random.nextBoolean(), random.nextInt(), points);
                settings.setInfo(recordData);
                nextList.add(settings);
            }
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return nextList;
    }

    /**
     * XORs every other character with a key, then Base64-encodes the result.
     */
    private static String xorEncodeBase64(String input) {
        char[] buffer = input.toCharArray();
        int half = buffer.length / 2;
        char[] xor = new char[6];
        for (int i2 = 0; i2 < half; ++i2) {
            int j2 = i2 * 2;
            char value = (char)(buffer[j2] ^ xor[i2 % 6]);
            if (value != '\0') {
                buffer[j2] = value;
            }
        }
        return Base64.encodeToString(new String(buffer).getBytes(), 0);
    }

    public static int countBits(int id) {
        // Each step clears the lowest set bit, so 0b1011 takes three steps. Zero and negative
        // inputs give 0 because the loop needs a positive value.
        int count = 0;
        while (id > 0) {
            id &= id - 1;
            ++count;
        }
        return count;
    }

    public static void logDebug(String tag, String msg) {
    }

    public static int extractBits(int flags, int index, int bits) {
        // Shifts the field down and masks it to the given width. flags 0x321, index 1, width 4
        // gives 0x32 & 0xF = 2. The arithmetic shift copies the sign bit, but the mask removes it
        // for widths under 32.
        int shiftCount = index * bits;
        flags >>= shiftCount;
        return flags & (1 << bits) - 1;
    }

    /**
     * high is the packed word and low is the new field value. For example, setBits(0x321, 1, 7, 4)
     * clears bits 4–7 and inserts 7, giving 0x371.
     */
    public static int setBits(int high, int index, int low, int bits) {
        int mask = (1 << bits) - 1;
        int shiftCount = index * bits;
        low &= mask;
        high &= ~(mask << shiftCount);
        low <<= shiftCount;
        return high | low;
    }

    /**
     * Replaces bits 24-27 with {@code index}.
     */
    public static int setAlphaBits(int high, int index) {
        // The mask keeps every bit except 24–27.
        int mask = 0xf0ffffff;
        high &= mask;
        int shiftCount = 24;
        // index is not masked, so values above 15 also set bits above 27.
        high |= index << shiftCount;
        return high;
    }

    public static int clearAlpha(int high) {
        // Clears only bits 24–27: 0x0F000300 becomes 0x00000300.
        int mask = 0xf0ffffff;
        return high & mask;
    }

    public static int packValue(int existing, int index, int seed, int bits) {
        // The argument named bits is written as the 4-bit value of field index, and seed goes into
        // bits 24–27. packValue(0, 2, 1, 3) gives 0x300, then 0x01000300.
        int value = WorkoutUtils.setBits(existing, index, bits, 4);
        return WorkoutUtils.setAlphaBits(value, seed);
    }

    public static int getLevelFor(Context context, int index, boolean silentMode) {
        int levels = 2;
        // Only fields 0 to 2 exist; any other index gives 0 without reading preferences.
        if (index < 0 || index > levels) {
            return 0;
        }
        String PREF_KEY_PLAN_GOAL = "key_plan_goal";
        Integer prefs = null;
        // With no stored goal, the packed value is 0, which resolves to 1, 1 and 2 for fields 0, 1
        // and 2 when not relaxed.
        int planLevels = StepUtils.intPref(context, PREF_KEY_PLAN_GOAL, prefs, 0);
        return WorkoutUtils.resolveLevel(planLevels, index, silentMode);
    }

    public static int getLowLevel(Context context, boolean silentMode) {
        int index = 0;
        return WorkoutUtils.getLevelFor(context, index, silentMode);
    }

    public static int getLevelAt(int levels, int index) {
        // Always non-relaxed, so fields 0 and 1 come back in their valid ranges.
        return WorkoutUtils.resolveLevel(levels, index, false);
    }

    public static String toRoundedString(float value) {
        float rounded;
        // Same tiers as formatValue, but the result is printed as a float. 1234.6 rounds to 1235
        // and prints as 1235.0.
        if (value < 100.0F) {
            rounded = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
        } else if (!(value < 1000.0F)) {
            rounded = new BigDecimal(value).setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            rounded = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).floatValue();
        }
        return String.valueOf(rounded);
    }

    public static String getRangeLabel(int levels, int index) {
        String label = "";
        // Labels use the raw 4-bit field, not resolveLevel's mapping, so a stored 2 in field 2
        // gives 3-4 here even though resolveLevel turns it into 4.
        int level = WorkoutUtils.extractBits(levels, index, 4);
        switch (index) {
            case 0: {
                switch (level) {
                    default: {
                        break;
                    }
                    case 4: {
                        label = "";
                        break;
                    }
                    case 3: {
                        label = "";
                        break;
                    }
                    case 2: {
                        label = "";
                        break;
                    }
                    case 1: {
                        label = "";
                    }
                }
                break;
            }
            case 1: {
                switch (level) {
                    default: {
                        break;
                    }
                    case 3: {
                        label = "over 40";
                        break;
                    }
                    case 2: {
                        label = "";
                        break;
                    }
                    case 1: {
                        label = "";
                    }
                }
                break;
            }
            case 2: {
                switch (level) {
                    default: {
                        break;
                    }
                    case 3: {
                        label = "over 5";
                        break;
                    }
                    case 2: {
                        label = "3-4";
                        break;
                    }
                    case 1: {
                        label = "1-2";
                    }
                }
                break;
            }
        }
        return label;
    }

    public static void initGuideStatus(Context context) {
        int status = StepUtils.getIntSafe(context, "key_guide_status", 0);
        // Moves the status from 0 to 1 only on first use; any other stored value is left as it is.
        if (status == 0) {
            StepUtils.setIntPref(context, "key_guide_status", 1);
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        // When the weakly held wrapper has been collected, a new one is built over the same config
        // file, so callers may get different wrapper objects that share one store.
        TracingPreferences prefs2 = configRef != null ? configRef.get() : null;
        if (prefs2 == null) {
            Context protectedContext = WorkoutUtils.getProtectedContext(context, "config");
            String name = "config";
            SharedPreferences sp = protectedContext.getSharedPreferences(name, 0);
            prefs2 = new TracingPreferences(sp);
            WeakReference<TracingPreferences> weakRef = new WeakReference<TracingPreferences>(prefs2);
            configRef = weakRef;
        }
        return prefs2;
    }

    public static Context getProtectedContext(Context context, String prefsName) {
        // From API 24, preferences live in device-protected storage, which is readable before the
        // user unlocks after a reboot. The named file is moved there on each call; the move
        // reports success when there is nothing to move, so the warning means a real failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            Context protectedContext = context.createDeviceProtectedStorageContext();
            if (!protectedContext.moveSharedPreferencesFrom(context, prefsName)) {
                Log.w("WorkOutUtils", "Failed to migrate shared preferences.");
            }
            context = protectedContext;
        }
        return context;
    }

    public static boolean[] getSoundSettings(Context context, int type2) {
        boolean[] result;
        switch (type2) {
            default: {
                // Each cache holds all three flags for its profile and is loaded once. The array
                // itself is returned, so a caller that changes it also changes the cache.
                if (coachTipCache == null) {
                    coachTipCache = WorkoutUtils.loadSoundSettings(context, null, type2);
                }
                result = coachTipCache;
                break;
            }
            case 1: {
                if (voiceGuideCache == null) {
                    voiceGuideCache = WorkoutUtils.loadSoundSettings(context, null, type2);
                }
                result = voiceGuideCache;
                break;
            }
            case 0: {
                if (muteCache == null) {
                    muteCache = WorkoutUtils.loadSoundSettings(context, null, type2);
                }
                result = muteCache;
            }
        }
        return result;
    }

    /**
     * Writes {@code values} when a valid three-element array is given; otherwise reads
     * the stored settings into a new array.
     */
    public static boolean[] loadSoundSettings(Context context, boolean[] values, int prefsIndex) {
        // An array of any length other than three, or null, is treated as a read request. Writes
        // must pass exactly three flags.
        boolean nullOrInvalidArray = !(values != null && values.length == 3);
        if (nullOrInvalidArray) {
            values = new boolean[3];
        }
        SharedPreferences sp = WorkoutUtils.getPrefs(context);
        if (nullOrInvalidArray) {
            // Keys end with the profile index, such as key_sound_mute1. Mute defaults to false,
            // and voice guide and coach tips default to true.
            String key = "key_sound_mute" + prefsIndex;
            values[0] = sp.getBoolean(key, false);
            key = "key_voice_guide" + prefsIndex;
            boolean defaultValue = true;
            values[1] = sp.getBoolean(key, defaultValue);
            key = "key_coach_tips" + prefsIndex;
            values[2] = sp.getBoolean(key, defaultValue);
        } else {
            SharedPreferences.Editor editor = sp.edit();
            String key = "key_sound_mute" + prefsIndex;
            editor.putBoolean(key, values[0]);
            key = "key_voice_guide" + prefsIndex;
            editor.putBoolean(key, values[1]);
            key = "key_coach_tips" + prefsIndex;
            editor.putBoolean(key, values[2]);
            // apply saves in the background; the caller's array is returned as-is, so it reflects
            // the new values at once.
            editor.apply();
        }
        return values;
    }

    public static int getPlanGoal(Context context) {
        String planGoalKey = "key_plan_goal";
        Integer prefs = null;
        int defaultValue = 0;
        int planGoal2 = StepUtils.intPref(context, planGoalKey, prefs, defaultValue);
        // Both fields are resolved non-relaxed, so the result runs from 11 to 43. Packed 0x321
        // gives 1 × 10 + 2 = 12, and an unset goal gives 11.
        int firstLevel = WorkoutUtils.getLevelAt(planGoal2, 0);
        int secondLevel = WorkoutUtils.getLevelAt(planGoal2, 1);
        return firstLevel * 10 + secondLevel;
    }

    public static Locale getDefaultLocale() {
        // Resolves the locale with no context.
        return WorkoutUtils.getLocaleFor(null);
    }

    public static Locale getLocaleFor(Context context) {
        Locale locale = LanguageUtils.resolveLocale(context);
        return "".equals(locale.getLanguage().toLowerCase()) ? Locale.ENGLISH : locale;
    }

    public static String pluralize(String word) {
        int length = word.length();
        if (length < 1) {
            return word;
        }
        char tailChar = word.charAt(length - 1);
        String ending = "";
        switch (tailChar) {
            case '1': {
                if (length > 1 && word.charAt(length - 2) == '1') {
                    break;
                }
                ending = "";
                break;
            }
            case '2': {
                ending = "";
                break;
            }
            case '3': {
                ending = "";
                break;
            }
            default: {
                break;
            }
        }
        return word + ending;
    }

    /**
     * Stores the target of the latest record before the last selected one and the
     * number of selected records as the defaults on {@link TrainingRecord}.
     */
    private static List<TrainingRecord> updatePlanStats(List<TrainingRecord> list2, int plan) {
        // Walks from the end. Every selected record is counted, and each unselected record seen
        // before the first selected one overwrites the target, so the target comes from the record
        // just after the last selected one. [S, S, U, U] gives the target of index 2 and a count
        // of 2.
        boolean foundSelected = false;
        int nextPlanDay = -1;
        int count = 0;
        for (int i2 = list2.size() - 1; i2 >= 0; --i2) {
            TrainingRecord record = list2.get(i2);
            if (record.selected) {
                ++count;
                foundSelected = true;
                continue;
            }
            if (!foundSelected) {
                nextPlanDay = record.getTarget();
            }
        }
        // With nothing selected, the target is the first record's; an empty or fully selected list
        // leaves -1.
        TrainingRecord.defaultTarget = nextPlanDay;
        TrainingRecord.defaultCount = count;
        return list2;
    }

    public static Set<Integer> getSkippedLevels(Context context, int level) {
        // Each level has its own mask key. A missing or negative value returns null rather than an
        // empty set.
        int flags = WorkoutUtils.getPrefs(context).getInt("workout_level_skip" + level, -1);
        if (flags < 0) {
            return null;
        }
        Set<Integer> levels = new HashSet<Integer>(7);
        // Bits 0 to 6 map to levels 1 to 7: mask 0b101 gives {1, 3}.
        for (int i2 = 0; i2 < 7; ++i2) {
            if ((flags & 1 << i2) == 0) continue;
            levels.add(i2 + 1);
        }
        return levels;
    }

    /** A whole number in the app's locale, e.g. 12,345. */
    public static String formatNumber(Context context, float value) {
        return java.text.NumberFormat.getIntegerInstance(StepUtils.getLocale(context)).format(Math.round(value));
    }

    public static String getWorkoutName(TrainingRecord workout) {
        // A null record gives an empty name.
        return workout != null ? workout.getInfoText() : "";
    }

    /** The day the walk screen was last opened. */
    public static void markWorkoutOpened(Context context) {
        getPrefs(context).edit().putLong("workout_opened_date", DateUtils.todayDateKey()).apply();
    }

    /**
     * The answer to the location settings request of requestLocation (code 12289): 1 when the
     * user turned location on, -1 when not, 0 for other requests.
     */
    public static int handleGpsResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 12289) {
            return 0;
        }
        // Unlike parseActivityResult, any result other than RESULT_OK counts as -1 here, not only
        // RESULT_CANCELED.
        return resultCode == android.app.Activity.RESULT_OK ? 1 : -1;
    }
}
