/*
 * Builds a fresh DailyRecord for one workout and action, with progress and status set to 0 and the
 * category tip, label, alias and name copied from WorkoutCategoryHelper for that workout id.
 */
package app.workout4;

import android.content.Context;

import records.DailyRecord;
import kotlin.jvm.internal.Intrinsics;

public final class RecordFactory {
    public static final RecordFactory instance = new RecordFactory();

    private RecordFactory() {
    }

    public final DailyRecord createRecord(Context context, long workoutId, int actionId, String from) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(from, "from");

        DailyRecord record = new DailyRecord();
        record.setWorkoutId(workoutId);
        record.setActionId(actionId);
        record.setProgress(0);
        record.setStatus(0);

        // Each category string comes from a separate helper lookup keyed by the same workoutId.
        WorkoutCategoryHelper info = WorkoutCategoryHelper.instance;
        record.setCategoryTip(info.getCategoryTip(context, workoutId));
        record.setCategoryLabel(info.getCategoryLabel(context, workoutId));
        record.setCategoryAlias(info.getCategoryAlias(context, workoutId));
        record.setCategoryName(info.getCategoryName(context, workoutId));

        return record;
    }
}
