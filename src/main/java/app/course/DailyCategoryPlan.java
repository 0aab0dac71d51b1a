/*
 * Holds one category's plan for display: its id, name, course count, level, description and two
 * lists of entries. The list and description getters return a new empty list or "" in place of
 * null, so callers can iterate or show text without null checks. Name has a setter but no getter.
 */
package app.course;

import java.util.ArrayList;
import java.util.List;

public class DailyCategoryPlan {

    private int categoryId;
    private String name;
    private int courseCount;
    private DailyLevel level;
    private List<DailyCategory> items;
    private List<CategoryItem> courses;
    private String description;

    /**
     * An unset list gives a new list that this plan does not keep, so adding to the result stores
     * nothing here.
     */
    public List<DailyCategory> getItems() {
        if (items == null) {
            return new ArrayList<>();
        }
        return items;
    }

    public List<CategoryItem> getCourses() {
        if (courses == null) {
            return new ArrayList<>();
        }
        return courses;
    }

    public String getDescription() {
        if (description == null) return "";
        return description;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public DailyLevel getLevel() {
        return level;
    }

    public void setItems(List<DailyCategory> items) {
        this.items = items;
    }

    public void setCourses(List<CategoryItem> courses) {
        this.courses = courses;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public void setLevel(DailyLevel level) {
        this.level = level;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
