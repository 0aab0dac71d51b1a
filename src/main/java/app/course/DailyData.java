/*
 * Supplies the course and category data behind the daily workout screens, filtered by the user's
 * gender and by the daily-save purchase flag. Lookups built from the Course, CardCategory and
 * TrainingGroup enums are made once per gender and held in static caches, with the paid filter
 * applied when each cache entry is built. The display order of categories and of course groups is
 * shuffled once, stored in preferences and reused, so it stays stable between launches. Per-course
 * "people used" counts start from stored or built-in figures and are cached. refreshUsedCountMap
 * grows them by the number of days since the last refresh.
 */
package app.course;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.core.DateUtils;
import app.util.ArrayShuffler;
import app.util.FeatureFlags;
import app.util.StepUtils;
import app.util.UnitConverter;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.google.gson.Gson;
import com.kaixin.zouzou.R;

import com.google.gson.reflect.TypeToken;
import app.workout.RecentWorkoutHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DailyData {


    /**
     * Gender to a map of course id to Course, filled lazily by getCourseMap; courses of gender 2
     * appear under every gender.
     */
    private static HashMap<Integer, HashMap<Long, Course>> courseCache;
    /**
     * Gender to a map of CardCategory order to that category's courses, filled lazily by
     * getCategoryCourseMap.
     */
    public static HashMap<Integer, HashMap<Integer, List<Course>>> categoryCourseCache;
    /**
     * Gender to a map of course id to used count; loaded by getUsedCountMap and changed in place
     * by addDailyUsedCounts.
     */
    public static HashMap<Integer, HashMap<Integer, Long>> usedCountCache;

    /**
     * Shared by the used-count code to write and read the count maps as JSON.
     */
    private static Gson gson = new Gson();



    /**
     * True when the given value equals the course id of either face course; the context is not
     * read.
     */
    public static boolean isFaceCourse(Context context, int category) {
        return category == Course.SlimDownYourFace.getCourseId() || category == Course.getRidOfDoubleChin.getCourseId();
    }

    /**
     * Read from preferences on every call; only a stored 1 counts as paid, so the -1 default means
     * unpaid.
     */
    private static boolean isDailySavePaid(Context context) {
        return StepUtils.intPref(context, "key_daily_save_pay_status", null, -1) == 1;
    }

    /**
     * Two orders count as equal when both are non-empty and have the same length; contents are not
     * compared, so "0,1,2" and "2,1,0" match.
     */
    public static boolean isOrderEqual(String localOrder, String remoteOrder) {
        Log.e("DailyData-", "checkLocalRemoteOrderEqual: " + localOrder + " - " + remoteOrder);
        if (!TextUtils.isEmpty(localOrder) && !TextUtils.isEmpty(remoteOrder)) {
            int localLength = localOrder.length();
            int remoteLength = remoteOrder.length();
            return localLength == remoteLength;
        }
        return false;
    }

    /**
     * Only applied when the purchase flag is set. Keeps categories whose order maps to a non-empty
     * course list for this gender; with no cached entry for the gender the input list is returned
     * unchanged.
     */
    private static List<CardCategory> filterCategoriesWithCourses(Context context, List<CardCategory> categories, int gender) {
        List<CardCategory> result = new ArrayList<>();
        HashMap<Integer, HashMap<Integer, List<Course>>> courseMap = getCategoryCourseMap(context);
        if (null == courseMap) {
            return categories;
        }
        HashMap<Integer, List<Course>> genderMap = courseMap.get(gender);
        if(null == genderMap) {
            return categories;
        }
        for (CardCategory category : categories) {
            List<Course> list = genderMap.get(category.getOrder());
            if(null != list && list.size() > 0) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * 取出 target 中同时被 source 包含的项，按 target 的顺序排列
     * */
    public static String[] intersectOrder(String source, String target) {
        // A target piece is kept when the whole source string contains it, and the result has one
        // slot per source piece: source "1,2,3" with target "3,1" gives ["3", "1", null].
        String[] target1 = target.split(",");
        String[] source1 = source.split(",");
        String[] target2 = new String[source1.length];
        int index = 0;
        for (int i = 0; i < target1.length; i++) {
            String one = target1[i];
            if (source.contains(one)) {
                // Once every slot is filled, further matches are dropped.
                if (index < target2.length) {
                    target2[index] = one;
                    index++;
                }
            }
        }
        return target2;
    }

    /**
     * 只保留当前性别课程表中存在的最近训练
     */
    public static List<RecentWorkout> filterRecentByGender(Context context,List<RecentWorkout> originRecentList) {
        List<RecentWorkout> recentList = new ArrayList<>();
        if(null == originRecentList || originRecentList.size() <= 0) {
            return recentList;
        }
        int gender = StepUtils.getGenderValue(context);
        // Membership is tested against the gender's course map, which already leaves out paid
        // courses when the purchase flag is set; kept workouts stay in their original order.
        HashMap<Integer, HashMap<Long, Course>> courseMap = getCourseMap(context);
        HashMap<Long, Course> courseGroup = courseMap.get(gender);

        for (RecentWorkout recentWorkout : originRecentList) {
            long l = recentWorkout.getWorkoutId();
            if (courseGroup != null && courseGroup.get(l) != null) {
                Log.i("DailyData-", "filterRecentListByGender: 筛选" + l);
                recentList.add(recentWorkout);
            }
        }
        return recentList;
    }

    /**
     * 按性别缓存每个大类对应的课程
     * */
    public static HashMap<Integer, HashMap<Integer, List<Course>>> getCategoryCourseMap(Context context) {
        if (null == categoryCourseCache) {
            categoryCourseCache = new HashMap<>();
        }
        int gender = StepUtils.getGenderValue(context);
        // Each gender's map is built once and reused even if the purchase flag changes later. The
        // whole cache is returned, so callers pick the gender entry themselves.
        HashMap<Integer, List<Course>> courseMap = categoryCourseCache.get(gender);
        if (null == courseMap) {
            courseMap = new HashMap<>();
            CardCategory[] values = CardCategory.values();
            for (CardCategory value : values) {
                int order = value.getOrder();
                Course[] courses = Course.findByGenderAndLevel(context, gender, order);
                List<Course> sameCateCourse = new ArrayList<>();
                for (Course course : courses) {
                    // A course joins a category only if its category equals the order, its gender
                    // is this gender or 2, and it is free or the purchase flag is unset. Every
                    // CardCategory order gets an entry, possibly an empty list.
                    if (order == course.getCategory()) {
                        if ((gender == course.getGender() || course.getGender() == 2)) {
                            if (!isDailySavePaid(context) || !course.isPaid()) {
                                sameCateCourse.add(course);
                            }
                        }
                    }
                }
                courseMap.put(order, sameCateCourse);
            }
            categoryCourseCache.put(gender, courseMap);
            Log.i("DailyData-", "getCacheCourseMap: 首次生成map");
        }
        Log.i("DailyData-", "getCacheCateIdCourse: 返回map " + categoryCourseCache.toString());
        return categoryCourseCache;
    }

    public static HashMap<Integer, HashMap<Long, Course>> getCourseMap(Context context) {

        if (courseCache == null) {
            courseCache = new HashMap<>();
            Log.i("DailyData-", "getCacheCourseMap: 首次创建");
        }
        int gender = StepUtils.getGenderValue(context);
        // Built once per gender from every Course value, keyed by the course id widened to long so
        // RecentWorkout ids can be looked up directly.
        HashMap<Long, Course> courseMap = courseCache.get(gender);
        if (null == courseMap) {
            courseMap = new HashMap<>();
            Course[] values = Course.values();
            for (Course course : values) {
                if ((gender == course.getGender() || course.getGender() == 2)) {
                    if (!isDailySavePaid(context) || !course.isPaid()) {
                        courseMap.put((long) course.getCourseId(), course);
                    }
                }
            }
            courseCache.put(gender, courseMap);
            Log.i("DailyData-", "getCacheCourseMap: 首次生成map");
        }
        Log.i("DailyData-", "getCacheCourseMap: 返回map");
        return courseCache;
    }

    public static List<DailyCategory> getDailyCategoryItems(Context context, boolean isHome) {
        // 读取本地保存的大类顺序，没有则打乱后保存，再生成分类条目
        int gender = StepUtils.getGenderValue(context);
        List<CardCategory> categoriesByGender = getCategoriesByGender(context, gender);
        // With the purchase flag set, categories left with no courses are dropped first, so the
        // saved indexes refer to the filtered list.
        if (isDailySavePaid(context)) {
            categoriesByGender = filterCategoriesWithCourses(context, categoriesByGender, gender);
        }
        int size = categoriesByGender.size();
        List<DailyCategory> dailyCategories = new ArrayList<>(size);
        if (size <= 0) return new ArrayList<>();

        // The saved order is a per-gender string such as "[2, 0, 1]", the Arrays.toString form of
        // the index array stored below.
        String save = StepUtils.getOrSetString(context, "daily_cate_random_order_"+gender, null, "");
        if (TextUtils.isEmpty(save)) {
            // First run: indexes 0 to size-1, shuffled unless the widget flag is on, then saved
            // under the same key and reused on later calls.
            Integer[] objects = new Integer[size];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = i;
            }
            Log.i("DailyData-", "origin: " + Arrays.toString(objects));
            if(!FeatureFlags.isWidgetEnabled(context)) {
                ArrayShuffler.shuffle(objects);
                Log.i("DailyData-", "shuffle: " + Arrays.toString(objects));
            }
            save = StepUtils.getOrSetString(context, "daily_cate_random_order_"+gender, Arrays.toString(objects),"");
        }
        Log.i("DailyData-", "shuffle: " + save);
        // Removing spaces and brackets turns "[2, 0, 1]" into "2,0,1", giving the categories at
        // indexes 2, 0 and 1 in that order.
        String order = save.replace(" ","")
                .replace("[","")
                .replace("]","");
        String[] split1 = order.split(",");
        if (split1.length <= 0) return dailyCategories;
        for (String s : split1) {
            int index = Integer.parseInt(s);
            // Indexes outside the current list are skipped. If the list has grown since the order
            // was saved, the new indexes never appear.
            if(index >= 0 && index < size) {
                String description = categoriesByGender.get(index).getDescription(context);
                int cateId = categoriesByGender.get(index).getOrder();
                String imgPath = categoriesByGender.get(index).getSubtitle(context);
                DailyCategory dailyCategory = new DailyCategory();
                dailyCategory.setName(description);
                dailyCategory.setCategoryId(cateId);
                dailyCategory.setImgPath(imgPath);
                dailyCategory.setType(DailyCategory.nextId);
                dailyCategories.add(dailyCategory);
            }
        }

        // The home screen gets the recent-workouts entry at position 0, with the default type,
        // ahead of the ordered categories.
        if (isHome) {
            // 添加最近训练
            DailyCategory dailyCategory = new DailyCategory();
            dailyCategory.setType(DailyCategory.defaultType);
            CardCategory ca_recently = CardCategory.Ca_Recently;
            dailyCategory.setName(ca_recently.getDescription(context));
            dailyCategory.setImgPath(ca_recently.getSubtitle(context));
            dailyCategory.setCategoryId(ca_recently.getOrder());
            dailyCategories.add(0, dailyCategory);
        }
        return dailyCategories;
    }

    /**
     * 获取通用及对应性别的大类列表
     */
    public static List<CardCategory> getCategoriesByGender(Context context, int gender) {
        // From the categories findByKey returns, only those of gender 2 or the requested gender
        // are kept.
        CardCategory[] categories = CardCategory.findByKey(context, gender);
        List<CardCategory> sameCates = new ArrayList<>();
        for (CardCategory category : categories) {
            int category1 = category.getGender();
            if (category1 == 2 || category1 == gender) {
                sameCates.add(category);
            }
        }
        Log.i("DailyData-", "getCategoriesByGender: " + sameCates.size());
        return sameCates;
    }

    public static CardCategory getCategoryById(Context context, int cateId) {

        // Scans every CardCategory. If several share an order the last one wins, and null means no
        // match.
        CardCategory[] values = CardCategory.values();
        CardCategory cateAt = null;
        for (CardCategory value : values) {
            int order = value.getOrder();
            if (order == cateId) {
                cateAt = value;
            }
        }
        return cateAt;
    }

    public static String getCategoryName(Context context, int cateId) {
        if (null == context) return "";
        CardCategory cardCategory = DailyData.getCategoryById(context, cateId);
        if (null == cardCategory) return "";
        // Drops everything up to and including the first underscore of the enum name, so
        // Ca_Recently becomes "Recently". Names without an underscore are returned whole.
        String name = cardCategory.name();
        // 去掉分组名前缀
        if (!TextUtils.isEmpty(name) && name.contains("_")) {
            int index = name.indexOf("_");
            name = name.substring(index + 1, name.length());
        }
        return name;
    }

    public static Course getCourseById(long cateId) {
        // Linear scan against getCourseId; null when no course has that id, and the last match
        // wins.
        Course[] values = Course.values();
        Course cateAt = null;
        for (Course value : values) {
            long id = value.getCourseId();
            if (id == cateId) {
                cateAt = value;
            }
        }
        return cateAt;
    }

    /**
     * 从缓存中获取当前性别下该大类的课程
     */
    public static List<Course> getCoursesByCateId(Context context, int cateId) {
        int gender = StepUtils.getGenderValue(context);
        List<Course> courseList = new ArrayList<>();
        if (cateId >= 0 && null != context) {
            // Reads from the category cache, so paid courses are already excluded when the
            // purchase flag is set. A cateId that is not a CardCategory order gives null from this
            // lookup. A negative cateId or null context gives an empty list.
            HashMap<Integer, List<Course>> categoryCourseMap = getCategoryCourseMap(context).get(gender);
            courseList = categoryCourseMap.get(cateId);
        }
        return courseList;
    }

    /**
     * 按性别获取课程，已购买时排除付费课程
     * */
     public static List<Course> getFilteredCoursesByCateId(Context context, int cateId) {
        int gender = StepUtils.getGenderValue(context);
        List<Course> courseList = new ArrayList<>();

        if (cateId >= 0 && null != context) {

            Course[] courses = Course.findByGenderAndCategory(context, gender, cateId);
            for (Course course : courses) {
                // Unlike the cached lookup, this matches cateId against the course's level rather
                // than its category, then applies the gender and purchase filters.
                if (cateId == course.getLevel()) {
                    if ((course.getGender() == 2 || course.getGender() == gender)) {
                            if((!isDailySavePaid(context) || !course.isPaid())) {
                                courseList.add(course);
                        }
                    }
                }

            }
        }
        return courseList;
    }

    /**
     * 按性别获取课程，不过滤付费课程
     */
    public static List<Course> getAllCoursesByCateId(Context context, int cateId) {
        int gender = StepUtils.getGenderValue(context);
        List<Course> courseList = new ArrayList<>();

        if (cateId >= 0 && null != context) {

            Course[] courses = Course.findByGenderAndCategory(context, gender, cateId);
            for (Course course : courses) {
                // Same level and gender filter as getFilteredCoursesByCateId, but paid courses are
                // always kept.
                if (cateId != course.getLevel()) continue;
                if ((course.getGender() == 2 || course.getGender() == gender)) {
                    courseList.add(course);
                }
            }
        }
        return courseList;
    }

    /**
     * Serializes the built-in starting counts for gender 1 or 0. Any other gender gives an empty
     * map, which getUsedCountMap stores but does not cache.
     */
    private static String buildDefaultUsedCounts(int gender) {
        // 本地默认的课程使用人数
        HashMap<Integer, Long> usedCountMap = new HashMap<>();

        if (gender == 1) {
            usedCountMap.put(Course.MorningWarmUp.getCourseId(), 1013603L);
            usedCountMap.put(Course.SleepTime.getCourseId(), 703131L);
            usedCountMap.put(Course.NeckShoulderStretch.getCourseId(), 413153L);
            usedCountMap.put(Course.SlimDownYourFace.getCourseId(), 3013603L);
            usedCountMap.put(Course.getRidOfDoubleChin.getCourseId(), 973243L);
            usedCountMap.put(Course.bowLegsCorrection.getCourseId(), 573671L);

            usedCountMap.put(Course.FlatBelly.getCourseId(), 773203L);
            usedCountMap.put(Course.Pre_RunWarmUp.getCourseId(), 293103L);
            usedCountMap.put(Course.SplitTraining.getCourseId(), 333203L);
            usedCountMap.put(Course.OfficeWorkout.getCourseId(), 513203L);
            usedCountMap.put(Course.FatBurningHiit.getCourseId(), 728171L);

        } else if (gender == 0) {
            usedCountMap.put(Course.Min2chestWorkout.getCourseId(), 515121L);
            usedCountMap.put(Course.Min2FlatBelly.getCourseId(), 813203L);
            usedCountMap.put(Course.Min2ArmWorkout.getCourseId(), 653711L);
            usedCountMap.put(Course.FatBurningHiit.getCourseId(), 513203L);
            usedCountMap.put(Course.Min2LegWorkout.getCourseId(), 213651L);

            usedCountMap.put(Course.ShoulderTensionRelief.getCourseId(), 293103L);
            usedCountMap.put(Course.MorningWarmUp.getCourseId(), 333203L);
            usedCountMap.put(Course.SleepTime.getCourseId(), 592103L);
            usedCountMap.put(Course.FullBodyStretching.getCourseId(), 773203L);

            usedCountMap.put(Course.GetRidOfManBoobsHiit.getCourseId(), 1013603L);
            usedCountMap.put(Course.Only4MovesForAbs.getCourseId(), 973243L);
            usedCountMap.put(Course.Min7LoseArmFat.getCourseId(), 713203L);
            usedCountMap.put(Course.LegWorkoutNoJumping.getCourseId(), 213213L);
            usedCountMap.put(Course.Min7ButtWorkout.getCourseId(), 113533L);
            usedCountMap.put(Course.Pre_RunWarmUp.getCourseId(), 129551L);
            usedCountMap.put(Course.NeckShoulderStretch.getCourseId(), 212511L);
        }
        return gson.toJson(usedCountMap);
    }

    private static HashMap<Integer, HashMap<Integer, Long>> getUsedCountMap(Context context,
                                                                            int gender,
                                                                            int addPeopleUsed) {
        // 添加随天数增长的量
        if (usedCountCache == null) {
            Log.i("DailyData-", "getUsedCountCacheMap: " + gender);
            usedCountCache = new HashMap<>();
        }

        // 读取保存的数据，没有则使用默认数据
        if (usedCountCache.get(gender) == null) {
            Log.i("DailyData-", "getUsedCountCacheMap: map==null");
            // Loads each gender's counts once. Stored JSON is used if present; otherwise the
            // defaults are built and passed to the same key, so later loads start from that
            // baseline.
            String save = StepUtils.getOrSetString(context, "key_course_used_counts_gender_"+gender,null, "");
            Log.i("DailyData-", "getUsedCountCacheMap:获取的值 " + save);
            if (TextUtils.isEmpty(save)) {
                save = buildDefaultUsedCounts(gender);
                if (!TextUtils.isEmpty(save)) {
                    StepUtils.getOrSetString(context, "key_course_used_counts_gender_"+gender, save, "");
                }
            }
            // The TypeToken turns the JSON object's field names back into Integer keys and its
            // numbers into Long values.
            HashMap<Integer, Long> usedCountMap
                    = gson.fromJson(save, new TypeToken<HashMap<Integer, Long>>() {
            }.getType());
            if (usedCountMap != null && usedCountMap.size() > 0) {
                usedCountCache.put(gender, usedCountMap);
            }
        }
        // A positive addPeopleUsed grows the cached counts and saves them; zero only loads.
        if (addPeopleUsed > 0) {
            if (null != usedCountCache && null != usedCountCache.get(gender)) {
                addDailyUsedCounts(context, gender, usedCountCache.get(gender), addPeopleUsed);
            }
        }
        return usedCountCache;
    }

    public static String getUsedCountText(Context context, int courseId) {
        int gender = StepUtils.getGenderValue(context);
        // Loads without growth. Returns the formatted count, or an empty string when the course
        // has no count or it is negative.
        usedCountCache = getUsedCountMap(context, gender, 0);
        HashMap<Integer, Long> longHashMap = usedCountCache.get(gender);
        String usedCountStr = "";
        if (null != longHashMap && longHashMap.containsKey(courseId)) {
            Long count = longHashMap.get(courseId);
            if (null != count && count >= 0) {
                String s = count + "";
                return UnitConverter.formatCount(s);
            }
        }
        return usedCountStr;
    }

    public static boolean hasCoursesInCate(Context context, int categoryId) {
        if (null == context)return false;
        int gender = StepUtils.getGenderValue(context);
        if (categoryId < 0) return false;
        // Same filter as getFilteredCoursesByCateId, returning on the first course that passes
        // instead of building a list.
        Course[] courses = Course.findByGenderAndCategory(context, gender, categoryId);
        for (Course course : courses) {
            if (categoryId != course.getLevel()) continue;
            if ((course.getGender() == 2 || course.getGender() == gender)) {
                    if (!isDailySavePaid(context) || !course.isPaid()) {
                        return true;
                }
            }
        }
        return false;
    }

    public static List<CategoryItem> getOrderCourses(Context context) {
        int gender = StepUtils.getGenderValue(context);
        List<CategoryItem> list = new ArrayList<>();
        if (null == context) return list;
        // Course groups follow a stored per-gender order of three slots, created, shuffled and
        // saved the same way as the category order.
        String save = StepUtils.getOrSetString(context, "daily_course_random_order_" +gender,
                null, "");
        if (TextUtils.isEmpty(save)) {
            Integer[] objects = new Integer[3];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = i;
            }
            Log.i("DailyData-", "getOrderCourses: origin " + Arrays.toString(objects));
            if (!FeatureFlags.isWidgetEnabled(context)) {
                ArrayShuffler.shuffle(objects);
            }
            save = StepUtils.getOrSetString(context, "daily_course_random_order_"+gender,
                    Arrays.toString(objects), "");
        }

        Log.i("DailyData-", "getOrderCourses shuffle: " + save);
        String order = save.replace(" ","").replace("[","").replace("]","");
        String[] split = order.split(",");
        Resources resources = context.getResources();
        boolean dailySavePaid = isDailySavePaid(context);

        // The three groups are picked by gender (1 versus any other value), the widget flag and
        // the purchase flag.
        Course[] coursesIndexOne, coursesIndexZero, coursesIndexOther;
        if (gender == 1) {

            if (FeatureFlags.isWidgetEnabled(context)) {
                if (dailySavePaid) {
                    coursesIndexZero = new Course[]{};
                    coursesIndexOne = new Course[]{Course.FlatBelly, Course.OfficeWorkout, Course.FatBurningHiit};
                    coursesIndexOther = new Course[]{Course.NeckShoulderStretch, Course.Pre_RunWarmUp,
                            Course.SplitTraining};
                } else {
                    coursesIndexZero = new Course[]{Course.SlimDownYourFace, Course.getRidOfDoubleChin};
                    coursesIndexOne = new Course[]{Course.FlatBelly, Course.OfficeWorkout, Course.FatBurningHiit};
                    coursesIndexOther = new Course[]{Course.MorningWarmUp, Course.NeckShoulderStretch,
                            Course.Pre_RunWarmUp, Course.SleepTime, Course.SplitTraining};
                }
            } else {
                if (dailySavePaid) {
                    coursesIndexZero = new Course[]{Course.NeckShoulderStretch};
                    coursesIndexOne = new Course[]{Course.bowLegsCorrection };
                    coursesIndexOther = new Course[]{Course.FlatBelly, Course.Pre_RunWarmUp
                            , Course.SplitTraining, Course.OfficeWorkout};
                } else {
                    coursesIndexZero = new Course[]{Course.MorningWarmUp, Course.SleepTime, Course.NeckShoulderStretch};
                    coursesIndexOne = new Course[]{Course.SlimDownYourFace, Course.getRidOfDoubleChin, Course.bowLegsCorrection};

                    coursesIndexOther = new Course[]{Course.FlatBelly, Course.Pre_RunWarmUp
                            , Course.SplitTraining, Course.OfficeWorkout};
                }

            }
        } else {
            if (FeatureFlags.isWidgetEnabled(context)) {
                if (dailySavePaid) {
                    coursesIndexZero = new Course[]{Course.Min2chestWorkout, Course.Min2FlatBelly,
                            Course.Min2ArmWorkout};
                    coursesIndexOne = new Course[]{Course.GetRidOfManBoobsHiit};
                    coursesIndexOther = new Course[]{Course.Pre_RunWarmUp, Course.NeckShoulderStretch,
                            Course.FullBodyStretching, Course.ShoulderTensionRelief};
                } else {
                    coursesIndexZero = new Course[]{Course.FatBurningHiit, Course.Min2chestWorkout,
                            Course.Min2FlatBelly, Course.Min2ArmWorkout};
                    coursesIndexOne = new Course[]{Course.GetRidOfManBoobsHiit, Course.Only4MovesForAbs};
                    coursesIndexOther = new Course[]{Course.Pre_RunWarmUp, Course.MorningWarmUp, Course.SleepTime,
                            Course.NeckShoulderStretch, Course.FullBodyStretching, Course.ShoulderTensionRelief};
                }
            } else {
                if (dailySavePaid) {
                    coursesIndexZero = new Course[]{Course.Min2chestWorkout, Course.Min2FlatBelly,
                            Course.Min2ArmWorkout, Course.Min2LegWorkout};
                    coursesIndexOne = new Course[]{Course.ShoulderTensionRelief, Course.FullBodyStretching};
                    coursesIndexOther = new Course[]{Course.GetRidOfManBoobsHiit, Course.Min7LoseArmFat,
                            Course.LegWorkoutNoJumping, Course.Min7ButtWorkout};
                } else {
                    coursesIndexZero = new Course[]{Course.Min2chestWorkout, Course.Min2FlatBelly,
                            Course.Min2ArmWorkout, Course.FatBurningHiit, Course.Min2LegWorkout};
                    coursesIndexOne = new Course[]{Course.ShoulderTensionRelief, Course.MorningWarmUp, Course.SleepTime, Course.FullBodyStretching};
                    coursesIndexOther = new Course[]{Course.GetRidOfManBoobsHiit, Course.Only4MovesForAbs, Course.Min7LoseArmFat,
                            Course.LegWorkoutNoJumping, Course.Min7ButtWorkout};
                }
            }
        }
        if (split.length > 0) {
            for (String s : split) {
                Course[] coursesIndex;
                int index = Integer.parseInt(s);
                int courseSize;
                // Slot value 0 selects the first group, 1 the second, and any other value the
                // third.
                if (index == 0) {
                    coursesIndex = coursesIndexZero;
                    courseSize = coursesIndex.length;
                } else if (1 == index) {
                    coursesIndex = coursesIndexOne;
                    courseSize = coursesIndex.length;
                } else {
                    coursesIndex = coursesIndexOther;
                    courseSize = coursesIndex.length;
                }
                // A one-course group becomes a styleFour item followed by a styleFive end item. An
                // empty group adds nothing, since the loop below does not run for it.
                if (courseSize == 1) {
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.setType(CategoryItem.styleFour);
                        Course course = coursesIndex[0];
                        categoryItem.setDescription(course.getSubtitle(context));
                        categoryItem.setImgPath(course.getDetail(context));
                        String usedCountText = getUsedCountText(context, course.getCourseId());
                        // The name field carries the formatted used count through the
                        // x_people_used string, and the item count field gets the course's
                        // category.
                        categoryItem.setName(resources.getString(R.string.x_people_used, usedCountText));
                        categoryItem.setCategoryId(course.getCourseId());
                        categoryItem.setItemCount(course.getCategory());
                        list.add(categoryItem);
                        // 追加结尾样式条目
                        CategoryItem last = new CategoryItem();
                        last.setType(CategoryItem.styleFive);
                        list.add(last);

                } else {
                    CategoryItem last = null;
                    // Larger groups get styleOne for the first course, styleThree for middle ones
                    // and styleTwo for the last, then one styleFive end item; a group of three
                    // yields four items.
                    for (int i = 0; i < courseSize; i++) {
                        CategoryItem categoryItem = new CategoryItem();
                        if (i == 0) {
                            categoryItem.setType(CategoryItem.styleOne);
                        } else if (i == courseSize - 1) {
                            categoryItem.setType(CategoryItem.styleTwo);
                            // last is only created on the final pass, so the end item is appended
                            // exactly once, after the last course.
                            last = new CategoryItem();
                            last.setType(CategoryItem.styleFive);
                        } else {
                            categoryItem.setType(CategoryItem.styleThree);
                        }
                        Course course = coursesIndex[i];
                        categoryItem.setDescription(course.getSubtitle(context));
                        categoryItem.setImgPath(course.getDetail(context));
                        String usedCountText = getUsedCountText(context, course.getCourseId());
                        Log.i("testt", "getOrderCourses: " + usedCountText + " - " + course.getCourseId());
                        categoryItem.setName(resources.getString(R.string.x_people_used,usedCountText));
                        categoryItem.setCategoryId(course.getCourseId());
                        categoryItem.setItemCount(course.getCategory());
                        list.add(categoryItem);
                        // 最后一项之后追加结尾样式条目
                        if (last != null) {
                            list.add(last);
                        }
                    }
                }
            }
        }
        return list;
    }

    public static List<TrainingGroup> getGroupsByCateId(Context context, int cateId) {
        int gender = StepUtils.getGenderValue(context);

        TrainingGroup[] courses = TrainingGroup.findGroups(context, gender, cateId);
        List<TrainingGroup> courseList = new ArrayList<>();
        for (TrainingGroup course : courses) {
            // Keeps groups whose level equals cateId and whose kind is this gender or 2. A group
            // is kept only if its index still has a course after the purchase filter.
            if (cateId == course.getLevel()) {
                if ((gender == course.getKind() || course.getKind() == 2)) {
                    int index = course.getIndex();
                    List<Course> courses1 = getFilteredCoursesByCateId(context, index);
                    Log.i("DailyData-", "getGroupsByCateId: " + course.name() + " - " + course.getIndex() + " -courseSize " + courses1.size());
                    if (courses1.size() > 0) {
                        courseList.add(course);
                    }
                }
            }

        }
        return courseList;
    }
    public static List<TrainingGroup> getGroupsNoFilterByCateId(Context context, int cateId) {
        int gender = StepUtils.getGenderValue(context);

        TrainingGroup[] courses = TrainingGroup.findGroups(context, gender, cateId);
        List<TrainingGroup> courseList = new ArrayList<>();
        for (TrainingGroup course : courses) {
            if (cateId == course.getLevel()) {
                if ((gender == course.getKind() || course.getKind() == 2)) {
                    int index = course.getIndex();
                    // Checks the group index with getAllCoursesByCateId, so groups holding only
                    // paid courses still appear.
                    List<Course> courses1 = getAllCoursesByCateId(context, index);
                    Log.i("DailyData-", "getGroupsNoFilterByCateId: " + course.name() + " - " + course.getIndex() + " -courseSize " + courses1.size());
                    if (courses1.size() > 0) {
                        courseList.add(course);
                    }
                }
            }

        }
        return courseList;
    }

    /**
     * Joins the groups' enum ordinals with commas, so ordinals 3 and 0 give "3,0". An exception,
     * such as from a null list, is printed and yields an empty string.
     */
    public static String groupOrderToString(List<TrainingGroup> groupList) {
        String s = "";
        StringBuilder builder = new StringBuilder();
        int index = 0;
        try {
            while (index < groupList.size()) {
                builder.append(groupList.get(index).ordinal());
                if (index != groupList.size() - 1) {
                    builder.append(",");
                }
                index++;
            }
            s = builder.toString();
            Log.i("DailyData-", "saveOrderConfig:save " + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    private static void addDailyUsedCounts(Context context,int gender,HashMap<Integer, Long> courseUsedCountMap,int addPeopleUsed) {
        if (courseUsedCountMap.size() > 0) {
            Set<Integer> integers = courseUsedCountMap.keySet();
            for (Integer key : integers) {
                Long value = courseUsedCountMap.get(key);
                if (null != value) {
                    if (value > 0) {
                        // Each positive count grows by 0.1% per day, truncated to a long:
                        // 1,000,000 over 2 days becomes 1,002,000. Zero, negative and null counts
                        // stay as they are. Only existing keys get new values, so putting while
                        // iterating the key set is allowed.
                        courseUsedCountMap.put(key, (long) (value + (0.001 * value * addPeopleUsed)));
                    }
                }
            }
            usedCountCache.put(gender, courseUsedCountMap);

            // 保存
            String json = gson.toJson(courseUsedCountMap);
            if (!TextUtils.isEmpty(json)) {
                StepUtils.getOrSetString(context, "key_course_used_counts_gender_"+gender, json,"");
            }
        }
    }

    public static boolean hasRecentWorkout(Context context) {
        boolean hasRecent = false;
        if (null == context) return hasRecent;
        int gender = StepUtils.getGenderValue(context);
        // 已记录过有最近训练时直接返回
        int saveRecent = StepUtils.intPrefCache(context, "key_have_recent_by_gender_"+gender, null, -1);
        if (saveRecent == 1) {
            hasRecent = true;
        } else {
            List<RecentWorkout> recentWorkouts = RecentWorkoutHelper.getRecentWorkouts();
            if (recentWorkouts != null && recentWorkouts.size() > 0) {
                HashMap<Integer, HashMap<Long, Course>> cacheCourseMap = getCourseMap(context);
                HashMap<Long, Course> courseGroup = cacheCourseMap.get(gender);
                // A workout counts only if its id is in the gender's course map. The flag is
                // stored only when a match is found, so a miss repeats the scan on the next call.
                for (RecentWorkout recentWorkout : recentWorkouts) {
                    long workoutId = recentWorkout.getWorkoutId();
                    if (courseGroup != null && courseGroup.size() > 0) {
                        if ((courseGroup.get(workoutId) != null)) {
                            hasRecent = true;
                        }
                    }
                }
                if (hasRecent) {
                    StepUtils.intPrefCache(context, "key_have_recent_by_gender_"+gender, 1, -1);
                }
            }
        }
        return hasRecent;
    }

    public static void refreshUsedCountMap(Context context) {
        // The stored date key of the last refresh picks the case. A key of 0 means never
        // refreshed, so counts are only loaded. An earlier key grows them by the days between the
        // two keys. Today's key or a later one returns without changes.
        long courseUsedCountLastUpdateTime = StepUtils.longPref(context, "key_get_used_counts",null,0L);
        long nowDate = DateUtils.todayDateKey();
        int gender = StepUtils.getGenderValue(context);
        int daysBetweenDate = 0;
        if (0L == courseUsedCountLastUpdateTime) {
            Log.i("DailyData-", "refreshUsedCountMapNewer: 0 == l " + nowDate);
        } else if (courseUsedCountLastUpdateTime < nowDate) {
            // 按间隔天数递增使用人数
            Log.i("DailyData-", "刷新课程每日递增 ");
            daysBetweenDate = DateUtils.daysBetweenKeys(courseUsedCountLastUpdateTime, nowDate);
            Log.i("DailyData-", "refreshUsedCountMapNewer: l < nowDate " + nowDate + " - " + daysBetweenDate);
        }else {
            return;
        }
        getUsedCountMap(context, gender, daysBetweenDate );
        // Stores today's key after loading, so later calls on the same day return early.
        StepUtils.longPref(context, "key_get_used_counts", nowDate,0L);
    }
}
