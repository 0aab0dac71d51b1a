/*
 * Merges a local and a remote list of workout records into one list and reports the outcome
 * through a shared CacheFilePaths.MergeResult. Both methods start from a copy of the remote list.
 * For each local record they look for the first entry with the same key: no match appends the
 * local record, a strictly newer local record replaces the match, and otherwise the remote one
 * stays. hasCloudChanges is set when the merged list gains or replaces a record. hasConflicts is
 * set when a remote record is kept over a local one or a remote key has no local record. The flags
 * are only ever set to true here, so one result object can collect both merges.
 */
package app.workout4;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.drive.CacheFilePaths;
import kotlin.jvm.internal.Intrinsics;

public final class MergeHelper {
    /**
     * Recent workouts are keyed by workout id and compared by lastTime; remote ids and both
     * lastTime values in a comparison are checked non-null.
     */
    public static final List<RecentWorkout> mergeRecentWorkouts(List<RecentWorkout> localRecentList, List<RecentWorkout> remoteRecentList, CacheFilePaths.MergeResult result) {
        Intrinsics.checkNotNullParameter(localRecentList, "localRecentList");
        Intrinsics.checkNotNullParameter(remoteRecentList, "remoteRecentList");
        Intrinsics.checkNotNullParameter(result, "result");
        ArrayList mergedList = new ArrayList();
        // Remote records keep their order at the front, and local-only records are appended after
        // them.
        mergedList.addAll(remoteRecentList);
        // 只在云端存在、本地没有的记录 id
        List remoteOnlyIds = new ArrayList();
        for (RecentWorkout remoteWorkout : remoteRecentList) {
            Long workoutId = remoteWorkout.getWorkoutId();
            Intrinsics.checkNotNullExpressionValue(workoutId, "remoteWorkout.workoutId");
            remoteOnlyIds.add(workoutId);
        }
        for (RecentWorkout localRecentWorkout : localRecentList) {
            // Removes only one occurrence, so if the remote list holds the same id twice, one copy
            // stays and still counts as remote-only.
            remoteOnlyIds.remove(localRecentWorkout.getWorkoutId());
            Iterator iterator = mergedList.iterator();
            RecentWorkout recentWorkout = null;
            // Linear scan of the merged list, which already holds local records appended earlier,
            // so a later local record with a repeated id is compared against that earlier local
            // record.
            do {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (Intrinsics.areEqual(((RecentWorkout) next).getWorkoutId(), localRecentWorkout.getWorkoutId())) {
                        recentWorkout = (RecentWorkout) next;
                        break;
                    }
                } else {
                    break;
                }
            } while (recentWorkout == null);
            RecentWorkout mergedRecentWorkout = recentWorkout;
            if (mergedRecentWorkout == null) {
                mergedList.add(localRecentWorkout);
                result.hasCloudChanges = true;
            } else {
                Number lastTime = localRecentWorkout.getLastTime();
                Intrinsics.checkNotNullExpressionValue(lastTime, "localRecentWorkout.lastTime");
                long longValue = lastTime.longValue();
                Number mergedLastTime = mergedRecentWorkout.getLastTime();
                Intrinsics.checkNotNullExpressionValue(mergedLastTime, "mergedRecentWorkout.lastTime");
                // Local must be strictly newer: a local 200 against a remote 100 replaces the
                // entry, while equal times of 100 keep the remote record and flag a conflict.
                if (longValue > mergedLastTime.longValue()) {
                    int indexOf = mergedList.indexOf(mergedRecentWorkout);
                    if (indexOf >= 0) {
                        result.hasCloudChanges = true;
                        mergedList.set(indexOf, localRecentWorkout);
                    }
                } else {
                    result.hasConflicts = true;
                }
            }
        }
        // Any id left here had no local counterpart, which also counts as a conflict.
        if (remoteOnlyIds.size() > 0) {
            result.hasConflicts = true;
        }
        return mergedList;
    }

    /**
     * Same merge as for recent workouts, but history records are keyed by endTime and the newer
     * one is chosen by updateTime.
     */
    public static final List<Workout> mergeHistoryWorkouts(List<Workout> localHistoryList, List<Workout> remoteHistoryList, CacheFilePaths.MergeResult result) {
        Intrinsics.checkNotNullParameter(localHistoryList, "localHistoryList");
        Intrinsics.checkNotNullParameter(remoteHistoryList, "remoteHistoryList");
        Intrinsics.checkNotNullParameter(result, "result");
        ArrayList mergedList = new ArrayList();
        mergedList.addAll(remoteHistoryList);
        // 只在云端存在、本地没有的记录结束时间
        List remoteOnlyEndTimes = new ArrayList();
        for (Workout remoteWorkout : remoteHistoryList) {
            remoteOnlyEndTimes.add(Long.valueOf(remoteWorkout.getEndTime()));
        }
        for (Workout localWorkout : localHistoryList) {
            // Removes one matching value per local record, so a remote end time shared by several
            // records needs as many local matches to be cleared.
            remoteOnlyEndTimes.remove(Long.valueOf(localWorkout.getEndTime()));
            Iterator iterator = mergedList.iterator();
            Workout workout = null;
            do {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    Workout mergedWorkout = (Workout) next;
                    // Plain long comparison, so records match only on exactly equal end times.
                    if (mergedWorkout.getEndTime() == localWorkout.getEndTime()) {
                        workout = mergedWorkout;
                        break;
                    }
                } else {
                    break;
                }
            } while (workout == null);
            Workout matchedWorkout = workout;
            if (matchedWorkout == null) {
                mergedList.add(localWorkout);
                result.hasCloudChanges = true;
            } else {
                // Ties keep the remote record: an updateTime of 50 locally against 50 remotely
                // flags a conflict instead of replacing it.
                if (localWorkout.getUpdateTime() > matchedWorkout.getUpdateTime()) {
                    int indexOf = mergedList.indexOf(matchedWorkout);
                    if (indexOf >= 0) {
                        result.hasCloudChanges = true;
                        mergedList.set(indexOf, localWorkout);
                    }
                } else {
                    result.hasConflicts = true;
                }
            }
        }
        if (remoteOnlyEndTimes.size() > 0) {
            result.hasConflicts = true;
        }
        return mergedList;
    }
}
