/*
 * Decides whether any package from configured lists is installed on the device, and keeps that
 * decision as a boolean in the "init" preferences and in memory. start2 runs a CheckTask thread.
 * That thread calls checkCompetitorFlag, which answers from a saved "Competitor" flag when one
 * exists. Otherwise it answers null and starts a Firebase Remote Config fetch that stores a
 * "competitor" list. A null answer leads to checkInstalledPackages on a second thread. It checks
 * bundled asset lists, then waits on the shared lock up to 10 seconds for the fetch before it
 * checks the remote list. applyResult publishes the outcome, and getCachedResult reads it, even
 * while the check is still running.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.install.AppInstallChecker;
import assets.AssetReader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.util2.Logger;
import prefs.PreferenceStore;
import app.analytics.AnalyticsLogger;

public class CompetitorChecker {
    /**
     * Static monitor shared by the fetch listener and the package-check thread. fetchPending is
     * only touched while holding it, and notifyAll on it wakes the thread waiting before the
     * remote-list check.
     */
    private static final byte[] lock = new byte[0];
    /**
     * True from the moment a remote fetch is started until its listener finishes. It tells the
     * local check whether waiting for the fetch can help.
     */
    private static boolean fetchPending = false;
    /**
     * Written by CheckTask from connectivity just before checkCompetitorFlag runs on the same
     * thread. When it is false, no remote fetch is started.
     */
    boolean useRemote = true;
    /**
     * True from start2 until applyResult. While it is set, getCachedResult answers false and
     * raises pendingFlag.
     */
    private boolean checking = false;
    /**
     * Once set, applyResult persists false whatever the result is. cachedResult still receives the
     * real result.
     */
    private boolean pendingFlag = false;
    private static CompetitorChecker instance;

    /**
     * Lazily created and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized CompetitorChecker getInstance() {
        if (instance == null) {
            instance = new CompetitorChecker();
        }

        return instance;
    }

    /**
     * Tri-state result: true or false is a decision, and null means no decision, so the next stage
     * should run.
     */
    public interface ResultCallback {
        void onResult(Boolean result);
    }

    /**
     * When Logger.isAndroid11OrAbove() is true nothing runs and checking stays false.
     * getCachedResult then returns null unless a result was applied earlier in this process.
     */
    public void start2(final Context context) {
        if (Logger.isAndroid11OrAbove()) {
            return;
        }

        PreferenceStore.getString(context, "competitor", "[]");

        // Set before the thread starts, so a getCachedResult call made right after start2 already
        // sees a check in progress.
        checking = true;
        Thread thread = new Thread(new CheckTask(this, context), "checkCompetitors");
        thread.start();
    }

    /**
     * The callback runs synchronously on the calling thread. The null branch calls it before the
     * remote fetch is registered, so the local check and the fetch run at the same time.
     */
    final void checkCompetitorFlag(final Context context, final ResultCallback callback) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("init", Context.MODE_PRIVATE);
            // A flag saved by an earlier run ends the chain here, and no package scanning happens.
            if (preferences.contains("Competitor")) {
                callback.onResult(preferences.getBoolean("Competitor", true));
            } else {
                // Offline: null sends the flow straight to the local check. fetchPending stays
                // false, so that check does not wait.
                if (!useRemote) {
                    callback.onResult(null);
                    return;
                }

                // Raised before the callback below starts the package-check thread, so that thread
                // sees a pending fetch and waits for it.
                synchronized (lock) {
                    fetchPending = true;
                }

                callback.onResult(null);

                final long s = SystemClock.elapsedRealtime();
                final OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        try {
                            AnalyticsLogger.getInstance().log(context, "Competitor:remote config completed:" + task.isSuccessful() + ", cost:" + (SystemClock.elapsedRealtime() - s));
                            // The remote string is copied into the "competitor" preference only
                            // when task.isSuccessful() is true. Otherwise the local check later reads
                            // whatever was stored before, or "[]".
                            if (task.isSuccessful()) {
                                String key = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("competitor");

                                PreferenceStore.putString(context, "competitor", key);
                            }

                            // Clearing the flag and notifying lets the waiting package-check
                            // thread continue before its 10-second timeout.
                            synchronized (lock) {
                                fetchPending = false;

                                lock.notifyAll();
                            }
                        } catch (final Exception e) {
                            synchronized (lock) {
                                fetchPending = false;

                                lock.notifyAll();
                            }

                            e.printStackTrace();
                            AnalyticsLogger.getInstance().logError(context, e);
                        }
                    }
                };

                // The listener is attached to the task returned by fetch() on the Remote Config
                // instance, so it runs when that task completes.
                try {
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(listener);
                } catch (final Exception e) {
                    synchronized (lock) {
                        fetchPending = false;

                        lock.notifyAll();
                    }

                    e.printStackTrace();
                    AnalyticsLogger.getInstance().logError(context, e);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            callback.onResult(false);

            AnalyticsLogger.getInstance().logError(context, e);
        }
    }

    /**
     * On Android 11 or above this returns without calling the callback, so applyResult never runs
     * for this check and checking stays true.
     */
    final void checkInstalledPackages(final Context context, final ResultCallback callback) {
        if (Logger.isAndroid11OrAbove()) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds packages without FLAG_SYSTEM, plus any whose ApplicationInfo is null.
                    // Exclusions later remove entries from it, and regexes are matched against it.
                    Set<String> aliveInstalls = new HashSet<>();
                    try {
                        // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but
                        // kept their data, so those count as present.
                        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                        for (PackageInfo packageInfo : packages) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                aliveInstalls.add(packageInfo.packageName);
                            }
                        }

                        Log.e("Competitor", "found package count: " + aliveInstalls.size());
                    } catch (final Throwable e) {
                        e.printStackTrace();
                        AnalyticsLogger.getInstance().logError(context, e);
                    }

                    // The "competitor" asset is a JSON array of exact package names. The first hit
                    // answers true and returns, skipping every later stage.
                    String content = AssetReader.readText(context.getAssets(), "competitor");
                    if (!TextUtils.isEmpty(content)) {
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String packageName = jsonArray.getString(i);

                            // The branch is chosen per entry but depends only on whether
                            // enumeration found anything. For example, zero packages found means
                            // every name goes through AppInstallChecker.
                            if (aliveInstalls.size() > 0) {
                                if (aliveInstalls.contains(packageName)) {
                                    Log.e("Competitor", "installed: " + packageName);
                                    callback.onResult(true);

                                    AnalyticsLogger.getInstance().log(context, "Competitor:Locale check installed :" + packageName);
                                    return;
                                }
                            } else {
                                boolean installed = AppInstallChecker.isInstalled(context, packageName);
                                if (installed) {
                                    callback.onResult(true);

                                    AnalyticsLogger.getInstance().log(context, "Competitor:Locale check installed :" + packageName);
                                    return;
                                }
                            }
                        }
                    }

                    // The "competitor2" asset is a JSON object with an "exclude" array of exact
                    // names and a "match" array of regular expressions.
                    String content2 = AssetReader.readText(context.getAssets(), "competitor2");
                    if (!TextUtils.isEmpty(content2)) {
                        // Each set is put into the map before it is filled, so a parse error
                        // leaves partial state. For example, a missing "match" array leaves an
                        // empty exclude set and no match set, and the loops below then do nothing.
                        Map<String, Set<String>> excludeMatch = new HashMap<>();
                        try {
                            JSONObject jsonObject = new JSONObject(content2);
                            JSONArray exclude = jsonObject.getJSONArray("exclude");
                            Set<String> excludeSet = new HashSet<>();
                            excludeMatch.put("exclude", excludeSet);

                            JSONArray match = jsonObject.getJSONArray("match");
                            Set<String> matchSet = new HashSet<>();
                            excludeMatch.put("match", matchSet);

                            for (int i = 0; i < exclude.length(); i++) {
                                String s = exclude.getString(i);
                                Log.e("Competitor", "to exclude: " + s);
                                excludeSet.add(s);
                            }

                            for (int i = 0; i < match.length(); i++) {
                                String s = match.getString(i);
                                Log.e("Competitor", "to match: " + s);
                                matchSet.add(s);
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            AnalyticsLogger.getInstance().logError(context, e);
                        }

                        try {
                            Set<String> excludes = excludeMatch.get("exclude");
                            if (excludes != null) {
                                Iterator<String> iterator = excludes.iterator();
                                while (iterator.hasNext()) {
                                    String exclude = iterator.next();
                                    // Exclusions remove exact names from aliveInstalls. A package
                                    // excluded here therefore cannot satisfy any regex below.
                                    if (aliveInstalls.remove(exclude)) {
                                        Log.e("Competitor", "check exclude: " + exclude);
                                    }
                                }
                            }

                            Set<String> matches = excludeMatch.get("match");
                            if (matches != null) {
                                Iterator<String> iterator = matches.iterator();
                                while (iterator.hasNext()) {
                                    String match = iterator.next();
                                    Log.e("Competitor", "start matching: " + match);
                                    // Patterns are matched with find(), so a pattern only needs to
                                    // occur somewhere in the name. For example, "fit" matches
                                    // "com.example.fitness".
                                    Pattern pattern = Pattern.compile(match);
                                    Iterator<String> iterator2 = aliveInstalls.iterator();
                                    while (iterator2.hasNext()) {
                                        String pkg = iterator2.next();
                                        Matcher matcher = pattern.matcher(pkg);
                                        if (matcher.find()) {
                                            callback.onResult(true);
                                            Log.e("Competitor", "installed: " + pkg + ", match " + match);

                                            AnalyticsLogger.getInstance().log(context, "Competitor:Locale check installed :" + pkg + ", match " + match);
                                            return;
                                        }
                                    }

                                    Log.e("Competitor", "end matching: " + match);
                                }
                            }
                        } catch (final Throwable e) {
                            e.printStackTrace();
                            AnalyticsLogger.getInstance().logError(context, e);
                        }
                    }

                    AnalyticsLogger.getInstance().log(context, "Competitor:Locale check no installed");

                    // Give a running remote config fetch up to 10 seconds to finish
                    synchronized (lock) {
                        // The wait only happens while a fetch is pending. lock.wait releases the
                        // monitor, so the fetch listener can enter it and notify.
                        if (fetchPending) {
                            try {
                                lock.wait(10000);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        // The "[]" default makes the loop run zero times when no remote list was
                        // ever stored. Names here always go through AppInstallChecker, so the
                        // asset exclusions do not apply.
                        String remoteContent = PreferenceStore.getString(context, "competitor", "[]");
                        if (!TextUtils.isEmpty(remoteContent)) {
                            JSONArray jsonArray = new JSONArray(remoteContent);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                boolean installed = AppInstallChecker.isInstalled(context, jsonArray.getString(i));
                                if (installed) {
                                    callback.onResult(true);

                                    AnalyticsLogger.getInstance().log(context, "Competitor:Remote config check installed :" + jsonArray.getString(i));
                                    return;
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }

                    AnalyticsLogger.getInstance().log(context, "Competitor:Remote config check no installed");

                    // False is answered only after the bundled lists and the remote list all found
                    // nothing.
                    callback.onResult(false);
                } catch (final Throwable e) {
                    e.printStackTrace();
                    callback.onResult(null);

                    AnalyticsLogger.getInstance().logError(context, e);
                }
            }
        }, "checkLocalInstalls");
        thread.start();
    }

    /**
     * Writes only when the key is missing or holds the opposite value. apply() saves
     * asynchronously, so a read in the same process right after sees the new value, but the disk
     * write may still be pending.
     */
    final void saveFlag(Context context, boolean result) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("init", Context.MODE_PRIVATE);
            if (!preferences.contains("Competitor") || preferences.getBoolean("Competitor", !result) != result) {
                preferences.edit().putBoolean("Competitor", result).apply();
            }
        } catch (final Exception e) {
            e.printStackTrace();

            AnalyticsLogger.getInstance().logError(context, e);
        }
    }

    /**
     * Synchronized with getCachedResult, so pendingFlag, checking and cachedResult change
     * together. For example, if a caller read the cache mid-check and a later result is true,
     * false is saved but cachedResult becomes 1.
     */
    final synchronized void applyResult(Context context, boolean result) {
        if (pendingFlag) {
            saveFlag(context, false);
        } else {
            saveFlag(context, result);
        }

        checking = false;
        // -1 means unknown, 1 means true, 0 means false. Only applyResult moves it off -1.
        cachedResult = result ? 1 : 0;
    }

    private int cachedResult = -1;

    /**
     * Paid callers always get false. A caller arriving mid-check gets false and forces the
     * persisted flag to false, so after a restart checkCompetitorFlag returns false even if this
     * process cached true.
     */
    public synchronized Boolean getCachedResult(Context context, boolean paid) {
        if (paid) {
            return false;
        }

        if (cachedResult != -1) {
            return cachedResult == 1;
        } else if (checking) {
            pendingFlag = true;
            return false;
        }

        return null;
    }
}
