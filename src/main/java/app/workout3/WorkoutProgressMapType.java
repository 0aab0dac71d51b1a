package app.workout3;

import com.zaldadex.workout.data.model.WorkoutProgress;

import gsonreflect.GsonTypeToken;

import java.util.Map;

/**
 * Carries the generic Map<Long, WorkoutProgress> type so Gson restores Long keys and
 * WorkoutProgress values.
 */
public final class WorkoutProgressMapType extends GsonTypeToken<Map<Long, WorkoutProgress>> {
    WorkoutProgressMapType() {
    }
}
