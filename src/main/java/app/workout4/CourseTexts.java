package app.workout4;

import android.content.Context;

/**
 * The texts of the courses, course categories and training groups, looked up by the enum
 * constant's name: string resources named course_title_NAME, course_subtitle_NAME,
 * course_detail_NAME, category_title_NAME and category_desc_NAME.
 */
public final class CourseTexts {
    public static final CourseTexts INSTANCE = new CourseTexts();

    private CourseTexts() {
    }

    private String text(Context context, String kind, String name) {
        int id = context.getResources().getIdentifier(kind + name, "string", context.getPackageName());
        return context.getString(id);
    }

    public String getCourseTitle(Context context, String name) {
        return text(context, "course_title_", name);
    }

    public String getSubtitle(Context context, String name) {
        return text(context, "course_subtitle_", name);
    }

    public String getDetail(Context context, String name) {
        return text(context, "course_detail_", name);
    }

    public String getCategoryTitle(Context context, String name) {
        return text(context, "category_title_", name);
    }

    public String getCategoryDescription(Context context, String name) {
        return text(context, "category_desc_", name);
    }
}
