/*
 * Looks up the Course enum entry matching a numeric id and turns it into display text through
 * CourseInfo, or maps the most recent workout to its category number. Id 141 is matched together
 * with the user's gender value from StepUtils, since several entries share that id; other ids take
 * the first entry with that id. An id with no entry yields an empty string, or -1 for the category
 * lookup.
 */
package app.workout4;

import android.content.Context;
import android.util.Log;

import com.zaldadex.workout.data.model.Workout;

import app.util.StepUtils;
import app.course.Course;
import app.workout.RecentWorkoutHelper;

public final class WorkoutCategoryHelper {

    public static final WorkoutCategoryHelper instance = new WorkoutCategoryHelper();

    private WorkoutCategoryHelper() {
    }

    /**
     * The long id is cast to int, so values outside the int range wrap before being compared.
     */
    public final String getCategoryName(Context ctx, long categoryId_) {
        String categoryName = "";
        Course workoutCategoryNative = null;
        int id = (int) categoryId_;
        Course[] values = Course.values();
        if (141 == id) {
            int targetType = StepUtils.getGenderValue(ctx);
            for (Course course : values) {
                // Both id and gender must match; if no entry has the user's gender, the result is
                // an empty string.
                if (course.getCourseId() == id && targetType == course.getGender()) {
                    workoutCategoryNative = course;
                    break;
                }
            }
            if (workoutCategoryNative != null)
                categoryName = CourseInfo.instance.getCourseDescription(ctx, workoutCategoryNative.name());

        } else {
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                Course course = values[index];
                if (course.getCourseId() == id) {
                    workoutCategoryNative = course;
                    break;
                }
            }
            if (workoutCategoryNative != null) {
                categoryName = CourseInfo.instance.getCourseDescription(ctx, workoutCategoryNative.name());
            }
        }
        return categoryName;
    }

    /**
     * Same lookup and result as getCategoryName, returning the course description.
     */
    public final String getCategoryLabel(Context ctx, long category) {
        String categoryName = "";
        Course workoutCategoryNative = null;
        int id = (int) category;
        Course[] values = Course.values();
        if (141 == id) {
            int targetType = StepUtils.getGenderValue(ctx);
            for (Course course : values) {
                if (course.getCourseId() == id && targetType == course.getGender()) {
                    workoutCategoryNative = course;
                    break;
                }
            }
            if (workoutCategoryNative != null)
                categoryName = CourseInfo.instance.getCourseDescription(ctx, workoutCategoryNative.name());

        } else {
            for (Course course : values) {
                if (course.getCourseId() == id) {
                    workoutCategoryNative = course;
                    break;
                }
            }
            if (workoutCategoryNative != null) {
                categoryName = CourseInfo.instance.getCourseDescription(ctx, workoutCategoryNative.name());
            }
        }
        return categoryName;
    }


    /**
     * Errors from reading the recent workout are printed and handled like having no recent
     * workout, so the method returns -1 rather than throwing.
     */
    public final int getCurrentCategoryId() {
        Workout recentWorkout = null;
        try {
            recentWorkout = RecentWorkoutHelper.getRecentWorkout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recentWorkout != null) {
            // The workout id is matched against course ids, and the matching course's category
            // value is returned rather than its id.
            int workoutId = (int) recentWorkout.getWorkoutId();
            Log.i("Daily-", "getWorkoutCategoryId: " + workoutId);
            Course workoutCategory = null;
            for (Course courseEnum : Course.values()) {
                if (courseEnum.getCourseId() == workoutId) {
                    workoutCategory = courseEnum;
                    break;
                }
            }
            if (workoutCategory != null) {
                Log.i("Daily-", "getWorkoutCategoryId categoryId: " + workoutCategory.getCategory());
                return workoutCategory.getCategory();
            }
        }
        return -1;
    }


    /**
     * Uses the same id and gender matching as the other lookups but returns the localized course
     * name instead of the description.
     */
    public final String getCategoryTip(Context ctx, long categoryId) {
        Course categoryEnum = null;
        int gender = StepUtils.getGenderValue(ctx);
        Course[] values = Course.values();
        int id = (int) categoryId;
        if (141 == id) {
            for (Course course : values) {
                if (course.getCourseId() == id && gender == course.getGender()) {
                    categoryEnum = course;
                    break;
                }
            }
        } else {
            for (Course course : values) {
                if (course.getCourseId() == id) {
                    categoryEnum = course;
                    break;
                }
            }
        }
        if (categoryEnum != null) {
            return CourseInfo.instance.getCourseLocalizedName(ctx, categoryEnum.name());
        } else {
            return "";
        }
    }


    /**
     * Delegates to getCategoryTip, so both always return the same text.
     */
    public final String getCategoryAlias(Context ctx, long categoryId) {
        return getCategoryTip(ctx, categoryId);
    }
}
