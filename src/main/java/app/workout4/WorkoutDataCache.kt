/*
 * Builds WorkoutData objects from the course config held by AppState and keeps them in a
 * process-wide map keyed by course name. loadWorkoutData reads the config's courses and strings
 * JSON, looks up the title and description through string keys, and joins image paths to the
 * config's base path before caching the result. clear empties the map, so later loads read the
 * config again.
 */
package app.workout4

import android.util.Log
import app.course.WorkoutData
import state.AppState
import java.io.File

object WorkoutDataCache {

    /**
     * Entries are added only for course names found in the config, and lookups check this map
     * before any config read.
     */
    private val cache = mutableMapOf<String, WorkoutData>()
    private const val TAG = "ExploreManager2-"

    fun clear() {
        cache.clear()
    }

    /**
     * Builds the workout data of a course from the course config and caches it
     * @param courseName the key of the course in the config
     * @return WorkoutData the cached or newly built data, or null when the config is not ready
     */
    fun loadWorkoutData(courseName: String): WorkoutData? {
        // The apply block is inline, so each return null inside it leaves loadWorkoutData itself.
        // A course name missing from courses yields a default WorkoutData that is returned but not
        // cached, so the next call builds it again.
        val workVo: WorkoutData? = if (cache.containsKey(courseName)) {
            cache[courseName]
        } else {
            WorkoutData().apply {
                val coursePackage = AppState.getCourseConfig() ?: return null
                if (!coursePackage.isValid) return null
                val courses = coursePackage.courses ?: return null
                val strings = coursePackage.strings ?: return null
                val basePath = coursePackage.basePath

                if(courses.has(courseName)) {
                    val courseObj = courses.getJSONObject(courseName)
                    val titleKey = courseObj.optString("title")
                    val descKey = courseObj.optString("desc")
                    val malePath = courseObj.optString("img_male")
                    val femalePath = courseObj.optString("img_female")

                    // For missing keys the opt calls fall back to 0 for the ints and NaN for
                    // calorie.
                    val idx = courseObj.optInt("idx")
                    val calorie = courseObj.optDouble("calorie")
                    val time = courseObj.optInt("time")
                    val count = courseObj.optInt("count")

                    val title = strings.optString(titleKey)
                    val desc = strings.optString(descKey)

                    this.idx = idx
                    this.title = title
                    this.desc = desc
                    this.calorie = calorie
                    this.time = time
                    this.count = count
                    // For example, basePath "/data/c" and img_male "m.png" give "/data/c/m.png".
                    // An empty img_male leaves the base path with a trailing separator.
                    this.imgMalePath = basePath + File.separator + malePath
                    this.imgFemalePath = basePath + File.separator +femalePath

                    cache[courseName] = this
                    Log.i(TAG,"createWorkoutData: $title")
                }
            }
        }

        return workVo
    }
}
