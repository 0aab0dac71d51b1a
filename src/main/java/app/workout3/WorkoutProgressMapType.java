/*
 * Gson type token carrying Map<Long, WorkoutProgress>, so stored progress JSON deserializes with
 * its generic types.
 */
package app.workout3;

import com.zaldadex.workout.data.model.WorkoutProgress;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class WorkoutProgressMapType extends TypeToken<Map<Long, WorkoutProgress>> {
    WorkoutProgressMapType() {
    }
}
