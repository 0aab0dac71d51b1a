/*
 * Reads fields of a course's WorkoutData, fetched by name through WorkoutDataCache, and turns a
 * missing course or field into an empty string or zero. All access goes through the single
 * Companion held in instance. Each getter checks its arguments, looks the course up again and
 * returns one field. Return values follow the fields read, not the getter names: the title getters
 * return description, the description getters return name, duration returns count and level
 * returns time.
 */
package app.workout4;

import android.content.Context;

import app.course.WorkoutData;
import app.util.StepUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CourseInfo {
    public static final Companion instance;

    static {
        // The marker argument is ignored; null is passed only to reach the private constructor.
        CourseInfo.Companion companion = new CourseInfo.Companion((DefaultConstructorMarker) null);
        instance = companion;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every getter calls this separately, so reading several fields of one course makes one
         * loadWorkoutData call per field.
         */
        private final WorkoutData findCourse(String courseName) {
            return WorkoutDataCache.INSTANCE.loadWorkoutData(courseName);
        }

        /**
         * Delegates to getCourseTitle, so a category is looked up as a course of the same name.
         */
        public final String getCategoryTitle(Context ctx, String cateName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(cateName, "cateName");
            return getCourseTitle(ctx, cateName);
        }

        /**
         * Delegates to getCourseDescription with the category name, so it returns that course's
         * name field.
         */
        public final String getCategoryDescription(Context ctx, String cateName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(cateName, "cateName");
            return getCourseDescription(ctx, cateName);
        }

        public final String getCourseTitle(Context ctx, String courseName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(courseName, "courseName");
            WorkoutData course = findCourse(courseName);
            String description;
            if (course != null) {
                description = course.desc;
            } else {
                description = null;
            }

            // A missing course and a null description both give an empty string, so callers cannot
            // tell the two cases apart.
            return (description != null ? description : "");
        }

        public final String getCourseLocalizedName(Context ctx, String courseName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(courseName, "courseName");
            // The context is used only here, to read the gender; the other getters check it but
            // never read it.
            int gender = StepUtils.getGenderValue(ctx);
            WorkoutData course = findCourse(courseName);
            String imagePath;
            // Gender 0 picks maleImagePath, and any other value picks femaleImagePath.
            if (gender == 0) {
                if (course != null) {
                    imagePath = course.imgMalePath;
                } else {
                    imagePath = null;
                }

                return (imagePath != null ? imagePath : "");
            } else {
                if (course != null) {
                    imagePath = course.imgFemalePath;
                } else {
                    imagePath = null;
                }

                return (imagePath != null ? imagePath : "");
            }
        }

        public final String getCourseDescription(Context ctx, String courseName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(courseName, "courseName");
            WorkoutData course = findCourse(courseName);
            String name;
            if (course != null) {
                name = course.title;
            } else {
                name = null;
            }

            return (name != null ? name : "");
        }

        /**
         * Returns 0.0 when no course is found, the same as a course whose calorie value is zero.
         */
        public final double getCourseCalories(Context ctx, String courseName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(courseName, "courseName");
            WorkoutData course = findCourse(courseName);
            double calorie;
            if (course != null) {
                calorie = course.calorie;
            } else {
                calorie = 0.0;
            }

            return calorie;
        }

        public final int getCourseDuration(Context ctx, String courseName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(courseName, "courseName");
            WorkoutData course = findCourse(courseName);
            int count;
            if (course != null) {
                count = course.count;
            } else {
                count = 0;
            }

            return count;
        }

        /**
         * Returns the time field, or 0 when the course is missing.
         */
        public final int getCourseLevel(Context ctx, String courseName) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(courseName, "courseName");
            WorkoutData course = findCourse(courseName);
            int time;
            if (course != null) {
                time = course.time;
            } else {
                time = 0;
            }

            return time;
        }

    }
}
