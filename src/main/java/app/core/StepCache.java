/*
 * Keeps one process-wide list of daily UsageProfile records, ordered newest day first, and derives
 * goal streaks, lifetime totals, milestone dates and achievement levels from it. initAsync fills
 * the list from the pedometer content provider on a background thread and publishes a partial list
 * early. updateToday and saveRecord merge one day's record through updateRecord, which then runs
 * applyList. applyList writes its results to static fields of StepUtils, AchievementStats and
 * StepSyncState, then hands level saving and broadcasts to a reusable StepListUpdater. That
 * updater runs at once on the main thread or is posted to a Handler. While a load is running,
 * initStarted makes updateToday return false.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.UsageProfile;

import app.util.StepUtils;

import app.util.UnitConverter;

import achievement.AchievementData;

import config.FeatureFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;

import log.Logger;

import levels.AchievementStats;

import stats.StepSyncState;

public class StepCache {
    /**
     * Number of rows the last load left out because they had a zero count, zero weight and a day
     * other than today; set only when the cursor returned at least one row.
     */
    private static int skippedCount;
    /**
     * True while the load thread runs; initAsync and updateToday both return false while it is
     * set, and the thread clears it as its last step.
     */
    private static boolean initStarted;
    private static StepCache instance;
    /**
     * Sorted by dayBucket descending, matching the "date desc" query and the binary-search
     * comparator; once a list is shared it is swapped for a changed copy rather than edited in
     * place, except for the reused today entry.
     */
    private static ArrayList<UsageProfile> cachedSteps;
    /**
     * Created on first use and reused, so a pending post is replaced by the latest parameters
     * instead of queuing twice.
     */
    private StepListUpdater updater;


    /**
     * Scratch record reused by updateToday for the current day; it is recreated when the day key
     * changes, and updateRecord compares against it by identity.
     */
    private UsageProfile todayRecord;

    /**
     * The context is not used; creating the instance also clears initStarted.
     */
    public static StepCache getInstance(Context context) {
        if (instance == null) {
            instance = new StepCache();
            initStarted = false;
        }
        return instance;
    }

    public static int getSkippedCount() {
        return skippedCount;
    }

    /**
     * Always returns non-null list
     */
    public static synchronized ArrayList<UsageProfile> getStepList() {
        if (cachedSteps == null) {
            cachedSteps = new ArrayList<>();
        }
        return cachedSteps;
    }

    /**
     * For each achievement config i, raises milestones[i] to the level values[i] reaches and adds
     * one hour key for each level crossed. Because the array persists across days, each key lands
     * on the first day reaching that level. Example: milestones[i] is -1 and toLevel returns 2, so
     * the loop sets 0, 1 and 2 and adds three keys. There are five values, so loadAll must return
     * at most five configs.
     */
    private static void addMilestones(Context app, int[] milestones, int unitType, UsageProfile step, int steps, int cal, float dis) {
        AchievementData[] configs = AchievementData.loadAll(app);
        float[] values = new float[]{
                steps,
                step.getTotalCount(),
                (int) step.multiplier,
                cal,
                unitType != 0 ? UnitConverter.toImperial(dis) : dis
        };

        for (int i = 0; i < configs.length; ++i) {
            int ach = configs[i].toLevel(values[i]);
            while (milestones[i] < ach) {
                milestones[i] = milestones[i] < 0 ? 0 : milestones[i] + 1;
                step.hourKeys.add(AchievementData.hourKey(i, milestones[i]));
            }
        }
    }

    /**
     * Runs from StepListUpdater. vfd becomes the earlier of the stored version date and the oldest
     * listed day, the last entry, so nSteps must be non-empty. Levels are saved only when
     * isCounterRun is set, and the editor is applied once, only if a save changed something. On a
     * full update, one broadcast goes out depending on whether the counter service is running.
     */
    private static void updateConfig(Context global, List<UsageProfile> nSteps, int maxSteps, int maxStepRank, int maxDayRank, int maxCalRank, double maxDistance, boolean isCounterRun, boolean fullUpdate) {

        Logger.log("GlobalData", "updateConfig fromFull " + fullUpdate);
        SharedPreferences globalPreferences = StepUtils.getMainPrefs(global);
        SharedPreferences.Editor globalEditor = globalPreferences.edit();
        long vfd = StepUtils.initVersionInfo(global);
        long mffd = nSteps.get(nSteps.size() - 1).dayBucket;
        if (mffd < vfd) {
            vfd = mffd;
        }
        boolean changed = false;
        if (fullUpdate || nSteps.size() > 1) {
            changed |= StepUtils.updateMaxStepFirstDate(nSteps, vfd, globalPreferences, globalEditor);
        }
        if (isCounterRun) {
            int v;
            AchievementData record;
            // Record 1 stores maxSteps as given, not through toLevel, and passes -1 as the old
            // value whenever the saved level is below it.
            record = AchievementData.load(global, 1);
            if (record != null) {
                v = record.getSavedLevel("");
                changed |= record.saveIfChanged(maxSteps, v < maxSteps ? -1 : v, globalEditor);
            }
            record = AchievementData.load(global, 2);
            if (record != null) {
                v = record.toLevel(maxStepRank);
                int oldV = record.getSavedLevel("");
                changed |= record.saveIfChanged(v, oldV < v ? -1 : oldV, globalEditor);
            }
            record = AchievementData.load(global, 0);
            if (record != null) {
                v = record.toLevel(maxDayRank);
                changed |= record.saveIfChanged(v, record.getSavedLevel(""), globalEditor);
            }
            record = AchievementData.load(global, 3);
            if (record != null) {
                v = record.toLevel(maxCalRank);
                changed |= record.saveIfChanged(v, record.getSavedLevel(""), globalEditor);
            }
            record = AchievementData.load(global, 4);
            if (record != null) {
                float md = (float) maxDistance;
                // Distance is compared in imperial units unless the unit type is 0.
                md = StepUtils.getUnitType(global) == 0 ? md : UnitConverter.toImperial(md);
                v = record.toLevel(md);
                changed |= record.saveIfChanged(v, record.getSavedLevel(""), globalEditor);
            }
        }
        if (changed)
            globalEditor.apply();
        if (fullUpdate) {
            if (StepUtils.isCounterServiceRunning(global)) {
                global.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA").setPackage("com.kaixin.zouzou"));
            } else {
                LocalBroadcastManager.getInstance(global).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LIST_UPDATED"));
            }
        }
    }

    /**
     * Merges one day's record into the list and recomputes. The early cases copy the list before
     * changing it, so holders of the old reference never see a half-changed list. A null list is
     * built fresh here and also triggers a full load.
     */
    private synchronized void updateRecord(final Context context, long today, UsageProfile today_step, boolean loadTodayRecord, boolean force, final Handler handler) {
        ArrayList<UsageProfile> nSteps = cachedSteps;
        boolean isNew = nSteps == null;
        if (isNew) {

            nSteps = new ArrayList<UsageProfile>();
        }

        int index;
        // Fast path: the newest entry is usually the day being updated.
        if (nSteps.size() != 0 && nSteps.get(0).dayBucket == today_step.dayBucket) {
            index = 0;
        } else {
            // The comparator orders by descending dayBucket. A miss returns -(insertion point)-1.
            // Example: for days [20, 18, 15] and key 17, the result is -3, so the new record goes
            // in at index 2.
            index = Collections.binarySearch(nSteps, today_step, new Comparator<UsageProfile>() {
                @Override
                public int compare(UsageProfile t, UsageProfile t0) {
                    return (int) (t0.dayBucket - t.dayBucket);
                }
            });
        }
        UsageProfile gStep = null;
        // Looks up the stored row by the current date key, not by today_step's own day.
        if (loadTodayRecord)
            gStep = StepDao.queryByDate(context, DateUtils.todayDateKey());
        // Three cases: the day is missing, so insert the stored row or a clone; a stored row
        // exists, so replace the entry; otherwise reuse the entry or replace it with a clone.
        if (index < 0) {
            if (gStep == null)
                gStep = today_step.clone();
            if (!isNew)
                nSteps = new ArrayList<UsageProfile>(nSteps);
            nSteps.add(-index - 1, gStep);

        } else if (gStep != null) {
            if (!isNew)
                nSteps = new ArrayList<UsageProfile>(nSteps);
            nSteps.set(index, gStep);

        } else {
            // When the caller passed the reused todayRecord, the list entry is already a separate
            // copy, so it is updated in place without copying the list.
            if (today_step == todayRecord) {
                gStep = nSteps.get(index);
            } else {
                gStep = today_step.clone();
                if (!isNew)
                    nSteps = new ArrayList<UsageProfile>(nSteps);
                nSteps.set(index, gStep);
            }
        }

        // These five totals always come from today_step, even when gStep was loaded from storage.
        gStep.setTotalCount(today_step.getTotalCount());
        gStep.setTotalSeconds(today_step.getTotalSeconds());
        gStep.setTotalPrimary(today_step.getTotalPrimary());
        gStep.setRatio(today_step.getRatio());
        gStep.setTotalSecondary(today_step.getTotalSecondary());


        // Full recompute when the record is not today's or force is set; otherwise streak-only,
        // unless applyList promotes it itself.
        applyList(context, nSteps, today, null, today_step.dayBucket != today || force, loadTodayRecord);

        cachedSteps = nSteps;


        // The freshly built list is used until initAsync's thread replaces it.
        if (isNew) {
            Logger.log("InitStepList", "from update when new");
            initAsync(context, handler);
        }
    }

    /**
     * Returns false without starting anything while a load is already running.
     */
    public boolean initAsync(final Context context, final Handler handler) {
        final Context global = context.getApplicationContext();

        Logger.log("GlobalData", "try init when init is " + initStarted);
        if (initStarted)
            return false;
        initStarted = true;
        new Thread() {
            @Override
            public void run() {
                Logger.log("GlobalData", "start init");
                ArrayList<UsageProfile> nSteps = new ArrayList<>();
                long today = DateUtils.todayDateKey();
                int init = 1;
                long flushDate;

                // The live counters are read once here, before the query, and reused for today's
                // row.
                StepUtils.initSteps(global);
                Calendar cal = Calendar.getInstance();

                //日历后退一个月
                cal.add(Calendar.MONTH, -1);
                //月设定为1号
                cal.set(Calendar.DAY_OF_MONTH, 1);
                flushDate = DateUtils.dateKey(cal);//上一个月1号
                int ts = StepUtils.todaySteps;
                int tc = StepUtils.todayDistance;
                double tp = StepUtils.todayCalories;
                double tr = StepUtils.todayDistanceKm;
                float ti = UnitConverter.getInstance(global).convertSteps(ts);
                Cursor cursor = null;
                try {
                    // Newest rows come first, which both the today check and the early publish
                    // depend on.
                    cursor = global.getContentResolver().query(PedometerProvider.contentUri, null, null, null, "date desc");
                    if (cursor != null) {
                        nSteps.ensureCapacity(cursor.getCount());

                        if (cursor.moveToFirst()) {
                            int idIndex = cursor.getColumnIndex("_id");
                            int dateIndex = cursor.getColumnIndex("date");
                            int infoIndex = cursor.getColumnIndex("info");
                            boolean todayDone = false;
                            int skipped = 0;
                            do {
                                int id = cursor.getInt(idIndex);
                                long date = cursor.getLong(dateIndex);

                                String jStr = cursor.getString(infoIndex);
                                JSONArray jArray;
                                // An empty, null or literal "null" info column gives a record
                                // without hourly data.
                                if (jStr == null || jStr.equals("") || jStr.equals("null")) {
                                    jArray = null;
                                } else {
                                    jArray = new JSONArray(jStr);
                                }
                                UsageProfile step = new UsageProfile(global, id, date, jArray);
                                // The first row on or before today decides how today is shown: a
                                // stored row for today takes the live totals; an older row gets a
                                // new today record in front of it, but only when live steps are
                                // positive. Either way, todayDone stops this from happening twice.
                                if (date <= today && !todayDone) {
                                    if (date == today) {
                                        step.setTotalCount(ts);
                                        step.setTotalSeconds(tc);
                                        step.setTotalPrimary(tp);
                                        step.setRatio(tr);
                                        step.setTotalSecondary(ti);

                                    } else if (ts > 0) {
                                        // no stored row for today yet: add one built from the live counters
                                        UsageProfile todayStep = new UsageProfile(global, System.currentTimeMillis());
                                        todayStep.setTotalCount(ts);
                                        todayStep.setTotalSeconds(tc);
                                        todayStep.setTotalPrimary(tp);
                                        todayStep.setRatio(tr);
                                        todayStep.setTotalSecondary(ti);

                                        nSteps.add(todayStep);
                                    }
                                    todayDone = true;
                                }
                                // Days with nothing recorded are dropped and counted, but today's
                                // row is always kept.
                                if (step.getTotalCount() == 0 && step.getWeight() == 0 && step.dayBucket != today) {
                                    ++skipped;
                                } else
                                    nSteps.add(step);
                                // On reaching the first row older than flushDate, a copy of the
                                // rows so far is published, so recent months show before the full
                                // history loads; the copy keeps later adds out of what readers
                                // hold.
                                if (step.dayBucket < flushDate && init == 1) {
                                    cachedSteps = new ArrayList<>(nSteps);
                                    Logger.log("GlobalData", "init with size " + nSteps.size());
                                    init = 0;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(1000);
                                    }
                                    LocalBroadcastManager.getInstance(global).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LIST_UPDATED"));
                                }


                            } while (cursor.moveToNext());
                            skippedCount = skipped;
                        }
                    }
                } catch (Exception e) {
                    // A failure mid-read is only printed; the rows parsed so far still become the
                    // list.
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // Keeps the list non-empty, which updateConfig relies on when it reads the last
                // entry.
                if (nSteps.size() == 0) {
                    UsageProfile step = new UsageProfile(global, System.currentTimeMillis());
                    step.setTotalCount(ts);
                    step.setTotalSeconds(tc);
                    step.setTotalPrimary(tp);
                    step.setRatio(tr);
                    step.setTotalSecondary(ti);
                    nSteps.add(step);
                }

                // Full recompute over the loaded history; the handler lets the updater be posted
                // from this background thread.
                applyList(global, nSteps, today, handler, true, false);
                Logger.log("GlobalData", "init done with size " + nSteps.size());
                cachedSteps = nSteps;
                if (handler != null) {
                    handler.sendEmptyMessage(1000);
                }
                LocalBroadcastManager.getInstance(global).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LIST_UPDATED"));
                LocalBroadcastManager.getInstance(global).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                LocalBroadcastManager.getInstance(global).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE"));


                // Cleared only after publishing, so updateToday stays blocked until the final list
                // is in place.
                initStarted = false;
            }
        }.start();
        return true;
    }


    /**
     * Forces a full recompute of the current list; getStepList or a completed load must have set
     * cachedSteps first, since applyList reads its size.
     */
    public void refresh(Context context) {

        applyList(context, cachedSteps, DateUtils.todayDateKey(), null, true, false);
    }

    // Walks the list from oldest to newest computing goal streaks and, on a full update, totals and milestones.
    public void applyList(Context context, ArrayList<UsageProfile> list, long today, Handler handler, boolean fullUpdate, boolean isAdd) {
        synchronized (this) {
            UsageProfile pStep = null;
            int ri = 0, gc = 0, sc = 0, cc = 0;
            double dis = 0;
            double cl = 0;
            int maxStepRank = 0;
            int tmp;
            AchievementData ach = null;
            int std = StepUtils.getGoal(context);
            int size = list.size(), s = size - 1;
            int c = s;
            // A partial call turns full when the day has changed since the last full update and
            // there is more than one record.
            if (!fullUpdate && today != StepUtils.lastUpdateDate && size > 1) {
                fullUpdate = true;
            }
            long milestones_dates[] = null;
            int previousDayRank = 0;
            long[] tmpTrps = new long[AchievementStats.countThresholds.length];
            // Streak-only path: it starts at the entry just newer than the first past day and
            // seeds the streak from that day's multiplier, with any .5 cut off. Example: [today,
            // yesterday, ...] gives c = 0, so only today is re-walked. If no past day exists, the
            // whole list is walked.
            if (!fullUpdate) {
                for (int i = 0; i < size; i++) {
                    UsageProfile r = list.get(i);
                    if (r.dayBucket < today) {
                        pStep = r;
                        c = i - 1;
                        previousDayRank = (int) pStep.multiplier;

                        break;

                    }
                }
            } else {
                milestones_dates = new long[AchievementStats.stepThresholds.length];
                // Per-level day counts are gathered only when this config allows it; tmpTrps is
                // then sized to that record's thresholds.
                if (AppConfig.allowsFullscreenSplash(context)) {
                    ach = AchievementData.load(context, 1);
                }

                if (ach != null && tmpTrps.length != ach.thresholds.length) {
                    tmpTrps = new long[ach.thresholds.length];
                }
            }

            // One slot per achievement value in addMilestones; -1 means no level reached yet.
            int mLevels[] = new int[5];
            for (int i = 0; i < mLevels.length; ++i) {
                mLevels[i] = -1;
            }

            int unitType = StepUtils.getUnitType(context);

            // Walking from the highest index down to 0 goes from the oldest day to the newest.
            for (int i = c; i >= 0; --i) {

                UsageProfile step = list.get(i);
                // Totals leave out today; ri counts days with a positive count.
                if (step.dayBucket != today && fullUpdate) {
                    tmp = step.getTotalCount();
                    sc += tmp;
                    cl += step.getTotalSecondary();
                    dis += step.getTotalPrimary();
                    cc += step.getTotalSeconds();
                    if (tmp > 0) {
                        ++ri;
                    }
                    if (step.dayBucket < today) {
                        if (ach != null) {
                            int trpIndex = ach.toLevel(tmp);
                            if (trpIndex >= 0 && trpIndex < tmpTrps.length)
                                ++tmpTrps[trpIndex];
                        }
                        // Each step threshold gets the first day whose running total sc reaches
                        // it; one day can fill several. Example: with thresholds 1000 and 5000, a
                        // day that lifts sc from 800 to 6000 fills both, and gc becomes 2.
                        for (int k = gc; k < milestones_dates.length; ++k) {
                            if (sc < AchievementStats.stepThresholds[k]) {
                                break;
                            }
                            if (milestones_dates[k] != 0) {
                                break;
                            }
                            milestones_dates[k] = step.dayBucket;
                            ++gc;
                        }
                    }
                }

                // The streak resets unless the previously walked record is exactly one day
                // earlier.
                if (pStep != null && DateUtils.daysBetweenKeys(pStep.dayBucket, step.dayBucket) != 1) {
                    pStep = null;
                    previousDayRank = 0;
                }

                // Meeting the goal extends the streak. The day before gains .5 to show the streak
                // went on past it. Example: three goal days in a row end as 1.5, 2.5 and 3.
                if (step.getTotalCount() >= std) {
                    previousDayRank++;
                    step.multiplier = previousDayRank;

                    if (pStep != null && pStep.multiplier != 0) {
                        pStep.multiplier = (int) pStep.multiplier + 0.5f;
                    }
                    // The longest streak leaves out today.
                    if (step.dayBucket != today && maxStepRank < previousDayRank) {
                        maxStepRank = previousDayRank;
                    }

                } else {
                    previousDayRank = 0;
                    step.multiplier = 0;
                }
                if (step.dayBucket < today) {
                    if (fullUpdate)
                        addMilestones(context, mLevels, unitType, step, sc, ri, (float) cl);
                }
                pStep = step;
            }
            if (fullUpdate) {
                int bestLevel = -1;
                // Makes the counts cumulative: each bucket's own count is added to every lower
                // bucket, and bestLevel is the highest non-empty bucket, or -1. Example: [2, 0, 3]
                // becomes [5, 3, 3], with bestLevel 2.
                for (int i = 0; i < tmpTrps.length; ++i) {
                    if (tmpTrps[i] == 0) continue;
                    for (int k = 0; k < i; ++k) {
                        tmpTrps[k] += tmpTrps[i];
                    }
                    if (bestLevel < i) {
                        bestLevel = i;
                    }
                }

                if (updater == null)
                    updater = new StepListUpdater();

                // Off the main thread with a null handler, the updater is prepared but not run.
                updater.updateFull(context, list, bestLevel, maxStepRank, sc, ri, cl, AppConfig.allowsFullscreenSplash(context));

                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    updater.run();
                else if (handler != null) {
                    // Dropping a pending run first means at most one is queued, and it uses these
                    // latest values.
                    handler.removeCallbacks(updater);
                    handler.post(updater);
                }

                AchievementStats.categoryTotals = tmpTrps;
                StepUtils.lastGoalCount = sc;
                StepUtils.lastDistance = dis;
                StepUtils.lastCalories = cl;
                StepUtils.lastSeconds = cc;
                StepUtils.lastUpdateDate = today;
                StepUtils.lastActiveDays = ri;
                if (ri >= 7) {
                    StepUtils.markReached7Days(context);
                }

                AchievementStats.milestoneDates = milestones_dates;

                // previousRank comes from the newest past day, and only when that day is
                // yesterday; otherwise it is 0.
                for (int i = 0; i < size; ++i) {
                    UsageProfile r = list.get(i);
                    if (r.dayBucket < today) {
                        if (DateUtils.daysBetweenKeys(r.dayBucket, today) == 1) {
                            StepUtils.previousRank = (int) r.multiplier;

                        } else StepUtils.previousRank = 0;
                        break;
                    }
                }
                // Each value is copied into StepSyncState, unless the override flag is on and that
                // value is locked; then the locked value replaces the computed one.
                if (!FeatureFlags.overrideEnabled || !StepSyncState.stepsLocked) {
                    StepSyncState.lockedSteps = StepUtils.lastGoalCount;
                } else {
                    StepUtils.lastGoalCount = StepSyncState.lockedSteps;
                }
                if (!FeatureFlags.overrideEnabled || !StepSyncState.rankLocked) {
                    StepSyncState.lockedRank = StepUtils.previousRank;
                } else {
                    StepUtils.previousRank = StepSyncState.lockedRank;
                }
                if (!FeatureFlags.overrideEnabled || !StepSyncState.activeDaysLocked) {
                    StepSyncState.lockedActiveDays = StepUtils.lastActiveDays;
                } else {
                    StepUtils.lastActiveDays = StepSyncState.lockedActiveDays;
                }
                if (!FeatureFlags.overrideEnabled || !StepSyncState.caloriesLocked) {
                    StepSyncState.lockedCalories = StepUtils.lastCalories;
                } else {
                    StepUtils.lastCalories = StepSyncState.lockedCalories;
                }


            } else if (isAdd) {
                if (updater == null)
                    updater = new StepListUpdater();
                updater.updateRecords(context, list);

                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    updater.run();
                else if (handler != null) {
                    handler.removeCallbacks(updater);
                    handler.post(updater);
                }
            }
        }

    }

    /**
     * Forces a full recompute with no stored-row lookup and no handler.
     */
    public synchronized void saveRecord(Context context, long today, UsageProfile gStep) {
        updateRecord(context, today, gStep, false, true, null);

    }

    /**
     * Returns false while a load runs. It fills the reused todayRecord in this mapping: cal goes
     * to totalSeconds, pStep to totalPrimary, dis to ratio, and converted steps to totalSecondary.
     */
    public synchronized boolean updateToday(Context context, int steps, int cal, double dis, double pStep, boolean loadTodayRecord, Handler handler) {
        Logger.log("InitSteps", "try update when init is " + initStarted);
        if (initStarted)
            return false;
        long today = DateUtils.todayDateKey();
        float iStep = UnitConverter.getInstance(context).convertSteps(steps);
        if (todayRecord == null || todayRecord.dayBucket != today) {
            todayRecord = new UsageProfile(context, -1L, today, null);
        }
        todayRecord.clearHours();
        todayRecord.setTotalCount(steps);
        todayRecord.setTotalSeconds(cal);
        todayRecord.setTotalPrimary(pStep);
        todayRecord.setRatio(dis);
        todayRecord.setTotalSecondary(iStep);
        updateRecord(context, today, todayRecord, loadTodayRecord, false, handler);
        return true;
    }

    /**
     * Carries the last parameters from applyList to updateConfig; because it is reused, later
     * calls overwrite earlier ones before a posted run happens.
     */
    static class StepListUpdater implements Runnable {
        WeakReference<Context> ref;
        List<UsageProfile> records;
        int stepCount;
        int rank, sampleCount, dayCount;
        double totalDistance;
        boolean useSensor, fullUpdate;

        void updateRecords(Context context, List<UsageProfile> records) {
            // Only the application context is held, weakly, and it is replaced only when it
            // differs.
            if (ref == null || ref.get() != context.getApplicationContext()) {
                ref = new WeakReference<>(context.getApplicationContext());
            }

            this.records = records;
            this.useSensor = false;
            fullUpdate = false;

        }

        void updateFull(Context context, List<UsageProfile> records, int stepCount, int rank, int sampleCount, int dayCount, double totalDistance, boolean useSensor) {
            if (ref == null || ref.get() != context.getApplicationContext()) {
                ref = new WeakReference<>(context.getApplicationContext());
            }

            this.records = records;
            this.stepCount = stepCount;
            this.rank = rank;
            this.sampleCount = sampleCount;
            this.dayCount = dayCount;
            this.totalDistance = totalDistance;
            this.useSensor = useSensor;
            fullUpdate = true;

        }


        @Override
        public void run() {
            // Skips the run if the context has been collected; any Throwable is printed so the
            // posting thread keeps running.
            if (ref == null || ref.get() == null) return;
            try {
                // By position, stepCount, rank, sampleCount, dayCount and totalDistance fill
                // maxSteps, maxStepRank, maxDayRank, maxCalRank and maxDistance, and useSensor
                // fills isCounterRun.
                updateConfig(ref.get(), records, stepCount, rank, sampleCount, dayCount, totalDistance, useSensor, fullUpdate);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
