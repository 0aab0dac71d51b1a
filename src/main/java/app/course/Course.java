/*
 * Defines courses, each with a paid flag, gender, course id, level and category. Course lists are
 * found by packing gender, level and category into one int key. The two public finders each pass
 * -1 for the field they ignore. Lookups use the map only when FeatureFlags reports the widget
 * enabled. Otherwise, or when no list is registered under the key, every constant is returned.
 * Display text comes from CourseInfo by the constant's name.
 */
package app.course;

import android.content.Context;

import app.util.FeatureFlags;
import app.workout4.CourseInfo;

import java.util.HashMap;
import java.util.Map;

public enum Course {
    MorningWarmUp(true, 2, 55, 1, 0),
    SleepTime(true, 2, 56, 1, 0),
    FullBodyStretching(false, 2, 50, 2, 0),

    LowerBodyStretch7min(false, 2, 57, 4, 0),
    LowerBodyStretch15min(false, 2, 58, 4, 0),
    ShoulderTensionRelief(false, 2, 70, 3, 0),
    UpperBodyStretching(false, 2, 51, 3, 0),
    BackStretch7min(false, 2, 53, 5, 0),
    BackStretch12min(false, 2, 54, 5, 0),

    SplitTraining(false, 1, 258, 2, 0),

    /**
     * A level of -1 marks courses placed by category, rather than by level.
     */
    OfficeWorkout(false, 1, 139, -1, 5),
    BedWorkout(false, 1, 136, -1, 5),
    FlatBelly(false, 1, 141, -1, 5),
    AngelBooty(false, 1, 147, -1, 5),
    TonedArms(false, 1, 150, -1, 5),
    SlimLegs(false, 1, 153, -1, 5),
    FatBurningHiit(true, 2, 132, 6, 5),

    Min2chestWorkout(false, 0, 144, 6, 5),
    /**
     * Shares course id 141 with FlatBelly, so the course id alone does not identify a constant.
     */
    Min2FlatBelly(false, 0, 141, 6, 5),
    Min2ArmWorkout(false, 0, 231, 6, 5),
    Min2LegWorkout(false, 0, 234, 6, 5),

    Min7AbsWorkout(false, 0, 242, 7, 5),
    Min7Classic(false, 0, 24, 7, 5),
    Min7LegWorkout(false, 0, 32, 7, 5),

    Pre_RunWarmUp(false, 2, 63, -1, 4),
    Post_RunCoolDown(false, 2, 64, -1, 4),

    NeckShoulderStretch(false, 2, 52, -1, 2),
    LowerBackPainRelief(false, 2, 71, -1, 2),
    KneePainRelief(false, 2, 59, -1, 2),
    FoamRoller(false, 2, 60, -1, 2),

    SlimDownYourFace(true, 1, 65, -1, 1),
    getRidOfDoubleChin(true, 1, 66, -1, 1),

    bowLegsCorrection(false, 1, 61, -1, 3),
    KnockKneeCorrection(false, 1, 62, -1, 3),

    GetRidOfManBoobsHiit(false, 0, 84, -1, 6),
    Only4MovesForAbs(true, 0, 42, -1, 6),
    Min7LoseArmFat(false, 0, 45, -1, 6),
    LegWorkoutNoJumping(false, 0, 33, -1, 6),
    Min7ButtWorkout(false, 0, 37, -1, 6);

    private boolean paid;
    private int gender;
    private int courseId;
    private int level;
    private int category;

    /**
     * The keys are packed values. Each array's order is the order callers receive.
     */
    static Map<Integer, Course[]> coursesByKey = new HashMap<>(1);

    static {
        // The key for gender 0, level -1, category 6 works out to 261144 (see packKey). It is
        // reached through findByGenderAndCategory(context, 0, 6).
        coursesByKey.put(packKey(0, -1, 6), new Course[]{FatBurningHiit, Min2chestWorkout, Min2FlatBelly, Min2ArmWorkout, Min2LegWorkout});
        // Reached through findByGenderAndLevel(context, 1, 5), which packs to 6141.
        coursesByKey.put(packKey(1, 5, -1), new Course[]{FlatBelly, OfficeWorkout, FatBurningHiit, BedWorkout, SlimLegs, TonedArms, AngelBooty});
        coursesByKey.put(packKey(0, -1, 5), new Course[]{BackStretch12min, BackStretch7min});
        coursesByKey.put(packKey(1, -1, 2), new Course[]{SplitTraining, FullBodyStretching});
        coursesByKey.put(packKey(0, 6, -1), new Course[]{GetRidOfManBoobsHiit, Only4MovesForAbs, Min7ButtWorkout, LegWorkoutNoJumping, Min7LoseArmFat});
    }

    /**
     * Argument order is paid, gender, courseId, level, category. For example, FatBurningHiit(true,
     * 2, 132, 6, 5) is paid, gender 2, level 6 and category 5.
     */
    Course(boolean paid, int gender, int courseId, int level, int category) {
        this.paid = paid;
        this.gender = gender;
        this.courseId = courseId;
        this.level = level;
        this.category = category;
    }
    public static Course[] findByGenderAndLevel(Context context, int gender, int level) {
        return findCourses(context, gender, level, -1);
    }

    public static Course[] findByGenderAndCategory(Context context, int gender, int category) {
        return findCourses(context, gender, -1, category);
    }

    /**
     * Masking with 0xff turns -1 into 255, so "unset" still yields a distinct key. For gender 1,
     * level 5, category -1: 5<<8 is 1280, OR 255 gives 1535, shifted left 2 gives 6140, and OR 1
     * gives 6141.
     */
    private static int packKey(int gender, int level, int category) {
        // gender takes the low two bits, category the next byte, level the byte above
        return gender | ((level & 0xff) << 8 | (category & 0xff)) << 2;
    }

    /**
     * A null map result and a disabled flag both lead to the full values() array. Callers
     * therefore never get null, though they may get courses outside the requested gender or level.
     */
    private static Course[] findCourses(Context context, int gender, int level, int category) {
        Course[] courses = null;
        if (FeatureFlags.isWidgetEnabled(context)) {
            int key = packKey(gender, level, category);
            courses = coursesByKey.get(key);
        }
        if (courses == null) {
            courses = Course.values();
        }
        return courses;
    }

    public int getCategory() {
        return category;
    }

    public int getCourseId() {
        return courseId;
    }

    /**
     * Looks up by enum name, so the constant's spelling, such as getRidOfDoubleChin, must match
     * CourseInfo's key.
     */
    public String getTitle(Context context) {
        return CourseInfo.instance.getCourseTitle(context, this.name());
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return this.level;
    }

    public String getSubtitle(Context context) {
        return CourseInfo.instance.getCourseLocalizedName(context, this.name());
    }

    public String getDetail(Context context) {
        return CourseInfo.instance.getCourseDescription(context, this.name());
    }

    public boolean isPaid() {
        return paid;
    }

    @Override
    public String toString() {
        return "Course{" +
                "isPaid=" + paid +
                ", gender=" + gender +
                ", courseId=" + courseId +
                '}';
    }
}
